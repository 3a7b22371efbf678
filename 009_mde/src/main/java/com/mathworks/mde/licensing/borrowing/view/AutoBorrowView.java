package com.mathworks.mde.licensing.borrowing.view;

/**
 * The auto borrow panel: its period, its on and off buttons, and the message shown while it is on.
 */
public interface AutoBorrowView extends SubPanelView {
    void enableOnButton();

    void disableOnButton();

    void enableOffButton();

    void disableOffButton();

    void enableDaysSpinner();

    void disableDaysSpinner();

    void showInfoPanel();

    void hideInfoPanel();

    int getNumDaysSelected();
}
