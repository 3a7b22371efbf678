/*
 * Builds the full property table of one kind of object from a fixed list of 13 common properties
 * plus that kind's own. Each entry of both lists goes through copy(), and the merged list is
 * sorted by name.
 */
package com.mathworks.toolbox.instrument.util;

import com.mathworks.toolbox.instrument.ICProp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The properties that all instrument objects have, merged with those of one kind of object. */
public class DefaultICProp
{
    /**
     * The enum values of RecordStatus, with "off" first.
     */
    private static final Object[] BOOL = {"off", "on"};
    private static final ICProp[] COMMON = {
        new ICProp("BytesAvailable", "double", "bounded", null, new Integer(0), "always", 0, 0),
        new ICProp("InputBufferSize", "double", "bounded", null, new Integer(512), "whileOpen", 0, 0),
        new ICProp("Name", "string", "none", "", "", "never", 0, 0),
        new ICProp("OutputBufferSize", "double", "bounded", null, new Integer(512), "whileOpen", 0, 0),
        new ICProp("OutputEmptyFcn", "callback", "callback", "", "", "never", 0, 0),
        new ICProp("RecordStatus", "string", "enum", BOOL, "off", "always", 0, 0),
        new ICProp("Status", "string", "enum", new Object[] {"closed", "open"}, "closed", "always", 0, 0),
        new ICProp("Tag", "string", "none", "", "", "never", 0, 0),
        new ICProp("Timeout", "double", "bounded", null, new Double(10), "never", 0, 0),
        new ICProp("TimerFcn", "callback", "callback", "", "", "never", 0, 0),
        new ICProp("TimerPeriod", "double", "bounded", null, new Double(1), "never", 0, 0),
        new ICProp("ValuesReceived", "double", "bounded", null, new Integer(0), "always", 0, 0),
        new ICProp("ValuesSent", "double", "bounded", null, new Integer(0), "always", 0, 0),
    };

    /** Copies of the common properties and the object's own, sorted by name. */
    public static ICProp[] addObjectProps(ICProp[] objectProps)
    {
        List<ICProp> all = new ArrayList<ICProp>();
        for (ICProp prop : COMMON)
        {
            all.add(prop.copy());
        }
        // If objectProps is empty, the result is just the 13 common entries.
        for (ICProp prop : objectProps)
        {
            all.add(prop.copy());
        }
        // Names are compared as case-sensitive strings, so "Tag" sorts before "Timeout". List.sort
        // is stable and drops nothing, so when an object property repeats a common name, both
        // entries stay and the common one comes first.
        all.sort(Comparator.comparing((ICProp prop) -> prop.name));
        return all.toArray(new ICProp[0]);
    }
}
