package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;

/**
 * Exception thrown when a static parameter is encountered whose value is invalid for the
 * encountered configuration.
 */
public final class InvalidParameterValueException extends Exception
{
    private final String fParamKey;
    private final XmlReader fRawValue;

    
    /**
     * Construct an InvalidParameterValueException specifying offending param key and raw value.
     * 
     * @param paramKey Key for the parameter with illegal value
     * @param rawValue The raw value of the parameter
     */
    public InvalidParameterValueException(String paramKey, XmlReader rawValue)
    {
        // rawValue must be non-null, since its XML forms part of the message. For example, key p
        // gives "Invalid value for param 'p': '...'".
        super("Invalid value for param '" + paramKey + "': '" + rawValue.getXML() + "'");
        fParamKey = paramKey;
        fRawValue = rawValue;
    }

    /** @return Key for the parameter with illegal value */
    public String getParamKey()
    {
        return fParamKey;
    }

    /** @return The raw value of the parameter */
    public XmlReader getRawValue()
    {
        return fRawValue;
    }
}
