package com.mathworks.toolbox.simulink.util.state;

/** A state whose value is a double. */
public class DoubleState extends State {
    private final double fValue;

    public DoubleState(int stateId, double value) {
        super(stateId);
        fValue = value;
    }

    public double getValue() {
        return fValue;
    }
}
