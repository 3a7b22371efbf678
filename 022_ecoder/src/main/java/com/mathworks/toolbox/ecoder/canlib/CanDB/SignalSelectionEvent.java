package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.EventObject;

/**
 * The signal selected before and after a selection change; the new one is null when nothing is
 * selected.
 */
public class SignalSelectionEvent extends EventObject
{
    private Signal oldSignal;
    private Signal newSignal;

    public SignalSelectionEvent(Object source, Signal oldSignal, Signal newSignal)
    {
        super(source);
        this.oldSignal = oldSignal;
        this.newSignal = newSignal;
    }

    public Signal getOldSignal() { return oldSignal; }

    public Signal getNewSignal() { return newSignal; }
}
