package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import java.util.Vector;

/**
 * A BO_ record: the identifier as written (bit 31 set for an extended identifier), the data length
 * in bytes and the name. Its children are the signals that follow it.
 */
public class ASTMessage
{
    public long id;
    public int dlc;
    public String name;
    Vector signals = new Vector();
}
