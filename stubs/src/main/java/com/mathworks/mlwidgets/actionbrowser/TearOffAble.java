// Stand-in for the maker's action browser widgets: a window whose gripper tears it off into a floating
// window: the drag starts the float and the release completes it.
package com.mathworks.mlwidgets.actionbrowser;

public interface TearOffAble {
    void makeFloating();

    void floatingComplete();
}
