package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.GeneralPrefsPanel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * The Editor document is the data structure which contains the document data.
 * It holds a reference to an EditorView if one exists, and all other
 * information such as filename, pathname, etc.
 */
public class EditorDocument
{
    /**
     * Static but reassigned by every constructor.
     */
    private static ResourceBundle   sRes;
    private static int              sUntitledNum = 1;
    private String                fUntitledString;

    // associated EditorView portion
    private EditorView              fEditorView;            // this editor's view
    private File                    fFile;

    private String                  fFilename;
    private String                  fFullPathname;          // Complete absolute pathname
    private EditorViewContainer     fViewContainer;
    private Matlab                  fMatlab;
    private long                    fLastModified;

    // autosave
    private boolean         fAutoSaveUntitled;              // autosave untitled editor files?
    private boolean         fAutoSaveSameDirectory;         // autosave in same directory as original file,
                                                            // or in fAutoSaveCustomDir?
    private String          fAutoSaveCustomDir;             // if saving all files in same custom dir,
                                                            // this specifies path to use
    private boolean         fAutoSaveReplaceExt;            // replace filename extension with this string?
    private String          fAutoSaveEnding;                // appended to filename
    private File            fAutoSaveFile = null;           // filename to use for automatically saved backup file
    private String          fAutoSaveUntitledPath = null;   // if untitled, keep track of what path it was saved to
    private boolean         fAutoSaveInitialized = false;   // true if autosave variables are initialized

    /**
     * Indicates an event type for a pending or current overwrite or save.
     */
    private int fSaveEventType = EVENTNULL;
    private static final int EVENTNULL = 0;
    private static final int EVENTSAVE = 1;
    private static final int EVENTSAVEAS = 2;
    
    private ActionListener fDebugListener;

    /**
     * Set when a save is deferred until the debugger leaves debug mode.
     */
    private boolean fSaveAfterExit = false;

    /**
     * Null while no listener is registered.
     */
    private EventListenerList fEventListenerList = null;
    
    /**
     * Forwards dirty state changes of the syntax pane to the container, the view
     * and the file listeners.
     */
    private UndoManagerListener fUndoManagerListener;

    /**
     * Constructor for creating an untitled EditorDocument.
     */
    EditorDocument(EditorViewContainer viewContainer,
                   Matlab matlab) throws IOException
    {
        this(viewContainer, matlab, null);
    }

