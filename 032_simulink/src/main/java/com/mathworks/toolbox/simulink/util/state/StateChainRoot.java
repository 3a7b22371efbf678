package com.mathworks.toolbox.simulink.util.state;

/**
 * The top of a tool's state chain: looks a state up among all the containers of the chain, and
 * broadcasts a new state to them.
 */
public interface StateChainRoot {
    State lookupState(int stateId);

    void broadcastState(State state);
}
