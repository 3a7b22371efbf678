/*
 * Holds the state of one open file or untitled buffer and runs its lifecycle: reading contents
 * from disk, save, save-as, overwriting read-only files, reloading after outside changes, and
 * writing auto-save copies. A null fFile marks an untitled buffer, and most save paths branch
 * first on isBuffer() and then on read-only status. The asynchronous save variants report their
 * outcome through success and failure Runnables via executePostSaveAction. fSaveEventType is
 * shared state, set around writes so that the undo listener and saveFile know which FileEvent to
 * fire. fSaveAsUnderway makes reload checks stand down while a save-as is in progress. Reloads
 * requested off the event thread are queued as ReloadDocumentEvent.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.GeneralPrefsPanel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * The object which contains all knowledge about a particular file.
 */
public class EditorDocument 
{
    /**
     * Static, so every document shares it; each constructor reassigns it from EditorApplication
     * before any string lookup.
     */
    private static ResourceBundle sRes;
    /**
     * Shared by all documents and only ever incremented, so untitled numbers are not reused while
     * this class is loaded; the first untitled buffer gets the bare name.
     */
    private static int sUntitledNum = 1;
    /**
     * Chosen by platform appearance in the constructor and later used as a prefix test to
     * recognise untitled buffers when picking default directories and auto-save targets.
     */
    private String fUntitledString;
    private EditorView fEditorView;
    private File fFile;
    /**
     * Bare name without directory; setFilename strips a single trailing dot.
     */
    private String fFilename;
    /**
     * Absolute path for files; for untitled buffers the constructor sets it to the bare display
     * name.
     */
    private String fFullPathname;
    private EditorViewContainer fViewContainer;
    private Matlab fMatlab;
    /**
     * Disk timestamp taken at open, after each successful non-auto-save write and before each
     * reload; reloadFileIfChanged treats any newer disk time as an outside change.
     */
    private long fLastModified;
    /**
     * Auto-save settings copied in by setAutoSaveOptions; makeAutoSaveFilename combines them into
     * fAutoSaveFile.
     */
    private boolean fAutoSaveUntitled;
    private boolean fAutoSaveSameDirectory;
    private String fAutoSaveCustomDir;
    private boolean fAutoSaveReplaceExt;
    private String fAutoSaveEnding;
    /**
     * Target of auto-save writes; null means this document is not auto-saved.
     */
    private File fAutoSaveFile = null;
    /**
     * Captured once at creation for untitled buffers outside standalone mode, so their auto-save
     * directory is the working directory at that moment.
     */
    private String fAutoSaveUntitledPath = null;
    /**
     * Stays false until the first autoSave call; until then name and option changes do not compute
     * an auto-save target.
     */
    private boolean fAutoSaveInitialized = false;
    /**
     * Which kind of save is in progress, EVENTNULL when idle. The undo listener fires no change
     * event while it is EVENTSAVE or EVENTSAVEAS, and saveFile fires a save event only for
     * EVENTSAVE, so a save-as reports a rename instead.
     */
    private int fSaveEventType = EVENTNULL;
    private static final int EVENTNULL = 0;
    private static final int EVENTSAVE = 1;
    private static final int EVENTSAVEAS = 2;
    private ActionListener fDebugListener;
    /**
     * Set when the user asks to save a file whose function is on the debug stack; the debug
     * listener performs the write once debug mode ends.
     */
    private boolean fSaveAfterExit = false;
    /**
     * Created lazily by addFileListener and set back to null when the last listener is removed;
     * fireActionPerformed treats null as having no listeners.
     */
    private EventListenerList fEventListenerList = null;
    private UndoManagerListener fUndoManagerListener;
    /**
     * True between saveAsStarted and saveAsEnded; the reload check returns early while it is set.
     */
    private boolean fSaveAsUnderway = false;

	/**
	 * A null path makes this an untitled buffer.
	 */
	EditorDocument(EditorViewContainer viewer, Matlab matlab) throws IOException
	{
		this(viewer, matlab, null);
	}

