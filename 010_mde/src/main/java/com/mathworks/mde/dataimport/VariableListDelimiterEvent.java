package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** Asks the listeners for the variables in the data read with the given column separator and
 * number of text header lines.
 */
public class VariableListDelimiterEvent extends EventObject
{
    private String fDelimiter;
    private int fHeaderLines;

    VariableListDelimiterEvent( Object source, String delimiter, int headerLines )
    {
        super( source );
        fDelimiter = delimiter;
        fHeaderLines = headerLines;
    }

    public String getDelimiter()
    {
        return fDelimiter;
    }

    public int getHeaderLines()
    {
        return fHeaderLines;
    }
}
