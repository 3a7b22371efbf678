package com.mathworks.toolbox.simulink.util.state;

/** A state whose value is an object. */
public class ObjectState extends State {
    private final Object fValue;

    public ObjectState(int stateId, Object value) {
        super(stateId);
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }
}
