package com.mathworks.toolbox.instrument.util;

import com.mathworks.toolbox.instrument.Instrument;

/** Texts that the engine shows for instrument objects. */
public class Displays
{
    public static String invalidDisplay()
    {
        return Instrument.LINESEP + "   Invalid instrument object." + Instrument.LINESEP
            + "   This object is not associated with any hardware and should be removed"
            + " from your workspace using CLEAR." + Instrument.LINESEP;
    }

    /** The settable properties that all objects have; kind names how the object ends its reads. */
    public static String getSetDisplay(String kind)
    {
        String sep = Instrument.LINESEP;
        return "    ByteOrder: [ littleEndian | bigEndian ]" + sep
            + "    BytesAvailableFcnMode: [ {" + kind + "} | byte ]" + sep
            + "    InputBufferSize" + sep
            + "    Name" + sep
            + "    OutputBufferSize" + sep
            + "    OutputEmptyFcn: string -or- function handle -or- cell array" + sep
            + "    Tag" + sep
            + "    Timeout" + sep
            + "    TimerFcn: string -or- function handle -or- cell array" + sep
            + "    TimerPeriod" + sep + sep;
    }
}
