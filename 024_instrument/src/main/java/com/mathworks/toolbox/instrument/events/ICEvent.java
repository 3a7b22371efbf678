package com.mathworks.toolbox.instrument.events;

/** An event of an instrument object, handed to its callback: type, time and the event's data. */
public class ICEvent
{
    public final String type;
    /** The engine's clock vector of when it happened. */
    public final double[] time;
    /** For a received datagram: the sender's address and port and the datagram's length. */
    public final Object[] data;

    public ICEvent(String type, double[] time)
    {
        this(type, time, new Object[0]);
    }

    public ICEvent(String type, double[] time, String address, int port, int length)
    {
        this(type, time, new Object[] {address, new Integer(port), new Integer(length)});
    }

    private ICEvent(String type, double[] time, Object[] data)
    {
        this.type = type;
        this.time = time;
        this.data = data;
    }
}
