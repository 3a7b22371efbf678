/*
 * Adapts an open document to the file diff tool by pairing it with its file backing store, its
 * dirty state and the component that parents dialogs. The diff tool reads the file and flags from
 * here and passes its diff action to executeDiffRunnable, which runs it only after the backing
 * store has settled any save for this document.
 */
package com.mathworks.mde.liveeditor.plugins.difftool;

import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.io.File;

public class DiffToolInfoImpl<T> implements FileDiffToolInfo {
    private DirtyState fDirtyState;
    private Component fComponent;
    private AbstractFileBackingStore<T> fBackingStore;
    private T fDocument;

    public DiffToolInfoImpl(final T document, final AbstractFileBackingStore<T> backingStore, final DirtyState dirtyState, final Component component){
        fDocument = document;
        fDirtyState = dirtyState;
        fComponent = component;
        fBackingStore = backingStore;
    }

    public File getFile(){
        return fBackingStore.getFile();
    }

    public File getAutoSaveFile() {
	    return null;
    }

    public Component getComponentForDialog(){
        return fComponent;
    }

    public void executeDiffRunnable(Runnable runnable) {
        try {
            // The runnable runs only when negotiateSave returns true. If the save attempt throws,
            // the stack trace is printed and the diff does not run.
            if (fBackingStore.negotiateSave(fDocument, fComponent)){
                runnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDirty(){
        return fDirtyState.isDirty();
    }

    /**
     * A document counts as a buffer while its backing store has no persistence location set.
     */
    public boolean isBuffer() {
        return !fBackingStore.isPersistenceLocationSet();
    }

    public boolean isSingleFileActive() {
        return true;
    }
}