    /**
     * The constructor.
     * @param pathname The full path to the file to be opened.  If present, this 
     * EditorDocument's contents will be initialized with the contents of the 
     * given file. If null, refers to new buffer without a name.
     */
    EditorDocument(EditorViewContainer viewer, Matlab matlab, String pathname) throws IOException
    {
    	sRes = EditorApplication.getSRes();

	    fUntitledString =
	        (PlatformInfo.getAppearance() == 1) ?
	        sRes.getString("name.untitled.pc") : sRes.getString("name.untitled.unix");

        fViewContainer = viewer;

	    // Untitled branch: the first buffer gets fUntitledString alone, later ones append the
	    // counter, so when the counter is 3 the name is fUntitledString followed by 3.
	    if (pathname == null) {
    	    if (sUntitledNum == 1) {
        	    setFilename(fUntitledString);
	        } else {
    	        setFilename(new StringBuffer()
						    .append(fUntitledString)
							.append(sUntitledNum).toString());
            }

        	// Outside standalone mode the auto-save location for this buffer is fixed to the
        	// current working directory.
        	if (!EditorApplication.isStandalone()) {
                fAutoSaveUntitledPath = 
                    new StringBuffer()
                    .append(MatlabPath.getCWD())
                    .append(File.separator)
                    .append(getFilename())
                    .toString();
            }

            // Replaces whatever setFilename stored, so getPathname of a buffer equals its display
            // name.
            fFullPathname = fFilename;
        	sUntitledNum++;	
	    } else {
	        // setPathname must run after setFilename, since setFilename may have stored a
	        // working-directory path that is overwritten here with the absolute form of the given
	        // path.
	        fFile = new File(pathname);
    	    setFilename(fFile.getName());
        	setPathname(pathname);
	        setTimeLastModified();
	    }

		// Called when the buffer flips between clean and dirty. On becoming clean for an M-file on
		// disk it clears the cached function path, then tells the container and view. The change
		// event is skipped during a save or save-as, so the clean state a save produces is not
		// reported as an edit. fEditorView is read at call time, so the listener relies on the
		// view being assigned below before it fires.
		fUndoManagerListener = new UndoManagerListener() {
    			public void dirtyStateChanged(boolean dirty) {
					if (Matlab.isMatlabAvailable() && !dirty &&
						!isBuffer() && isMFile(fFile.getName()))
						{
						MatlabPath.clearFunctionFullPath(getFullPathname(fFile.getPath()));
						}
    				fViewContainer.dirtyStatusChanged(dirty);
    				fEditorView.fileDirtied(dirty);
    				if (fSaveEventType != EVENTSAVE && fSaveEventType != EVENTSAVEAS)
    					fileDirtyEvent();
    			}

    			public void undoabilityChanged(boolean undoable) {}
    			public void redoabilityChanged(boolean redoable) {}
			};

        fEditorView = new EditorView(this, matlab);
        fMatlab = matlab;
        // Performs a save deferred by writeFile: once a DebugStateChanged action arrives, debug
        // mode is off and fSaveAfterExit is set, the flag is cleared and the file is written on
        // the event thread, directly when already on it, otherwise via invokeLater.
        fDebugListener = new ActionListener() {
	        public void actionPerformed (ActionEvent evt)
	        {
	        	if ((evt.getActionCommand().equals("DebugStateChanged")) &&
	            (!EditorApplication.getInDebugMode()) &&
	            (fSaveAfterExit)) {
					fSaveAfterExit = false;

	                if (SwingUtilities.isEventDispatchThread()) {
    	        	    writeFile(false);
        	    	} else {
                    	SwingUtilities.invokeLater(new Runnable() {
                        	public void run() {
			                    writeFile(false);
        	            	}
            	    	});
	                }
	        	}
	        }
	    };
	    // Removed again in cleanup; without cleanup the application keeps a reference to this
	    // document.
	    EditorApplication.addDebugStateListener(fDebugListener);

        // Wires the Save and Save As commands and sets dirty-dependent action states from the
        // initial dirty flag.
        createActionObservers();
        setInitialCommandStates();
    }

    private void createActionObservers()
    {
        // One observer serves both actions: argument 13 starts an asynchronous save, 14 an
        // asynchronous save-as, both without callbacks; other values are ignored.
        Observer saveObserver = new Observer() {
            public void update(Observable o, Object arg)
            {
                switch (((Integer)arg).intValue()) {
                    case 13 :
                        saveFileAsync(null, null);
                        break;
                    case 14 :
                        saveFileAsAsync(null, null); 
                        break;
                }
            }
        };
        getActionManager().setSaveObserver(saveObserver);
        getActionManager().setSaveAsObserver(saveObserver);
    }

    /**
     * Valid only before cleanup, which sets fViewContainer to null.
     */
    ActionManager getActionManager()
    {
        return fViewContainer.getActionManager();
    }

    /**
     * Order matters: fileCloseEvent reads the dirty state through the view and passes
     * fViewContainer to IDEEditor, so it must run before either field is cleared.
     */
    void cleanup()
    {
        EditorApplication.removeDebugStateListener(fDebugListener);
        fileCloseEvent();
        if (fEditorView != null) {
            fEditorView.cleanup();
            fEditorView = null;
        }
        fViewContainer = null;
    }