    /**
     * Constructor for creating EditorDocument.
     *
     * @param pathname Null if a new file is being created, else name of text
     *                 file on the disk.
     */
    EditorDocument(EditorViewContainer viewContainer,
                   Matlab matlab, String pathname) throws IOException 
    {
        sRes = EditorApplication.getSRes();

        // appearance 1 uses the PC style untitled name
        fUntitledString = (PlatformInfo.getAppearance() == 1) ?
                          sRes.getString("name.untitled.pc") :
                          sRes.getString("name.untitled.unix");

        fViewContainer = viewContainer;

        if (pathname == null) {
            // The untitled counter is static and never decremented, so numbers are not reused. The
            // first untitled document gets the bare untitled string, the second that string
            // followed by 2, and so on.
            if (sUntitledNum == 1) {
                setFilename(fUntitledString);
            } else {
                setFilename(fUntitledString + sUntitledNum);
            }
            // For untitled files, the autosave path is based on the current directory.
            if (!EditorApplication.isStandalone()) {
                // The autosave directory of an untitled document is fixed at creation from the
                // current directory, even if the directory changes later.
                fAutoSaveUntitledPath = MatlabPath.getCWD() + File.separator + getFilename();
            }
            // Overrides the CWD-based path setFilename may have set, so an untitled document's
            // path equals its name.
            fFullPathname = fFilename;
            sUntitledNum++;
        } else {
            fFile = new File(pathname);
            setFilename(fFile.getName());
            // Must follow setFilename, which may have set fFullPathname from the current
            // directory.
            setPathname(pathname);
            // Records the time on open so reloadFileIfChanged only reacts to later changes.
            setTimeLastModified();
        } // if (pathname == null)

        // Listener for the dirty state of the syntax pane:

        fUndoManagerListener = new UndoManagerListener() {
            /** The syntax pane changed its dirty state. */
            public void dirtyStateChanged(boolean state) {
                 fViewContainer.dirtyStatusChanged(state);
                 // The listener is built before the view at line 159 so it already exists when the
                 // view is constructed with this document. Its callbacks dereference fEditorView,
                 // so they only work once line 159 has assigned that field.
                 fEditorView.fileDirtied(state);
                 // While a Save or Save As is running, clearing the dirty flag must not reach
                 // listeners as a file change. They get fileSaved or fileRenamed instead.
                 if (fSaveEventType != EVENTSAVE && fSaveEventType != EVENTSAVEAS) {
                     fileDirtyEvent();
                 }
            }
            /** There is a change to enable/disable UI related to Undo. */
            public void undoabilityChanged(boolean bool) {}
            /** There is a change to enable/disable UI related to Redo. */
            public void redoabilityChanged(boolean bool) {}
        };

        fEditorView = new EditorView(this, matlab);

        fMatlab = matlab;

        fDebugListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("DebugStateChanged")) {
                    // A deferred save runs only on the transition out of debug mode. The flag is
                    // cleared first so later debug-state events do not write again.
                    if (!EditorApplication.getInDebugMode()) {
                        if (fSaveAfterExit) {
                            fSaveAfterExit = false;
                            // writeFile touches the Swing text pane, so it must run on the event
                            // dispatch thread.
                            if (SwingUtilities.isEventDispatchThread()) {
                                writeFile(false);
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() { writeFile(false); }
                                    }
                                );
                            }
                        }
                    }
                }
            }
        };
        
        EditorApplication.addDebugStateListener(fDebugListener);
        
        createActionObservers();
        setInitialCommandStates();
   }

    /**
     * Registers an observer with the ActionManager so that Save and Save As
     * actions invoke saveFile and saveFileAs on this EditorDocument.
     */
    private void createActionObservers() {
        Observer observer = new Observer() {
            public void update(Observable observable, Object arg) {
                // The observer argument must be an Integer. Any other type throws
                // ClassCastException. Values other than 13 and 14 are ignored.
                switch (((Integer) arg).intValue()) {
                    case 13: // Save
                        saveFile();
                        break;
                    case 14: // Save As
                        saveFileAs();
                        break;
                    default:
                        break;
                }

            }
        };
        // One observer serves both actions and tells them apart by the argument.
        getActionManager().setSaveObserver(observer);
        getActionManager().setSaveAsObserver(observer);
    }

    /**
     * Returns the ActionManager from the viewContainer
     * @return the ActionManager
     */
    ActionManager getActionManager() {
        return fViewContainer.getActionManager();
    }

    void cleanup()
    {
        // The debug listener goes first so no deferred save runs on a closing document.
        // fileCloseEvent comes before the view cleanup because it reads isDirty through
        // fEditorView, and before fViewContainer is cleared because it passes the container on.
        EditorApplication.removeDebugStateListener(fDebugListener);
        fileCloseEvent();

        if (fEditorView != null) {
            fEditorView.cleanup();
            fEditorView = null;
        }
        fViewContainer = null;
    }

    /**
     * Utility function for reading the contents of a file.
     * @return The buffer, filled with the contents of the file.
     */
    CharBuffer readFileContents(CharBuffer cb) 
    {
        FileReader fr = null;
        // Buffers and files missing on disk return cb unchanged. Read errors are printed, and the
        // buffer keeps whatever size it had.
        if (!isBuffer() && FileUtils.fileExists(fFile)) {
            try {
                int offset = 0;
                int len = (int) fFile.length();
                cb.ensureCapacity(len);
                char[] cbuf = cb.getRawBuf();
                fr = new FileReader(fFullPathname);
                if (len > 0) {
                    // len is the file size in bytes, while the reader returns characters. In a
                    // multi-byte encoding fewer characters arrive, and the loop ends on -1 before
                    // offset reaches len. Example: 10 bytes holding 8 characters gives offset 8.
                    for (int n; (offset < len) && (n = fr.read(cbuf, offset, cbuf.length - offset)) >= 0; offset += n);
                }
                // The buffer size is the number of characters actually read, not the byte length.
                cb.setSize(offset, false);
            } catch ( Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if(fr != null) {
                    try {
                        fr.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return cb;
    }

    /**
     * Registers FileListener for actions on the file and buffers of this EditorDocument.
     *
     * @param listener               the FileListener
     */
    void addFileListener(FileListener listener) {
        if (fEventListenerList == null) {
            fEventListenerList = new EventListenerList();
        }
        // The FileListener Class object is looked up once and cached in a static field shared by
        // all documents. A failed lookup surfaces as NoClassDefFoundError.
        fEventListenerList.add(
            (fileListenerClass == null ) ?
            (fileListenerClass =
                classForName("com.mathworks.services.FileListener")) :
            fileListenerClass,
            listener);
    }

    static Class fileListenerClass;

    /**
     * Unregisters FileListener for this EditorDocument.
     * Caller is responsible for properly pairing the addFileListener and removeFileListener.
     *
     * @param listener               the FileListener
     */
    void removeFileListener(FileListener listener) {
        if (fEventListenerList != null && listener != null) {
            fEventListenerList.remove(
                (fileListenerClass == null ) ?
                (fileListenerClass =
                    classForName("com.mathworks.services.FileListener")) :
                fileListenerClass,
                listener);
        }

        // The list is dropped once empty, so fireActionPerformed skips all work for documents with
        // no listeners.
        if (fEventListenerList != null && fEventListenerList.getListenerCount() == 0) {
            fEventListenerList = null;
        }
    }

    /**
     * The system has opened a new file.
     *
     */
    void fileOpenEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 1, getPathname(), false));
        }
    }

    /**
     * The system has closed an existing file.
     */
    void fileCloseEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 2, getPathname(), isDirty()));
        }
        IDEEditor.fileCloseEvent(fViewContainer);
    }

    /**
     * The system has successfully written the contents to the existing file.
     */
    private void fileSaveEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 4, getPathname(), false));
        }
    }

    /**
     * The system has successfully written the contents to a new file.
     * The pathname of the document will have already been updated.
     */
    void fileSaveAsEvent(String oldPathname) {
        if (!isBuffer()) {
            // The old path is passed as the file name and the new path as the new name.
            fireActionPerformed(new FileEvent(this, 5, oldPathname, false, getPathname()));
        }
    }

    /**  For file_dirty FileEvents: the system has detected a dirty file.  This is a notification and not an option presented to the user.
     */
    private void fileDirtyEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 3, getPathname(), isDirty()));
        }
    }

    private void debugFileActionPerformed(FileEvent e) {
            System.out.println("---- fireActionPerformed");
            System.out.println("id=" + e.getId() + ", filename=" + e.getFilename() + ", dirtystatus=" + e.dirtyStatus() + ", new name=" + e.getNewname());
            System.out.println(isBuffer() ? "no file" : fFile.getPath());
            if (fEventListenerList == null)
                System.out.println("fEventListenerList is null in fireActionPerformed");
            System.out.println("\n");
    }

    private void fireActionPerformed(FileEvent e)
    {
        if (fEventListenerList != null && !isBuffer()) {
            Object[] listeners = fEventListenerList.getListenerList();
            // EventListenerList stores (class, listener) pairs in one array, so index i is the
            // class and i+1 the listener. Walking from the last pair notifies the most recently
            // added listener first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                // Compares Class objects by identity, so only entries registered under the
                // FileListener class are called.
                if (listeners[i] == ((fileListenerClass == null ) ?
                   (fileListenerClass =
                    classForName("com.mathworks.services.FileListener")) :
                    fileListenerClass)) {
                    FileListener l = (com.mathworks.services.FileListener) listeners[i+1];
                    switch(e.getId()) {
                        case 1: // opened
                            l.fileOpened(e);
                            break;
                        case 2: // closed
                            l.fileClosed(e);
                            break;
                        case 3: // dirty
                            l.fileChanged(e);
                            break;
                        case 4: // saved
                            l.fileSaved(e);
                            break;
                        case 5: // renamed
                            l.fileRenamed(e);
                    }
                }
            }
        }
    } // fireActionPerformed for document


    Component getDesktopClient() {
        return fViewContainer;
    }


    public String getFilename() {
        return fFilename;
    }

    String getPathname() {
        return fFullPathname;
    }

    /**
     * A P-file name is mapped to its M-file before being made absolute.
     */
    static String getFullPathname(String s) {
        // Convert P-file name to M-file name
        //
        s = MFilePathUtil.mapPFileToMFile(s);
        s = FileUtils.absolutePathname(s);
        return s;
    }

    boolean saveFile() {
    	    boolean     sav = false;
    	    
    	    if (isBuffer()) {
    	        fSaveEventType = EVENTSAVEAS;
    	        sav = saveFileAs();
    	        fSaveEventType = EVENTNULL;
    	    } else if (isFileReadOnly()) {
    	        fSaveEventType = EVENTSAVE;
    	        sav = saveReadOnly();
    	        fSaveEventType = EVENTNULL;
    	    } else {
    	        // An EVENTSAVEAS already set by saveFileAs is kept, so line 433 fires no save
    	        // event for a Save As. saveFileAs fires fileSaveAsEvent itself.
    	        if (fSaveEventType == EVENTNULL) {
    	            fSaveEventType = EVENTSAVE;
    	        }
    	        try {
    	            sav = writeFile(false);
    	            if (sav && (fSaveEventType == EVENTSAVE)) {
    	                fileSaveEvent();
    	            }
    	        } finally {
    	            // Reset even when writeFile throws, so a failed save never leaves dirty events
    	            // suppressed.
    	            fSaveEventType = EVENTNULL;
                }
     	    }
    	    
    	    return sav;
    }


    /** Save file under a name chosen by the user in a file chooser.
     *  On failure the previous file and names are restored.
     */
    boolean saveFileAs() {                    
        String oldName = getPathOrUntitledName(); // the old pathname
        String defaultFilename = getDefaultFilename();
        String defaultCurrentDir = getDefaultCurrentDir();

        final MJFileChooser cmdChooser = new MJFileChooser(defaultCurrentDir);

        if (isMFile(defaultFilename)) {
            cmdChooser.setFileFilter(FileExtensionFilter.getMFileFilter());
        }
        cmdChooser.setShowOverwriteDialog(true); 
        cmdChooser.setSelectedFile(new File(defaultCurrentDir, defaultFilename));
        cmdChooser.setDialogTitle(sRes.getString("title.Savefileas"));
        // Provide method to approve this dialog specifically:
        cmdChooser.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection() {
                int		addMToFilename = 0;
                File	cmdFile = cmdChooser.getSelectedFile();
                if (cmdFile != null) {
                    String cmdPath = FileUtils.absolutePathname(cmdFile.getPath());
                    // When the chosen path is the current one, no extension is added, and the file
                    // is later handled as a plain Save.
                    if (!cmdPath.equals(oldName)) {
                        String filename = cmdFile.getName();
                        // Only the file name is checked, so a dot in a directory name does not
                        // count as an extension.
                        if (filename.indexOf(".") == -1) {
                            // No extension; on platform 2 ask the user, elsewhere add .m
                            if (PlatformInfo.getPlatform() == 2) {
                                addMToFilename = DialogFactory.showAddMToFilename(fEditorView);
                            }
                            // On other platforms addMToFilename stays 0, so ".m" is always
                            // appended. Example: "foo" becomes "foo.m".
                            if (addMToFilename == 0) {
                                cmdPath += ".m";
                                // The chooser is updated so getSelectedFile after the dialog
                                // returns the path with ".m".
                                cmdChooser.setSelectedFile(new File(cmdPath));
                            }
                        }
                    }
                } else {
                    DialogFactory.showErrorMessage(MJFrame.getFrame(fEditorView), sRes.getString("msg.SpecifyFilename"));
                    return false;
                }
                return true;
            }
        });
        int retVal = cmdChooser.showSaveDialog(MJFrame.getFrame(fEditorView));
        cmdChooser.setApproveListener(null);
        if (retVal == MJFileChooser.APPROVE_OPTION) {
            File cmdFile = cmdChooser.getSelectedFile();
            if (EditorApplication.isStandalone() && !FileUtils.fileExists(cmdFile)) {
                // new file, not overwriting an existing one
                Prefs.load();

                // re-check that the file still does not exist
                if (!FileUtils.fileExists(cmdFile) &&
                    GeneralPrefsPanel.getToolboxCacheLevel() != 0) {
                    // If tool caching is on and this is a new non-local file, need warn about caching
                    String root = EditorApplication.matlabRoot();
                    if (root != null) {
                        File toolboxRoot = new File(root + File.separator + "toolbox");
                        File localRoot = new File(root + File.separator + "toolbox" + File.separator + "local");
                        File parent = cmdFile.getParentFile();
                        boolean isCached = false;
                        // Test in case the first parent is the toolbox folder itself.
                        if (parent != null && toolboxRoot.equals(parent))
                            isCached = true;
                        boolean needToWarn = false;
                        // Walks up the parents. Reaching toolbox/local first means no warning, and
                        // reaching toolbox means a warning. Example: toolbox/foo/bar.m warns,
                        // toolbox/local/bar.m does not. A file directly in toolbox is marked
                        // cached at line 507 without a warning.
                        while (!isCached && parent != null) {
                            if (parent.equals(localRoot)) {
                                isCached = true;
                            } else if (parent.equals(toolboxRoot)) {
                                isCached = true;
                                needToWarn = true;
                            } else {
                                parent = parent.getParentFile();
                            }
                        }
                        if (needToWarn) {
                            int retval = DialogFactory.showToolboxCaching(fEditorView);
                            // Cancelling the caching warning abandons the whole Save As.
                            if (retval == 1) { // cancelled
                                return false;
                            }
                        }
                    }
                }
            }
            File oldFile = fFile;
            // Save old names to restore on failure.
            String oldFilename = getFilename();
            String oldPathname = getPathname();
            boolean wasDirty = isDirty();
            boolean saved;
            try {
                fFile = cmdFile; // New.
                // Picking the file already open counts as a plain Save. fSaveEventType is still
                // EVENTNULL here, so a save event fires.
                if (fFile.equals(oldFile)) { // Treat as a Save.
                    return saveFile();
                }
                fEditorView.saveAsStarted(); // Disable editor while saving.
                // Mark the operation as Save As so that saveFile does not fire a save event.
                fSaveEventType = EVENTSAVEAS;
                saved = saveFile();
                fSaveEventType = EVENTNULL;
                if (saved) {
                    // Names change only after the write succeeded. Until then getFilename and
                    // getPathname still give the old values for the restore paths below.
                    setFilename(fFile.getName());
                    setPathname(fFile.getPath());
                    if (fEditorView.saveAsSucceeded(oldFile, fFile, fViewContainer)) {
                        EditorMRUFiles.addItem(FileUtils.absolutePathname(fFile.getPath()));
                        fViewContainer.fileNameChange(null);
                        fileSaveAsEvent(oldName);
                    } else { // Restore the old file and names.
                        // The write at line 543 marked the text clean. If the view rejects the
                        // rename, the earlier dirty state is put back.
                        if (wasDirty) {
                            // Replace Document Dirty Status:
                            fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                        }
                        fFile = oldFile;
                        // A null oldFile means the document was a buffer, so the saved name
                        // strings are restored instead of being derived from a File.
                        if (fFile != null) {
                            setFilename(fFile.getName());
                            setPathname(fFile.getPath());
                        } else {
                            setFilename(oldFilename);
                            setPathname(oldPathname);
                        }
                    }
                } else {
                    // if saved==false the abort with oldFile

                    fFile = oldFile;
                    fEditorView.saveAsFailed();         // re-enable the editor
                }
            } catch (Exception e) {
                // Save failed; reset data structure.
                String errorMessage =
                    MessageFormat.format(sRes.getString("error.genericwritingfile"), new Object[] {e.getMessage()} ); 
                DialogFactory.showErrorMessage(MJFrame.getFrame(fEditorView), errorMessage);
                saved = false;
                fSaveEventType = EVENTNULL;
                fFile = oldFile;
                if (fFile != null) {
                    setFilename(fFile.getName());
                    setPathname(fFile.getPath());
                } else {
                    setFilename(oldFilename);
                    setPathname(oldPathname);
                }
                fEditorView.saveAsFailed();         // re-enable the editor
                fViewContainer.fileNameChange(null);
            }
            return saved;
        } else {            // Cancel
            return false;
        }
    }

    private String getDefaultFilename() {
        String localFilename;
        if (isBuffer()) {
            String firstFunctionName = fEditorView.getFirstFunctionName();
            // Default names for a buffer named bar whose first function is foo: "foo.m". With no
            // function, "bar.m". A buffer named "bar.m" gives "foo.m" or keeps "bar.m". Any other
            // extension is kept as it is.
            if (fFilename.indexOf('.') == -1) {
                // The filename does not have an extension, default it to .m
                if (firstFunctionName != null && firstFunctionName.length() != 0) {
                    // Take the name of the first function in the file
                    localFilename = firstFunctionName + ".m";
                } else {
                    // The file has no extension and no function name
                    // in the file.  Set the filename as filename.m
                    localFilename = fFilename + ".m";
                }
            } else if (fFilename.endsWith(".m")) {
                // The file name ends with .m
                if (firstFunctionName != null && firstFunctionName.length() != 0) {
                    // If function name present, use that name w/ .m appended
                    localFilename = firstFunctionName + ".m";
                } else {
                    localFilename = fFilename;
                }
            } else {
                localFilename = fFilename;
            }
        } else {
            localFilename = fFilename;
        }
        return localFilename;
    }

    private String getDefaultCurrentDir() {
        String defaultCurrentDir = MatlabPath.getCWD();
        if (!isBuffer()) {
            // The document was read from a file, get the default save location.
            int lastIndex = fFullPathname.lastIndexOf(fFilename);
            String path = fFullPathname.substring(0, lastIndex);
            if (path != null && path.length() > 0)
                defaultCurrentDir = path;
        } else if (fFilename != null && !fFilename.startsWith(fUntitledString)) {
            // A buffer with a name other than the untitled name.
            String path = fFullPathname;
            int lastIndex = path.lastIndexOf(fFilename);
            // If the name is not found after position 0, the whole stored path is used as the
            // directory.
            if (lastIndex > 0) {
                path = fFullPathname.substring(0, lastIndex);
            }
            if(path.length() > 0)
                defaultCurrentDir = path;
        }
        return defaultCurrentDir;
    }

    /**
     * Save overwriting a write-protected file.
     */
    boolean saveReadOnly() {
    	int retval = DialogFactory.showReadOnlyOverwrite(fEditorView, fFile.getPath());
    	// 3 switches to Save As, 0 clears write protection and saves, and any other answer
    	// cancels.
    	if (retval == 3) { // Save As
    	    return saveFileAs();
    	} else if (retval == 0) { // Overwrite
    		NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
    		// The attribute change is checked by asking the file again before saving, so the
    		// nested saveFile takes the normal write branch.
    		if (fFile.canWrite()) {
    			return saveFile();
    		}
            else {
    			DialogFactory.showErrorMessage(fEditorView, sRes.getString("msg.Nowriteaccess"));
    			return false;
    		}
    	}
    	return false;
    }

    /**
     * The listener for the syntax pane's undo manager.
     */
     UndoManagerListener getUndoManagerListener() {
         return fUndoManagerListener;
    }

    final void doReload() {
        fEditorView.reloadFile(fViewContainer);
        // The function table is updated only when a MATLAB connection exists.
        if (fMatlab != null) {
            MatlabPath.forceFcnTableUpdate(fFile, true);
        }
    }

    /**
     * Reloads the file if it has changed.
     * No user prompting, just reload.
     */
    void reloadFileIfChangedNoPrompt() {
        if (!isBuffer() && FileUtils.fileExists(fFile)) {
            // Stored before reloading so a later reloadFileIfChanged does not prompt for this
            // change.
            setTimeLastModified(); // Make sure we don't ask again.

            // Reload on the event dispatch thread.
            if (SwingUtilities.isEventDispatchThread()) {
                doReload();
            } else {
                // The reload must happen on the event dispatch thread, so other threads queue it.
                IDEEditor.queueSynchronousEvent(new IDEEditor.SynchronousEvent() {
                        public void dispatchAction() { doReload(); } });
            }

        }
    }

    /**
     * Reloads the file if it has changed.
     * Dialog prompting for unsaved changes.
     * @param runLater if false, do the work now, if true, run the code with
     *          <code>SwingUtilities.invokeLater</code>.
     */
    void reloadFileIfChanged(boolean runLater) {
        final Runnable runnable = new Runnable() {

            public void run() {
                if (!isBuffer() && FileUtils.fileExists(fFile)) {
                    // Determine if file has changed beneath the editor.
                    if (fFile.lastModified() > fLastModified) {

                        // The new time is stored before prompting, so declining the reload does
                        // not bring the prompt back for the same change.
                        setTimeLastModified(); // Make sure we don't ask again.
                        // Prompt when there are unsaved edits or auto-reload is off. Otherwise
                        // reload silently.
                        if (isDirty() || !EditorOptions.isAutoReloadFilesFromDisc()) {
                            if (DialogFactory.showReload(MJFrame.getFrame(fEditorView), fFile.getPath())
                                    == 0) {

                                doReload();
                            } else {
                                // Not reloaded: mark the document as dirty.
                                fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                            }
                        } else {
                            // Silently reload.
                            doReload();
                        }
                    }
                }
            }
        };

        if (runLater) {
            SwingUtilities.invokeLater(runnable);
        } else {
            // run synchronously on the calling thread
            runnable.run();
        }
    }

    /**
     * Records the current modification time of the file.
     */
    private void setTimeLastModified(){
        fLastModified = fFile.lastModified();
    }
    
    /**
     * Writes data to the file; if autosave, write to an autosave
     * file and do not update any other info. If the file can't be written,
     * show an error message unless autosaving.
     */
    private boolean writeFile(boolean autosave)
    {
        FileWriter fw = null;
        boolean fileExisted = false;
        boolean wasDirty = isDirty();
        boolean success = true;

        // don't write back if we're in debug mode
        if (!autosave && EditorApplication.getInDebugMode() && !isBuffer()) {
            // In debug mode a file whose function is on the stack is not written. Choosing 0
            // defers the save: fSaveAfterExit is set and debugging is exited, and fDebugListener
            // writes the file when debug mode ends. Either way this call reports false.
            String absPath = FileUtils.absolutePathname(fFile.getPath());
            if (fViewContainer.isFunctionOnStack(absPath)) {
                if (DialogFactory.showSaveWhileDebug(MJFrame.getFrame(fEditorView), fFile.getName()) == 0) {
                    fSaveAfterExit = true;
                    EditorViewContainer.doExit();
                }
                return false;
            }
        }

        try {
            if (autosave) {
                // An autosave writes the pane as it is, with no terminator check, and does not
                // touch modification time, function table or dirty state below.
                fw = new FileWriter(fAutoSaveFile);
            } else {
                // Checked before the FileWriter is opened, because opening it creates the file.
                // This tells a new file from an overwrite at line 854.
                fileExisted = FileUtils.fileExists(fFile);
                fw = new FileWriter(fFile);

                // if necessary and enabled, auto-terminate file with newline
                boolean autoTerminate = EditorOptions.isAutoTerminateLastLine();

                int len = fEditorView.getSyntaxTextPane().getLength();
                String terminator = fEditorView.getSyntaxTextPane().getTerminator();

                // Text shorter than the terminator, including empty text, always gets one
                // appended. Example: with terminator "\n" and text "x=1", len is 3 and the last
                // character is not "\n", so "\n" is added.
                if (autoTerminate && len >= terminator.length()) {
                    try {
                        String lastChars =
                            fEditorView.getSyntaxTextPane().getText(len - terminator.length(), terminator.length());
                        if (lastChars.equals(terminator)) {
                            autoTerminate = false;
                        }
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }

                if (autoTerminate) {
                    try {
                        // record location of the caret and selection 
                        int dot = fEditorView.getSyntaxTextPane().getSelectionDot();
                        int mark = fEditorView.getSyntaxTextPane().getSelectionMark();

                        // actually insert the terminator
                        fEditorView.getSyntaxTextPane().insert(len, terminator);
                        
                        // if we had a selection, we need to reset it
                        if (fEditorView.getSyntaxTextPane().getSelectionDot() != dot) {
                            // move dot to its proper spot and move mark to where it should be
                            fEditorView.getSyntaxTextPane().getCaret().setDot(mark);
                            if (dot != mark) {
                                fEditorView.getSyntaxTextPane().getCaret().moveDot(dot);    // move dot with selection
                            }
                        }                        

                        // The inserted terminator made the pane dirty, so the flag is re-read and
                        // the clean marker is set at line 860 after writing.
                        wasDirty = isDirty(); // do we need to change dirty state?
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }
            }

            fEditorView.getSyntaxTextPane().write(fw);
        } catch (IOException e) {
           success = false;
           // Only a real save with a view shows a dialog. Autosave failures stay silent apart from
           // non-FileNotFound errors, which are printed.
           if (e instanceof FileNotFoundException) {
                if (fEditorView != null) {
                    if (!autosave) {
                        // Inform of error.  The save has been aborted.
                        String errorMessage =
                            MessageFormat.format(sRes.getString("error.writingfile"), new Object[] {e.getMessage()} );
                        DialogFactory.showErrorMessage(MJFrame.getFrame(fEditorView), errorMessage);
                    }
                } else {
                    e.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally {
            try {
                if (fw != null) fw.close();
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            }
        }

        // Recording the new modification time stops the next reloadFileIfChanged from treating our
        // own write as an external change.
        if (success && !autosave) {

            // Record the new modification time of the written file.
            setTimeLastModified();
            if (fMatlab != null) {
                MatlabPath.forceFcnTableUpdate(fFile, fileExisted);
                // For a newly created file on vendor 6, rehash the path.
                if (!fileExisted && PlatformInfo.getVendor() == 6) {
                    fMatlab.evalConsoleOutput("rehash('path')");
                }
            }
            // A document that was dirty gets a clean undo marker. Otherwise the view is just told
            // it is clean.
            if (wasDirty) {
                setCleanMarkerHere();
            } else {
                fEditorView.fileDirtied(false);
            }
        }
        
        return success;
    } // writeFile


    /**
     * Checks to see if this view's file is dirty (i.e. unsaved changes) and prompts
     * saving the data to the user in a dialog.
     * @return true if the file has been saved successfully or is not dirty.
     */
    boolean promptToSaveIfDirty()
    {
        boolean cancel = false;

        if (isDirty()) {
            MJFrame frame = MJFrame.getFrame(fEditorView);
            if (frame == null) {
                // No View available.
                frame = MJFrame.getFrame(DialogFactory.getEditorGroupComponent());
            }
            // Un-minimize to show modal dialog.
            if (PlatformInfo.isSolaris()) {
                if ((frame != null) && (frame.getState() == Frame.ICONIFIED)) {
                    frame.setState(Frame.NORMAL);
                }
            }
            
            int response = DialogFactory.showCloseDirty(frame, fFilename);
            // 2 cancels and 0 saves. Any other answer discards the changes and lets the close go
            // ahead.
            if (response == 2) { // Cancel
                cancel = true;
            } else if (response == 0){ // Save
                 if (!saveFile()) {
                    // cancelled or error in saving
                    cancel = true;
                }
            }
        }
        return !cancel;
    }

    /**
     * Queries our own syntax pane dirty state.
     * @return true if the file has been modified
     */
    boolean isDirty()
    {
	
    	return fEditorView.getSyntaxTextPane().isDirty();
    }
    
    /**
     * @return Whether the backing File object for this editor is read-only.
     */
    boolean isFileReadOnly() {
        if (fFile != null) {
            // read only if the file exists and we can't write to the file
            boolean ro = FileUtils.fileExists(fFile) && !fFile.canWrite();
            return ro;
        } else {
            return false;
        }
    }

    /*  @return true if file is an MFile.
     */
    private static boolean isMFile(String filename) {
        // Case-insensitive, so "A.M" counts as an M-file.
        return (filename.toLowerCase().endsWith(".m"));
    }
    
    /**
     * @return true if file is an unnamed buffer
     */
    boolean isBuffer()
    {
        return (fFile == null);
    }

    /**
     * @return true if file is an MFile or an unnamed buffer
     */
    boolean isMFileOrUntitled() {
       if (isBuffer()) {
           return true;
       }
       String filename = getFilename();
       return isMFile(filename);
    }
    
    /**
     * Returns a fixed tool location.
     */
    protected Point getToolLocation(int id)
    {
        // Always (1, 1), whatever the id.
        return new Point(1, 1);
    }


    void setFilename(String name)
    {
        int x = 0;
        if (name != null) {
            int sz = name.length();    // check for dot at end;
            x = name.lastIndexOf('.');
            // Only a single trailing dot is removed. Example: "foo." becomes "foo", and "foo.m" is
            // unchanged.
            if ((x + 1) == sz) 
                --sz;
            fFilename = name.substring(0, sz);
            // The existence check uses the name relative to the process directory. If nothing is
            // found there, the path is built from MATLAB's current directory, and callers with a
            // real path set it afterwards.
            if (!FileUtils.fileExists(new File(name))) {
                fFullPathname =  MatlabPath.getCWD() + System.getProperty("file.separator") + name;
            }
        } else {
            fFilename = null;
        }
        // make sure we have the correct autosave file name
        if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
    }


    private void setPathname(String name) {
        fFullPathname = FileUtils.absolutePathname(name);
    }

    /**
     * @return The buffer name if the document does not represent a file;
     * else its full pathname.
     */
    String getPathOrUntitledName() {
        if (isBuffer()) {
            return fFilename;
        } else {
            return getPathname();
        }
    }


    public EditorView getEditorView() {
        return fEditorView;
    }


    /*
     *  returns the File associated with the document. Null if it's an untitled doc.
     */

    public File getFile() {
        return fFile;
    }

    /**
     * Saves and executes MATLAB code inside the syntax pane.
     */
    void saveAndExecute() {
        boolean sav = true;
        
        if (isDirty() || isBuffer()) {
            sav = saveFile();
        }
        
        // Tested after saving, so a buffer just saved under an M-file name can be run.
        if (sav && fMatlab != null && isMFile(fFilename)) {
            RunCompletionObserver obs = new RunCompletionObserver();
            new EditorPathChange(MJFrame.getFrame(fEditorView), sRes.getString("msg.ToRun"), fFullPathname, fFile, obs);
        }
    }

    /**
     * Observer that runs the file once the path change has completed.
     */
    class RunCompletionObserver implements CompletionObserver {
        public RunCompletionObserver() {
        }

        public void completed(int arg1, Object varArgOut) {
            // Drops the last two characters, the ".m". Example: "foo.m" runs "foo". Only reached
            // when isMFile held.
            MLExecuteServices.consoleEval(fFilename.substring(0, fFilename.length() - 2));
        }
    }

    private void setInitialCommandStates() {
        getActionManager().enableDirtyDependentActions(isDirty());
    }

    private void setCleanMarkerHere() {
        fEditorView.getSyntaxTextPane().setUndoCleanMarker();
    }
    
    /**
     * Sets the auto-backup options for this editor.
     *
     * @param	autoSaveUntitled		Should we back-up untitled file.
     * @param	autoSaveReplaceExt	Should we replace filename extensions with AutoSaveEnding?
     * @param	autoSaveEnding		The custom ending string that replaces or is appended to the filename extension.
     * @param	autoSaveSameDirectory	Should the backup be saved in the same folder as the current file (vs. custom)?
     * @param	autoSaveCustomDir		Custom folder used for auto-backup.
     */
    void setAutoSaveOptions(boolean autoSaveUntitled, boolean autoSaveReplaceExt, String autoSaveEnding,
                            boolean autoSaveSameDirectory, String autoSaveCustomDir) {
        fAutoSaveUntitled = autoSaveUntitled;
        fAutoSaveReplaceExt = autoSaveReplaceExt;
        fAutoSaveEnding = autoSaveEnding;
        fAutoSaveSameDirectory = autoSaveSameDirectory;
        fAutoSaveCustomDir = autoSaveCustomDir;

        // make sure we have the correct autosave file name
        if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
    }

    /**
     * Saves a temporary backup copy of this file.
     *
     * @return the File object for the autoSave file if successful, or null
     */
    File autoSave() {
        // Autosave names are first computed on the first autosave, after the options have been
        // set.
        if (!fAutoSaveInitialized) {
            makeAutoSaveFilename();
            fAutoSaveInitialized = true;
        }
        
        // Only dirty documents with a backup name are written. Otherwise null is returned.
        if (fAutoSaveFile != null && this.isDirty()) {
            String parent = fAutoSaveFile.getParent();
            if (parent != null) {
                File parentFile = new File(parent);
                // The directory is created when missing, and mkdirs is also tried when a plain
                // file has that name. Failure is shown as a dialog when standalone and otherwise
                // printed on one line.
                if (!parentFile.exists() || parentFile.isFile()) {
                    //   try to make the directory if possible
                    //   but ONLY if we have a full path of some sort (parent != null)
                    boolean succeeded = true;
                    try {
                        succeeded = parentFile.mkdirs();
                    } catch (Exception e) {
                        succeeded = false;
                    }
                    finally {
                        if (!succeeded) {
                            Object args[] = { parent };
                            String message = MessageFormat.format(sRes.getString("msg.AutoSaveMakeDirs"), args);
                            if (EditorApplication.isStandalone()) {
                                DialogFactory.showErrorMessage(MJFrame.getFrame(fEditorView), message);        
                            } else {
                                 String newStr =  message.replace('\n',' ');
                                 System.out.println(newStr);
                            }
                            return null;
                        }
                    }                        

                }
            }
            if (writeFile(true)) {
                return fAutoSaveFile;
            }
        }
        return null;
    }

    /**
     * Determine the full pathname that should be used for the auto-save backup copy, 
     * if any, and store it in fAutoSaveFile.
     */
    private void makeAutoSaveFilename() {
        // no backup for buffers when standalone, or for untitled buffers
        // when untitled files are not autosaved
        if (isBuffer() &&
            (EditorApplication.isStandalone() ||
             (!fAutoSaveUntitled && getFilename().startsWith(fUntitledString)) )) {
            fAutoSaveFile = null;
            return;
        }
        String filename = getFilename();
        if (filename == null) {
            fAutoSaveFile = null;
            return;
        }

        // create the filename for the autosave backup
        String newFilename;
        // With an ending of "asv", replacing gives "foo.asv" for "foo.m". Appending "~" gives
        // "foo.m~".
        if (fAutoSaveReplaceExt) {
            int index = filename.lastIndexOf(".");
            if (index != -1) {
                filename = filename.substring(0, index);
            }
            newFilename = filename + "." + fAutoSaveEnding;
        } else {
            newFilename = filename + fAutoSaveEnding;
        }

        // create the directory for the autosave backup
        String newPathname;
        if (fAutoSaveSameDirectory) {
            // same as original
            // if this is untitled and we have an untitled path, take that path
            if (getFilename().startsWith(fUntitledString) && fAutoSaveUntitledPath != null) {
                newPathname = fAutoSaveUntitledPath;
            } else {
                newPathname = getPathname();
            }
            // strip filename - what we have left is the directory
            if (newPathname != null) {
                // Strips the last path segment to leave the directory. A path with no separator
                // yields null, and the File then has only the backup name.
                int index = newPathname.lastIndexOf(File.separator);
                if (index != -1) {
                    newPathname = newPathname.substring(0, index);
                } else {
                    newPathname = null;
                }
            }
        } else {
            // save all copies to same custom directory
            newPathname = fAutoSaveCustomDir;
        }

        fAutoSaveFile = new File(newPathname, newFilename);
    }
    
    /**
     * Loads a class by name, reporting failure as a NoClassDefFoundError.
     * @return Class object
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            // Turns the checked exception into an error, so callers need no try block.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

} // EditorDocument
