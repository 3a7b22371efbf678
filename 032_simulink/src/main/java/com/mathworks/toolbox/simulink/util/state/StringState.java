package com.mathworks.toolbox.simulink.util.state;

/** A state whose value is a String. */
public class StringState extends State {
    private final String fValue;

    public StringState(int stateId, String value) {
        super(stateId);
        fValue = value;
    }

    public String getValue() {
        return fValue;
    }
}
