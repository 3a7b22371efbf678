package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.mlservices.MLExecuteServices;

/**
 * <code>MCommandProcessor</code> is the thread that handles the requests Emacs sends once it is
 * connected. Each request is a line holding the length of a MATLAB expression, followed by that
 * expression, which runs in the Command Window. The thread ends when Emacs closes the connection or
 * when the link quits.
 */
class MCommandProcessor extends Thread {
    private final Emacs fEmacs;
    private volatile boolean fQuit;

    MCommandProcessor(Emacs emacs) {
        super("Emacs command processor"); //$NON-NLS-1$
        fEmacs = emacs;
        setDaemon(true);
    }

    public void run() {
        MEITransceiver transceiver = fEmacs.getTheTransceiver();
        while (!fQuit && transceiver != null) {
            String header = transceiver.receive();
            if (header == null || fQuit) {
                return;
            }
            int length;
            try {
                length = Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                System.err.println("Unexpected request from Emacs: " + header); //$NON-NLS-1$
                continue;
            }
            if (length > 0) {
                String expression = transceiver.receiveExpression(length);
                if (expression == null || fQuit) {
                    return;
                }
                MLExecuteServices.consoleEval(expression);
            }
        }
    }

    /** Asks the thread to stop; it ends at the next request or when the connection closes, which is then no error. */
    void quit() {
        fQuit = true;
        if (fEmacs.getTheTransceiver() != null) {
            fEmacs.getTheTransceiver().quit();
        }
        interrupt();
    }
}
