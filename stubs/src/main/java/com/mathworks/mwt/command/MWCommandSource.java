// Stand-in for the maker's older toolkit: a component that sends one command, by its tag, to its target.
package com.mathworks.mwt.command;

public interface MWCommandSource {
    void setTarget(MWCommandTarget target);

    MWCommandTarget getTarget();

    void setCommand(int tag);

    int getCommand();

    void enableCommand(boolean enabled);
}
