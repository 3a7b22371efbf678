package com.mathworks.toolbox.simulink.util.state;

/** A state whose value is an int. */
public class IntegerState extends State {
    private final int fValue;

    public IntegerState(int stateId, int value) {
        super(stateId);
        fValue = value;
    }

    public int getValue() {
        return fValue;
    }
}
