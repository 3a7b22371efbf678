package com.mathworks.toolbox.simulink.selectiondialog.util;

import com.mathworks.toolbox.simulink.util.state.StateFactory;

/**
 * The states of the selection dialogs: made as StateFactory makes them, named by the engine function that
 * serves the dialogs, and turned into the values sent to that function.
 */
public class LocalStateFactory extends StateFactory {
    /** The engine function the selection dialogs send their requests to. */
    public static final String MFunctionName = "selectiondialog";

}
