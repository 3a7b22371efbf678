package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

/**
 * Thrown by candb_pp when a message or signal record of a .dbc file cannot be read.
 */
public class ParseException extends Exception
{
    public ParseException(String message)
    {
        super(message);
    }
}
