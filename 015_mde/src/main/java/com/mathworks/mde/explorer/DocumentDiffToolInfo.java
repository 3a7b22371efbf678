/*
 * Supplies the diff tool with the Current Folder selection. Each query builds a fresh ActionInput
 * from the explorer table, so answers reflect the selection at the moment of the call. Files are
 * always reported as on-disk files that are neither buffers nor dirty, and an autosave copy is
 * offered only when it exists.
 */
package com.mathworks.mde.explorer;

import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mlwidgets.explorer.actions.ActionInput;
import com.mathworks.mlwidgets.explorer.model.Document;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;

/**
 * Provides context for Current Folder diff operations.
 *
 */
final class DocumentDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo {

    @Override
    public File getFile() {
        // The first selected document wins; with several selected, the rest are ignored here.
        final ActionInput input = new ActionInput(Explorer.getInstance().getTable());
        //Only return the file if the action input is not empty
        if(input.getSelection() != null && !input.getSelection().isEmpty()) {
            return input.getSelection().get(0).getFile();
        } else {
            return null;
        }
    }

    /**
     *@param runnable bundles up the diff calls; runs on a new thread
     */
    @Override
    public void executeDiffRunnable(Runnable runnable) {
        // Each call starts a new thread, so the diff work does not block the caller.
        new Thread(runnable).start();
    }

    @Override
    public boolean isBuffer() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public File[] getFiles() {
        final ActionInput input = new ActionInput(Explorer.getInstance().getTable());
        if (input.getSelection() != null && !input.getSelection().isEmpty()) {
            // The array is sized from the selection and filled in iteration order; an empty or
            // null selection yields null, not an empty array.
            File[] selectedFiles = new File[input.getSelection().size()];
            Iterator<Document> iterator = input.getSelection().iterator();
            for (int i = 0; i < selectedFiles.length; i++) {
                selectedFiles[i] = iterator.next().getFile();
            }
            return selectedFiles;
        }
        return null;
    }

    @Override
    public File getAutoSaveFile() {
        final File file = getFile();
        if (file != null) {
            // The autosave location is derived from the file's name and parent folder and returned
            // only if that file exists.
            final File autoSave = AutoSaveUtils.translateToAutoSaveFile(file.getName(), file.getParent());
            if (autoSave != null && autoSave.exists()) {
                return autoSave;
            }
        }
        return null;
    }

    /**
     *@return The parent component to use for dialogs (e.g., message dialogs)
     */
    public Component getComponentForDialog() {
        return Explorer.getInstance();
    }

    @Override
    public boolean isSingleFileActive() {
        final ActionInput input = new ActionInput(Explorer.getInstance().getTable());
        // True only for exactly one selected item; zero or several give false.
        return (input.getSelection() != null && input.getSelection().size() == 1);
    }
}
