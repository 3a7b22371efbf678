package com.mathworks.mde.licensing.borrowing.view;

/**
 * The borrowing window: the borrow options with their radio buttons, the status tab, and its message
 * dialogs.
 */
public interface MainView {
    void createSubPanel(SubPanelView subPanelView);

    void showMessageDialog(String message, String title);

    void closeDialog();

    void showInitialView();

    void showAutoModeOnView();

    void enableReturnRadioButton();

    void disableReturnRadioButton();

    void enableAutoBorrowRadioButton();

    void disableAutoBorrowRadioButton();

    void enableBorrowFeatureRadioButton();

    void disableBorrowFeatureRadioButton();
}
