/*
 * Pairs a RichDocument with its BackingStore, passing save, load and the negotiated save dialogs
 * to the store with the document as argument. Display names come from the store's file when it has
 * one, or else from a pending name that is assigned lazily from a counter shared by all instances.
 * The file accessors cast the store to RichDocumentBackingStore, so any other store type fails
 * with a ClassCastException there.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.io.File;

/**
 * Represents the document/backing-store model for the MATLAB Live Code.
 */
public final class LiveEditor {

    private final RichDocument fRichDocument;
    private final BackingStore<RichDocument> fBackingStore;
    private String fPendingName;

    /**
     * Shared across all instances and only ever incremented, once for each untitled name
     * generated, so numbers are not reused within a session.
     */
    private static int sUntitledCount = 0;
    private static final String UNTITLED_FILENAME_ON_WINDOWS = "Untitled";
    private static final String UNTITLED_FILENAME_ON_UNIX = "Untitled";
    private static final String RICH_CODE_EXTENSION = ".mlx";

    /**
     * Create a LiveEditor
     */
    public LiveEditor(final BackingStore<RichDocument> backingStore,
            final RichDocument richDocument) {
        fRichDocument = richDocument;
        fBackingStore = backingStore;
    }

    /**
     * Get the RichDocument
     */
    RichDocument getRichDocument() {
        return fRichDocument;
    }

    /**
     * Get the long name: the full path, or the pending name if there is no file yet.
     */
    public String getLongName() {
        final File file = ((RichDocumentBackingStore) fBackingStore).getFile();
        // Asking for the name of an unsaved document assigns its pending name on the first call,
        // which uses up a counter value.
        return (file == null) ? getPendingName() : file.getPath();
    }

    /**
     * Get the short name
     */
    public String getShortName() {
        final File file = ((RichDocumentBackingStore) fBackingStore).getFile();
        return (file == null) ? getPendingName() : file.getName();
    }

    public void save() throws Exception {
        fBackingStore.save(fRichDocument);
    }

    public boolean negotiateSave(Component parent) throws Exception {
        return fBackingStore.negotiateSave(fRichDocument, parent);
    }

    public boolean negotiateSaveAs(Component parent) throws Exception {
        return fBackingStore.negotiateSaveAs(fRichDocument, parent);
    }

    public void load() throws Exception {
        fBackingStore.load(fRichDocument);
    }

    public File getFile() {
        return ((RichDocumentBackingStore) fBackingStore).getFile();
    }

    public void setFile(File file) {
        ((RichDocumentBackingStore) fBackingStore).setFile(file);
    }

    StorageLocation getStorageLocation() {
        return fBackingStore.getStorageLocation();
    }

    public void setPendingName(String fileName) {
        fPendingName = fileName;
    }

    /**
     * Assigns a name only while none is set, so later calls return the same name; setting null
     * through setPendingName makes the next call generate a fresh one.
     */
    private String getPendingName() {
        if (fPendingName == null) {
            fPendingName = getNextUntitledFilename();
        }
        return fPendingName;
    }

    BackingStore<RichDocument> getBackingStore() {
        return fBackingStore;
    }

    private static String getNextUntitledFilename() {
        String pendingName;
        sUntitledCount++;
        if (PlatformInfo.isWindows()) {
            pendingName = UNTITLED_FILENAME_ON_WINDOWS;
        } else {
            pendingName = UNTITLED_FILENAME_ON_UNIX;
        }
        // The first name has no number, so the sequence runs Untitled.mlx, Untitled2.mlx,
        // Untitled3.mlx.
        if (sUntitledCount > 1) {
            pendingName += sUntitledCount;
        }
        return pendingName + RICH_CODE_EXTENSION;
    }

    /**
     * Number of untitled names generated so far.
     */
    public static int getUntitledCount() {
        return sUntitledCount;
    }
}
