/*
 * Bridges the Current Folder selection to source control menus. Construction registers the
 * instance with MWSccManager; selectionChanged stores the selected paths and tells the installed
 * listener, and getSelectedFiles hands them back.
 */
package com.mathworks.mde.explorer;

import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.services.FileEvent;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

class SccProvider implements SccFileProvider {

    /**
     * Static, so one listener is shared by every instance; installing replaces it and uninstalling
     * clears it.
     */
    static private SccFileListener sFileListener;

    private String[] filesSelected;

    SccProvider() {
        // Registering in the constructor lets MWSccManager reach this provider as soon as it
        // exists.
        MWSccManager.registerSccFileProvider(this);
    }

    @Override
    public void installSccFileListener(SccFileListener fileListener) {
        sFileListener = fileListener;
    }

    @Override
    public void uinstallSccFileListener() {
        sFileListener = null;
    }

    @Override
    public boolean save(String fileName) {
        return false;
    }

    @Override
    public String[] getSelectedFiles() {
        // Returns a copy, so callers cannot change the stored selection; empty before any selection.
        return filesSelected == null ? new String[0] : filesSelected.clone();
    }

    @Override
    public Frame getFrame(String fileName) {
        return (Frame) SwingUtilities.windowForComponent(Explorer.getInstance());
    }

    /**
     * Synchronized so concurrent updates replace the stored paths one at a time. The listener is
     * told only after the new paths are stored.
     */
    synchronized void selectionChanged(final List<File> filesList) {
        filesSelected = DocumentUtils.filesToPathStrings(filesList);
        // With no listener installed, the selection is still stored but nobody is notified.
        if (sFileListener != null) {
            // event id 7: file selection changed
            sFileListener.fileSelectionChanged(new FileEvent(SccProvider.this, 7));
        }
    }
}
