// Stand-in for the maker's older toolkit: an owner of a command center.
package com.mathworks.mwt.command;

public interface MWCommandCenterOwner {
    MWCommandCenter getCommandCenter();
}
