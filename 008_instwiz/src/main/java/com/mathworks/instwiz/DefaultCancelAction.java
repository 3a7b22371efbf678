/*
 * Asks the user whether to cancel the wizard, in a yes/no question dialog that takes its texts
 * from the wizard's resources, and cancels it only on yes. The window close box takes the same
 * path through windowClosing.
 */
package com.mathworks.instwiz;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The wizard's Cancel button and window close box: after the user confirms, the wizard is
 * cancelled.
 */
public class DefaultCancelAction extends AbstractAction implements WindowListener {

    private final InstWizard fApp;

    public DefaultCancelAction(InstWizard app) {
        fApp = app;
    }

    public void actionPerformed(ActionEvent e) {
        WIResourceBundle res = fApp.getResources();
        int answer = WIOptionPane.show(fApp, res.getString("cancel.msg"), res.getString("cancel.title"),
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            fApp.cancel();
        }
    }

    public void windowClosing(WindowEvent e) {
        // The null event is fine because actionPerformed never reads it, so closing the window
        // asks the same question as the button.
        actionPerformed(null);
    }

    /**
     * The other window events need no handling.
     */
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
