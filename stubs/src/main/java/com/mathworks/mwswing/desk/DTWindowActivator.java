// Stand-in for the maker's desktop interface of a window outside the desktop that its Window menu can bring
// to the front: its short title and the group it is listed under.
package com.mathworks.mwswing.desk;

public interface DTWindowActivator {
    void activate();

    String getShortTitle();

    String getGroupName();
}
