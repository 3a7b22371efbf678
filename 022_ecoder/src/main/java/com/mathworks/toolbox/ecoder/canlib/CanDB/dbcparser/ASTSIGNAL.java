package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

/**
 * An SG_ record. byteLayout is the digit after '@' (1 little endian, 0 big endian); multiplexType
 * is 0 for a plain signal, 1 for the multiplexor (M) and 2 for a multiplexed signal (m<value>);
 * dataType is 0 signed, 1 unsigned, 2 float and 3 double (the last two set by SIG_VALTYPE_).
 */
public class ASTSIGNAL
{
    public String name;
    public int startBit;
    public int bitLength;
    public int byteLayout;
    public int multiplexType;
    public int multiplexValue;
    public double factor;
    public double offset;
    public String units;
    public int dataType;
}
