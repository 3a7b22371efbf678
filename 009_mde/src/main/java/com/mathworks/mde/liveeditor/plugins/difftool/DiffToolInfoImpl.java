/*
 * Supplies a diff tool with the file, the dialog parent and the dirty state of one open document
 * backed by a file store. Before a diff runs, a dirty document is first passed to the backing
 * store's save negotiation.
 */
package com.mathworks.mde.liveeditor.plugins.difftool;

import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.io.File;

/**
 * T is the document type held by the backing store; fDocument is what negotiateSave is asked to
 * save.
 */
public class DiffToolInfoImpl<T> implements FileDiffToolInfo {

    private Component fComponent;
    private AbstractFileBackingStore<T> fBackingStore;
    private T fDocument;
    private DirtyState fDirtyState;

    public DiffToolInfoImpl(T document, AbstractFileBackingStore<T> backingStore, DirtyState dirtyState, Component component){
        fDocument = document;
        fDirtyState = dirtyState;
        fComponent = component;
        fBackingStore = backingStore;
    }

    @Override
    public File getFile(){
        return fBackingStore.getFile();
    }
    
    @Override
    public File getAutoSaveFile() {
        // No autosave copy is offered for these documents.
        return null;
    }

    @Override
    public Component getComponentForDialog(){
        return fComponent;
    }

    @Override
    public void executeDiffRunnable(final Runnable runnable){
        // The runnable runs only after negotiateSave returns normally. An exception from the save
        // or from the runnable ends the call; it is printed and does not reach the caller.
        try{
            if (fDirtyState.isDirty()){
                fBackingStore.negotiateSave(fDocument, fComponent );
            }
            runnable.run();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDirty() {
        return fDirtyState.isDirty();
    }

    @Override
    public boolean isBuffer() {
        // A document with no persistence location set, such as one never saved, is reported as a
        // buffer.
        return !fBackingStore.isPersistenceLocationSet();
    }

    @Override
    public boolean isSingleFileActive() {
        return true;
    }
}
