package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.Serializable;

/**
 * One signal of a CAN Message: where it sits in the frame (start bit and length in bits, byte
 * layout 0 for little endian and 1 for big endian), its multiplexing (signal type 0 standard, 1
 * multiplexor, 2 multiplexed with a mode value), its data type (0 signed, 1 unsigned, 2 float, 3
 * double) and its scaling to physical units. Every change fires a property change event named
 * after the property.
 */
public class Signal implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private String name = "Signal";
    private int startBit = 0;
    private int length = 8;
    private int signalType = 0;
    private int modeValue = 0;
    private int byteLayout = 0;
    private int dataType = 1;
    private double factor = 1.0;
    private double offset = 0.0;
    private String physicalUnit = "";
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Maps a bit number between the little-endian and the big-endian numbering of a frame of
     * messageLength bytes: the bit keeps its place in its byte and the byte order is reversed.
     * For example bit 3 of an 8-byte frame is bit 59. Applying it twice gives the bit back.
     */
    public static int translateBit(int bit, int messageLength)
    {
        return (messageLength - 1 - bit / 8) * 8 + bit % 8;
    }

    /** A copy with the same values and no listeners. */
    public Object clone()
    {
        try {
            Signal s = (Signal) super.clone();
            s.propertyChangeSupport = new PropertyChangeSupport(s);
            return s;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support().removePropertyChangeListener(listener);
    }

    private PropertyChangeSupport support()
    {
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        return propertyChangeSupport;
    }

    public String getName() { return name; }

    public void setName(String name)
    {
        String old = this.name;
        this.name = name;
        support().firePropertyChange("name", old, name);
    }

    public int getStartBit() { return startBit; }

    /** A CAN frame holds 64 bits, so a start bit outside 0..63 is refused. */
    public void setStartBit(int startBit) throws PropertyVetoException
    {
        if (startBit < 0 || startBit > 63)
            throw new PropertyVetoException("The start bit must be between 0 and 63, not " + startBit + ".",
                new java.beans.PropertyChangeEvent(this, "startBit", this.startBit, startBit));
        int old = this.startBit;
        this.startBit = startBit;
        support().firePropertyChange("startBit", old, startBit);
    }

    public int getLength() { return length; }

    public void setLength(int length)
    {
        int old = this.length;
        this.length = length;
        support().firePropertyChange("length", old, length);
    }

    public int getSignalType() { return signalType; }

    public void setSignalType(int signalType)
    {
        int old = this.signalType;
        this.signalType = signalType;
        support().firePropertyChange("signalType", old, signalType);
    }

    public int getModeValue() { return modeValue; }

    public void setModeValue(int modeValue)
    {
        int old = this.modeValue;
        this.modeValue = modeValue;
        support().firePropertyChange("modeValue", old, modeValue);
    }

    public int getByteLayout() { return byteLayout; }

    public void setByteLayout(int byteLayout)
    {
        int old = this.byteLayout;
        this.byteLayout = byteLayout;
        support().firePropertyChange("byteLayout", old, byteLayout);
    }

    public int getDataType() { return dataType; }

    public void setDataType(int dataType)
    {
        int old = this.dataType;
        this.dataType = dataType;
        support().firePropertyChange("dataType", old, dataType);
    }

    public double getFactor() { return factor; }

    public void setFactor(double factor)
    {
        double old = this.factor;
        this.factor = factor;
        support().firePropertyChange("factor", Double.valueOf(old), Double.valueOf(factor));
    }

    public double getOffset() { return offset; }

    public void setOffset(double offset)
    {
        double old = this.offset;
        this.offset = offset;
        support().firePropertyChange("offset", Double.valueOf(old), Double.valueOf(offset));
    }

    public String getPhysicalUnit() { return physicalUnit; }

    public void setPhysicalUnit(String physicalUnit)
    {
        String old = this.physicalUnit;
        this.physicalUnit = physicalUnit;
        support().firePropertyChange("physicalUnit", old, physicalUnit);
    }

    /** One line, ending in a line break, as Message.toString lists its signals. */
    public String toString()
    {
        return "  Signal \"" + name + "\" : start bit = " + startBit + ", length = " + length
            + ", byte layout = " + (byteLayout == 1 ? "BE" : "LE")
            + ", signal type = " + signalType + ", mode value = " + modeValue
            + ", data type = " + dataType + ", factor = " + factor + ", offset = " + offset
            + ", units = \"" + physicalUnit + "\"" + System.lineSeparator();
    }
}
