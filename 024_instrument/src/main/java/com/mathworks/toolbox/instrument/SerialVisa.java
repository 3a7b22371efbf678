package com.mathworks.toolbox.instrument;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The serial ports that open VISA serial objects hold. */
public class SerialVisa
{
    private static final Set<String> PORTS_IN_USE = Collections.synchronizedSet(new HashSet<String>());

    /** True while an open serial object holds the port, such as "ASRL1". */
    public static boolean isInUse(String port)
    {
        return PORTS_IN_USE.contains(port);
    }
}
