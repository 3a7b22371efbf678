package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Root of a parsed .dbc file: its messages in file order.
 */
public class ASTCANdb
{
    Vector messages = new Vector();

    public Enumeration getMessages()
    {
        return messages.elements();
    }
}
