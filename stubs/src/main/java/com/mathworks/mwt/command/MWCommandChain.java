// Stand-in for the maker's older toolkit: a command target in a chain. A command or a question about a
// command that a link does not handle goes on to the next link.
package com.mathworks.mwt.command;

public interface MWCommandChain extends MWCommandTarget {
    MWCommandChain getNextTarget();

    void setNextTarget(MWCommandChain next);

    MWCommandCenter getCommandCenter();

    void setCommandCenter(MWCommandCenter center);

    boolean isCommandEnabled(int tag);
}
