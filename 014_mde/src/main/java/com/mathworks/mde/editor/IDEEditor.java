/*
 * Acts as one shared editor front end that outside callers and source-control services use to
 * open, create, reload, save, close and query editor documents by file path. Each path-based
 * request normalizes the name with MFilePathUtil.getFullPathname and matches it against a static
 * registry of open EditorViewContainer objects, which is kept up to date through addDocument and
 * removeDocument. Requests that touch the UI are moved onto the event dispatch thread with
 * EditorUtils.runOnEDT and then handled by private implementations. File listeners are stored as
 * FileListenerInfo records in a static list, so a listener registered for a file that is not yet
 * open is attached once a matching container is created. A flag set from debug-mode notifications
 * changes how the first debug display after entering debug mode brings the editor forward.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.editor.breakpoints.BreakpointDisplay;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class manages the editor as an external editor
 * and as a source control file provider.
 */
public class IDEEditor implements ExternalEditorInterface, SccFileProvider
{
    /**
     * Created lazily by getInstance. The private constructor rejects any key other than sCOK, so
     * no other code path can build an instance.
     */
    private static IDEEditor sInstance = null;

    /**
     * Holds the FileListenerInfo records. It stays null until the first addFileListener call, and
     * every reader checks for null before using it.
     */
    private static Vector sFileListeners = null;
    /**
     * Holds the open EditorViewContainer objects in the order they were added. Code that loops
     * over documents outside the class lock works on the clone returned by getOpenDocuments.
     */
    private static Vector sDocuments = new Vector();
    /**
     * True after debug mode is entered, until a debug display reads and clears it. It is volatile
     * so a write by the debug observer is seen by a read on another thread.
     */
    private static volatile boolean sFirstBPInDebugMode;
    /**
     * Private key object. Only code in this class can pass it to the constructor.
     */
    private static final Object sCOK = new Object();
    
    /**
     * The most recently added source-control listener. fileSelectionChanged and
     * untitledBufferClosed forward events to this one listener only.
     */
    private static SccFileListener sSccFileListener;

    /**
     * Synchronized so two concurrent first calls cannot both see null and each build an instance
     * that registers its own global observers.
     */
    static synchronized IDEEditor getInstance()
    {
        if (sInstance == null)
            sInstance = new IDEEditor(sCOK);
        
        return sInstance;
    }
    
    /**
     * Constructor.
     */
    private IDEEditor(Object pBlocker)
    {
        // Any caller that does not pass the private sCOK key is rejected.
        if(pBlocker != sCOK)
            throw new IllegalArgumentException("IDEEditor is a non-public singleton.");
            
        // Registers as the source-control file provider, so the scc manager can query selected
        // files and attach listeners through the methods below.
        MWSccManager.registerSccFileProvider(this);
        
        /**
         * Routes the Open, New and Save All editor actions to this editor.
         */      
        Observer aNewOpenSaveAllObserver = new Observer()
        {
            public void update(final Observable o, final Object obj)
            {
                // The argument is unboxed as an Integer action id. Ids other than OPEN, NEW and
                // SAVE_ALL fall through with no effect.
                final int action = ((Integer)obj).intValue();
                
                if (action == EditorAction.OPEN.getId())
                    openADocument();
                else if (action == EditorAction.NEW.getId())
                    newDocument(null);
                else if (action == EditorAction.SAVE_ALL.getId())
                    saveAll();
            }
        };

        // One observer serves all three actions and tells them apart by the id it receives.
        ActionManager.setOpenObserver(aNewOpenSaveAllObserver);
        ActionManager.setNewFileObserver(aNewOpenSaveAllObserver);
        ActionManager.setSaveAllObserver(aNewOpenSaveAllObserver);
        
        // Starts cleared, so a debug display only counts as the first breakpoint after a
        // debug-mode notification has set the flag.
        sFirstBPInDebugMode = false;
        
       EditorApplication.addDebugObserver(new MatlabDebugAdapter()
       {
			@Override
			public void doDebugMode(boolean modeOn) 
			{
				// Reads the current mode instead of using modeOn, so entering debug mode sets the
				// flag and leaving it clears it.
				sFirstBPInDebugMode = EditorApplication.getInDebugMode();
			}
       });
     }
    
    public void dispose(){}
    
    /**
     * Close Document.
     * 
     * @param filename
     */
    public void closeDocument(String filename)
    {
        // Looks the document up by normalized full path and ignores a file that is not open.
        // Unlike closeDocumentQE, it does not set the no-prompt flag before closing.
        EditorViewContainer mrEd = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if (mrEd != null)
            EditorApplication.getParentDesktop().closeClient(mrEd);
    }

    /**
     * Close the last active document without prompting.
     */
    private void closeDocumentQE()
    {
        // Targets whichever editor document the desktop last selected in the editor group, and
        // does nothing when there is none.
        EditorViewContainer mrEd = getLastActiveDocument();
        if (mrEd != null) {
            // Set before closeClient so the container is closed without its save prompt.
            mrEd.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(mrEd);
        }
    }

    /**
     * Close Document without prompting.
     */
    private void closeDocumentQE(String filename)
    {
        EditorViewContainer mrEd = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if (mrEd != null) {
            // Same no-prompt close as above, but for the document matching the given path.
            mrEd.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(mrEd);
        }
    }

