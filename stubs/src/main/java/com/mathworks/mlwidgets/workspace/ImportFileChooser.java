// Stand-in for the maker's desktop widget library ImportFileChooser: the file dialog of data import. It shows
// a file chooser, keeps how it was closed and the file chosen, and then tells the listener.
package com.mathworks.mlwidgets.workspace;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ImportFileChooser {
    private static int sState = JFileChooser.CANCEL_OPTION;
    private static File sSelectedFile;

    private ImportFileChooser() {
    }

    public static void showImportFileDialog(Component parent, ChangeListener listener) {
        JFileChooser chooser = new JFileChooser(com.mathworks.jmi.MatlabPath.getCWD());
        sState = chooser.showOpenDialog(parent);
        sSelectedFile = chooser.getSelectedFile();
        listener.stateChanged(new ChangeEvent(ImportFileChooser.class));
    }

    /** JFileChooser.APPROVE_OPTION when the last dialog was closed with a file chosen. */
    public static int getState() {
        return sState;
    }

    public static File getSelectedFile() {
        return sSelectedFile;
    }
}
