package com.mathworks.toolbox.simulink.util.state;

/** A state whose value is a boolean. */
public class BooleanState extends State {
    private final boolean fValue;

    public BooleanState(int stateId, boolean value) {
        super(stateId);
        fValue = value;
    }

    public boolean getValue() {
        return fValue;
    }
}