    /**
     * Create a new empty document.
     */
    public void newDocument(final String pContents)
    {
        // A null pContents gives an empty untitled buffer, without smart indenting.
        newDocument(pContents, false);
    }
    
    public void newDocument(final String pContents, final boolean pbIndent)
    {
        EditorUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                // Passing a null filename makes createEditorViewContainer build an untitled buffer
                // and fill it with pContents. When pbIndent is true, the new buffer is then
                // smart-indented.
                final EditorViewContainer new_ev_cont = createEditorViewContainer(pContents, null);
                if (pbIndent){
                	new_ev_cont.smartIndentFile();
                }
            }
        });
   }

    /**
     * Open a document.
     */
    public void openDocument(final String filename) 
    {
        EditorUtils.runOnEDT(new Runnable()
        {
           public void run()
            {
                // The real work happens in myOpenDocument, which asserts that it runs on the event
                // dispatch thread.
                myOpenDocument(filename);
            }
        });
    }

    /*
     * Implementation of openDocument(String filename). Runs on the EDT.
     */
    private void myOpenDocument(String filename)
    {
        assert EventQueue.isDispatchThread() : "not on EDT";

        // Relative names are resolved against the working directory before lookup, so the same
        // file opened by a relative name and by an absolute name maps to one container.
        filename = getAbsoluteFilename(filename);
        EditorViewContainer mrEd = getOpenDocument(filename);
        // An already open document is only selected and brought forward. It is not reloaded from
        // disk.
        if (mrEd != null) {
            EditorApplication.getParentDesktop().setClientSelected(mrEd, true);
        } else {
            try 
            {
                // A missing file leads to a prompt that offers to create it empty. An existing
                // file is added to the recent-files list and opened.
                if (!FileUtils.fileExists(filename)) {
                    if (userWantsToOpenFile(filename))
                        createNewFile(filename);
                    
                    // in standalone mode, exit when no document is left open
                    if (EditorUtils.isStandalone() && getNumOpenDocuments() <= 0){
                        // Reached whether or not the user agreed and whether or not creation
                        // succeeded. So in standalone mode, declining to create the only requested
                        // file ends the process.
                        System.exit(0);
                    }
                } else {
                    setupDocument(filename);
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory error while opening is printed to the console and followed by a
                // garbage collection request, instead of propagating out of the event-thread task.
                System.out.println(EditorUtils.lookup("msg.Notenoughmemorytoeditfile"));
                System.gc();
                System.runFinalization();
            }
        }
    }
    
    /**
     * Get the absolute filename. This will either return the passed in 
     * filename (if it is an absolute filename) or will turn the passed
     * in filename into an absolute filename using the current MATLAB 
     * working directory.
     * @param filename
     * @return absolute filename
     */
    private static String getAbsoluteFilename(String filename)
    {
        // Normalized first so the absolute-path check sees the same form that getOpenDocument
        // compares.
        filename = MFilePathUtil.getFullPathname(filename);
        File checkFilename = new File(filename);
        // if filename is not absolute already then prepend the cwd
        // else return the absolute filename
        if (!checkFilename.isAbsolute()) {
            // If getWorkingDirectory returns null, File(String, String) treats the parent as
            // absent, so the name resolves against the JVM's own current directory.
            File fullName = new File(getWorkingDirectory(), filename);
            
            try {
                // The canonical form removes . and .. segments; with working directory
                // /home/u/work, the name ../x.m becomes /home/u/x.m. On IOException the
                // uncanonicalized absolute path is used instead, so a path is always returned.
                filename = fullName.getCanonicalPath();
            } catch (java.io.IOException e) {
                Log.logException(e);
                filename = fullName.getAbsolutePath();
            }
        }
        assert  new File(filename).isAbsolute();
        return filename;
    }

    /**
     * Get the MATLAB working directory. Returns null if the working
     * directory is empty.
     */
    private static String getWorkingDirectory() 
    {
        String wd = com.mathworks.jmi.MatlabPath.getCWD();
        // An empty result from getCWD becomes null, so getAbsoluteFilename falls back to default
        // resolution.
        return ("".equals(wd) ? null : wd);
    }
    
    /**
     * Asks the user whether the missing file should be created.
     */
    private boolean userWantsToOpenFile(String filename)
    {
        boolean retval = false;
        int retDialog;
        Component parent = null;
        boolean disposeParent = false;
    
        // The dialog parent is chosen in order: the frame of the selected desktop client (not in
        // standalone mode), then the editor group component, then a temporary MJDialogParent.
        if (!EditorUtils.isStandalone()) {
            parent = EditorApplication.getParentDesktop().getSelected();
            if (parent != null)
                parent = MJFrame.getFrame(parent);
        }
        if (parent == null)
            parent = DialogFactory.getEditorGroupComponent();
        
        if (parent == null){
            parent = new MJDialogParent();
            disposeParent = true;
        }
            
        retDialog = DialogFactory.showEmptyBuffer(parent, MFilePathUtil.getTruncatedFilename(filename));
        // Button 0 means create the file and button 1 means do not, and the choice is stored as
        // named-buffer option 1 or 2. Any other return, such as closing the dialog, leaves the
        // option unchanged and returns false.
        if (retDialog == 0) {
            EditorOptions.setNamedBufferOption(1);
            retval = true;
        } else if (retDialog == 1) {
            EditorOptions.setNamedBufferOption(2);
            retval = false;
        }
        
        // Only the temporary parent made above is disposed. Desktop frames and the group component
        // are left alone.
        if (disposeParent){
            ((MJDialogParent)parent).dispose();
        }
        
        return retval;
    }
    
    /*
     * Add the document to the MRU, create a new Mr.Ed client, and add to docking desktop
     */
    private EditorViewContainer setupDocument(String filename)
    {
        EditorViewContainer mrEd;

        // The file is recorded in the recent-files list before the container is created, so the
        // entry is added even if creation then fails.
        EditorMRUFiles.addItem(filename);
        // Contents are null here, so the container shows the file's own text.
        mrEd = createEditorViewContainer(null, filename);

        return mrEd;
    }
    
    // Creates a new empty file. Does not create the document and show
    // the file until the creation succeeds.
    private void createNewFile(String filename)
    {
        // errorMsg stays null only when createNewFile returns true. A false result, which the JDK
        // gives when the file already exists, and any thrown exception each set a message.
        String errorMsg = null;
        
        File newFile = new File(filename);
        try {
            if (!newFile.createNewFile())
                errorMsg = EditorUtils.lookup("msg.GenericCannotCreateFile");
        }
        catch (Exception e) {
            errorMsg = e.getLocalizedMessage();
        }
        
        if (errorMsg != null) {
            Component comp = DialogFactory.getEditorGroupComponent();
            String msg = MessageFormat.format(EditorUtils.lookup("error.CannotCreateFileInDir"), 
                        new Object[] { MFilePathUtil.getTruncatedFilename(filename),
                                    errorMsg });
            // On failure the user can answer yes to get an untitled buffer instead of the named
            // file.
            if (DialogFactory.showCannotCreateNewFile(comp, msg) == JOptionPane.YES_OPTION)
                newDocument(null);
        } else {
            // The new empty file is opened as a normal document only after it was actually created
            // on disk.
            setupDocument(MFilePathUtil.getFullPathname(newFile.getAbsolutePath()));
        }
    }
    
    /*
     * Create a new Mr.Ed client with the specified file contents/filename, and add to the editor desktop
     */
    private EditorViewContainer createEditorViewContainer(String contents, String filename)
    {
        EditorViewContainer mrEd = null;

        try {
            // newDocument passes a null filename and setupDocument passes a path. Load errors and
            // out-of-memory errors are printed to the console, other exceptions are logged, and in
            // each case mrEd stays null and null is returned.
            mrEd = EditorViewContainer.createInDesktop(filename);
        } catch (IOException e) {
            System.out.println(EditorUtils.lookup("msg.LoadError") + e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            System.out.println(EditorUtils.lookup("msg.Notenoughmemorytoreadfile")
                    + e.getLocalizedMessage());
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            Log.logException(e);
            e.printStackTrace();
        }
        
        try {
            if (mrEd != null) {
                // Contents are applied only to an untitled buffer. For a file-backed container
                // they are ignored.
                if (mrEd.isBuffer() && contents != null)
                    mrEd.setContents(contents);
                // Attaches listeners that were registered before this document existed, including
                // all wildcard listeners.
                startPendingFileListeners(mrEd);
            }
        } catch (Exception e) {
            System.out.println("Error in addDocumentToDesktop");
            e.printStackTrace();
        }

        return mrEd;
    }

    /**
     * Open a document to a specific line.
     */
    public void openDocumentToLine(final String filename, final int lineno, final boolean showBPSetMarks, final boolean toolTipView) {
        EditorUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                // A column of 0 is passed, which privateOpenDocumentToLine treats as the first
                // column.
                privateOpenDocumentToLine(filename, lineno, showBPSetMarks , 0, toolTipView);
            }
        });
    }

    /**
     * Open a document to a specific line.
     */
    public void openDocumentToLine(final String filename, final int lineno, final boolean showBPSetMarks, final int colno, final int selectLine){
        openDocumentToLine(filename, lineno, showBPSetMarks, colno);
    }

    /**
     * Open a document to a specific line.
     */
    public void openDocumentToLine(final String filename, final int lineno, final boolean showBPSetMarks, final int colno) {
        EditorUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                // Always asks for the non-tooltip view of the line.
                privateOpenDocumentToLine(filename, lineno, showBPSetMarks , colno, false);
            }
        });
    }

    /*
     * Implementation of openDocumentToLine. Runs on the EDT.
     */
    private void privateOpenDocumentToLine(String filename, int lineno, 
    		final boolean showBPSetMarks, int colno, final boolean toolTipView){
    	
        assert EventQueue.isDispatchThread() : "not on EDT";
        
        boolean docExists = true;
        // Normalizes the name without the working-directory resolution that myOpenDocument
        // applies.
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer mrEd = getOpenDocument(filename);

        // An already open document is selected only when showBPSetMarks is true. Otherwise its
        // line is shown without changing which client is selected.
        if (mrEd != null) {
            if (showBPSetMarks)
                EditorApplication.getParentDesktop().setClientSelected(mrEd, true);
        } else if (FileUtils.fileExists(filename)) {
            mrEd = setupDocument(filename);
        } else {
            // A file that is neither open nor on disk shows nothing and brings up no prompt.
            docExists = false;
        }
        // Converts the 1-based column to a 0-based offset, clamping 0 and negative values to 0.
        // For example, colno 5 becomes 4, and colno 0 or -3 becomes 0.
        if (colno >= 1) colno--; // since editor column numbers are 1 based.
        else colno = 0;

        if (docExists && mrEd != null){
            mrEd.showLine(lineno, colno, toolTipView);
        }
    }

    /**
     * Open a document to a specific function.
     */
    public void openDocumentToFunction(final String filename, final String func, final String cellTitle) {
        EditorUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                String fullPathname = null;
                EditorViewContainer mrEd;
                // Unlike openDocumentToLine, an already open document is always selected before
                // jumping to the function. A file that is neither open nor on disk is ignored.
                fullPathname = MFilePathUtil.getFullPathname(filename);
                mrEd = getOpenDocument(fullPathname);
                if (mrEd != null) {
                    EditorApplication.getParentDesktop().setClientSelected(mrEd, true);
                    mrEd.showFunction(func, cellTitle);
                } else if (FileUtils.fileExists(fullPathname)) {
                    mrEd = setupDocument(fullPathname);
                    if (mrEd != null)
                        mrEd.showFunction(func, cellTitle);
                }
            }
        });
    }
    
    /**
     * Reload an already open document
     */
    public int reloadDocument(String filename, boolean silent)
    {
        // Returns 1 whenever the document is open, even if its file is gone and no reload happens.
        // It returns 0 only when no open document matches.
        int retVal = 1;
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer mrEd = getOpenDocument(filename);
        if (mrEd == null) {
            retVal = 0;
        } else {
            if (FileUtils.fileExists(filename))
                mrEd.reloadFile(silent);
        }
        return retVal;
    }

    /**
     * Save a dirty document.
     */
    public int saveDocument(String filename, boolean saveAs)
    {
        // Returns 0 when the document is not open or its file is missing on disk. Otherwise it
        // returns the outcome of the save.
        filename = MFilePathUtil.getFullPathname(filename);
        final EditorViewContainer mrEd = getOpenDocument(filename);
        if (mrEd == null)
            return 0;
        else if (!FileUtils.fileExists(filename))
            return 0;
        
        // invokeAndWait blocks the caller until the save has run on the event thread, so the
        // result can be returned: 1 for success, 0 for failure.
        return (Integer) EditorUtils
                .invokeAndWait(new AWTUtilities.InvocationRunnable()
                {

                    public Object runWithOutput()
                    {
                        return (mrEd.save() ? 1 : 0);
                    };
                });        
    }

    /**
     * Is document dirty? 
     * @param filename
     */
    public boolean isDocumentDirty(String filename)
    {
        // Reports false for a document that is not open or whose file no longer exists, whatever
        // its edit state.
        boolean retBool = false;
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer mrEd = getOpenDocument(filename);
        if (mrEd != null && FileUtils.fileExists(filename))
            if (mrEd.isDirty())
                retBool = true;

        return retBool;
    }
    
    /**
     * The debugger calls this method when it wants to 
     * open / display the source file corresponding to 
     * a breakpoint file.
     */
    public void openDocumentForDebug(final String filename, final int linenumber)
    {
        // Queued onto the event thread because the window choices below read and change desktop
        // selection.
        EditorUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                privateOpenDocumentForDebug(filename, linenumber);
            }
        });
    }
    
    private void privateOpenDocumentForDebug(final String filename, int linenumber){
    	// Captured before anything is opened, so later steps can compare against the client that
    	// was selected when this call began.
    	final Component prevComponent = EditorApplication.getParentDesktop().getSelected();
    	boolean showDebugWindow = false;
    	// showDebugWindow is true only when graphical debugging is on and the selected desktop
    	// client carries a true DEBUGGER_TO_FRONT property.
    	if (MatlabDebugServices.isGraphicalDebuggingEnabled() &&
    			prevComponent instanceof DTClientBase){
    		Boolean showFlag = (Boolean)((DTClientBase)prevComponent).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
    		if (showFlag != null && showFlag.booleanValue())
    			showDebugWindow = true;
    	}

    	// Read-and-clear: only the first debug display after the flag was set sees firstBP as
    	// true. Later displays see false until the next debug-mode notification.
    	boolean firstBP = sFirstBPInDebugMode;
    	sFirstBPInDebugMode = false;
    	if (isDocumentOpened(filename)) {
    		// If the document is currently opened, make it visible in the parentDesktop
    		EditorViewContainer mrEd = getOpenDocument(MFilePathUtil.getFullPathname(filename));
    		if (mrEd != null) {

    			final DTFrame parentFrame = EditorApplication.getParentDesktop().getContainingFrame(mrEd);
    			boolean done = false;
    			// A minimized containing frame is restored through showClient, and the remaining
    			// window rules are skipped.
    			if (parentFrame != null && parentFrame.isMinimized() && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
    				done = true;
    				EditorApplication.getParentDesktop().showClient(mrEd, null, true);
    			}
    			if (!done){
    				// Remaining cases, in order. A debugger-to-front request raises the frame and
    				// shows the client. On the first breakpoint, the frame is raised only if it
    				// differs from the previous client's frame. If the previous client was a
    				// docked editor and this one is docked too, it only reorders within the group.
    				// Anything else brings it to the front of its group.
    				if (showDebugWindow){
    					if (parentFrame != null)
    						parentFrame.toFront();
    					EditorApplication.getParentDesktop().showClient(mrEd, null,  true);
    				} else if (firstBP && MatlabDebugServices.isGraphicalDebuggingEnabled()){
    					DTFrame containingFrame = null;
    					containingFrame = EditorApplication.getParentDesktop().getContainingFrame(prevComponent);
    					if (containingFrame != parentFrame){
    						if (parentFrame != null)
    							parentFrame.toFront();
    						EditorApplication.getParentDesktop().showClient(mrEd, null,  true);
    					} else {
    						EditorApplication.getParentDesktop().toFront(mrEd);
    					}
    				} else if (prevComponent instanceof EditorViewContainer) {
    					EditorViewContainer prevEVC = (EditorViewContainer) prevComponent;
    					if (((EditorApplication.getParentDesktop().isClientDocked(prevEVC)) && (EditorApplication
                            .getParentDesktop().isClientDocked(mrEd)))) {
    						EditorApplication.getParentDesktop().toFrontOfGroup(mrEd);
    					} else {
    						EditorApplication.getParentDesktop().showClient(mrEd, null, true);
    					}
    				} else {
    					EditorApplication.getParentDesktop().toFrontOfGroup(mrEd);
    				}
    			}
    			// The line is shown in every open-document case, after the window has been
    			// arranged.
    			mrEd.showLine(linenumber);
    		}
    	} else {
    		// If the document is currently not opened, then open it.
    		// Do not do anything, if the user has turned debugging off
    		boolean breakpoints_set = false;
    		// When the document is not open and neither graphical debugging nor
    		// EditorApplication.sDebugActivate is on, nothing is opened.
    		if (MatlabDebugServices.isGraphicalDebuggingEnabled() || EditorApplication.sDebugActivate) 
    		{
    			// breakpoints_set is false, so a document that is already open would not be
    			// selected. A column of 0 targets the first column.
    			openDocumentToLine(filename, linenumber, breakpoints_set, 0);
    			EditorViewContainer mrEd = getOpenDocument(MFilePathUtil.getFullPathname(filename));

    				final DTFrame parentFrame = EditorApplication.getParentDesktop().getContainingFrame(mrEd);
    				boolean done = false;
    				if (parentFrame != null && parentFrame.isMinimized()) {
    					done = true;
    					EditorApplication.getParentDesktop().showClient(mrEd, null, true);
    				}

    				// If the document sits in the same frame as a previously selected non-editor
    				// client, selection is handed back to that client. Opening the file then does
    				// not take the selection away from it.
    				if (!done && !showDebugWindow && prevComponent != null && !(prevComponent instanceof EditorViewContainer)){
    					DTFrame containingFrame = null;
    					containingFrame = EditorApplication.getParentDesktop().getContainingFrame(prevComponent);
    					if (containingFrame == parentFrame) {
    						// Queued with invokeLater so the reselection runs after work already
    						// waiting on the event queue.
    						javax.swing.SwingUtilities.invokeLater(new Runnable() {
    							public void run() {
    								EditorApplication.getParentDesktop().setClientSelected(prevComponent,  true);
    							}});
    					}
    				}
    		}  
    	}
    }
    
    /**
     * Returns the open document with the given full path, or null.
     */
    private static synchronized EditorViewContainer getOpenDocument(String filename)
    {
        // A linear scan that compares against each container's long name, ignoring case on
        // Windows. The argument is not normalized here, unlike in isSameFilename, so callers
        // normalize it first. Synchronized on the class together with addDocument and
        // removeDocument.
        if (filename == null)
            return null;
        
        EditorViewContainer tmp_mrEd;
        String docs_fname;
        boolean same = false;

        int sz = sDocuments.size();
        for (int i=0; i<sz; i++) {
            tmp_mrEd = (EditorViewContainer)sDocuments.elementAt(i);
            docs_fname = tmp_mrEd.getLongName();
            if (PlatformInfo.isWindows())
                same = filename.equalsIgnoreCase(docs_fname);
            else
                same = filename.equals(docs_fname);
            if (same)
                return (EditorViewContainer)sDocuments.elementAt(i);
        }
        return null;
    }
    
    static synchronized void addDocument(EditorViewContainer doc)
    {
        // No duplicate check is made: adding the same container twice lists it twice.
        sDocuments.addElement(doc); 
    }

    static synchronized void removeDocument(EditorViewContainer doc)
    {
        // removeElement drops only the first matching entry. An unknown container leaves the list
        // unchanged.
        sDocuments.removeElement(doc); 
    }    

    /**
     * Return true if a document is opened, false otherwise.
     * @param filename
     */
    private static boolean isDocumentOpened(String filename)
    {
        // Null is handled here, before normalization. Other names are normalized and then looked
        // up.
        if (filename == null)
            return false;
        else
            return (getOpenDocument(MFilePathUtil.getFullPathname(filename)) != null);
    }
    
    /**
     * Returns a copy of the list of open documents.
     */
    static Vector getOpenDocuments() {
        // The clone is shallow: the containers are shared, but documents opened or closed later do
        // not change the returned vector.
        return (Vector)sDocuments.clone();
    }
    
    /**
     * Get the number of open documents.
     */
    public static int getNumOpenDocuments() {
        return sDocuments.size();
    }
    
    /**
     * Return the names of the open documents.
     * @return array of java/internal path strings 
     */
    public static String[] getOpenDocumentNames() {
        // Works on one snapshot, so the array length and the loop bound agree even if documents
        // open or close meanwhile.
        Vector openDocs = getOpenDocuments();
        String docNames[] = new String[openDocs.size()];
        for (int i = 0; i < openDocs.size(); i++) {
            docNames[i] = ((EditorViewContainer)openDocs.elementAt(i)).getLongName();
        }
        return docNames;
    }

    /**
     * Add a file listener to a specified filename.
     * If filename is null or empty, the listener is added to
     * all currently open files.
     */
    public static void addFileListener(FileListener listener, String filename)
    {
        Vector open_docs;
        int i;

        // A null listener is ignored.
        if (listener == null)
            return;
        // Created lazily; this is the only place the list becomes non-null.
        if (sFileListeners == null)
            sFileListeners = new Vector(10);

        // A null or empty filename records a wildcard entry with a null filename and attaches the
        // listener to every open document. Documents opened later get it through
        // startPendingFileListeners.
        if (filename == null || filename.length() == 0) {
            FileListenerInfo fli = new FileListenerInfo(null, listener);
            sFileListeners.addElement(fli);
            open_docs = getOpenDocuments();
            for (i = 0; i < open_docs.size(); i++) {
                EditorViewContainer mrEd = (EditorViewContainer) open_docs
                        .elementAt(i);
                mrEd.addFileListener(listener);
            }
            return;
        } else {
            FileListenerInfo fli = new FileListenerInfo(filename, listener);
            // A named entry is recorded even if no matching document is open yet, and is attached
            // when one is created.
            sFileListeners.addElement(fli);
            
            // Find the EVC
            open_docs = getOpenDocuments();
            for (i=0; i< open_docs.size(); i++) {
                EditorViewContainer mrEd = 
                    (EditorViewContainer)open_docs.elementAt(i);
                if (isSameFilename(mrEd.getLongName(), filename)) {
                    // Binds the record to its container so removal can detach from it directly.
                    // Only the first matching document is used.
                    fli.setEVC(mrEd);
                    mrEd.addFileListener(listener);
                    break;
                }
            }
        }
    }

    public static void removeFileListener(FileListener listener, String filename)
    {
        if (sFileListeners == null || listener == null)
            return;

        // Scans from the newest record backwards and removes at most one record per call. A null
        // filename never matches a named record, because isSameFilename returns false for null.
        int i = sFileListeners.size() - 1;
        while(i >= 0) {
            FileListenerInfo fli = 
                (FileListenerInfo)sFileListeners.elementAt(i);
            if (fli.getFileListener() == listener) {
                // A record with a matching name is detached from its bound container. Failing
                // that, a wildcard record for the same listener is removed whatever filename was
                // passed, and detached from all open documents.
                if (isSameFilename(fli.getFilename(), filename)) {
                    EditorViewContainer mrEd = fli.getEVC();
                    if (mrEd != null)
                        mrEd.removeFileListener(listener);
                    sFileListeners.removeElementAt(i);
                    break;
                } else if (fli.getFilename() == null) {
                    Vector documents = getOpenDocuments();
                    for (int n = 0; n < documents.size(); n++) {
                        EditorViewContainer mrEd = (EditorViewContainer)documents.elementAt(n);
                        mrEd.removeFileListener(listener);
                    }
                    sFileListeners.removeElementAt(i);
                    break;
                }
            }
            i--;
        }
    }

    // Called during Mr.Ed deregistration
    static void removeFileListeners(EditorViewContainer mrEd)
    {
        // Called while a container is being deregistered.
        if (mrEd == null || sFileListeners == null)
            return;

        FileListenerInfo fli;
        for (int i=0; i< sFileListeners.size(); i++) {
            fli = (FileListenerInfo)sFileListeners.elementAt(i);
            // Wildcard listeners are detached. Named records bound to this container are detached
            // and unbound but kept, so they attach again if the file is reopened.
            if (fli.getFilename() == null)
                mrEd.removeFileListener(fli.getFileListener());
            else if (fli.getEVC() == mrEd) {
                mrEd.removeFileListener(fli.getFileListener());
                fli.setEVC(null);
            }
        }
    }

    /**
     * Compares two file names. First makes both absolute paths,
     * then in the Windows platform - do a case-insensitive
     * comparison.
     *
     * @param filename1
     * @param filename2 java filename (java file separator) 
     * @return true IFF the two filenames refer to the same file.
     */
    private static boolean isSameFilename(String filename1, String filename2)
    {
        // Both names are normalized here. For example, on Windows C:/A/f.m and c:/a/F.M compare
        // equal, while elsewhere case must match.
        if (filename1 == null || filename2 == null)
            return false;
        
        filename1 = MFilePathUtil.getFullPathname(filename1);
        filename2 = MFilePathUtil.getFullPathname(filename2);
        
        if (PlatformInfo.isWindows())
            return filename1.equalsIgnoreCase(filename2);
        else
            return filename1.equals(filename2);
    }

    /**
     * Start up the file listeners on the Mr.Ed. Should only
     * be used in the desktop restore case.
     */
    static void startFileListenerForDesktopRestore(EditorViewContainer mrEd)
    {
        // Lets a container that was set up without going through createEditorViewContainer still
        // get the pending listeners attached.
        if (sFileListeners == null)
            return;
        
        startPendingFileListeners(mrEd);
    }

    /**
     * Start up the pending file listeners on the Mr.Ed.
     */
    private static void startPendingFileListeners(EditorViewContainer mrEd)
    {
        if (sFileListeners == null)
            return;
        
        // Wildcard records attach to every container. Named records attach and bind only when
        // their path matches the container's long name.
        boolean started_some = false;
        FileListenerInfo fli;
        for (int i=0; i< sFileListeners.size(); i++) {
            fli = (FileListenerInfo)sFileListeners.elementAt(i);
            String file = fli.getFilename();
            if (file == null) {
                mrEd.addFileListener(fli.getFileListener());
                started_some = true;
            } else if (isSameFilename(file, mrEd.getLongName())) {
                fli.setEVC(mrEd);
                mrEd.addFileListener(fli.getFileListener());
                started_some = true;
            }
        }
        // Issue file open for this file
        if (started_some)
            mrEd.fileOpenEvent();
    }
        
    /**
     * Enable "Save All" if any open document is dirty, else disable it.
     */
    static void enableSaveAll()
    {
        Vector documents;
        boolean enabled = false;
        EditorViewContainer mrEd;
        
        documents = getOpenDocuments();
        // Stops at the first dirty document. With no documents open, the action ends up disabled.
        for(int i=0; i<documents.size(); i++) {
            mrEd = (EditorViewContainer)documents.elementAt(i);
            if (mrEd.isDirty()) {
                enabled = true;
                break;
            }
        }
        ActionManager.enableSaveAll(enabled);
    }

    /**
     * Simulate the open command (show a pop-up dialog).
     */
    private void openADocument()
    {
        //Open-file dialog
        EditorViewContainer mrEd;
        Component parent = null;

        // The starting folder is the working directory when not standalone. It is overridden by
        // the folder of the last active document when its long name contains the platform
        // separator, so /home/u/proj/f.m gives /home/u/proj.
        mrEd = getLastActiveDocument();
        if (mrEd != null)
            parent = mrEd;

        if (parent == null)
            parent = DialogFactory.getEditorGroupComponent();
        
        String startDir = null;
        // handle IDE case
        if (!EditorUtils.isStandalone())
            startDir = com.mathworks.jmi.MatlabPath.getCWD();
        
        if (mrEd != null) {
            String filename = mrEd.getLongName();
            int index = filename.lastIndexOf(System.getProperty("file.separator"));
            
            if (index != -1)
                startDir = filename.substring(0, index);
        }
            
        MJFileChooserPerPlatform fc;
        if (startDir != null)
            fc = new MJFileChooserPerPlatform(startDir);
        else
            fc = new MJFileChooserPerPlatform();
        fc.setDialogTitle(EditorUtils.lookup("title.OpenFile"));
        // Several files may be picked, and each one must already exist.
        fc.setMultiSelectionEnabled(true);
        fc.setFileMustExist(true);
        fc.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        fc.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
        fc.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
        fc.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());

        // Construct C/C++ file filter, using the allowed extensions for C
        String cFileFilterLabel = "C/C++";
        // Each language filter is added only when the options list at least one extension under
        // that prefix.
        String[] cExtensions = EditorOptions.getFileExtensions("c-");
        if (cExtensions.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter(cFileFilterLabel, cExtensions, true));
        
        // Construct HTML file filter, using the allowed extensions for HTML
        String htmlFileFilterLabel = "HTML";
        String[] htmlExtensions = EditorOptions.getFileExtensions("html-"); 
        if (htmlExtensions.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter(htmlFileFilterLabel, htmlExtensions, true));
        
        // Construct Java file filter, using the allowed extensions for Java
        String javaFileFilterLabel = "Java";
        String[] javaExtensions = EditorOptions.getFileExtensions("java-"); 
        if (javaExtensions.length > 0)
            fc.addChoosableFileFilter(new FileExtensionFilter(javaFileFilterLabel, javaExtensions, true));
        
        // The listener runs when the dialog finishes, and only an approve result opens files.
        fc.showOpenDialog(parent, new ChangeListener() {                
            public void stateChanged(ChangeEvent aEvent) {        
                MJFileChooserPerPlatform aFileChooser = (MJFileChooserPerPlatform)aEvent.getSource();
                if (aFileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File[] selectedFiles = aFileChooser.getSelectedFiles();                            
                    for (int i=0; i!=selectedFiles.length; ++i) {
                        // Each selected name is mapped through mapPFileToMFile and skipped when
                        // the result is null or empty. The path is rebuilt from the chooser's
                        // current directory plus the mapped name.
                        String mFileName = MFilePathUtil.mapPFileToMFile(selectedFiles[i].getName());
                        if (mFileName != null && mFileName.length() != 0) {
                            final String pathName = new File(aFileChooser.getCurrentDirectory(), mFileName).getAbsolutePath();
                            // Each open is queued as its own task with invokeLater, so it runs
                            // after this chooser callback returns.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    myOpenDocument(FileUtils.toJavaPath(pathName));
                                }});
                        }
                    }
                }                        
            }
        });
    }

    /**
     * closeAll(). Close all open documents.
     */
    public int closeAll() {
        // Closes the whole editor group through the desktop and always returns 1.
        EditorApplication.getParentDesktop().closeGroup(EditorGroup.getInstance().getTitle());
        return 1;
    }

    /**
     * Simulate the save-all command (save all dirty open documents).
     */
    private static synchronized void saveAll()
    {
        // Takes a snapshot under the class lock and hands it to a SaveAsRunnable, which saves one
        // document per step on the event thread.
        if (sDocuments.size() > 0) {
            final Vector docs = (Vector)sDocuments.clone();
            SwingUtilities.invokeLater(new SaveAsRunnable(docs));
        }
    }
    
    /**
     * Saves the documents in its vector one at a time. Each run removes the first document and
     * either hands itself to saveAsync as both Runnable arguments, if the document is dirty, or
     * requeues itself. The chain stops once the vector is empty.
     */
    private static class SaveAsRunnable implements Runnable
    {
        /**
         * The snapshot owned by this chain, used up from the front.
         */
        Vector fEditors;

        public SaveAsRunnable(Vector editors)
        {
            fEditors = editors;
        }
        
        public void run()
        {
            if (fEditors.size() > 0) {
                // remove(0) shrinks the snapshot, so each document is visited exactly once.
                final EditorViewContainer ed = (EditorViewContainer) fEditors.remove(0);
                if (ed.isDirty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ed.saveAsync(SaveAsRunnable.this, SaveAsRunnable.this);
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(SaveAsRunnable.this);
                }
            }
        }
    }


    
    /**
     * get a frame
     * @param file
     */
    public Frame getFrame(String file)
    {
        if (file == null)
            return null;
        
        // The name is not normalized before this lookup, unlike most lookups here.
        EditorViewContainer document = getOpenDocument(file);
        // When the named file is not open, the first open document's frame is used. With no
        // documents open, it returns the desktop main frame, or null when there is none.
        if (document == null){
            if (getNumOpenDocuments() <= 0) {
                if (EditorApplication.getParentDesktop().hasMainFrame())
                    return EditorApplication.getParentDesktop().getMainFrame();
                else
                    return null;
            }
            document = (EditorViewContainer)getOpenDocuments().elementAt(0);
        }
        
        Frame parent = EditorApplication.getParentDesktop().getContainingFrame(document);
        // A document with no containing frame falls back to the main frame.
        if (parent == null)
            parent = EditorApplication.getParentDesktop().getMainFrame();
        
        return parent;
    }

    /**
     * Returns the full path of the last active document.
     * 
     * @return single-element array, or null if there is no active document
     */
    public String[] getSelectedFiles()
    {
        String[] retVal = null;
        EditorViewContainer mrEd = (EditorViewContainer) getLastActiveDocument();
        if (mrEd != null) {
            retVal = new String[1];
            // Returns a one-element array with the normalized long name, matching the
            // single-selection form the scc provider interface expects.
            retVal[0] = MFilePathUtil.getFullPathname(mrEd.getLongName());
        }

        return retVal;
    }
     
    /**
     * Refreshes a file in the editor if it is already open. 
     * @param filename 
     */
    public  void reload(String filename)
    {
        // The status code is dropped, so a file that is not open is silently ignored.
        reloadDocument(filename, false);
    }

    /**
     * saveDocument
     * @param filename
     * @return boolean indicating success or failure
     */
    public boolean save(String filename)
    {
        int ret_val = saveDocument(filename, false);
        // 1 is the only success code from saveDocument, so a file that is missing or not open
        // yields false.
        return (ret_val == 1); // return boolean
    }

   public void addSccFileListener(SccFileListener listener)
   {
	   // Registered as a wildcard listener so it gets events from every open document and from
	   // documents opened later.
	   this.addFileListener(listener, null);
	   // Only one scc listener is tracked. A second add replaces the reference, while the first
	   // stays registered as a file listener.
	   sSccFileListener = listener;
   }
   public void removeSccFileListener(SccFileListener listener)
   {
	   this.removeFileListener(listener, null);
	   // The reference is cleared only when it is this listener, so removing an older one leaves
	   // the tracked listener in place.
	   if (sSccFileListener == listener)
		   sSccFileListener = null;
   }
    
   public void sccStatusChange(String filename, int newState)
   {
    // Status changes are accepted and ignored.
    return;
   }
    
   void fileSelectionChanged()
   {
	   // Notifies only the tracked scc listener, and does nothing when none is registered.
	   if (sSccFileListener != null){
		   sSccFileListener.fileSelectionChanged(new FileEvent(this, 7));
	   }
   }
   
   void untitledBufferClosed(String filename){
       if (sSccFileListener != null){
           // Passes the closed buffer's name along with the event, and does nothing when no scc
           // listener is tracked.
           sSccFileListener.untitledBufferClosed(new FileEvent(this, 8, filename));
       }

   }
    
	static EditorViewContainer getLastActiveDocument()
	{
		// Asks the desktop for the last client selected in the editor group, named by the group's
		// title, and casts it to EditorViewContainer. Callers treat null as no active document.
		return (EditorViewContainer)EditorApplication.getParentDesktop().getLastDocumentSelectedInGroup(EditorGroup.getInstance().getTitle());
	}
	
	public static BreakpointDisplay getBreakpointDisplay(String docName){
		// Returns null when the named document is not open.
		EditorViewContainer currDoc = getOpenDocument(MFilePathUtil.getFullPathname(docName));
		if(currDoc != null)
			return currDoc.getBreakpointDisplay();
		else
			return null;
	}
    
    void appendText(String docName, final String appendedText){
    	// The lookup runs on the calling thread and only the append moves to the event thread. A
    	// document that is not open is ignored.
    	final EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(docName));
    	if(evc == null)
    		return;
    	EditorUtils.runOnEDT(new Runnable(){
    		public void run(){
    			evc.appendText(appendedText);
    		}
    	});
    }
    
    String getDocumentText(String docName){
    	EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(docName));
    	if(evc == null)
    		return null;
    	// The text is read on the calling thread, without switching to the event thread.
    	return evc.getDocumentText();
    }
    
}
