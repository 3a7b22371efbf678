package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;

/**
 * Exception thrown when a fileset is invalid - i.e. some portion of it's persisted value cannot be reinterpreted
 * into a valid model state.
 */
public final class InvalidFileSetException extends Exception
{
    /**
     * Key of the file set the error refers to. It is not included in the message, so callers read
     * it through getSetKey.
     */
    private final String fSetKey;
    private final XmlReader fReader;
    
    
    /**
     * Construct an InvalidFileSetException specifying the offending fileset and its location.
     * 
     * @param setKey FileSet to which error pertains
     * @param errorMessage Information about the invalid fileset
     * @param reader The location of the invalid fileset's value
     */
    public InvalidFileSetException(String setKey, String errorMessage, XmlReader reader)
    {
        // The message is exactly errorMessage. The key and the reader are kept separately.
        super(errorMessage);
        fSetKey = setKey;
        fReader = reader;
    }

    /** @return Location of the invalid fileset */
    public XmlReader getReader()
    {
        return fReader;
    }

    /** @return FileSet to which the error pertains */
    public String getSetKey()
    {
        return fSetKey;
    }
}
