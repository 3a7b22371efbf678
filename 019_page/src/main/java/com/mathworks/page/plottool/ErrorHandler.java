package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows the plot tools' errors in an error dialog.
 */
public class ErrorHandler {
    private static final String TITLE = "Plot Tools Error";

    /** A request to the engine made in the named step failed. */
    public static void showMatlabError(String step, Matlab matlab) {
        showSimpleError("The engine could not complete " + step + ".", null);
    }

    /** A request to the engine made in the named step ended in an error; its result tells which. */
    public static void showMatlabError(String step, MatlabEvent event, Matlab matlab) {
        Object result = event.getResult();
        showSimpleError("The engine could not complete " + step + (result == null ? "." : ":\n" + result), null);
    }

    public static void showJavaException(String step, Exception exception) {
        showSimpleError(step + ": " + exception, null);
    }

    /** Shows the dialog on the event thread; a caller on another thread (the engine's) does not wait. */
    public static void showSimpleError(final String message, final Component parent) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showSimpleError(message, parent);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(parent, message, TITLE, JOptionPane.ERROR_MESSAGE);
    }
}
