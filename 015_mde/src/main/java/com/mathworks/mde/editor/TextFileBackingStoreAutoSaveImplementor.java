package com.mathworks.mde.editor;

import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * An autosave implementor for text file backing stores. Stores the autosave file as an
 * editor property (see {@link #getAutoSaveFile()} and {@link #autoSave()}).
 */
public class TextFileBackingStoreAutoSaveImplementor implements AutoSaveImplementor {

    /**
     * Key under which the current autosave file is stored in the editor's properties. It is
     * rewritten each time the file is recomputed.
     */
    public static final String AUTO_SAVE_FILE_CLIENT_PROPERTY = "autoSaveFile";

    private final Editor fEditor;
    private final TextFileBackingStore fBackingStore;
    private final UiInfoProvider fUiInfoProvider;
    private File fAutoSaveFile;

    public TextFileBackingStoreAutoSaveImplementor(Editor editor, TextFileBackingStore backingStore,
                                                   UiInfoProvider uiInfoProvider) {
        if (editor == null) {
            throw new IllegalArgumentException("The given Editor cannot be null.");
        }
        if (backingStore == null) {
            throw new IllegalArgumentException("The given TextFileBackingStore cannot be null.");
        }
        if (uiInfoProvider == null) {
            throw new IllegalArgumentException("The given UiInfoProvider cannot be null.");
        }
        fEditor = editor;
        fBackingStore = backingStore;
        fUiInfoProvider = uiInfoProvider;

        // The autosave file is computed now and again on every "pathToBackingFile" change, so it
        // follows the backing file when its path changes.
        updateAndCreateAutoSaveFile();
        fBackingStore.addPropertyChangeListener("pathToBackingFile", createBackingDataPropertyChangeListener());
    }

    private PropertyChangeListener createBackingDataPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateAndCreateAutoSaveFile();
            }
        };
    }

    public File getAutoSaveFile() {
        return fAutoSaveFile;
    }

    /**
     * Sets the dedicated autoSave location/File, creates its parent directory if needed and
     * updates the editor property in order to use it via {@link #getAutoSaveFile()}.
     */
    private void updateAndCreateAutoSaveFile() {
        // A saved file maps from its name and parent directory. An unsaved buffer maps from its
        // short name and the default directory recorded when the store was created.
        fAutoSaveFile = fBackingStore.isPersistenceLocationSet() ?
                AutoSaveUtils.translateToAutoSaveFile(fBackingStore.getFile().getName(), fBackingStore.getFile().getParent()) :
                AutoSaveUtils.translateBufferToAutoSaveFile(fUiInfoProvider.getShortName(),
                        fBackingStore.getDefaultDirectoryLocationAtTimeOfCreation().getAbsolutePath());
        
        // fAutoSaveFile may be null. In that case no directory is made, null is stored as the
        // property, and autoSave() writes nothing.
        File parentDirToCreate = fAutoSaveFile==null?null:fAutoSaveFile.getParentFile();
        if (parentDirToCreate != null && !parentDirToCreate.exists()) {
            try {
                // If creating the directory fails, the later write fails too, and autoSave()
                // swallows that IOException.
                FileUtils.forceMkdir(parentDirToCreate);
            } catch (IOException ioe) {
                // Ignored; a failing autosave is ignored as well.
            }
        }
        fEditor.putProperty(AUTO_SAVE_FILE_CLIENT_PROPERTY, fAutoSaveFile);
    }

    /**
     * Writes the document to the autosave file if the editor is dirty.
     *
     * @return <code>File</code> representing the autosaved copy
     */
    public File autoSave() {
        try {
            // An editor with no unsaved changes is not written, so the returned file may not
            // exist.
            if (fAutoSaveFile != null && fEditor.isDirty()) {
                com.mathworks.util.FileUtils.write(fEditor.getDocument(), fAutoSaveFile, fBackingStore.getFileEncoding());
                // This fires only after the write returned without an IOException.
                fEditor.fireEditorEvent(EditorEvent.AUTOSAVED);
            }
        } catch (IOException ioe) {
            // Errors are ignored so the user is not bothered by a dialog.
        }
        // The file is returned even when nothing was written or the write failed.
        return fAutoSaveFile;
    }
    
    public void setStatusText(String string){
        fEditor.setStatusText(string);
    }

    public void autoSaveOptionsChanged() {
        // The file is recomputed before the event fires, so listeners already see the new location
        // in the editor property.
        updateAndCreateAutoSaveFile();
        fEditor.fireEditorEvent(EditorEvent.AUTOSAVE_OPTIONS_CHANGED);
    }
}
