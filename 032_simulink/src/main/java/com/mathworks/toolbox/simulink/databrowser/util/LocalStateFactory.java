package com.mathworks.toolbox.simulink.databrowser.util;

import com.mathworks.toolbox.simulink.util.state.StateFactory;

/**
 * The states of the data browser: made as StateFactory makes them, named by the engine function that serves
 * the browser, turned into the values sent to that function, and the ids of the states that switch its
 * parts on and off.
 */
public class LocalStateFactory extends StateFactory {
    /** The engine function the data browser sends its requests to. */
    public static final String MFunctionName = "databrowser";

    /** Whether the model tree, the object list, the depth buttons, the filter and the button groups are on. */
    private static final int[] ENABLE_STATE_IDS = {-101, -301, -401, -501, -601, -701};

    public static int[] getEnableStateIds() {
        return ENABLE_STATE_IDS.clone();
    }
}
