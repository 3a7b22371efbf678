package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.editor.breakpoints.EditorBreakpoints;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlwidgets.prefs.GeneralPrefsPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * A class to represent a Matlab Untitled (AKA Unnamed, AKA editor buffer)
 * or m file, specific to the editor.
 *
 */

public final class EditorDocument
{
    static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    private EditorDocumentCallback fCallback;
    private FunctionStackCallback fFunctionStackCallback;
    
    /** file name, without a trailing period */
    private String fFilename;
    /** absolute path of this file */
    private String fFullPathname;
    /** the file, null for editor buffers/untitled */
    private File fFile;
    /**
     * Timestamp of the file the last time we read or wrote it.
     * Used to detect if a file has been externally modified.
     */
    private long fLastModified;

    /* The autosave file, and the path to use for it in the */
    /* case of Untitled/editor buffers. */
    private File fAutoSaveFile = null;
    private String fAutoSaveUntitledPath = null;

    /** true once autoSave() has called makeAutoSaveFilename() */
    private boolean fAutoSaveInitialized = false;
    
    /** Flag indicating if an action caused the save to occur.
     *  Used to fire the right FileEvent.
     */
    private int fSaveEventType = 0;
    private static final int EVENTNULL = 0;
    private static final int EVENTSAVE = 1;
    private static final int EVENTSAVEAS = 2;

    private MatlabDebugObserver fDebugListener;
    private boolean fSaveAfterExit = false;
    
    private Runnable[] fPendingSaveRunnables = new Runnable[2];
    
    private EventListenerList fEventListenerList = null;
    
    private boolean fSaveAsUnderway = false;

    /**
     * Package-private constructor
     * @param callback the callback that is used to interact with the document - cannot be null
     * @param filePath can be null for creating/opening untitled documents
     */
    EditorDocument(EditorDocumentCallback callback, String filePath)
    {
        if (callback == null) {
            throw new IllegalArgumentException("'callback' cannot be null");
        }
        fCallback = callback;
        
        if (filePath == null) {
            // An untitled document uses its generated name as both file name and pathname.
            String untitledName = EditorUtils.getNextUntitledFilename();
            setFilenameAndPathname(untitledName, untitledName);
            /* save autosave path for untitled files */
            if (! EditorUtils.isStandalone()) {
                // The autosave directory for untitled documents is fixed at creation, and only
                // outside the standalone editor.
                fAutoSaveUntitledPath = MatlabPath.getCWD();
            }

        } else {
            fFile = new File(filePath);
            setFilenameAndPathname(fFile);
            // This is the baseline for external-change detection.
            setTimeLastModified();
        }

        // This listener is removed again in cleanup().
        fDebugListener = new MatlabDebugAdapter()
            {
                public void doDebugMode(boolean inMode)
                {
                    /* save the file if necessary - exit debug mode */
                    if (! inMode && fSaveAfterExit) {
                        // The flag is cleared before the retry, so a retry that fails again runs
                        // onFailure, unless it once more asks to save after exit.
                        setSaveAfterExit(false);

                        MJUtilities.runOnEventDispatchThread(new Runnable()
                        {
                            public void run()
                            {
                                // Slot 0 holds onSuccess and slot 1 onFailure. Both are cleared so
                                // they are not kept after the hand-off.
                                Runnable onSuccess = fPendingSaveRunnables[0];
                                Runnable onFailure = fPendingSaveRunnables[1];
                                fPendingSaveRunnables[0] = null;
                                fPendingSaveRunnables[1] = null;
                                saveFileAsync(onSuccess, onFailure);
                            }
                        });
                    }
                }
            };
        EditorApplication.addDebugObserver(fDebugListener);
    }
    
    public void setFunctionStackCallback(FunctionStackCallback functionStackCallback)
    {
        fFunctionStackCallback = functionStackCallback;
    }


    private void setCallback(EditorDocumentCallback callback)
    {
        assert callback != null;
        fCallback = callback;
    }