    /**
    * Reads the contents of the file referenced by this object into the given cbuffer.
    */
    CharBuffer readFileContents(CharBuffer buffer)
    {
		// Reads the whole file into the buffer's raw array. Capacity is sized from the file length
		// in bytes, and the loop stops at that count or at end of stream, so a 10-byte file
		// decoding to 8 characters reads 8, gets -1 and sets the size to 8. Buffers and missing
		// files return the buffer unchanged; on an exception the trace is printed and setSize is
		// skipped.
		FileReader frdr = null;
            if (!isBuffer() && FileUtils.fileExists(fFile)) {
                try {
                    int chars_read = 0;
                    int fsize = (int) fFile.length();
                    buffer.ensureCapacity(fsize);
                    char[] cbuf = buffer.getRawBuf();                  
                    frdr = new FileReader(fFullPathname);

                    while (chars_read < fsize) {
                        // Reads into whatever capacity remains, which may exceed fsize after
                        // ensureCapacity.
                        int new_read = frdr.read(cbuf, chars_read, cbuf.length - chars_read);
                        if (new_read < 0) break;
                        chars_read += new_read;
                    }
                    buffer.setSize(chars_read, false);
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                	try {
                    	// Closing in finally releases the reader even when reading fails.
                    	if(frdr != null) frdr.close();
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            }

            return buffer;
    }

	/**
	 * Register a FileListener for this EditorDocument
	 * @param listener The FileListener to be registered
	 */
	void addFileListener(FileListener listener) {
		// The list is created on first registration only.
		if (fEventListenerList == null)
			fEventListenerList = new EventListenerList();
		fEventListenerList.add(FileListener.class,
							   listener);
	}

	/** Take previously-registered a FileListener for this EditorDocument
	 * @param listener The FileListener to be removed
	 */
	void removeFileListener(FileListener listener) {
		// A null listener is ignored; dropping the empty list lets fireActionPerformed return at
		// once.
		if (fEventListenerList != null && listener != null)
			fEventListenerList.remove(FileListener.class,
									  listener);

		if (fEventListenerList != null && fEventListenerList.getListenerCount() == 0)
			fEventListenerList = null;
	}

	/*
	 * Fire a file open event
	 */
	void fileOpenEvent() {
		// Untitled buffers have no path, so no file events are fired for them; id 1 is dispatched
		// to fileOpened.
		if (isBuffer())
			return;

		fireActionPerformed(new FileEvent(this,
										  1,
										  getPathname(),
										  false));
	}

	/*
	 * Fire a file close event
	 */
	void fileCloseEvent() {
		// The close event carries the dirty flag at close time; IDEEditor is told of the close for
		// buffers too.
		if (!isBuffer()) {
			fireActionPerformed(new FileEvent(this,
											  2,
											  getPathname(),
											  isDirty()));
		}

		IDEEditor.fileCloseEvent(fViewContainer);
	}


	/*
	 * Fire a file save event
	 */
	private void fileSaveEvent() {
		// Id 4 is dispatched to fileSaved.
		if (isBuffer())
			return;

		fireActionPerformed(new FileEvent(this,
										  4,
										  getPathname(),
										  false));
	}

	/*
	 * Fire a file rename event after a save-as
	 */
	void fileSaveAsEvent(String origName) {
		// Id 5 is dispatched to fileRenamed and carries both the old name and the new pathname.
		if (isBuffer())
			return;

		fireActionPerformed(new FileEvent(this,
										  5,
										  origName,
										  false,
										  this.getPathname()));
	}

	/*
	 * Fire a file changed event when the User edits the document
	 */
	private void fileDirtyEvent() {
		// Id 3 is dispatched to fileChanged with the current dirty flag.
		if (isBuffer())
			return;

		fireActionPerformed(new FileEvent(this,
										  3,
										  getPathname(),
										  this.isDirty()));
	}

	private void debugFileActionPerformed(FileEvent e)
	{
System.out.println("---- fireActionPerformed");
System.out.println("id="+e.getId()+", filename="+e.getFilename()+", dirtystatus="+e.dirtyStatus()+", new name="+e.getNewname());
System.out.println(isBuffer() ? "no file" : fFile.getPath());
if ( fEventListenerList == null )
	System.out.println("fEventListenerList is null in fireActionPerformed");
System.out.println("\n");
	}


	/**
	 * The listener list stores class and listener in pairs, hence the step of 2 and the read at
	 * i+1; ids outside the switch reach no listener.
	 */
	private void fireActionPerformed(FileEvent e) {
		if (fEventListenerList == null || isBuffer())
			return;

		// Guaranteed to return a non-null array
		Object[] listeners = fEventListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i >= 0; i-=2) {
			if (listeners[i] == FileListener.class) {

					FileListener listener = (FileListener)listeners[i+1];
					switch (e.getId()) {
						case 1:
							listener.fileOpened(e);
							break;

						case 2:
							listener.fileClosed(e);
							break;

						case 4:
							listener.fileSaved(e);
							break;

						case 5:
							listener.fileRenamed(e);
							break;

						case 3:
							listener.fileChanged(e);
							break;
					}
				}
		}
	}

    Component getDesktopClient()
    {
        return fViewContainer;
    }
   
    /**
     * Returns this EditorDocument's file name.
     */
    public String getFilename()
    {
        return fFilename;
    }
    
    String getPathname()
    {
        return fFullPathname;
    }
    
   	/**
   	 * Passes the name through MFilePathUtil.mapPFileToMFile and makes it absolute; the result is
   	 * the key used for MatlabPath calls.
   	 */
   	static String getFullPathname(String filename)
   	{
        return FileUtils.absolutePathname(MFilePathUtil.mapPFileToMFile(filename));
   	}
   
    /**
     * Three routes: a buffer goes through the save-as dialog, a read-only file through the
     * overwrite prompt, anything else is written directly. An EVENTSAVEAS already set by
     * finishSaveAs is kept, so the write for a save-as fires no save event; every route leaves the
     * type at EVENTNULL.
     */
    boolean saveFile()
    {
        boolean saved = false;
        if (isBuffer()) {
            fSaveEventType = EVENTSAVEAS;
            saved = saveFileAs();
            fSaveEventType = EVENTNULL;
        } else if (isFileReadOnly()) {
            fSaveEventType = EVENTSAVE;
            saved = saveReadOnly();
            fSaveEventType = EVENTNULL;
        } else {
            if (fSaveEventType == EVENTNULL)
                fSaveEventType = EVENTSAVE;

            try {
                saved = writeFile(false);
                if (saved && (fSaveEventType == EVENTSAVE))
                    fileSaveEvent();
            } finally {
                fSaveEventType = EVENTNULL;
            }
        }
        return saved;
    }
    
    /**
     * Mirrors saveFile but reports through callbacks. The buffer and read-only routes run the
     * callbacks in the methods they delegate to; the direct write runs them in finally, with saved
     * still false if writeFile throws.
     */
    void saveFileAsync(final Runnable successAction, final Runnable failureAction)
    {
        boolean saved = false;
        if (isBuffer()) {
            saveFileAsAsync(successAction, failureAction);
        } else if (isFileReadOnly()) {
            saveReadOnlyAsync(successAction, failureAction);
        } else {
            if (fSaveEventType == EVENTNULL)
                fSaveEventType = EVENTSAVE;

            try {
                saved = writeFile(false);
                if (saved && fSaveEventType == EVENTSAVE)
                    fileSaveEvent();
            } finally {
                executePostSaveAction(saved, successAction, failureAction);
                fSaveEventType = EVENTNULL;
            }
        }
    }

    /**
     * Runs only the action matching the outcome, on the event thread: immediately when already
     * there, otherwise via invokeLater. When saved is true and successAction is null, nothing runs
     * even if failureAction is set.
     */
    private static void executePostSaveAction(boolean saved, Runnable successAction, Runnable failureAction)
    {
        if (saved && (successAction != null)) {
            if (SwingUtilities.isEventDispatchThread()) {
                successAction.run();
            } else {
                SwingUtilities.invokeLater(successAction);
            }
        } else if (!saved && (failureAction != null)) {
            if (SwingUtilities.isEventDispatchThread()) {
                failureAction.run();
            } else {
                SwingUtilities.invokeLater(failureAction);
            }
        }
    }

	/**
	 * Modal save-as. oldName is taken before anything changes so the rename event and the chooser
	 * check can compare against it.
	 */
	boolean saveFileAs()
	{
		final String oldName = getPathOrUntitledName();
		String filename = getDefaultFilename();
		String currentDir = getDefaultCurrentDir();			
		final MJFileChooser fileChooser = new MJFileChooser(currentDir);
		
		if (isMFile(filename)) {
		    fileChooser.setFileFilter(FileExtensionFilter.getMFileFilter());
		}
		fileChooser.setShowOverwriteDialog(true);
		fileChooser.setSelectedFile(new File(currentDir, filename));
		fileChooser.setDialogTitle(sRes.getString("title.Savefileas"));

		// A chosen name that differs from the old one and has no dot gets ".m" appended: when
		// PlatformInfo.getPlatform() returns 2 the user is asked first, otherwise rc stays YES. So
		// "myfunc" becomes "myfunc.m" while "data.txt" is kept. A null selection shows an error
		// and the approval is refused.
		fileChooser.setApproveListener(new MJFileChooser.ApproveListener()
			{
				public boolean approveSelection() {
					File selFile = fileChooser.getSelectedFile();
					if (selFile != null) {
		                String selName = FileUtils.absolutePathname(selFile.getPath());
			            if (!selName.equals(oldName) && 
		                    selFile.getName().indexOf(".") == -1) {
							int rc = DialogFactory.YES;
							if (PlatformInfo.getPlatform() == 2)
		                        rc = DialogFactory.showAddMToFilename(DialogFactory.getParentFrame(fEditorView));
							if (rc == DialogFactory.YES) {
		                        String fullname = selName + ".m";
		                        fileChooser.setSelectedFile(new File(fullname));
                            }
		                }
						return true;
					} else {
						DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                            sRes.getString("msg.SpecifyFilename"));
						return false;
					}
				}
			});

		int rc = fileChooser.showSaveDialog(DialogFactory.getParentFrame(fEditorView));
		fileChooser.setApproveListener(null);
		// Only approval goes on to save.
		if (rc == MJFileChooser.APPROVE_OPTION) {
		    File newFile = fileChooser.getSelectedFile();
		    return finishSaveAs(newFile, oldName, false, null, null);
		}
		return false;
	}

