package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;

/**
 * A signal in the selector's lists: its name, whether it is chosen (in an exclusive group at most one is),
 * and the label of another generator it is connected to, if any.
 */
public class DataCheckbox extends MWCheckbox {
    private String fGenString;

    public DataCheckbox(String label, boolean state, MWExclusiveGroup group) {
        super(label, state, group);
    }

    public String getGenString() {
        return fGenString;
    }

    public void setGenString(String genString) {
        fGenString = genString;
    }

    /** Whether the signal is connected to a source other than the one the selector is for. */
    public boolean isConnectedToOtherSource() {
        return fGenString != null;
    }
}
