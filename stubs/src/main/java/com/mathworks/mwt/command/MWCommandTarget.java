// Stand-in for the maker's older toolkit command target: runs the command with the tag.
package com.mathworks.mwt.command;

public interface MWCommandTarget {
    void doCommand(int tag);
}
