/*
 * Picks one of two file dialogs behind a common interface. Choosing folders uses a Swing chooser
 * that accepts both files and directories, while ordinary file choice uses the platform-specific
 * chooser. Both dialogs allow multiple selection and offer the given filters, and showOpenDialog
 * and showSaveDialog return null unless the user approves.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mde.deploytool.model.FileSetFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

public abstract class FileChooser {
    public static FileChooser create(final Component argParent,
                                     final String argTitle,
                                     final File argCurrentDirectory,
                                     final boolean argForFolder,
                                     final List<FileSetFilter> argFilters) {
        // argForFolder true gives JavaChooser, and false gives PlatformChooser.
        return argForFolder ? new JavaChooser(argParent, argTitle, argCurrentDirectory, argFilters) :
            new PlatformChooser(argParent, argTitle, argCurrentDirectory, argFilters);
    }

    public abstract File[] showOpenDialog();
    public abstract File showSaveDialog();

    private static class JavaChooser extends FileChooser {
        private final MJFileChooser fChooser;
        private final Component fParent;

        JavaChooser(final Component argParent,
                    final String argTitle,
                    final File argCurrentDirectory,
                    final List<FileSetFilter> argFilters) {
            fParent = argParent;

            fChooser = new MJFileChooser();
            fChooser.setDialogTitle(argTitle);
            fChooser.setCurrentDirectory(argCurrentDirectory);
            fChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            // Allowing directories as well as files is what lets this chooser pick folders.
            fChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fChooser.setMultiSelectionEnabled(true);
            for (final FileSetFilter filter : argFilters) {
                fChooser.addChoosableFileFilter(filter);
            }
            // The first filter becomes the active one; with an empty list the chooser keeps its
            // own default filter.
            if (!argFilters.isEmpty()) {
                fChooser.setFileFilter(argFilters.get(0));
            }
        }

        public File[] showOpenDialog() {
            // Returns the selected files only on approval; cancel or error yields null.
            return fChooser.showOpenDialog(fParent) == JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFiles() : null;
        }

        public File showSaveDialog() {
            return fChooser.showSaveDialog(fParent) == JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
        }
    }

    private static class PlatformChooser extends FileChooser {
        private final MJFileChooserPerPlatform fChooser;
        private final Component fParent;

        PlatformChooser(final Component argParent,
                        final String argTitle,
                        final File argCurrentDirectory,
                        final List<FileSetFilter> argFilters) {
            fParent = argParent;

            fChooser = new MJFileChooserPerPlatform();
            fChooser.setDialogTitle(argTitle);
            fChooser.setCurrentDirectory(argCurrentDirectory);
            fChooser.setMultiSelectionEnabled(true);
            // No active filter is set here, unlike in JavaChooser.
            for (final FileSetFilter filter : argFilters) {
                fChooser.addChoosableFileFilter(filter);
            }
        }


        public File[] showOpenDialog() {
            // The dialog's return value is not used; the outcome is read from getState after the
            // dialog closes.
            fChooser.showOpenDialog(fParent);
            return fChooser.getState() == JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFiles() : null;
        }

        public File showSaveDialog() {
            fChooser.showSaveDialog(fParent);
            return fChooser.getState() == JFileChooser.APPROVE_OPTION ? fChooser.getSelectedFile() : null;
        }
    }
}
