package com.mathworks.toolbox.simulink.util.state;

/**
 * Holds states by id: answers the state of an id it holds (null for one it does not) and takes the
 * states it holds, marking a state consumed where no one else should see it.
 */
public interface StateContainer {
    State getState(int stateId);

    void setState(State state);
}
