/*
 * Keeps a UiInfoProvider's short name, long name and unique key in step with a
 * TextFileBackingStore's file. The values are set in the constructor and again on each
 * pathToBackingFile change from the store. With a file they become its name, path and path;
 * without one all three are the stored untitled name. dispose detaches the listener.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.dataview.BasicUiInfoProvider;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.apache.commons.lang.Validate;

/**
 * Implementation of UiInfoProvider for text-based file types. Tracks name/file changes
 * of the backing store.
 */
public class TextFileUiInfoProvider extends BasicUiInfoProvider {
    private TextFileBackingStore fBackingStore;
    private String fUntitledName;
    private PropertyChangeListener fBackedDataListener;

    public TextFileUiInfoProvider(TextFileBackingStore backingStore) {
        Validate.notNull(backingStore, "BackingStore cannot be null.");

        fBackingStore = backingStore;
        // An untitled name is fetched only when the store starts without a file; otherwise it is
        // empty, and it never changes afterward.
        fUntitledName = fBackingStore.getFile() == null ? EditorUtils.getNextUntitledFilename() : "";

        updateProperties();
        fBackedDataListener = createBackedDataListener();
        // Only the pathToBackingFile property is watched, so other store changes leave the names
        // untouched.
        fBackingStore.addPropertyChangeListener("pathToBackingFile", fBackedDataListener);
    }

    /** Removes the listener attached to the backing store when created. */
    public void dispose() {
        fBackingStore.removePropertyChangeListener(fBackedDataListener);
    }

    private PropertyChangeListener createBackedDataListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateProperties();
            }
        };
    }

    private void updateProperties() {
        File backedFile = fBackingStore.getFile();

        this.setShortName(backedFile == null ? fUntitledName : backedFile.getName());
        this.setLongName(backedFile == null ? fUntitledName : backedFile.getPath());
        this.setUniqueKey(backedFile == null ? fUntitledName : backedFile.getPath());
    }
}
