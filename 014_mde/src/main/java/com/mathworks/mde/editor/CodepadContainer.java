/*
 * Declares what a host of a code pad must offer: its component and text pane, save-then-run, file
 * kind checks, line navigation and status text.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.STPInterface;

import javax.swing.JComponent;

public interface CodepadContainer {
    JComponent getComponent();
    STPInterface getSyntaxTextPane();
    void saveAndRun(Runnable proceedTask);
    boolean isFunction();
    boolean isClass();
    Codepad getCodepad();
    void goToLine(final int cellStartLine);
    void updatePublishLabel();
    void setStatusText(String statusText);
}
