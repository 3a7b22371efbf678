package com.mathworks.toolbox.simulink.util.state;

/**
 * One piece of state that the panels of a tool pass along their state chain: an id, a value held by the
 * subclass, and a consumed flag that ends a broadcast once a container has taken the state.
 */
public abstract class State {
    private final int fStateId;
    private boolean fConsumed;

    protected State(int stateId) {
        fStateId = stateId;
    }

    public int getStateId() {
        return fStateId;
    }

    public boolean isConsumed() {
        return fConsumed;
    }

    public void setConsumed(boolean consumed) {
        fConsumed = consumed;
    }
}
