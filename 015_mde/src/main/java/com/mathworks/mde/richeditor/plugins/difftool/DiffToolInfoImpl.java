/*
 * Adapts one document, its file backing store, its dirty state and a dialog parent component to
 * FileDiffToolInfo so a diff can run against that document. The backing store supplies the file
 * and tells whether the document has a save location. Before a diff runs, the store is asked to
 * negotiate a save for the document, and the diff runs only if that returns true.
 */
package com.mathworks.mde.richeditor.plugins.difftool;

import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.io.File;

public class DiffToolInfoImpl<T> implements FileDiffToolInfo {

	private T fDocument;
    private DirtyState fDirtyState;
    private Component fComponent;
    private AbstractFileBackingStore<T> fBackingStore;
	
	public DiffToolInfoImpl (T document, AbstractFileBackingStore<T> backingStore, DirtyState dirtyState, Component component) {
		fDocument     = document;
		fDirtyState   = dirtyState;
		fComponent    = component;
        fBackingStore = backingStore;
    }

    @Override
    public File getFile() {
        return fBackingStore.getFile();
    }

    @Override
    public File getAutoSaveFile() {
        // No autosave file is offered, so this always returns null.
        return null;
    }

    @Override
    public Component getComponentForDialog() {
        return fComponent;
    }

    @Override
    public void executeDiffRunnable (Runnable runnable) {
        try {
            // Exceptions from negotiating the save or from the runnable are printed and not
            // rethrown, so the caller sees no failure.
            if (fBackingStore.negotiateSave(fDocument, fComponent))
                runnable.run();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicates if the current file is dirty.
     */
    public boolean isDirty () {
        return fDirtyState.isDirty();
    }

    @Override
    public boolean isBuffer() {
        // A document whose backing store has no persistence location set is reported as a buffer.
        return !fBackingStore.isPersistenceLocationSet();
    }

    @Override
    public boolean isSingleFileActive() {
        return true;
    }

}
