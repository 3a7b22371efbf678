package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * How the engine answered a request to set a breakpoint (dbstop): it was set, or the engine gave an error.
 */
enum DbStopStatus {
    SUCCESS,
    ERROR;

    /** Shows the engine's error message for the file. */
    void showErrorDialog(File file, String errorMessage) {
        MJOptionPane.showMessageDialog(null, file.getName() + ": " + errorMessage, EditorUtils.EDITOR_TITLE,
                                       JOptionPane.ERROR_MESSAGE);
    }
}
