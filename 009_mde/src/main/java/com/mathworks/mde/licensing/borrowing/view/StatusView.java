package com.mathworks.mde.licensing.borrowing.view;

/**
 * The status tab's table of features.
 */
public interface StatusView extends SubPanelView {
    void refreshData();
}
