package com.mathworks.mde.richeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.richeditor.widget.rtc.RichDocument;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.io.File;

/**
 * Pairs one RichDocument with the store that persists it. Several methods cast the store to
 * RichDocumentBackingStore, so any other BackingStore implementation fails those calls with
 * ClassCastException.
 */
public final class RichEditor {

    /**
     * The current {@code RichDocument} associated with this editor.
     */
    private final RichDocument fRichDocument;

    /**
     * The {@code BackingStore} for this Rich Document. It's responsible for
     * persisting the Rich Document.
     */
    private final BackingStore<RichDocument> fBackingStore;

    /**
     * The name to use if this editor is not associated with an existing file.
     */
    private String fPendingName;

    /**
     * A count of Untitled Rich Editors within this JVM session.
     */
    private static int sUntitledCount = 0;

    /**
     * The name to use on Windows if this editor is not associated with an existing file.
     */
    private static final String UNTITLED_FILENAME_ON_WINDOWS = "Untitled";

    /**
     * The name to use on other platforms if this editor is not associated with an existing file.
     */
    private static final String UNTITLED_FILENAME_ON_UNIX = "Untitled";

    /**
     * The extension for a Rich Code file.
     */
    private static final String RICH_CODE_EXTENSION = ".mlx";

    /**
     * Creates an instance of Rich Editor with the specified backing store and
     * RichDocument implementation.
     *
     * @param backingStore the store implementation that manages to persist the Rich Document
     * @param richDocument the rich document implementation wrapped by a live editor
     */
    public RichEditor(BackingStore<RichDocument> backingStore, RichDocument richDocument) {
        fRichDocument = richDocument;
        fBackingStore = backingStore;
    }

    /**
     * Gets the RichDocument associated with this Editor.
     *
     * @return the RichDocument
     */
    RichDocument getRichDocument()  {
        return fRichDocument;
    }

    /**
     * @return the full pathname or pending filename of this Editor
     */
    public String getLongName()  {
        // A null file means no backing file yet, and the pending name stands in for the path.
        // Asking for it may assign and consume the next Untitled number.
        File file = ((RichDocumentBackingStore) fBackingStore).getFile();
        return (file == null) ? getPendingName() : file.getPath();
    }

    /**
     * The short name for this Editor always includes the file extension and
     * will be the file name or a pending name if there is no file.
     *
     * @return the name of the file or just the pending filename
     */
    public String getShortName() {
        File file = ((RichDocumentBackingStore) fBackingStore).getFile();
        return (file == null) ? getPendingName() : file.getName();
    }

    /**
     * Saves the underlying Rich Document to persistent storage.
     * <p>
     * To save the document to persistent storage when there is no a persistence file,
     * {@code negotiateSaveAs} should be called instead.
     * </p>
     *
     * @see #negotiateSaveAs(Component)
     *
     */
    public void save() throws Exception  {
        fBackingStore.save(fRichDocument);
    }

    /**
     * Negotiate Save of Rich Document. If the given Rich Document has a backing file,
     * save back to it. Otherwise, present a user interface and execute saveAs.
     *
     * @param dialogParent for the save dialog
     * @return True, if Rich Document is saved, false otherwise.
     */
    public boolean negotiateSave(Component dialogParent) throws Exception {

        return fBackingStore.negotiateSave(fRichDocument, dialogParent);
    }

    /**
     * Negotiate Save As of Rich Document. Present user with UI whose details depend
     * upon the current underlying persistence of the rich editor.
     *
     * @param dialogParent for the save dialog
     * @return True, if Rich Document is saved, false otherwise.
     */
    public boolean negotiateSaveAs(Component dialogParent) throws Exception {
        return fBackingStore.negotiateSaveAs(fRichDocument, dialogParent);
    }

    /**
     * Loads the underlying Rich Document from the backing store.
     *
     */
    public void load() throws Exception {
        fBackingStore.load(fRichDocument);
    }

    /**
     * Gets the File from which this Rich Document has been loaded and is backed up.
     *
     * @return the File from which this Rich Document has been loaded or saved as.
     */
    public File getFile() {
        return ((RichDocumentBackingStore) fBackingStore).getFile();
    }

    /**
     * Sets the File to use for backing up this Rich Document.
     *
     * @param file the new File backing up this Rich Document
     */
    public void setFile(File file) {
        ((RichDocumentBackingStore) fBackingStore).setFile(file);
    }

    /**
     * @return the {@code StorageLocation} used when managing this Rich Document's
     * content and properties.
     */
    StorageLocation getStorageLocation() {
        return fBackingStore.getStorageLocation();
    }

    /**
     * Sets the name for this editor if it is not associated with an existing
     * file. This may include a bare filename and a file extension or a full path
     * name.
     *
     * @param name must supply pending filename.
     */
    public void setPendingName(final String name) {
        // Any non-null value stops getPendingName from drawing a new Untitled number. It only
        // takes effect while no backing file is set, because file-based names win in getLongName
        // and getShortName.
        fPendingName = name;
    }

    /**
     * Gets the pending filename, assigning the next Untitled filename if none
     * has been set yet.
     *
     * @return the pending filename
     */
    private String getPendingName() {
        // The number is drawn lazily, on the first request for a name. An editor whose name is
        // never asked for never consumes one. Once assigned, the same name is returned on every
        // later call.
        if (fPendingName == null) {
            fPendingName = getNextUntitledFilename();
        }
        return fPendingName;
    }

    BackingStore<RichDocument> getBackingStore() {
        return fBackingStore;
    }

    /**
     * Returns the next Untitled filename, e.g. Untitled.mlx, Untitled2.mlx, Untitled3.mlx,
     * etc. The filename is always an Untitled filename followed by file extension .mlx
     *
     * @return the next Untitled filename
     */
    private static String getNextUntitledFilename() {
        // The counter is static, shared by every editor in the JVM, and never decremented. Closing
        // Untitled2.mlx does not free the number 2 for reuse.
        ++sUntitledCount;
        String newFilename = PlatformInfo.isWindows() ?
                UNTITLED_FILENAME_ON_WINDOWS :
                UNTITLED_FILENAME_ON_UNIX;
        // The first name gets no digit: count 1 gives "Untitled.mlx", count 2 gives
        // "Untitled2.mlx", count 3 gives "Untitled3.mlx".
        if (sUntitledCount > 1) {
            newFilename += sUntitledCount;
        }
        newFilename += RICH_CODE_EXTENSION;
        return newFilename;
    }

    /**
     * Gets the current value of the Rich Editor Untitled counter.
     *
     * @return the current value of the Rich Editor Untitled counter
     */
    public static int getUntitledCount() {
        // This is how many Untitled names have been handed out so far, not how many untitled
        // editors are open now.
        return sUntitledCount;
    }
}
