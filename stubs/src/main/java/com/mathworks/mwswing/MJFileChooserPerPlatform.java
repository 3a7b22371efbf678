// Stand-in for the maker's Swing extension MJFileChooserPerPlatform: a file chooser whose outcome is read
// through getState(), also after the form of showOpenDialog that tells a listener.
package com.mathworks.mwswing;

public class MJFileChooserPerPlatform extends MJFileChooser {
    private int fState = CANCEL_OPTION;
    private boolean fFileMustExist;

    public MJFileChooserPerPlatform() {
    }

    public MJFileChooserPerPlatform(String folder) {
        super(folder);
    }

    public MJFileChooserPerPlatform(java.io.File folder) {
        super(folder);
    }

    /** Whether a Macintosh application bundle can be chosen as a file: there are none on this platform. */
    public void setAllowMacBundles(boolean allow) {
    }

    public void setFileMustExist(boolean mustExist) {
        fFileMustExist = mustExist;
    }

    public void addChoosableFileFilters(java.util.List<? extends javax.swing.filechooser.FileFilter> filters) {
        for (javax.swing.filechooser.FileFilter filter : filters) {
            addChoosableFileFilter(filter);
        }
    }

    public int showOpenDialog(java.awt.Component parent) {
        fState = super.showOpenDialog(parent);
        if (fState == APPROVE_OPTION && fFileMustExist && getSelectedFile() != null && !getSelectedFile().exists()) {
            fState = CANCEL_OPTION;
        }
        return fState;
    }

    /** Asks before a file that exists is replaced, as the platform's own save dialog does. */
    public int showSaveDialog(java.awt.Component parent) {
        setShowOverwriteDialog(true);
        fState = super.showSaveDialog(parent);
        return fState;
    }

    public int getState() {
        return fState;
    }

    /** Shows the dialog, then tells the listener, which reads the outcome with getState(). */
    public void showOpenDialog(java.awt.Component parent, javax.swing.event.ChangeListener listener) {
        showOpenDialog(parent);
        listener.stateChanged(new javax.swing.event.ChangeEvent(this));
    }

    /** Shows the save dialog, then tells the listener, which reads the outcome with getState(). */
    public void showSaveDialog(java.awt.Component parent, javax.swing.event.ChangeListener listener) {
        showSaveDialog(parent);
        listener.stateChanged(new javax.swing.event.ChangeEvent(this));
    }
}