	/**
	 * Shared end of both save-as paths; when async is true it also runs the callbacks. It swaps
	 * fFile to the new target, writes, and on success lets the view accept or reject the new name;
	 * on failure or exception it restores the previous file and names.
	 */
	private boolean finishSaveAs(File newFile, final String oldName, boolean async,
                              final Runnable successAction, final Runnable failureAction)
	{
	    boolean saved = false;
	    
	    // Display the toolbox caching dialog (if necessary)
        if (EditorApplication.isStandalone() &&
            !FileUtils.fileExists(newFile)) {
            // In standalone mode with toolbox caching on, saving a new file beneath the toolbox
            // directory asks the user first.
            Prefs.load();
            // if file doesn't exist, toolbox caching is on and it is in the toolboxdir then
            // show the toolbox caching warning dialog.
            if (!FileUtils.fileExists(newFile) &&
                (GeneralPrefsPanel.getToolboxCacheLevel() != 0)) {
                String matlabroot = EditorApplication.matlabRoot();
                if (matlabroot != null) {
                    File mltoolboxdir = new File(matlabroot + File.separator + "toolbox");
                    File localtoolboxdir = new File(matlabroot + File.separator + "toolbox" + File.separator + "local");
                                
                    boolean foundit = false;
                    boolean nogood = false;
                                
                    File filepath = newFile.getParentFile();
	
					// A parent that is the toolbox directory itself sets foundit before the loop,
					// leaving nogood false.
					if (filepath != null && mltoolboxdir.equals(filepath))
                    	foundit = true;
                                
                    // Walks up the parents: reaching toolbox/local first stops without a prompt,
                    // reaching toolbox first sets nogood. For root/toolbox/local/x/f.m the walk
                    // stops at local; for root/toolbox/signal/f.m it climbs to root/toolbox and
                    // prompts.
                    while (!foundit && filepath != null) {
                        if (filepath.equals(localtoolboxdir)) {
                            foundit = true;
                            continue;
                        }
                        if (filepath.equals(mltoolboxdir)) {
                            foundit = true;
                            nogood = true;
                            continue;
                        } 
                        filepath = filepath.getParentFile();
                    }
                    if (nogood == true) {
                        // NO cancels. Async callers still get their failure action here,
                        // since the end of the method is not reached.
                        if (DialogFactory.showToolboxCaching(DialogFactory.getParentFrame(fEditorView)) == DialogFactory.NO) {
                            if (async) executePostSaveAction(false, successAction, failureAction);
                            return false;
                        }
                    }
                }
            }
        }
			  
        // Now set the new-file name and try the save
        File oldFile = fFile;
        String oldFileName = getFilename();
        String oldPathName = getPathname();
        boolean wasDirty = isDirty();

        try {
            // Saving to the same file falls through to the plain save route.
            if (!newFile.equals(fFile)) {
                saveAsStarted();
                fFile = newFile;
                
                // Marks the write as a save-as so that neither a change event nor a save event is
                // fired for it.
                fSaveEventType = EVENTSAVEAS;
                try {
                    // The synchronous route reuses saveFile, which handles read-only targets
                    // itself. The asynchronous route writes here instead, because saveFileAsync
                    // would also run the callbacks that run at the end of this method.
                    if (!async) {
                        saved = saveFile();
                    } else if (!isFileReadOnly()) {
                        saved = writeFile(false);
                    } else {
                        // Async read-only target: YES makes it writable and writes; any other
                        // answer leaves saved false.
                        int rc = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView),
                                                     fFile.getPath(), false);
                                                     
                        if (rc == DialogFactory.YES) {
                            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
                            if (fFile.canWrite()) {
                                saved = writeFile(false);
                            } else {
                                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                    sRes.getString("msg.Nowriteaccess"));
                            }                               
                        }
                    }
                } finally {
                    fSaveEventType = EVENTNULL;
                }
                // On success the names follow the new file, then the view decides whether to keep
                // them. If it does, the path goes into the recent-files list, the container is
                // told and a rename event is fired. If not, the old file and names come back and a
                // previously dirty buffer is marked dirty again, even though the new file was
                // already written.
                if (saved) {
                    setFilename(fFile.getName());
                    setPathname(fFile.getPath());
                    boolean preSaveAs = fEditorView.saveAsSucceeded(oldFile, fFile, fViewContainer);
                    if (preSaveAs) {
                        EditorMRUFiles.addItem(FileUtils.absolutePathname(fFile.getPath()));
                        fViewContainer.fileNameChange(null);
                        fileSaveAsEvent(oldName);
                    } else {
                        if (wasDirty)
                            fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                        fFile = oldFile;

                        // if oldFile is null, it is an untitled file: revert to oldFileName and oldPathName,
                        // otherwise take the filename and pathname from oldFile.
                        if (fFile != null) {
                            setFilename(fFile.getName());
                            setPathname(fFile.getPath());
                        } else {
                            setFilename(oldFileName);
                            setPathname(oldPathName);
                        }
                    }
                    // A write that succeeded ends the save-as without calling saveAsFailed, even
                    // when the view rejected the rename.
                    saveAsEnded(false);
                } else {
                    fFile = oldFile;
                    saveAsEnded(true);
                }
            } else if (!async) {
                return saveFile();
            } else {
                saveFileAsync(successAction, failureAction);
                return false;
            }
        } catch (Exception e) {
            String msg = MessageFormat.format(sRes.getString("error.genericwritingfile"), 
                                              new Object[] {e.getMessage()});
            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), msg); 

            saved = false;
            fSaveEventType = EVENTNULL;
            fFile = oldFile;
            if (fFile != null) {
                setFilename(fFile.getName());
                setPathname(fFile.getPath());
            } else {                        
                setFilename(oldFileName);
                setPathname(oldPathName);
            } 
            saveAsEnded(true);                                                
            fViewContainer.fileNameChange(null);
        }
        
        if (async) executePostSaveAction(saved, successAction, failureAction);
        return saved;
    }
	
    /**
     * Sets the flag that makes reload checks skip while the save-as is in progress.
     */
    private void saveAsStarted()
    {
        fSaveAsUnderway = true;
        fEditorView.saveAsStarted();
    }
    
    /**
     * The view hears saveAsFailed only for a failed write or an exception.
     */
    private void saveAsEnded(boolean failed)
    {
        if (failed) fEditorView.saveAsFailed();
        fSaveAsUnderway = false;
    }

    /**
     * Non-modal save-as: the listener receives the chooser state when it closes. An approved
     * non-null file is handed to finishSaveAs via invokeLater; any other outcome runs the failure
     * callback at once.
     */
    private void saveFileAsAsync(final Runnable successAction, final Runnable failureAction)
	{
		final String oldName = getPathOrUntitledName();
		String filename = getDefaultFilename();
		String currentDir = getDefaultCurrentDir();
			
		final MJFileChooserPerPlatform fileChooser =
			new MJFileChooserPerPlatform(currentDir);
		 
		if (isMFile(filename)) {
		    fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
		}
		
		fileChooser.setSelectedFile(new File(currentDir, filename));
		fileChooser.setDialogTitle(sRes.getString("title.Savefileas"));
		
		fEditorView.bringForward();
		
		fileChooser.showSaveDialog(DialogFactory.getParentFrame(fEditorView), new ChangeListener() {
		        public void stateChanged(ChangeEvent evt)
		        {
		            final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)evt.getSource();
		            boolean didApprove = chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION 
		                                 && chooser.getSelectedFile() != null;
		            if (didApprove) {
		                SwingUtilities.invokeLater(new Runnable() {public void run() 
                            {
                                finishSaveAs(chooser.getSelectedFile(), oldName, true, successAction, failureAction);
                            }}); 
		            } else {
                        executePostSaveAction(false, successAction, failureAction);
                    }
		        }
		    });
	}

    /**
     * Suggested name for the chooser. A buffer named notes (no dot) gives foo.m when its first
     * function is foo, else notes.m; a buffer named bar.m gives foo.m or bar.m the same way; any
     * other buffer name, and any file on disk, keeps its name.
     */
    private String getDefaultFilename()
    {
        String defaultName = null;
        if (isBuffer()) {
            String functionName = fEditorView.getFirstFunctionName();
            if (fFilename.indexOf('.') == -1) {
                if (functionName == null || functionName.length() == 0) {
                    defaultName = fFilename + ".m";
                } else {
                    defaultName = functionName + ".m";
                }
            } else if (fFilename.endsWith(".m")) {
                if (functionName == null || functionName.length() == 0) {
                    defaultName = fFilename;
                } else {
                    defaultName = functionName + ".m";
                }
            } else {
                defaultName = fFilename;
            }
        } else {
            defaultName = fFilename;
        }
        return defaultName;     
    }
    
    /**
     * Starting directory for the chooser. For a file, fFullPathname is cut at the last occurrence
     * of the name, so /a/b/f.m with f.m gives /a/b/. A buffer whose name does not start with
     * fUntitledString is cut the same way when the name occurs after position 0; otherwise, or
     * when the cut is empty, the working directory is used.
     */
    private String getDefaultCurrentDir()
    {
        String defaultDir = MatlabPath.getCWD(); 
        if (!isBuffer()) {        
            int fileSepIndex = fFullPathname.lastIndexOf(fFilename);
            String path = fFullPathname.substring(0, fileSepIndex);
            if ((path != null) && (path.length() > 0))
                defaultDir = path;                  
        } else if (fFilename != null && !fFilename.startsWith(fUntitledString)) {
            String path = fFullPathname;
            int pathIndex = path.lastIndexOf(fFilename);
            if (pathIndex > 0)
                path = path.substring(0, pathIndex);
            if (path.length() > 0)
                defaultDir = path;
        }
        return defaultDir;
    }

    /**
     * The user's answer picks the route: SAVE_AS opens the dialog; YES makes the file writable and
     * saves it again, which now takes the direct-write route; if it still cannot be written an
     * error is shown. Any other answer returns false.
     */
    boolean saveReadOnly()
    {
	    boolean saved = false;
	    int answer = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView),
                                     fFile.getPath(), true);
	    if (answer == DialogFactory.SAVE_AS) {
	        saved = saveFileAs();
	    } else if (answer == DialogFactory.YES) {
            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
	        if (fFile.canWrite()) {
	            saved = saveFile();
            } else {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                    sRes.getString("msg.Nowriteaccess"));
            }
        }
        return saved;
    }
    
    /**
     * Asynchronous twin of saveReadOnly; every branch ends in the callbacks, either directly or
     * through saveFileAsAsync or saveFileAsync.
     */
    void saveReadOnlyAsync(final Runnable successAction, final Runnable failureAction)
    {
	    fEditorView.bringForward();
	    int answer = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView),
                                     fFile.getPath(), true);
	    // Any answer other than YES or SAVE_AS runs the failure action.
	    if (answer == DialogFactory.SAVE_AS) {
	        saveFileAsAsync(successAction, failureAction);
	    } else 
	    
        if (answer == DialogFactory.YES) {
            NativeJava.changeFileAttribute(fFile.getPath(), "w");
            if (fFile.canWrite()) {
                saveFileAsync(successAction, failureAction);
            } else {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                    sRes.getString("msg.Nowriteaccess"));
                executePostSaveAction(false, successAction, failureAction);
            }
        } else {
            executePostSaveAction(false, successAction, failureAction);
        }
    }

    //
    // Consistency-keeping Stuff
    //

    UndoManagerListener getUndoManagerListener()
    {
        return fUndoManagerListener;
    }

    /**
     * For M-files it reports the file as changed to MatlabPath and clears its cached function
     * before the view reloads. Both reload entry points here return early for buffers before
     * reaching this.
     */
    final void doReload()
    {
		if (Matlab.isMatlabAvailable() && isMFileOrUntitled()) {
            MatlabPath.callFSChange(getFullPathname(fFile.getPath()), true);
            MatlabPath.clearFunctionFullPath(getFullPathname(fFile.getPath()));
        }
        fEditorView.reloadFile(fViewContainer);
    }
    
    /**
     * Reloads without asking. The timestamp is updated first so a later reloadFileIfChanged does
     * not report the same change again; off the event thread the reload is queued through
     * IDEEditor.
     */
    void reloadFileIfChangedNoPrompt()
    {
        if (isBuffer() || !FileUtils.fileExists(fFile)) {
            return; // no such file exists now
        }
        
        setTimeLastModified();
                
        if (SwingUtilities.isEventDispatchThread()) {
            doReload();
        } else {
            IDEEditor.queueSynchronousEvent(new ReloadDocumentEvent(this));
        }
    }

    /**
     * Reloads only when the disk time is newer than the one recorded. A clean buffer with
     * auto-reload enabled reloads silently; otherwise the user is asked, and declining marks the
     * buffer dirty again so it is shown as differing from disk. The timestamp is updated before
     * asking, so one change prompts once. dontBlockEvent defers the check via invokeLater;
     * otherwise it runs on the calling thread.
     */
    void reloadFileIfChanged(boolean dontBlockEvent)
    {
        Runnable reloadEvent = new Runnable() {
                public void run() 
                {
                    if (fSaveAsUnderway) {
                        return;
                    }
                    
                    if (isBuffer() || !FileUtils.fileExists(fFile)) {
                        return;     // no such file exists now
                    }
                    
                    if (fFile.lastModified() > fLastModified) {
                        setTimeLastModified();
                        if (!isDirty() && EditorOptions.isAutoReloadFilesFromDisc()) {
							doReload();
                        } else {
                        	int result = DialogFactory.showReload(DialogFactory.getParentFrame(fEditorView),
                            	                                  fFile.getPath());
							if (result == DialogFactory.YES) {
                                doReload();
							} else { 
								// keep the buffer marked as changed
        						fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
							}
                        }
                    }
                }
            };
            
        if (dontBlockEvent) {
            SwingUtilities.invokeLater(reloadEvent);
        } else {
            reloadEvent.run();
        }
    }

    private void setTimeLastModified()
    {
        fLastModified = fFile.lastModified();
    }
	
	/**
	 * Writes the whole text either to the auto-save file, with no terminator handling and no
	 * follow-up, or to fFile. A normal write first ensures the text ends with the line terminator
	 * when that option is on, then updates the timestamp, path caches and clean marker. Returns
	 * false when anything fails.
	 */
	private boolean writeFile(boolean autoSave)
	{
        FileWriter fwrtr = null;
        boolean fileExisted = false;
        boolean wasDirty = isDirty();
		boolean success = true;
	    
		// Writing a file whose function is on the debug stack is refused. YES arranges the
		// save for after debugging ends and exits debug mode; either way nothing is written now.
		if (!autoSave && EditorApplication.getInDebugMode() && !isBuffer()) {
			String absFilename = FileUtils.absolutePathname(fFile.getPath());
			if (fViewContainer.isFunctionOnStack(absFilename)) {
				int rc = DialogFactory.showSaveWhileDebug(DialogFactory.getParentFrame(fEditorView),
                                                          fFile.getName());
				if (rc == DialogFactory.YES) {
					fSaveAfterExit = true;
					EditorViewContainer.doExit();
	            }
                return false;
	        }
	    }
	    	   
	    try {
	        if (autoSave)
                fwrtr = new FileWriter(fAutoSaveFile);
            else {
                fileExisted = FileUtils.fileExists(fFile);
    	        fwrtr = new FileWriter(fFile);
	            boolean autoTerminate = EditorOptions.isAutoTerminateLastLine();
                int totalChars = fEditorView.getSyntaxTextPane().getLength();
				String terminator = fEditorView.getSyntaxTextPane().getTerminator();

                // The length guard keeps getText offsets non-negative; an empty document skips the
                // check, so autoTerminate stays true and a terminator is inserted.
                if (autoTerminate && totalChars >= terminator.length()) {
                    try { // Is the file correctly terminated?
                        String terminalContent =
                            fEditorView.getSyntaxTextPane().getText(totalChars - terminator.length(), terminator.length());
                        if (terminalContent.equals(terminator)) {
                            autoTerminate = false; // No more work to do!
                        }
                    } catch(BadLocationException ble) { ble.printStackTrace(); }
                }
	            if (autoTerminate) {
                    try {
						// Inserting at the end can move the caret; if the dot changed,
						// setDot(mark) then moveDot(dot) rebuilds the original selection.
						int dot = fEditorView.getSyntaxTextPane().getSelectionDot();
						int mark = fEditorView.getSyntaxTextPane().getSelectionMark();

						fEditorView.getSyntaxTextPane().insert(totalChars, terminator);

						if (fEditorView.getSyntaxTextPane().getSelectionDot() != dot) {
							fEditorView.getSyntaxTextPane().getCaret().setDot(mark);
							if (dot != mark)
								fEditorView.getSyntaxTextPane().getCaret().moveDot(dot);
						}

                        // Read again because the insertion makes the buffer dirty, so the clean
                        // marker is set after the write.
                        wasDirty = isDirty();
                    } catch(BadLocationException ble) { ble.printStackTrace(); }
                }
	        }
	        fEditorView.getSyntaxTextPane().write(fwrtr);
	    } catch(IOException ioe) {
            success = false;
            if (ioe instanceof FileNotFoundException) {
                if (fEditorView != null) {
                    if (!autoSave) {
                        String msg = MessageFormat.format(sRes.getString("error.writingfile"),
                                                          new Object[] {ioe.getMessage()});
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), msg); 
                    }
                } else {
                    ioe.printStackTrace();
                }			
            } else {
                ioe.printStackTrace();
            }
        } finally {
	        // A failed close also counts as a failed save, since FileWriter flushes its buffered
	        // text on close.
	        try {
	            if (fwrtr != null) fwrtr.close();
	        } catch(IOException e) {
                success = false;
	            e.printStackTrace();
	        }
	    }   

		// Follow-up work happens only for successful normal saves.
		if (success && !autoSave) {
		    setTimeLastModified();
            
            if (fMatlab != null) {
				// Report the save to the MATLAB path caches,
				// only if .m file
				if (isMFile(fFile.getName())) {
					// fileExisted tells MatlabPath whether the file is new; the cached function
					// path is cleared here only when the buffer was not dirty.
					MatlabPath.callFSChange(getFullPathname(fFile.getPath()), fileExisted);
					if (!wasDirty)
						MatlabPath.clearFunctionFullPath(getFullPathname(fFile.getPath()));
				}
				// A newly created file also triggers a path rehash when PlatformInfo.getVendor()
				// returns 6.
				if (!fileExisted && PlatformInfo.getVendor() == 6)
					fMatlab.evalConsoleOutput("rehash('path')");
	        }

			// A dirty buffer gets its clean marker here; an already clean one only tells the view.
			if (wasDirty) {
				setCleanMarkerHere();
			} else {
                fEditorView.fileDirtied(false);
            }
        }

        return success;
    }
    
    /**
     * CANCEL runs the failure action, YES saves asynchronously with both actions, and any other
     * answer counts as success without saving. The CANCEL and other branches call their action
     * directly, so those actions must not be null.
     */
    void promptToSave(final Runnable successAction, final Runnable failureAction)
    {
        fEditorView.bringForward();
        int result = DialogFactory.showCloseDirty(DialogFactory.getParentFrame(fEditorView), fFilename);
        if (result == DialogFactory.CANCEL) {
            failureAction.run();
        } else if (result == DialogFactory.YES) {          
            saveFileAsync(successAction, failureAction);
        } else {
            successAction.run();
        }
    }

    /**
     * Needs the view, which cleanup sets to null.
     */
    boolean isDirty()
    {
        return fEditorView.getSyntaxTextPane().isDirty();
    }

    /**
     * True only for an existing file that cannot be written; buffers and missing files count as
     * writable.
     */
    boolean isFileReadOnly()
    {
        if (fFile != null)
            return FileUtils.fileExists(fFile) && !fFile.canWrite();
        else
            return false;
    }

	/**
	 * Case-insensitive suffix test, so A.M also counts.
	 */
	private static boolean isMFile(String filename)
	{
	    return filename.toLowerCase().endsWith(".m");	 
	}

    boolean isBuffer()
    {
        return fFile == null;
    }
    
    /**
     * Untitled buffers count as M-files.
     */
    boolean isMFileOrUntitled() 
    {
        if (isBuffer()) {
            return true;
        }
        return isMFile(fFilename);
    }

    protected Point getToolLocation(int contentWidth)
    {
        return new Point(1, 1);
    }

	/**
	 * Strips one trailing dot, so "foo." becomes "foo" while "foo.m" is unchanged. When the given
	 * name does not exist as a relative path, fFullPathname becomes the working directory plus
	 * that name, trailing dot included. The auto-save target is recomputed once auto-save has
	 * started.
	 */
	void setFilename(String filename) 
	{
	    if (filename != null) {
            int endPos = filename.length();
            if (filename.lastIndexOf('.') + 1 == endPos) endPos--;
            
	        fFilename = filename.substring(0, endPos);
    	    File file = new File(filename);
			if (!FileUtils.fileExists(file)) { // there is no mapping to absolutePathname
	        	fFullPathname = MatlabPath.getCWD() + System.getProperty("file.separator") + filename;
			}
        } else {
	        fFilename = null;
	    }
	    
	    if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
	}
    
    /**
     * The stored path is always absolute.
     */
    private void setPathname(String pathname)
    {
        fFullPathname = FileUtils.absolutePathname(pathname);
    }
    
    /**
     * Buffers have no path, so their display name serves as the old name for rename events and
     * chooser comparisons.
     */
    String getPathOrUntitledName()
    {
        if (isBuffer()) {
            return fFilename;
        } else {
            return getPathname();
        }
    }

	public EditorView getEditorView() 
	{
		return fEditorView;
	}
	
	public File getFile() 
	{
	    return fFile;
	}
	
    /**
     * A dirty or untitled document is saved first and run only after a successful save; a failed
     * save runs nothing, since there is no failure action. A clean file runs at once. Running
     * needs fMatlab and an M-file name, and hands the path, fFile and a RunCompletionObserver to
     * EditorPathChange.
     */
    void saveAndExecute()
    {       
        Runnable saveAndRunAction = new Runnable() {
	        public void run()
	        {
	            if (fMatlab != null && isMFile(fFilename)) {
	                CompletionObserver runner = new RunCompletionObserver();
	                EditorPathChange pc = new EditorPathChange(DialogFactory.getParentFrame(fEditorView),
	                                                           sRes.getString("msg.ToRun"),
	                                                           fFullPathname, fFile, runner);
                } 
            }  
        };
                                            
        if (isDirty() || isBuffer()) {
            saveFileAsync(saveAndRunAction, null);
        } else {
            saveAndRunAction.run();
        }
    }

	//
	// General Stuff
	//

    private void setInitialCommandStates()
    {
        // Dirty-dependent commands start enabled only if the buffer is already dirty.
        getActionManager().enableDirtyDependentActions(isDirty());
    }

	private void setCleanMarkerHere()
    {
		fEditorView.getSyntaxTextPane().setUndoCleanMarker();
	}
	
	/**
	 * The parameter mapping differs from the names: same sets fAutoSaveReplaceExt and dir sets
	 * fAutoSaveSameDirectory. Once auto-save has started, the target is recomputed at once.
	 */
	void setAutoSaveOptions(boolean untitled, 
                                   boolean same,
                                   String ending,
                                   boolean dir,
                                   String customDir) 
	{
	    fAutoSaveUntitled = untitled;
	    fAutoSaveReplaceExt = same;
	    fAutoSaveEnding = ending;
	    fAutoSaveSameDirectory = dir;
	    fAutoSaveCustomDir = customDir;
	    if (fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
	}
	
	/**
	 * The first call computes the target. Writes only when a target exists and the buffer is
	 * dirty, and returns the file written; otherwise returns null. A missing directory, or a path
	 * that is a regular file, is created with mkdirs; if that fails, the message is a dialog in
	 * standalone mode and otherwise printed to standard output on one line.
	 */
	File autoSave() 
	{
	    if (!fAutoSaveInitialized) {
            makeAutoSaveFilename();
            fAutoSaveInitialized = true;
        }
	    
	    if (fAutoSaveFile != null) {
    	    if (isDirty()) {
    	        String dirName = fAutoSaveFile.getParent();
    	        if (dirName != null) {
    	            File directory = new File(dirName);
    	            if (!directory.exists() || directory.isFile()) {
    	                boolean success = true;
                        try {
                            success = directory.mkdirs();
                        } catch(Exception e) {
                            success = false;
                        } finally {
        	                if (!success) {
                                String msg = MessageFormat.format(sRes.getString("msg.AutoSaveMakeDirs"),
                                                                  new Object[] {dirName});
                                if (EditorApplication.isStandalone()) {
                                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                                   msg);
                                } else {
                                    String guiFreeMsg = msg.replace('\n', ' ');
                                    System.out.println(guiFreeMsg);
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
	    }

	    return null;
	}
	
	/**
	 * No target for buffers in standalone mode, or for untitled buffers when untitled auto-save is
	 * off. With extension replacement, foo.m and ending asv give foo.asv; without it, foo.m and
	 * ending ~ give foo.m~. The directory is the parent of the full path (the stored
	 * working-directory path for untitled names) or the custom directory; a null directory leaves
	 * the name relative.
	 */
	private void makeAutoSaveFilename() 
	{
	    if (isBuffer() && (EditorApplication.isStandalone() ||
	    					 (!fAutoSaveUntitled && getFilename().startsWith(fUntitledString)))) {
	        fAutoSaveFile = null;
	        return;
	    } 
          
        String filename = getFilename();
        if (filename == null) {
            fAutoSaveFile = null;
            return;
        } 
	   
	    String full = null;
	    if (fAutoSaveReplaceExt) {
	        int index = filename.lastIndexOf("."); 
	        if (index != -1)
                filename = filename.substring(0, index);
            full = new StringBuffer().append(filename)
						        	 .append(".").append(fAutoSaveEnding).toString();
	    } else {
	        full = new StringBuffer().append(filename).append(fAutoSaveEnding).toString();
        }
	    
	    String dir = null;
	    if (fAutoSaveSameDirectory) {
	        String fullPath; 
	        if ((getFilename().startsWith(fUntitledString) && fAutoSaveUntitledPath != null)) 
	            fullPath = fAutoSaveUntitledPath;
	        else
	            fullPath = getPathname();
            if (fullPath != null) {
                int index = fullPath.lastIndexOf(File.separator);
                if (index != -1)
                    dir = fullPath.substring(0, index);
                else 
                    dir = null;
            }
        } else {
            dir = fAutoSaveCustomDir;
        }
	   
	    fAutoSaveFile = new File(dir, full);
	}
	
    /**
     * What is done with the file that the user chose in a Save As dialog.
     */
    public interface SaveAsCallback
    {
        void doSaveAs(File createdFile);
    }

   	/**
   	 * Only created for names passing isMFile, so dropping the last two characters removes the
   	 * extension: myfun.m is evaluated as myfun.
   	 */
   	class RunCompletionObserver implements CompletionObserver
   	{
       	public void completed(int status, Object userData)
       	{
        	MLExecuteServices.consoleEval(fFilename.substring(0, fFilename.length() - 2));
        }
    }
	
}
