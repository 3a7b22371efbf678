package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Cache;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestAggregator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A read-through cache of files on disk; files as seen via the cache reflect
 * changes that have been reported to the cache, so the cache's view may lag
 * behind changes made to the "real" file system.
 * <p>
 * The cache keeps directory listings, file stats, icons and documents.
 */
final class FileSystemCache {
    private final ListingCache fListingCache;
    private final Cache<File, StatWrapper> fStatCache;
    private final Cache<File, CachedDocument> fDocumentCache;
    private final Cache<File, Icon> fIconCache;
    private final List<FileSystemListener> fListeners = new Vector<FileSystemListener>();
    private final FileListener fEditorListener;
    private final RequestAggregator fIconRequestor; // the aggregator assigned to load icons

    /** Generic folder and document icons. Used when an icon isn't loaded. */
    private static final Icon sGenericFolderIcon = MatlabFileIconUtils.getFileIcon(new File(Matlab.matlabRoot()), true);
    private static final Icon sGenericFileIcon = FileTypeIcon.DOCUMENT.getIcon();

    /**
     * Creates a cache containing no documents.
     */
    FileSystemCache() {
        fListingCache = new ListingCache(128);
        fStatCache = new Cache<File, StatWrapper>(
                new Cache.Loader<File, StatWrapper>() {
                    public StatWrapper load(File file) throws IOException {
                        return new StatWrapper(file);
                    }
                },
                262144);
        fIconRequestor = new RequestAggregator(
                null,
                10,
                true);
        fIconCache = new Cache<File, Icon>(
                new Cache.Loader<File, Icon>() {
                    public Icon load(File file) throws IOException {
                        // Use directory to try and get a more definitive icon
                        return MatlabFileIconUtils.getFileIcon(file, isDirectory(file));
                    }
                },
                16384);
        fDocumentCache = new Cache<File, CachedDocument>(
                new Cache.Loader<File, CachedDocument>() {
                    public CachedDocument load(File file) throws IOException {
                        return new CachedDocument(file);
                    }
                },
                2048);
        fEditorListener = new FileListener() {
            @Override
            public void fileOpened(FileEvent argEvent) {
            }

            @Override
            public void fileClosed(FileEvent argEvent) {
            }

            @Override
            public void fileChanged(FileEvent argEvent) {
            }

            @Override
            public void fileSaved(FileEvent argEvent) {
                // Events for files that no longer exist are ignored.
                if (argEvent.getFilename() != null) {
                    File file = new File(argEvent.getFilename());
                    if (file.exists()) {
                        changed(file);
                    }
                }
            }

            @Override
            public void fileRenamed(FileEvent argEvent) {
                if (argEvent.getFilename() != null && argEvent.getNewname() != null) {
                    File file = new File(argEvent.getFilename());
                    File newFile = new File(argEvent.getNewname());
                    // If the old path is gone the rename is a move. If it still exists, the new
                    // path is treated as an extra file and the old one is left as is.
                    if (!file.exists()) { // moved
                        moved(file, newFile);
                    } else {
                        created(newFile);
                    }
                }
            }

            @Override
            public void fileDeleted(FileEvent argEvent) {
                if (argEvent.getFilename() != null) {
                    deleted(new File(argEvent.getFilename()));
                }
            }
        };
        // Registered for the life of this cache; destroy must be called to unregister it.
        MLEditorServices.builtinAddFileListener(fEditorListener, null);
    }

