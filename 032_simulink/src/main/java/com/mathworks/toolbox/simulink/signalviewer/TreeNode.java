package com.mathworks.toolbox.simulink.signalviewer;

/**
 * What SVTree keeps for an expandable item: the block handle, and whether a request for the item's children
 * is pending or was cancelled by a collapse while pending.
 */
class TreeNode {
    double fd_BlockHandle;
    boolean fb_WaitingForChildren;
    boolean fb_RequestCancelled;

    TreeNode(double blockHandle) {
        fd_BlockHandle = blockHandle;
    }
}
