package com.mathworks.toolbox.simulink.util.state;

/**
 * A state container that is part of a state chain and knows the chain's root.
 */
public interface StateMulticaster extends StateContainer {
    StateChainRoot getChainRoot();

    void setChainRoot(StateChainRoot chainRoot);
}