    /**
     * Reads through the stat cache, so the first call for a file may stat it on disk. A file that
     * does not exist reports false.
     */
    public boolean isDirectory(File argFile) {
        try {
            return fStatCache.get(argFile).isDirectory();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a listener which will be notified of changes to the directory structure
     * underneath the file system cache.
     *
     * @param argListener a listener to be added
     */
    public void addListener(FileSystemListener argListener) {
        synchronized (fListeners) {
            fListeners.add(argListener);
        }
    }

    /**
     * Removes a listener which will no longer be notified of changes to the
     * directory structure underneath the file system cache.
     *
     * @param argListener a listener to be removed
     */
    public void removeListener(FileSystemListener argListener) {
        synchronized (fListeners) {
            fListeners.remove(argListener);
        }
    }

    /**
     * Destroys any internal components of this class.  It should be called
     * when this class is no longer needed.
     */
    public void destroy() {
        MLEditorServices.builtinRemoveFileListener(fEditorListener, null);
    }

    /**
     * Finds the {@link DocumentList}s for the sub-folders of the given directory.
     *
     * @param argFolder a folder to be listed
     * @param argOutput the subfolder {@link DocumentList}s within argFolder.
     */
    public void retrieveSubFolders(final File argFolder, final AsyncReceiver<DocumentList> argOutput) {
        request(new Runnable() {
            public void run() {
                fListingCache.list(argFolder, new AsyncReceiver<File>() {
                    public boolean receive(File argItem) {
                        if (isDirectory(argItem)) {
                            // Stops forwarding once argOutput refuses an item. The listing still
                            // calls finished afterwards.
                            if (!argOutput.receive(new DirectoryDocumentList(argItem))) {
                                return false;
                            }
                        }
                        return true;
                    }

                    public void finished() {
                        argOutput.finished();
                    }
                });
            }
        });
    }

    /**
     * Finds the {@link DocumentList}s for the sub-folders of the given directory.
     *
     * @param argFolder a folder to be listed
     * @return the subfolder {@link DocumentList}s within argFolder.
     */
    public List<DocumentList> retrieveSubFolders(final File argFolder) {
        // Runs on the calling thread and may list the folder from disk.
        final List<DocumentList> result = new Vector<DocumentList>();
        fListingCache.list(argFolder, new AsyncReceiver<File>() {
            public boolean receive(File argItem) {
                if (isDirectory(argItem)) {
                    result.add(new DirectoryDocumentList(argItem));
                }
                return true;
            }
        });
        return result;
    }

    /**
     * Retrieves a {@link Document} for each file in the given directory. This operation
     * might entail some lengthier operations (potentially, it may retrieve the file's
     * icon), so it is carried out in a background thread.
     *
     * @param argFolder a directory
     * @param argOutput a receiver for the {@link Document}s in the directory (files
     * and sub-directories)
     */
    public void retrieveFolderContents(final File argFolder, final
    AsyncReceiver<Document> argOutput) {
        request(new Runnable() {
            public void run() {
                fListingCache.list(argFolder, new AsyncReceiver<File>() {
                    public boolean receive(File argItem) {
                        return argOutput.receive(retrieveSingleFile(argItem));
                    }

                    public void finished() {
                        argOutput.finished();
                    }
                });
            }
        });
    }

    /**
     * Retrieves a {@link Document} for the given file.  This operation is carried out
     * in a background thread.
     *
     * @param argFile a file
     * @param argOutput will receive the associated {@link Document}.
     */
    public void retrieveSingleFile(final File argFile, final AsyncReceiver<Document> argOutput) {
        request(new Runnable() {
            public void run() {
                argOutput.receive(retrieveSingleFile(argFile));
                argOutput.finished();
            }
        });
    }

    /**
     * Retrieves a {@link Document} for a list of files.  This operation is carried out
     * in a background thread.
     *
     * @param argFiles a list of files.
     * @param argOutput will receive the documents corresponding to the given files.
     */
    public void retrieveSingleFiles(final List<File> argFiles, final AsyncReceiver<Document> argOutput) {
        request(new Runnable() {
            public void run() {
                for (File file : argFiles) {
                    if (!argOutput.receive(retrieveSingleFile(file))) {
                        break;
                    }
                }
                argOutput.finished();
            }
        });
    }

    /**
     * Retrieves the {@link Document} corresponding to the given file.
     *
     * @param argFile a file
     * @return the associated {@link Document}
     */
    public Document retrieveSingleFile(File argFile) {
        try {
            return fDocumentCache.get(argFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get the icon to be displayed to the user for the given file.
     *
     * @param argFile a file
     * @return an icon for the file
     */
    public Icon getIcon(File argFile) {
        try {
            return fIconCache.get(argFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gets the {@link FileInfo} instance associated with the given file.
     *
     * @param argFile a file
     * @return the file's info (guaranteed to be non-null)
     */
    public FileInfo getInfo(File argFile) {
        try {
            return fDocumentCache.get(argFile).getInfo();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Removes the given files from the file system cache and notifies listeners.
     *
     * @param argDeleted the list of file(s) deleted
     */
    public void deleted(File... argDeleted) {
        deleted(true, argDeleted);
    }

    private void deleted(boolean argNotify, File... argDeleted) {
        // The file leaves its parent's listing before its cached entries are flushed, the reverse
        // of the order used in created.
        fListingCache.deleted(argDeleted);
        for (File file : argDeleted) {
            fStatCache.flush(file);
            fIconCache.flush(file);
            fDocumentCache.flush(file);
        }
        if (argNotify) {
            for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
                listener.filesDeleted(Arrays.asList(argDeleted));
            }
        }
    }

    /**
     * Adds the given files to the file system cache and notifies listeners.
     *
     * @param argCreated the list of file(s) created
     */
    public void created(File... argCreated) {
        created(true, argCreated);
    }

    private void created(boolean argNotify, File... argCreated) {
        for (File file : argCreated) {
            // Cached entries are flushed before the file joins its parent's listing, so a reader
            // that finds the new entry loads fresh stats rather than ones cached while the file
            // was absent.
            fStatCache.flush(file);
            fIconCache.flush(file);
            fDocumentCache.flush(file);
        }
        fListingCache.created(argCreated);
        if (argNotify) {
            for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
                listener.filesChanged(Arrays.asList(argCreated), new Vector<File>(0), new
                Vector<File>(0));
            }
        }
    }

    /**
     * Notifies the file system cache that the given folder's contents have changed on disk
     * and should be rechecked.
     * <p/>
     * Notifications are sent based on changes since the last contents listing.
     *
     * @param argFolder a directory whose contents have changed
     */
    public void contentsChanged(File argFolder) {
        contentsChanged(argFolder, (Runnable) null);
    }

    /**
     * Notifies the file system cache that the given folder's contents have changed on disk
     * and should be rechecked.
     *
     * @param argFolder         a directory whose contents have changed
     * @param argCompletionCode will be executed on disk operations completion, regardless
     *                          of success or failure code.
     */
    public void contentsChanged(File argFolder, final Runnable argCompletionCode) {
        final File folder = argFolder;
        request(new Runnable() {
            public void run() {
                refresh(folder, null, argCompletionCode);
            }
        });
    }

    /**
     * Notifies the file system cache that the given folder's contents have changed on disk
     * and should be rechecked.
     * <p/>
     * Notifications are sent based on changes since the last contents listing.
     *
     * @param argFolder a directory whose contents have changed
     * @param argFilter null for unfiltered refresh, a list of files to which to limit the
     *                  refresh (good for recovering from an error).
     */
    public void contentsChanged(File argFolder, Collection<File> argFilter) {
        contentsChanged(argFolder, argFilter, null);
    }

    /**
     * Notifies the file system cache that the given folder's contents have changed on disk
     * and should be rechecked.
     *
     * @param argFolder         a directory whose contents have changed
     * @param argFilter         null for unfiltered refresh, a list of files to which to limit the
     *                          refresh (good for recovering from an error).
     * @param argCompletionCode code to be run when operations in this thread finish, regardless
     *                          of success or failure.
     */
    public void contentsChanged(final File argFolder, final Collection<File> argFilter, final
    Runnable argCompletionCode) {
        request(new Runnable() {
            public void run() {
                refresh(argFolder, argFilter, argCompletionCode);
            }
        });
    }

    /**
     * Notifies the file system cache that the given files' contents have changed on disk
     * and should be rechecked.
     *
     * @param argFiles a list of files which have changed
     */
    public void changed(File... argFiles) {
        for (File file : argFiles) {
            fStatCache.flush(file);
            fIconCache.flush(file);
            fDocumentCache.flush(file);
        }
        for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
            listener.filesChanged(new Vector<File>(0), new Vector<File>(0), Arrays.asList(argFiles));
        }
    }

    /**
     * Allows listeners to update move information.
     *
     * @param argOld the original file to be moved
     * @param argNew the file's new location
     */
    public void moved(File argOld, File argNew) {
        // Both helpers are called without notification, so listeners get exactly one event for the
        // move.
        deleted(false, argOld);
        created(false, argNew);
        for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
            // On Windows, a rename within the same folder that changes only the case of the name
            // refers to the same file. It is therefore reported as a modification of the new file,
            // not as a move.
            if (PlatformInfo.isWindows() && hasSameParent(argOld, argNew) &&
                    argOld.getName().equalsIgnoreCase(argNew.getName())) {
                listener.filesChanged(new Vector<File>(0), new Vector<File>(0), Arrays.asList(argNew));
            } else {
                listener.fileMoved(argOld, argNew);
            }
        }
    }

    private static boolean hasSameParent(File fileOne, File fileTwo) {
        return (fileOne.getParentFile() == null && fileTwo.getParentFile() == null) ||
                (fileOne.getParentFile() != null && fileTwo.getParentFile() != null
                        && fileOne.getParentFile().equals(fileTwo.getParentFile()));
    }

    private static void request(final Runnable argAction) {
        // Every request gets its own thread, so two requests, for example two contentsChanged
        // calls, may run concurrently and finish in any order.
        new Thread(argAction).start();
    }

    /**
     * A file system listener which forwards the appropriate calls to this cache.
     *
     * @return an event adapter implementing all methods in {@link FileSystemListener}
     */
    public FileSystemListener createEventAdapter() {
        return new FileSystemListener() {
            public void filesChanged(List<File> argCreated, List<File> argDeleted, List<File>
                    argModified) {
                // Empty lists are skipped so no empty notification is forwarded. Each non-empty
                // group is forwarded in turn: created, deleted, then changed.
                if (argCreated.size() > 0) {
                    created(argCreated.toArray(new File[argCreated.size()]));
                }
                if (argDeleted.size() > 0) {
                    deleted(argDeleted.toArray(new File[argDeleted.size()]));
                }
                if (argModified.size() > 0) {
                    changed(argModified.toArray(new File[argModified.size()]));
                }
            }

            public void fileMoved(File argOld, File argNew) {
                FileSystemCache.this.moved(argOld, argNew);
            }

            public void filesDeleted(List<File> argDeleted) {
                deleted(argDeleted.toArray(new File[argDeleted.size()]));
            }
        };
    }

    /**
     * Sorts the files in the set in a case sensitive manner, using their {@link
     * File#getAbsolutePath()}.
     *
     * @param argInput an input data set
     * @return a case sensitive sorted set of files with the same elements as argInput
     */
    private static Set<File> makeCaseSensitiveFileSet(Set<File> argInput) {
        Set<File> result = new TreeSet<File>(new Comparator<File>() {
            public int compare(File argLeft, File argRight) {
                return argLeft.getAbsolutePath().compareTo(argRight.getAbsolutePath());
            }
        });
        result.addAll(argInput);
        return result;
    }

    /**
     * Refreshes the listing of files for the given directory and notifies listeners on the
     * difference.
     *
     * @param argFolder         a directory whose listing may have changed
     * @param argFileLimit      a limit on the files to be examined in the refresh
     * @param argCompletionCode code to be run when refresh is finished
     */
    private void refresh(File argFolder, Collection<File> argFileLimit, Runnable argCompletionCode) {
        try {
            // remember the old listing and the stats it was based on
            Set<File> oldListing = fListingCache.getCurrentListing(argFolder);
            // The listing sets use File's natural ordering, which is case-insensitive on Windows.
            // A file renamed only in case, such as a.m to A.m, is still "contained" in oldListing,
            // so this case-sensitive copy is what detects it.
            Set<File> oldListingCaseSensitive = makeCaseSensitiveFileSet(oldListing);
            Map<File, StatWrapper> priorStat = new HashMap<File, StatWrapper>();
            for (File file : oldListing) {
                try {
                    if (fStatCache.isPresent(file)) {
                        priorStat.put(file, fStatCache.get(file));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            // grab the new listing and evaluate changes
            Set<File> newListing = fListingCache.getFreshListing(argFolder);

            if (argFileLimit != null) {
                oldListing.retainAll(argFileLimit);
                newListing.retainAll(argFileLimit);
            }

            List<File> added = new Vector<File>();
            List<File> deleted = new Vector<File>();
            List<File> modified = new Vector<File>();
            for (File newFile : newListing) {
                if (!oldListing.contains(newFile)) {
                    fStatCache.flush(newFile);
                    fDocumentCache.flush(newFile);
                    fIconCache.flush(newFile);
                    added.add(newFile);
                } else {
                    try {
                        StatWrapper priorProperties = priorStat.get(newFile);
                        StatWrapper newProperties = fStatCache.get(newFile);
                        // if its different, or the case sensitive file sets differ, report that it has
                        // been modified
                        if (priorProperties == null || !priorProperties.equals(newProperties) ||
                                       !oldListingCaseSensitive.contains(newFile)) {
                            modified.add(newFile);
                            fDocumentCache.flush(newFile);
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (File oldFile : oldListing) {
                if (!newListing.contains(oldFile)) {
                    deleted.add(oldFile);
                    fDocumentCache.flush(oldFile);
                    fIconCache.flush(oldFile);
                    fStatCache.flush(oldFile);
                }
            }
            // Listeners are called only when something changed, and they iterate over a copy of
            // fListeners so they may add or remove listeners during the callback.
            if (added.size() > 0 || deleted.size() > 0 || modified.size() > 0) {
                for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
                    listener.filesChanged(added, deleted, modified);
                }
            }
        } finally {
            // Runs even if the refresh throws, as promised to the contentsChanged callers.
            if (argCompletionCode != null) {
                argCompletionCode.run();
            }
        }
    }

    /**
     * Request to load the icon of a single cached document.
     */
    private class IconRequest implements Runnable {
        private final CachedDocument fDocumentToUpdate;

        IconRequest(CachedDocument argDocumentToUpdate) {
            fDocumentToUpdate = argDocumentToUpdate;
        }

        public void run() {
            List<File> modified = new Vector<File>();
            File file = fDocumentToUpdate.getFile();
            try {
                // If it hasn't been flushed out, set the icon
                if (fDocumentCache.isPresent(fDocumentToUpdate.getFile()) &&
                       fDocumentCache.get(fDocumentToUpdate.getFile()) == fDocumentToUpdate) {
                    Icon result = fIconCache.get(file);
                    modified.add(file);
                    fDocumentToUpdate.setIcon(result);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (FileSystemListener listener : new Vector<FileSystemListener>(fListeners)) {
                listener.filesChanged(new Vector<File>(0), new Vector<File>(0), modified);
            }
        }
    }

    /**
     * Loads information for the given file.
     *
     * @param argFile a file
     * @return the info from the first applicable provider which returns one
     * @throws IllegalStateException if no associated info can be found
     */
    private static FileInfo loadInfo(File argFile) {
        // Provider order matters: the first applicable provider returning non-null wins. Throwing
        // instead of returning null is what keeps getInfo non-null.
        for (FileInfoProvider factory : DocumentManager.getInfoProviders()) {
            if (factory.isApplicable(argFile)) {
                FileInfo result = factory.getFileInfo(argFile);
                if (result != null) {
                    return result;
                }
            }
        }
        throw new IllegalStateException("No provider was able to retrieve the info for " + argFile);
    }


    /**
     * A cached document contains loaded information about the document.
     * It also might contain a component which makes the document available for
     * viewing and potentially some data which the component uses.
     */
    private class CachedDocument implements Document {
        private final File fFile;
        private final StatWrapper fStatEntry;
        private final Object fDetailPanelLoadLock = new Object();

        // reference to original file info returned by the associated factory
        // non-null by guarantee of contract
        private final FileInfo fInfo;
        // the currently loaded detail panel
        // may be null
        private JComponent fDetailPanelComponent;
        // the currently loaded data
        // if null, no load has been attempted
        // if an exception, the load failed
        // in this case, further load attempts don't yield anything
        private Object fDetailPanelData;
        // hashcode, if calculated
        private Integer fHashCode;
        // the icon for this document, to be updated as it is calculated
        private Icon fIcon;

        /**
         * Constructs a new document and caches icon, modification date, size, and file type
         * information.
         *
         * @param argFile a file from which information should be drawn
         * @throws IllegalStateException if something seems amiss
         */
        CachedDocument(File argFile) {
            fFile = argFile;
            try {
                fInfo = loadInfo(fFile);
                fStatEntry = fStatCache.get(fFile);
                fIcon = fInfo.getIcon();
                // Without an icon from the provider, a generic folder or file icon is shown until
                // the IconRequest loads the real one.
                if (fIcon == null) {
                    fIcon = fStatEntry.isDirectory() ? sGenericFolderIcon : sGenericFileIcon;
                    fIconRequestor.request(new IconRequest(this));
                }
                // Storing this instance lets IconRequest's identity check match it.
                fDocumentCache.set(fFile, this);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        FileInfo getInfo() {
            return fInfo;
        }

        public String getName() {
            return fFile.getName();
        }

        public Icon getIcon() {
            return fIcon;
        }

        /**
         * Sets this cached document's new icon.
         *
         * @param argIcon a non-null icon
         */
        void setIcon(Icon argIcon) {
            fIcon = argIcon;
        }

        public Date getDateModified() {
            return new Date(fStatEntry.getDateModified());
        }

        public long getSize() {
            return fStatEntry.getSize();
        }

        public String getTypeName() {
            return fInfo.getTypeName();
        }

        /**
         * Retrieves the detail panel.
         * <p>
         * null is passed to the output if the file doesn't exist, if it has no
         * detail panel, or if loading the data for the detail panel failed.
         * </p>
         *
         * @param argOutput will receive the detail panel when it has been retrieved
         */
        public void getDetailPanel(final ParameterRunnable<JComponent> argOutput) {
            if (!fStatEntry.exists()) {
                argOutput.run(null);
            } else {
                final DetailPanel panel = fInfo.getDetailPanel();
                if (panel == null) {
                    argOutput.run(null);
                    return;
                }
                // time to load the detail panel and give it the data
                synchronized (fDetailPanelLoadLock) {
                    // Data is loaded at most once per document. A failure is stored as the
                    // IOException so that later calls do not retry. If load returns null, the
                    // field stays null and the next call loads again.
                    if (fDetailPanelData == null) {
                        try {
                            fDetailPanelData = panel.load(fFile);
                        } catch (IOException e) {
                            // no panel will be provided
                            fDetailPanelData = e;
                        }
                    }
                }

                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // The component is created once, on the event dispatch thread. Null data
                        // still yields a component; only a stored IOException suppresses it. In
                        // the null cases above, argOutput runs on the caller's thread instead.
                        if (fDetailPanelComponent == null &&
                                    (fDetailPanelData == null || !(fDetailPanelData instanceof IOException))) {
                            fDetailPanelComponent = panel.getComponent(fFile, fDetailPanelData);
                        }
                        argOutput.run(fDetailPanelComponent);
                    }
                });
            }
        }

        public File getFile() {
            return fFile;
        }

        public boolean isDirectory() {
            return fStatEntry.isDirectory();
        }

        public boolean exists() {
            return fStatEntry.exists();
        }

        @Override
        public synchronized int hashCode() {
            // On Windows the path is upper-cased, so paths differing only in case hash alike,
            // matching the case-insensitive equals below. The hash is cached because the path
            // never changes.
            if (fHashCode == null) {
                fHashCode = (PlatformInfo.isWindows() ?
                        fFile.getAbsolutePath().toUpperCase() : getFile().getAbsolutePath()).hashCode();
            }
            return fHashCode;
        }

        @Override
        public boolean equals(Object argObject) {
            // The cheap hash comparison runs first, and the paths are compared only when the
            // hashes match.
            if (argObject != null && argObject instanceof CachedDocument && hashCode() == argObject.hashCode()) {
                File otherFile = ((CachedDocument) argObject).fFile;
                return (PlatformInfo.isWindows() && getFile().getAbsolutePath().equalsIgnoreCase(otherFile.getAbsolutePath())) ||
                               (!PlatformInfo.isWindows() && getFile().getAbsolutePath().equals(otherFile.getAbsolutePath()));
            }
            return false;
        }

        @Override
        public String toString() {
            return fFile.getAbsolutePath();
        }
    }

    /**
     * Caches a stat entry.
     */
    private static class StatWrapper {
        private final NativeJava.StatEntry fStat;

        StatWrapper(NativeJava.StatEntry argStat) {
            fStat = argStat;
        }

        /**
         * Gets the stat of a file, natively unless native stat is disabled
         *
         * @param argFile file to be stat'ed
         */
        StatWrapper(File argFile) {
            if (ExplorerPrefs.NO_NATIVE_STAT.getBoolean()) {
                // Only the size, modification time and directory flag are filled in. The time is
                // converted to seconds to match st_mtime, so precision below a second is lost:
                // 1234567 ms becomes 1234 s, and getDateModified then returns 1234000.
                fStat =
                        !argFile.exists() ? null : new NativeJava.StatEntry(
                                0L, 0L, 0L, 0L, 0L, 0L, 0L, argFile.length(), 0L, argFile.lastModified() / 1000L, 0L, argFile.isDirectory());
            } else {
                fStat = NativeJava.getStat(argFile.getAbsolutePath());
            }
        }

        /**
         * Gets the time the file was last modified
         *
         * @return number of milliseconds since epoch when the last modification was made
         */
        public long getDateModified() {
            // Returns 0 for a file that does not exist.
            return fStat != null ? fStat.st_mtime * 1000L : 0L;
        }

        /**
         * Gets the size of the stat'ed file
         *
         * @return the size of the file, in bytes
         */
        public long getSize() {
            return fStat != null ? fStat.st_size : 0L;
        }

        /**
         * Gets whether the file exists
         *
         * @return true iff the file actually exists
         */
        public boolean exists() {
            return fStat != null;
        }

        public boolean isDirectory() {
            return fStat != null && fStat.s_isdir;
        }

        @Override
        public boolean equals(Object argObject) {
            // Two stats are equal when modification time, size, existence and directory flag all
            // match. refresh relies on this to detect modified files.
            return argObject instanceof StatWrapper && ((StatWrapper) argObject).getDateModified() == getDateModified() &&
                           ((StatWrapper) argObject).getSize() == getSize() && ((StatWrapper) argObject).exists() == exists()
                           && ((StatWrapper) argObject).isDirectory() == isDirectory();
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since equal wrappers always have the same size. Sizes beyond
            // the int range are truncated.
            return (int) getSize();
        }
    }

    /**
     * Stores a set of directory listings.
     * <p>
     * Directory listings are only cached for directories which have been listed.
     */
    private class ListingCache {
        private final Map<File, Set<File>> fListings = new HashMap<File, Set<File>>();
        private final List<File> fMruList = new Vector<File>();
        private final int fMaxListings;
        private final Object fLock;

        ListingCache(int argMaxListings) {
            fMaxListings = argMaxListings;
            fLock = new Object();
        }

        /**
         * Removes the given files and removes all of their child listings
         *
         * @param argFiles a list of deleted files
         */
        public void deleted(File... argFiles) {
            synchronized (fLock) {
                // remove all child listings
                Map<File, List<File>> parents = DocumentUtils.groupByDirectory(argFiles);
                // Iterates over a copy of the keys because listings are removed inside the loop.
                // The listing of a deleted folder and of every folder beneath it is discarded.
                for (File documentList : new HashSet<File>(fListings.keySet())) {
                    for (File deleted : argFiles) {
                        if (equalsOrIsAncestor(deleted, documentList)) {
                            fListings.remove(documentList);
                            fMruList.remove(documentList);
                            break;
                        }
                    }
                }
                // remove all listings which contained the name of the deleted files
                for (Map.Entry<File, List<File>> entry : parents.entrySet()) {
                    Set<File> files = fListings.get(entry.getKey());
                    if (files != null) {
                        files.removeAll(entry.getValue());
                    }
                }
            }
        }

        /**
         * Adds the given files to their corresponding directory listings
         *
         * @param argFiles a list of created files
         */
        public void created(File... argFiles) {
            synchronized (fLock) {
                for (File newFile : argFiles) {
                    // Only parents whose listing is already cached are updated. A file with no
                    // parent, such as a root, is skipped.
                    if (newFile.getParentFile() != null) {
                        Set<File> set = fListings.get(newFile.getParentFile());
                        if (set != null) {
                            set.add(newFile);
                        }
                    }
                }
            }
        }

        /**
         * Gets whether a given directory's listing is present
         *
         * @param argFile a directory
         * @return true iff a listing of files within argFile is present
         */
        public boolean isPresent(File argFile) {
            synchronized (fLock) {
                return fListings.get(argFile) != null;
            }
        }

        /**
         * Retrieves whatever listing is present at the time
         *
         * @param argDirectory a directory
         * @return a set of all files within the current listing (empty if not present)
         */
        public Set<File> getCurrentListing(File argDirectory) {
            synchronized (fLock) {
                Set<File> listing = fListings.get(argDirectory);
                return listing == null ? new TreeSet<File>() : new TreeSet<File>(listing);
            }
        }

        /**
         * Discards the stored listing and loads a fresh one.
         *
         * @param argFolder a folder whose listing has changed
         * @return the listing of files within argFolder
         */
        public Set<File> getFreshListing(File argFolder) {
            synchronized (fLock) {
                // Dropping the stored listing first forces the nested list call to reload from
                // disk. The nested synchronized block in list re-enters fLock, which Java monitors
                // allow on the same thread.
                fListings.remove(argFolder);
                fMruList.remove(argFolder);
                Set<File> newListing = new TreeSet<File>();
                list(argFolder, new CollectionReceiver<File>(newListing));
                // Only the native listing seeds fStatCache with fresh entries. Without it, stats
                // cached before this refresh would be compared against themselves and no change
                // would be seen, so they are flushed and reloaded from disk on the next get.
                if (ExplorerPrefs.NO_NATIVE_STAT.getBoolean()) {
                    // clear out old stats
                    for (File file : newListing) {
                        fStatCache.flush(file);
                    }
                }
                return newListing;
            }
        }

        /**
         * Lists the files within the given directory's listing or loads the
         * listing, if none is present.
         *
         * @param argFolder a directory whose listing may not be present
         * @param argOutput a receiver for the file list
         */
        public void list(File argFolder, AsyncReceiver<File> argOutput) {
            Set<File> listing;
            synchronized (fLock) {
                listing = fListings.get(argFolder);
                // A cache hit moves the folder to the end of the MRU list, so it is evicted last.
                if (listing != null) {
                    listing = new HashSet<File>(listing);
                    fMruList.remove(argFolder);
                    fMruList.add(argFolder);
                }
            }
            if (listing != null) {
                sendToReceiver(listing, argOutput);
            } else {
                // this is not present; gather it
                Set<File> files;
                if (ExplorerPrefs.NO_NATIVE_STAT.getBoolean()) {
                    File[] array = argFolder.listFiles();
                    // file.listFiles can return null whereas the set call assumes non-null
                    if (array == null) {
                        array = new File[]{};
                    }
                    files = new HashSet<File>(Arrays.asList(array));
                } else {
                    String folderAsString;
                    if (PlatformInfo.isWindows()) {
                        folderAsString = NativeJava.getNormalizedWindowsPath(argFolder);
                    } else {
                        folderAsString = argFolder.getAbsolutePath();
                    }
                    // try and retrieve the directory listing via NativeJava
                    Map<String, NativeJava.StatEntry> directory = new HashMap<String, NativeJava.StatEntry>();
                    // A successful native listing also stats every entry. Storing those stats
                    // means later isDirectory calls for the same files do not touch the disk
                    // again.
                    boolean success = NativeJava.listFiles(folderAsString, directory);
                    files = new HashSet<File>();
                    if (success) {
                        // retrieval is successful; commit the stat entries
                        for (Map.Entry<String, NativeJava.StatEntry> statEntry : directory.entrySet()) {
                            File file = new File(argFolder, statEntry.getKey());
                            files.add(file);
                            fStatCache.set(file, new StatWrapper(statEntry.getValue()));
                        }
                    } else {
                        // list files and use those files to retrieve the stats
                        File[] array = argFolder.listFiles();
                        // file.listFiles can return null whereas the set call assumes non-null
                        if (array == null) {
                            array = new File[]{};
                        }
                        files.addAll(Arrays.asList(array));
                    }
                }
                synchronized (fLock) {
                    // flush out excess listings
                    while (fMruList.size() > fMaxListings) {
                        File toFlush = fMruList.get(0);
                        fMruList.remove(0);
                        fListings.remove(toFlush);
                    }
                    fListings.put(argFolder, files);
                    fMruList.add(argFolder);
                    files = new HashSet<File>(files);
                }
                sendToReceiver(files, argOutput);
            }
        }
    }

    /**
     * Determines if a file is equal to or an ancestor of a given file.
     *
     * @param argAncestor a possible ancestor of argCandidate or equal to argCandidate
     * @param argCandidate a subject
     * @return true iff argAncestor is an ancestor of argCandidate or equal to argCandidate
     */
    private static boolean equalsOrIsAncestor(File argAncestor, File argCandidate) {
        // Walks argCandidate up through getParentFile until a path matches or the chain ends with
        // null. For example, /a matches /a/b/c after checking /a/b/c, then /a/b, then /a. The
        // comparison is case-sensitive.
        return argCandidate != null && argAncestor != null
                && (argAncestor.getAbsolutePath().equals(argCandidate.getAbsolutePath()) ||
                equalsOrIsAncestor(argAncestor, argCandidate.getParentFile()));
    }

    /**
     * Sends the given list to the receiver.
     *
     * @param argList     a list whose elements are to be sent
     * @param argReceiver a receiver
     * @param <T>         the type of element in the list
     */
    private static <T> void sendToReceiver(Collection<T> argList, AsyncReceiver<T> argReceiver) {
        if (argList == null) {
            argReceiver.finished();
        } else {
            // The collection is copied first because created and deleted may change the live
            // listing set while it is being sent. The receiver can stop early by returning false,
            // and finished is called in every case, including a null list.
            for (T listingFile : new Vector<T>(argList)) {
                if (!argReceiver.receive(listingFile)) {
                    break;
                }
            }
            argReceiver.finished();
        }
    }

    /**
     * Simply adds every received item onto the destination list.
     * <p>
     * Concurrency: This is not safe; <code>receive</code> must only be called from one
     * thread at a time.
     *
     * @param <T> the type of item to be stored in the collection.
     */
    private static class CollectionReceiver<T> extends AsyncReceiver<T> {
        private final Collection<T> fDestination;

        CollectionReceiver(Collection<T> argDestination) {
            fDestination = argDestination;
        }

        public boolean receive(T argItem) {
            fDestination.add(argItem);
            return true;
        }
    }
}
