package com.mathworks.mde.licensing.borrowing.view;

import javax.swing.JPanel;

/**
 * The label in a status panel that shows while auto borrow is on.
 */
public interface AutoBorrowStatusLabel {
    void setStatusPanel(JPanel statusPanel);

    void setAutoModeOn();

    void setAutoModeOff();
}