    void cleanup()
    {
        // The close event carries the dirty state at the time of closing.
        EditorApplication.removeDebugObserver(fDebugListener);
        fileCloseEvent();
    }

    public void addFileListener(FileListener listener)
    {
        if (fEventListenerList == null) {
            fEventListenerList = new EventListenerList();
        }
        fEventListenerList.add(FileListener.class, listener);
    }


    public void removeFileListener(FileListener listener)
    {
		if (fEventListenerList != null && listener != null) {
			fEventListenerList.remove(FileListener.class, listener);
		}

		// Dropping the empty list lets fireActionPerformed skip all work through its null check.
		if (fEventListenerList != null && fEventListenerList.getListenerCount() == 0) {
            fEventListenerList = null;
        }
    }

    void fileOpenEvent()
    {
        // Events are fired only for file-backed documents.
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 1, getPathname(), false));
        }
    }

    void fileCloseEvent()
    {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 2, getPathname(), isDirty()));
        }
    }

    private void fileSaveEvent()
    {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 4, getPathname(), false));
        }
    }

    void fileSaveAsEvent(String oldName)
    {
        if (!isBuffer()) {
            // The rename event carries the old path as its file name and the new path as its new
            // name.
            fireActionPerformed(new FileEvent(this, 5,
                                                 oldName, false, getPathname()));
        }
    }

    void fileDirtyEvent()
    {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 3,
                                                 getPathname(), isDirty()));
        }
    }

    private void debugFileActionPerformed(FileEvent event)
    {
        System.out.println("---- fireActionPerformed");
        System.out.println("id=" + event.getId() + ", filename="
                           + event.getFilename() + ", dirtystatus="
                           + event.dirtyStatus() + ", new name="
                           + event.getNewname());
        System.out.println(isBuffer() ? "no file" : fFile.getPath());
        if (null == fEventListenerList) {
            System.out.println("fEventListenerList is null in fireActionPerformed");
        }
        System.out.println("\n");
    }

    private void fireActionPerformed(FileEvent event)
    {
        if ((fEventListenerList != null) && !isBuffer()) {
            Object[] listeners = fEventListenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested to this event
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == FileListener.class) {
                    FileListener eventListener = (FileListener)listeners[i+1];
                    // Ids match the fire methods: 1 opened, 2 closed, 3 changed, 4 saved, 5
                    // renamed. Any other id is ignored.
                    switch (event.getId()) {
                    case 3:
                        eventListener.fileChanged(event); break;
                    case 2:
                        eventListener.fileClosed(event); break;
                    case 1:
                        eventListener.fileOpened(event); break;
                    case 5:
                        eventListener.fileRenamed(event); break;
                    case 4:
                        eventListener.fileSaved(event); break;
                    }
                }
            }
        }
    }

    public String getFilename()
    {
        return fFilename;
    }

    public String getPathname()
    {
        return fFullPathname;
    }

    public boolean saveFile()
    {
        boolean retValue = false;
        
        // A buffer has no file, so saving it becomes Save As.
        if (isBuffer()) {
            fSaveEventType = EVENTSAVEAS;
            
            retValue = saveFileAs();
            
            fSaveEventType = EVENTNULL;
        }
        else if (isFileReadOnly()) {
            fSaveEventType = EVENTSAVE;
            retValue = saveReadOnly();
            fSaveEventType = EVENTNULL;
        }
        else {
            // An EVENTSAVEAS already set by finishSaveAs is kept, so a write done as part of Save
            // As fires no plain save event; the rename event is fired instead.
            if (fSaveEventType == EVENTNULL)
                fSaveEventType = EVENTSAVE;
            
            try {
                retValue = writeFile(false);
                if (retValue && fSaveEventType == EVENTSAVE)
                    fileSaveEvent();
            } finally {
                // This is reset even when writeFile throws, so the next save starts from
                // EVENTNULL.
                fSaveEventType = EVENTNULL;
            }
        }
        return retValue;
    }

    /**
     * Asynchronously save the this document, and call the runnables at the 
     * end of the save.  Different from saveFile() in that it copes with generating 
     * an asynchronous 'SaveAs' dialog.  Synchronous saving
     * has to return true/false when it's completed which can't be done for an 
     * asynchronous dialog.
     * @param onSuccess called if this succeeds
     * @param onFailure called if this fails (including user cancel)
     */
    void saveFileAsync(Runnable onSuccess, Runnable onFailure)
    {
        boolean returnValue = false;

        if (isBuffer()) {
            saveFileAsAsync(onSuccess, onFailure);
        } else if (isFileReadOnly()) {
            saveReadOnlyAsync(onSuccess, onFailure);
        } else {
            if (fSaveEventType == EVENTNULL) {
                fSaveEventType = EVENTSAVE;
            }
            try {
                returnValue = writeFile(false);
                if (returnValue && fSaveEventType == EVENTSAVE) {
                    fileSaveEvent();
                }
            } finally {
                if (returnValue) {
                    executePostSaveAction(onSuccess);
                } else {
                    // A write refused because a function of this file is on the stack, after the
                    // user agreed to save once debugging ends, sets fSaveAfterExit. The runnables
                    // are then parked instead of failing, and the debug listener retries the save
                    // with them.
                    if (!fSaveAfterExit) {
                        executePostSaveAction(onFailure);
                    } else {
                        fPendingSaveRunnables[0] = onSuccess;
                        fPendingSaveRunnables[1] = onFailure;
                    }
                }
                fSaveEventType = EVENTNULL;
            }
        }
    }

    /**
     * Use the EventDispatchThread to execute the action run after
     * an asynchronous save
     */
    private static void executePostSaveAction(Runnable runnable)
    {
        // A null runnable is ignored.
        if (runnable != null) {
            MJUtilities.runOnEventDispatchThread(runnable);
        }
    }
    
    private boolean saveFileAs()
    {
        String oldFullPath = getPathname();
        
        File createdFile = fCallback.shouldSaveFileAs(oldFullPath, 
                                                          getDefaultFilename(),
                                                          getDefaultCurrentDir());
        
        // A null answer means the dialog was cancelled. The file is canonicalized so the equality
        // checks in finishSaveAs compare canonical paths.
        if (createdFile != null)
            return finishSaveAs(EditorUtils.convertToCanonicalFile(createdFile), 
                                oldFullPath, false, null, null);
        
        return false;
    }
    
    private boolean finishSaveAs(File createdFile, 
                                 String oldFullPath, 
                                 boolean usingAsync, 
                                 Runnable postAsyncOnSuccess, 
                                 Runnable postAsyncOnFailure)
    {
        assert createdFile != null : "createdFile is null";
        
        // A response of 1 aborts the Save As, and async callers get onFailure.
        if (isFileInCachedLocation(createdFile) && 
            fCallback.shouldSaveInCachedToolboxDirectory() == 1) {
            if (usingAsync) {
                executePostSaveAction(postAsyncOnFailure);    
            }
            return false;
        }
        
        boolean saved = false;
        
        /* Save the current filename and path */
        File oldFile = fFile;
        String oldFilename = getFilename();
        String oldfullPath = getPathname();
        boolean wasDirty = isDirty();
        
        /* If the new filename and path are the same as current (meaning */
        /* they selected from the File chooser), do a regular save */
        /* instead. */
        try {
            // Both sides are canonical, so choosing the current file in the dialog becomes a plain
            // save. The async branch returns false because its result is reported through the
            // runnables.
            if (createdFile.equals(oldFile)) {
                if (!usingAsync) {
                    return saveFile();
                } else {
                    saveFileAsync(postAsyncOnSuccess, postAsyncOnFailure);
                    return false;
                }
            }

            /* Check if file is currently open */
            Iterator<File> files = EditorBreakpoints.getInstance().getFiles().iterator();
            while (files.hasNext()) {
                File file = files.next();
                if (createdFile.equals(file)) {
                    fCallback.showError(EditorUtils.lookup("msg.FileAlreadyOpen"));
                    if (usingAsync) {
                        executePostSaveAction(postAsyncOnFailure);    
                    }
                    return false;
                }
            }

            // fSaveAsUnderway makes reloadFileIfChanged ignore the document while fFile points at
            // the new target, whose timestamp does not match fLastModified.
            saveAsStarted();
            // fFile must change before the write so that writeFile targets the chosen file. Every
            // failure path below puts the old file back.
            fFile = createdFile;
            fSaveEventType = EVENTSAVEAS;
            try {
                if (!usingAsync) {
                    // fFile is no longer null here, so saveFile does not loop back into Save As. A
                    // read-only target goes through saveReadOnly.
                    saved = saveFile();
                } else {
                    // The async path writes directly rather than through saveFileAsync, which
                    // would run the runnables itself. A read-only target is prompted with
                    // maketheChangeWrittable false and made writable only on YES_OPTION.
                    if (!isFileReadOnly()) {
                        saved = writeFile(false);
                    } else {
                        if (fCallback.shouldOverwrite(fFile, false) == JOptionPane.YES_OPTION) {
                            /* Change destination file to writable */
                            NativeJava.changeFileAttribute(
                                FileUtils.absolutePathname(fFile.getPath()),
                                "w");
                            
                            if (fFile.canWrite()) {
                                saved = writeFile(false);
                            } else {
                                fCallback.showError(EditorUtils.lookup("msg.Nowriteaccess"));
                            }
                        }
                    }
                }
            } finally {
                fSaveEventType = EVENTNULL;
            }
            
            if (saved) {
                setFilenameAndPathname(fFile);
                // The callback may veto a written Save As. The document then returns to its old
                // file and names, and the undo dirty marker is set only if it was dirty before.
                if (fCallback.saveAsSucceeded(oldFile, fFile)) {
                    EditorMRUFiles.addItem(FileUtils.absolutePathname(fFile.getPath()));
                    fileSaveAsEvent(oldFullPath);
                    saveAsEnded(false);
                } else {
                    if (wasDirty) {
                        fCallback.setUndoDirtyMarker();
                    }
                    fFile = oldFile;
                                    
                    // A buffer has no file to derive names from, so its saved untitled name and
                    // path are restored.
                    if (!isBuffer()) {
                        setFilenameAndPathname(fFile);
                    } else {
                        setFilenameAndPathname(oldFilename, oldfullPath);
                    }
                    saveAsEnded(true);
                }
            } else {
                /* If the save failed, we shouldn't rename it, only put it back */
                /* in the same state. */
                fFile = oldFile;
                saveAsEnded(true);
            }
        } catch (Exception e) {
            // Any exception reports its message and restores the old file and names.
            String errorMessage = MessageFormat.format(EditorUtils.lookup("error.genericwritingfile"),
                                                       new Object[]{e.getMessage()});
            fCallback.showError(errorMessage);
            
            saved = false;
            fSaveEventType = EVENTNULL;            
            fFile = oldFile;
            if (!isBuffer()) {
                setFilenameAndPathname(fFile);
            } else {
                setFilenameAndPathname(oldFilename, oldfullPath);
            }
            saveAsEnded(true);
            fileSaveAsEvent(oldFullPath);
        }
        
        // Async callers get exactly one runnable. The early returns above have already run theirs
        // or handed them to saveFileAsync.
        if (usingAsync) {
            executePostSaveAction((saved ? postAsyncOnSuccess : postAsyncOnFailure));
        }
        
        return saved;
    }

    private void saveAsStarted()
    {
        fSaveAsUnderway = true;
        fCallback.saveAsStarted();
    }

    private void saveAsEnded(boolean failed)
    {
        if (failed) {
            fCallback.saveAsFailed();
        }
        fSaveAsUnderway = false;
    }

    /**
     * Asynchronously save the current filename and path into instance, 
     * and call the runnables at the end.
     * Differs from saveFileAs in that it waits until the Save Dialog is disposed of
     * before attempting to save the file.
     */
    void saveFileAsAsync(Runnable onSuccess, Runnable onFailure)
    {
        // The old path is captured before the dialog opens because the dialog answers later.
        final String oldFullPath = getPathname();
        
        SaveAsCallback runnable = new SaveAsCallback()
        {
            public void doSaveAs(File createdFile) {
                finishSaveAs(EditorUtils.convertToCanonicalFile(createdFile), 
                             oldFullPath, true, 
                             onSuccess, onFailure);   
            }
        };
        
        // A cancelled dialog runs onFailure through the callback.
        fCallback.showSaveDialog(getDefaultFilename(), 
                                     getDefaultCurrentDir(), 
                                     runnable, onFailure);
    }

    private boolean isFileInCachedLocation(File dutFile)
    {
        boolean cache = false;
        // Only a standalone editor saving to a file that does not exist yet is checked.
        if (EditorUtils.isStandalone() && !FileUtils.fileExists(dutFile)) {
            /* File doesn't exist, check to see if we were trying */
            /* to save a copy of a mfile installed in the toolbox cache. */
            Prefs.load();
            // Prefs are loaded before the toolbox cache level is read. Level 0 skips the check.
            if (!FileUtils.fileExists(dutFile) && 
                GeneralPrefsPanel.getToolboxCacheLevel() != 0) {
                String matlabRoot = EditorApplication.matlabRoot();
                
                if (matlabRoot != null) {
                    File rootDir = new File(matlabRoot + File.separator + "toolbox");
                    File cacheDir = new File(matlabRoot + File.separator + "toolbox" + File.separator + "local");
                    
                    File parDir = dutFile.getParentFile();

                    boolean toolboxCache = false;
                    if (parDir != null && rootDir.equals(parDir)) {
                        toolboxCache = true;
                    }
                    
                    // This walks up the parents: reaching toolbox/local first means not cached,
                    // and reaching toolbox means cached. With root R, R/toolbox/a/f.m is cached,
                    // R/toolbox/local/f.m is not, and R/toolbox/f.m is not because the
                    // direct-child test ends the walk.
                    while (!toolboxCache && parDir != null) {
                        if (parDir.equals(cacheDir)) {
                            toolboxCache = true;
                        } else if (parDir.equals(rootDir)) {
                            toolboxCache = true;
                            cache = true;
                        } else {
                            parDir = parDir.getParentFile();
                        }
                    }
                }
            }
        }
        
        return cache;
    }

    private String getDefaultFilename()
    {
        String retValue;
        if (isBuffer()) {
            String bufferContents = fCallback.createDefaultFilename();
            // A null or empty suggestion falls back to the buffer's name. ".m" is always appended
            // for buffers, so "foo" gives "foo.m".
            if (bufferContents == null || bufferContents.length() == 0) {
                bufferContents = fFilename;
            }
            
            retValue = bufferContents + ".m";
        } else {
            retValue = fFilename;
        }
            
        return retValue;
    }

    private String getDefaultCurrentDir()
    {
        String dirToSave;
        if (isBuffer()) {
            dirToSave = MatlabPath.getCWD();
        } else {
            // The directory is the full path up to the last occurrence of the file name, so
            // "/a/b/foo.m" with "foo.m" gives "/a/b/". An empty result falls back to the current
            // directory.
            dirToSave = fFullPathname.substring(0, fFullPathname.lastIndexOf(fFilename));
            if (dirToSave == null || dirToSave.length() <= 0) {
                dirToSave = MatlabPath.getCWD();
            }
        }

        return dirToSave;
    }

    private boolean saveReadOnly()
    {
        boolean retValue = false;

        // An answer of 3 switches to Save As, and YES_OPTION makes the file writable and
        // overwrites it. Any other answer saves nothing.
        int option = fCallback.shouldOverwrite(fFile, true);
        /* 3 asks for a Save As instead of overwriting */
        if (option == 3) {
            retValue = saveFileAs();
        } else if (option == JOptionPane.YES_OPTION) {
            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
            if (fFile.canWrite()) {
                // The file is writable now, so saveFile takes the plain write path instead of
                // prompting again.
                retValue = saveFile();
            } else {
                fCallback.showError(EditorUtils.lookup("msg.Nowriteaccess"));
            }
        }
        return retValue;
    }

    private void saveReadOnlyAsync(Runnable onSuccess, Runnable onFailure)
    {
        int option = fCallback.shouldOverwrite(fFile, true);
        /* 3 asks for a Save As instead of overwriting */
        if (option == 3) {
            saveFileAsAsync(onSuccess, onFailure);
        } else if (option == JOptionPane.YES_OPTION) {
            NativeJava.changeFileAttribute(fFile.getPath(), "w");
            if (fFile.canWrite()) {
                saveFileAsync(onSuccess, onFailure);
            } else {
                fCallback.showError(EditorUtils.lookup("msg.Nowriteaccess"));
                executePostSaveAction(onFailure);
            }
        } else {
            // Any other answer, such as cancel, counts as failure.
            executePostSaveAction(onFailure);
        }
    }

    private void doReload()
    {
        /* Call out to MATLAB if the file is an m-file */
        if (Matlab.isMatlabAvailable()) {
            // Both callers return early for buffers, so fFile is not null here.
            if (isMFileOrUntitled()) {
                /* Let MATLAB know that the file has been reloaded */
                /* so it can check if it is on the MATLAB path. */
                
                MatlabPath.callFSChange(
                    MFilePathUtil.getFullPathname(fFile.getPath()), 
                                                  true); 
                /* Object's file pathname may have changed */
                MatlabPath.clearFunctionFullPath(
                    MFilePathUtil.getFullPathname(fFile.getPath()));
            }
        }
        
        fCallback.reloadFile();
    }
    
    /**
     * Reload a file that changed while we weren't looking without
     * prompting the user about this.
     */
    void reloadFileIfChangedNoPrompt()
    {
        // Buffers and files that no longer exist are never reloaded.
        if (isBuffer() || !FileUtils.fileExists(fFile)) {
            return;
        }
        
        // The timestamp is recorded first so reloadFileIfChanged does not handle this same change
        // again.
        setTimeLastModified();  

        EditorUtils.runOnEDT(new Runnable() { public void run() { doReload(); } } );
    }
    
    void reloadFileIfChanged(boolean asynchronous)
    {
        Runnable methodRunnable = new Runnable()
        {
            public void run()
            {
                /* Save As changes the path, then saves, so the 
                 * document it changes is not the one we had.
                 */
                if (fSaveAsUnderway) {
                    return;
                }
                if (isBuffer() || !FileUtils.fileExists(fFile)) {
                    return;
                }
                // Only a gap of more than one second counts as an external change. For example, a
                // stored 10000 against 10800 on disk is ignored, while 11500 is handled.
                if (Math.abs(fFile.lastModified() - fLastModified) > 1000) {
                    /* Record the new time stamp so the change */
                    /* is only handled once. */
                    setTimeLastModified();

                    // A clean document reloads silently when auto reload is enabled. Otherwise the
                    // user is asked, and a refusal calls setUndoDirtyMarker.
                    if (!isDirty() && EditorOptions.isAutoReloadFilesFromDisc()) {
                        doReload();
                    } else {
                        if (fCallback.shouldReload(fFile)) {
                            doReload();
                        } else {
                            fCallback.setUndoDirtyMarker();
                        }
                    }
                }
            }
        };
        // Asynchronous calls are queued on the event dispatch thread; otherwise the check runs on
        // the caller's thread.
        if (asynchronous) {
            SwingUtilities.invokeLater(methodRunnable);
        } else {
            methodRunnable.run();
        }
    }

    void setTimeLastModified()
    {
        // This needs a non-null fFile, so it must not be called for buffers.
        fLastModified = fFile.lastModified();
    }

    /**
     * Write the contents of this document to the file represented by this document
     * @return true if the write succeeds.
     */
    private boolean writeFile(boolean isAutoSave)
    {
        assert fFile != null : "fFile is null";

        // The on-stack check applies only to user saves of file-backed documents while debugging.
        // It is skipped while the desktop is attempting to close.
        if ((!isAutoSave) &&
            EditorApplication.getInDebugMode() &&
            (!isBuffer()) &&
            (!EditorApplication.getParentDesktop().isAttemptingClose())) {

            /* Check if one of the functions in the current file
               is on the stack - if so, don't allow save.
            */
            String absFileName = com.mathworks.util.FileUtils.absolutePathname(fFile.getPath());
            
            assert !EditorUtils.isMatlabAvailable() || fFunctionStackCallback != null :
                "fFunctionStackCallback: " + fFunctionStackCallback + " MATLAB: " + EditorUtils.isMatlabAvailable();
            
            // Saving a file whose function is on the stack is refused. If the user agrees, the
            // save is flagged to run after debug mode exits, and the method returns false either
            // way.
            if (fFunctionStackCallback != null && fFunctionStackCallback.isFunctionOnStack(absFileName)) {
                if (fCallback.shouldSaveWhileDebugging(fFile)) {
                    /* Handle exiting debug mode and save after exit */
                    setSaveAfterExit(true);

                    EditorUtils.exitDebugMode();
                }
                return false;
            }
        }
        // fAutoSaveFile stays null until autoSave() first runs.
        return fCallback.writeFile(isAutoSave, fFile, fAutoSaveFile);
    }

    private void setSaveAfterExit(boolean save)
    {
        fSaveAfterExit = save;
    }

    void promptToSave(Runnable onSuccess, Runnable onFailure)
    {
        // Ask the user whether to save the dirty file.
        int option = fCallback.shouldSaveDirtyFile(fFilename);
        
        
        // Cancel runs onFailure, and any answer other than Cancel or Yes runs onSuccess without
        // saving. Both run directly on the calling thread, so neither runnable may be null.
        if (option == JOptionPane.CANCEL_OPTION) {
            onFailure.run();
        } else if (option == JOptionPane.YES_OPTION) {
            saveFileAsync(onSuccess, onFailure);
        } else {
            onSuccess.run();
        }
    }

    /**
     * Whether this document is dirty and should be saved.
     */
    boolean isDirty()
    {
        return fCallback.isDirty();
    }

    boolean isFileReadOnly()
    {
        // A file that does not exist on disk is not read-only, so saving it takes the plain write
        // path.
        return !isBuffer() && FileUtils.fileExists(fFile) && !fFile.canWrite();
    }

    /**
     * Whether this document represents an editor buffer.
     * A new (unsaved) file has no name, and therefore has no backing file.
     */
    boolean isBuffer()
    {
        return fFile == null;
    }

    boolean isMFileOrUntitled()
    {
        if (isBuffer()) {
            return true;
        } else {
            return EditorUtils.isMFile(fFilename);
        }
    }

    private void setFilenameAndPathname(File file)
    {
        // Canonical names keep fFilename and fFullPathname consistent with the canonical files
        // compared in finishSaveAs.
        File canonicalFile = EditorUtils.convertToCanonicalFile(file);
        setFilenameAndPathname(canonicalFile.getName(), canonicalFile.getPath());
    }

    /**
     * Set the file name and the absolute pathname fields.
     * @param pathname the file pathname
     */
    private void setFilenameAndPathname(String filename, String pathname)
    {
        if (filename != null) {
            int filenameLength = filename.length();
            // A single trailing period is dropped: "foo." becomes "foo", while "foo.m" is kept
            // whole.
            if (filename.lastIndexOf('.') + 1 == filenameLength) {
                filenameLength--;
            }
            fFilename = filename.substring(0, filenameLength);
        } else {
            fFilename = null;
        }
        fFullPathname = FileUtils.absolutePathname(pathname);

        // Before the first autoSave(), the autosave name is left for autoSave() to compute.
        if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
    }

    String getPathOrUntitledName()
    {
        return isBuffer() ? fFilename : getPathname();
    }

    File getFile()
    {
        return fFile;
    }

    void autoSaveOptionsChanged()
    {
        if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
    }

    /**
     * Autosave the contents of an open file if they are unsaved.
     * 
     * @return the autosave file, null for failure.
     */
    File autoSave()
    {
       // The autosave name is computed on first use. Later renames refresh it through
       // setFilenameAndPathname.
       if (!fAutoSaveInitialized) {
            makeAutoSaveFilename();
            fAutoSaveInitialized = true;
        }

        // Nothing is written for a clean document or when no autosave file could be determined,
        // and null is returned.
        if (fAutoSaveFile != null && isDirty()) {
            String fileDirectory = fAutoSaveFile.getParent();
            if (fileDirectory != null) {
                File directory = new File(fileDirectory);
                // A missing directory, or a regular file in its place, leads to mkdirs. A false
                // result or an exception reports the directory and returns null.
                if (!directory.exists() || directory.isFile()) {
                    boolean dirCreationOK = true;
                    try {
                        dirCreationOK = directory.mkdirs();
                    } catch (Exception e) {
                        dirCreationOK = false;
                    } finally {
                        if (!dirCreationOK) {
                            Object args[] = { fileDirectory };
                            String	directoryErrorMessage =
                                MessageFormat.format(AutoSaveUtils.getUnableToMakeAutosaveDirMessage(),
                                                     args);
                            // Call showError() if this is a standalone editor.
                            if (EditorUtils.isStandalone()) {
                                fCallback.showError(directoryErrorMessage);                                
                            } else {
                                // Otherwise write message to console instead,
                                // and remove any newline characters.
                                String messageWithoutNewlines = 
                                    directoryErrorMessage.replace('\n', ' ');
                                System.out.println(messageWithoutNewlines);
                            }
                            return null;
                        }
                    }
                }
            }
            
            // Autosave writes skip the debug stack check in writeFile.
            if (writeFile(true)) {
                return fAutoSaveFile;
            }
        }
        
        return null;
    }

    private void makeAutoSaveFilename()
    {
        if (isBuffer()) {
            fAutoSaveFile = AutoSaveUtils.translateBufferToAutoSaveFile(getFilename(), fAutoSaveUntitledPath);
        } else {
            fAutoSaveFile = getAutoSaveFileFromPath();
        }
    }

    /**
     * Get the autosave file for this document, based on the current path of this document. Does not take into account
     * an existing autosave file.
     * 
     * @return the autosave file, null for failure.
     */
    private File getAutoSaveFileFromPath()
    {
        File file = null;
        String path = getPathname();
        if (path != null) {
            // The directory is the text before the last separator. With no separator the whole
            // path is used.
            int last_slash_loc = path.lastIndexOf(File.separator);
            if (last_slash_loc != -1) {
                path = path.substring(0, last_slash_loc);
            }
            file = AutoSaveUtils.translateToAutoSaveFile(getFilename(), path);
        }
        return file;
    }

    /**
     * Returns the autosave file for this document.
     * 
     * @return the autosave file, null for failure.
     */
    File getAutoSaveFile()
    {
        File file = null;
        // An autosave file that already exists wins. Otherwise a file-backed document falls back
        // to the name derived from its path, and a buffer gets null.
        if (fAutoSaveFile != null && fAutoSaveFile.exists()) {
            file = fAutoSaveFile;
        } else if (!isBuffer()) {
            file = getAutoSaveFileFromPath();
            if (file == null || !file.exists()) {
                // If it does not exist or could not be determined, return null.
                file = null;
            }
        }
        return file;
    }

    public interface FunctionStackCallback
    {
        boolean isFunctionOnStack(String absFileName);
    }
    
    public interface SaveAsCallback
    {
        /**
         * Called with the file chosen in the save dialog.
         */
        public void doSaveAs(File createdFile);
    }
}
