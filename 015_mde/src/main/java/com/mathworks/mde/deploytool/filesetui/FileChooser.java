package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.mde.deploytool.model.FileSetFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Wraps two chooser kinds behind one API. Both return null when the dialog is cancelled.
 */
public abstract class FileChooser {
    public abstract File[] showOpenDialog();
    public abstract File showSaveDialog();

    /* Creates and returns a file chooser */
    public static FileChooser create(Component parent, String title, File chooserDir, boolean dirsAllowed, final List<FileSetFilter> filters) {
        // Only the Swing chooser is set up to select directories, so it is used whenever the file
        // set allows them. Otherwise the platform chooser is used.
        return dirsAllowed ? new JavaChooser(parent, title, chooserDir, filters) : new PlatformChooser(parent, title, chooserDir, filters);
    }

    /* Java L&F file chooser */
    private static class JavaChooser extends FileChooser {
        private final MJFileChooser fChooser;
        private final Component fParent;

        /* Creates and returns a Java L&F file chooser */
        JavaChooser(Component parent, String title, File chooserDir, final List<FileSetFilter> filters) {
            fParent = parent;
            fChooser = new MJFileChooser();
            fChooser.setDialogTitle(title);
            fChooser.setCurrentDirectory(chooserDir);
            fChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            // Files and directories can both be picked, several at a time.
            fChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fChooser.setMultiSelectionEnabled(true);

            for (FileSetFilter filter : filters) {
                fChooser.addChoosableFileFilter(filter);
            }

            // The first filter is made the active one. With an empty list the chooser keeps its
            // default filter.
            if (!filters.isEmpty()) {
                fChooser.setFileFilter(filters.get(0));
            }
        }

        /* Return an array of Files, or null if the dialog was canceled. */
        public File[] showOpenDialog() {
            return fChooser.showOpenDialog(fParent) == MJFileChooser.APPROVE_OPTION ? fChooser.getSelectedFiles() : null;
        }

        /* Return 1 File, or null if the dialog was canceled. */
        public File showSaveDialog() {
            return fChooser.showSaveDialog(fParent) == MJFileChooser.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
        }
    }

    /* Native L&F filechooser */
    private static class PlatformChooser extends FileChooser {
        private final MJFileChooserPerPlatform fChooser;
        private final Component fParent;

        /* Creates and returns a native L&F file chooser */
        PlatformChooser(Component parent, String title, File chooserDir, final List<FileSetFilter> filters) {
            fParent = parent;
            fChooser = new MJFileChooserPerPlatform();
            fChooser.setDialogTitle(title);
            fChooser.setCurrentDirectory(chooserDir);
            // No filter is made active here. Filters are only offered.
            fChooser.setMultiSelectionEnabled(true);

            for (FileSetFilter filter : filters) {
                fChooser.addChoosableFileFilter(filter);
            }
        }

        /* Return an array of Files, or null if the dialog was canceled. */
        public File[] showOpenDialog() {
            // The dialog's return value is ignored. The outcome is read from getState()
            // afterwards.
            fChooser.showOpenDialog(fParent);
            return fChooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION ? fChooser.getSelectedFiles() : null;
        }

        /* Return 1 File, or null if the dialog was canceled. */
        public File showSaveDialog() {
            fChooser.showSaveDialog(fParent);
            return fChooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
        }
    }
}
