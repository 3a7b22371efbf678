/*
 * Connects MATLAB-side callers, the desktop and source control to the editor's open documents. A
 * static registry of EditorViewContainer documents, looked up by full path name
 * (case-insensitively on Windows), backs the open, close, save, reload, append and
 * debug-navigation entry points. Most public entry points run their work directly on the Swing
 * event thread and otherwise wrap it in a SynchronousEvent passed to SynchronousInvokeUtility.
 * Registered file listeners are stored with the file they watch and are attached to each matching
 * document when it opens and detached when it closes. The single lazily created instance registers
 * itself as the SCC file provider and as the observer for the open, save-all, new-file and
 * preferences actions.
 */
package com.mathworks.mde.editor;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Editor External Interface to the MATLAB IDE
 * <br>
 * The Internal implementation of the ExternalEditorInterface 
 * used by MATLAB functions and other MATLAB code. 
 */

public class IDEEditor implements ExternalEditorInterface,  SccFileProvider {
    
    /**
     * Entries are FileListenerInfo objects; the vector is created on the first addFileListener
     * call, and while it is null every listener-related method returns at once.
     */
    private static Vector sFileListeners = null;
    /**
     * The source-control listener last added through addSccFileListener; it also sits in
     * sFileListeners as an all-files entry, and only this field receives selection and
     * untitled-buffer notifications.
     */
    private static SccFileListener sSccFileListener;
    
    /**
     * Shared by every caller of getInstance; the constructor is private, so no other instance can
     * be built.
     */
    private static IDEEditor sInstance = null;
    
    /**
     * Set only by setLastActiveDocument with a non-null value and reset to null only by
     * removeDocument when that document closes, so it always names an open document or nothing.
     */
    private static EditorViewContainer sLastActiveEVC = null;
    
    /**
     * Registry of open documents, changed only through the synchronized addDocument and
     * removeDocument; most readers iterate a clone from getOpenDocuments so a close during the
     * loop does not shift their indexes.
     */
    private static Vector sDocuments = new Vector(); // of EditorViewContainer
    
    /**
     * Held statically so the debug-state listener added in the constructor stays referenced for
     * the life of the editor.
     */
    private static ActionListener sDebugListener;
    
    /**
     * Raised when debug mode is entered and consumed by privateOpenDocumentForDebug, so only the
     * first debug stop after entering debug mode gets the frame-raising behaviour.
     */
    private static boolean sFirstBPInDebugMode;
    
    //
    // getInstance
    //

    static synchronized IDEEditor getInstance() {
        // The check and the assignment both happen under the class lock, so concurrent first calls
        // still create one editor.
        if(sInstance == null)
            sInstance = new IDEEditor();
        
        return sInstance;
    }
    
    //
    // constructor
    //

    private IDEEditor() {
        
        // After this, source-control queries such as getFrame, getSelectedFiles, reload and save
        // are answered by this editor.
        MWSccManager.registerSccFileProvider(this);
        
	// This observer handles the open, save all, new file and preferences actions
	Observer newFileObserver = new Observer() {
	    // The argument must be an Integer; any code other than 1 to 4 does nothing.
	    public void update(Observable obs, Object obj) {
		switch (((Integer)obj).intValue()) {
		case 1: // open file
		    openADocument();
		    break;

		case 2: // save all files
		    saveAll();
		    break;

        case 3: // new file
		    newDocument(null);
		    break;
		    
		case 4: // preferences
		    showPreferences();
		    break;
		}
	    }
	};

	// One observer serves all four actions; the integer code it receives tells them apart.
	ActionManager.setPrefsObserver(newFileObserver);
	ActionManager.setOpenObserver(newFileObserver);
	ActionManager.setNewFileObserver(newFileObserver);
	ActionManager.setSaveAllObserver(newFileObserver);
    sFirstBPInDebugMode = false;
    
    // Debug Listener
    sDebugListener = new ActionListener() {
            // Every debug-state change resets the flag from the current mode, so leaving debug
            // mode before any stop clears a pending first-stop flag.
            public void actionPerformed(ActionEvent e) {
                if (EditorApplication.getInDebugMode()) {
                    sFirstBPInDebugMode = true;
                } else {
                    sFirstBPInDebugMode = false;
                }
            }
        };
    EditorApplication.addDebugStateListener(sDebugListener);
    }


    //
    // IDEEditor ExternalEditorInterface Internal Design Notes
    //
    // Most of the calls that are exposed will sometimes need to execute outside of the
    // Swing Event dispatch queue. So public methods will be implemented as follows.
    // void methodName() {
    //   If (SwingUtilities.isEventDispatchThread())
    //      privateMethodName();
    //   else 
    //      queueSynchronousEvent(new MethodNameEvent())
    // }
    //
    // private void privateMethodName() {
    //   do what IDEEditor would do
    // }
    //       
    // class MethodNameEvent extends SynchronousEvent {
    //    void dispatchAction() {
    //       privateMethodName();
    //    }
    // }

    //
    // dispose
    //

    public void dispose() {}

    //
    // closeDocument
    //

    public void closeDocument(String filename) {
	// The name is expanded to a full path first so that short names match registry entries;
	// closing through the desktop lets the client listener's closing hook run, which may prompt to
	// save.
	EditorViewContainer document =
	    getOpenDocument(EditorDocument.getFullPathname(filename));
	if (document != null) {
	    EditorApplication.getParentDesktop().closeClient(document);
	}
    }

    /**
     * Close last active document quietly, closeNoPrompt
     */
    private void closeDocumentQE() {
    	
    	// The no-prompt flag is set before closeClient because the close, and any save prompt it
    	// would raise, starts inside that call.
    	EditorViewContainer document = getLastActiveDocument();
    	
        if (document != null) {
        	document.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(document);
        }
    	
	}
    
    /**
     * Close named document quietly via closeNoPrompt
     * @param filename - absolute name or a short name
     */
    private void closeDocumentQE(String filename) {
    	
    	// Same as the no-argument form, but the target is found by name; an unknown name closes
    	// nothing.
    	EditorViewContainer document = getOpenDocument(EditorDocument.getFullPathname(filename));
    	
        if (document != null) {
        	document.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(document);
        }
    }

    //
    // newDocument
    //
    // Creates a new buffer, filled with contents if contents isn't null
    //
    
    public void newDocument(String contents) {
	// Run On Swing Thread
	if(SwingUtilities.isEventDispatchThread()) {
	    // A null buffer name gives an untitled buffer; null contents leave it empty.
	    setupBuffer(contents, null);	
	}
	else {
	    // The contents are captured in the event and applied later on the Swing thread.
	    queueSynchronousEvent(new NewDocumentEvent(this, contents));
	}
    }
    
    /**
     * Carries the new buffer's contents to the Swing thread for newDocument.
     */
    private static class NewDocumentEvent extends SynchronousEvent {
        String fContents;
        private final IDEEditor fEditor;
        public NewDocumentEvent(IDEEditor editor, String contents) {
            fEditor = editor;
            fContents = contents;
        }
        void dispatchAction() {
            fEditor.setupBuffer(fContents, null);
        }
    }
    //
    // openDocument
    //

    public void openDocument(String filename) {
	// Run on Swing Thread
	if(SwingUtilities.isEventDispatchThread()) {
	    // Already on the Swing thread, so the open runs inline with no queueing.
	    myOpenDocument(filename);	
	}
	else {
	    queueSynchronousEvent(new EditorOpenEvent(this, filename));
	}
    }

    private void myOpenDocument(String filename) {
        // The full path is both the registry key and the name recorded in the recent-files list.
        String openFileName = EditorDocument.getFullPathname(filename);
        EditorViewContainer document = getOpenDocument(openFileName);

        // An open document is only selected, so opening the same file twice never makes a second
        // container.
        if (document != null) {
            EditorApplication.getParentDesktop().setClientSelected(document, true);
        } else /* the document isn't already opened */ {      

            // Only OutOfMemoryError is caught here; load failures are reported inside
            // createEditorViewContainer.
            try {
                // If the file doesn't exist
                // then prompt the user and if it's ok then create a buffer
                if(!FileUtils.fileExists(openFileName)) {
                    // The dialog and the new buffer use the name as the caller gave it, not the
                    // expanded path; if the user declines, a stand-alone editor with no documents
                    // left exits, since it would show nothing.
                    if (userWantsToOpenFile(filename)) {
			// Create a Buffer if it doesn't exist 
                        setupBuffer(null, filename);
                    } else if (EditorApplication.isStandalone() && (getNumOpenDocuments() <= 0)) {
			// make sure we quit the standalone editor
                        System.exit(0);
                    }
                } 
                else {
                    // The file exists
                    EditorMRUFiles.addItem(openFileName);
                    // The file is added to the recent-files list before it is loaded, so a failed
                    // load still leaves it in the list.
                    setupDocument(openFileName);
		}
	    } catch (OutOfMemoryError memErr) {
                // Out of memory: a message is printed, garbage collection and finalization are
                // requested, and no document is opened.
                System.out.println(EditorApplication.intlString
                        ("msg.Notenoughmemorytoeditfile")); //NON-NLS
                System.gc();
                System.runFinalization();
	    }
	}
    }

    // 
    // Runs the event on the Swing thread and waits for it
    //
    static void queueSynchronousEvent(SynchronousEvent event) {
        // All event classes in this file go through this one queueing point.
        SynchronousInvokeUtility.queueSynchronousEvent(event);
    }
    
    /**
     * Adapts the utility's executeOnSwingThread to dispatchAction, so each event subclass only
     * holds its arguments and calls the matching private method.
     */
    static abstract class SynchronousEvent extends SynchronousInvokeUtility.SynchronousEvent {
        
        @Override
        public void executeOnSwingThread() {
            dispatchAction();
        }

        abstract void dispatchAction();
    }

    /**
     * The filename is copied with new String, so it must not be null or the constructor throws
     * NullPointerException.
     */
    private static class EditorOpenEvent extends SynchronousEvent {
        String fFilename;
        private final IDEEditor fEditor;
        public EditorOpenEvent(IDEEditor editor, String filename) {
            fEditor = editor;
            fFilename = new String(filename);
        }
        void dispatchAction() {
            fEditor.myOpenDocument(fFilename);
        }
    }
    
    //
    // Decide from the named buffer preference, or by prompting the user,
    // whether an empty buffer should be created for a missing file.
    // The prompt can also store the answer as a lasting preference.
    //
    private boolean userWantsToOpenFile(String filename) {

	// Both start false: an unknown answer or a "never" option creates no buffer.
	boolean prompt = false;
	boolean makeBuffer = false;

	// Option value 0 is to ask. Any other value that is neither NAMEDBUFFER_CREATE nor
	// NAMEDBUFFER_DONTCREATE is treated as ask.
	if (EditorOptions.getNamedBufferOption() 
	    == 0) { // ask
	    prompt = true;
	}
	else if (EditorOptions.getNamedBufferOption() 
		 == EditorOptions.NAMEDBUFFER_CREATE) { // always create a buffer
	    makeBuffer = true;
	}
	else if (EditorOptions.getNamedBufferOption() 
		 == EditorOptions.NAMEDBUFFER_DONTCREATE) { // never create a buffer
	    // The stored "never" option answers at once without showing the dialog.
	    makeBuffer = false;
	}
	else {
	    // Default
	    prompt = true;
	}

	if (prompt) {
	    //Get the Editor group Frame, if not create a Parent
	    boolean removeWhenDialogDismissed = false;
	    // Without an editor group component, a temporary MJDialogParent becomes the dialog's
	    // parent and is disposed once the dialog returns.
	    Component parent = 
		DialogFactory.getEditorGroupComponent();
	    if (parent == null) {
		parent = new MJDialogParent();
		removeWhenDialogDismissed = true;
	    }

	    // Display the Dialog
	    int selection = DialogFactory.showEmptyBuffer(
	        parent, filename);

	    // Only the "always" and "never" answers are remembered
	    if (selection == DialogFactory.ALWAYS_CREATE) {
		// Example: option 0 leads to a prompt, the user picks always-create, the option becomes
		// NAMEDBUFFER_CREATE, and the next missing file gets a buffer with no prompt.
		EditorOptions.setNamedBufferOption(
               		EditorOptions.NAMEDBUFFER_CREATE);
               	makeBuffer = true;
	    }
	    else if (selection == DialogFactory.NEVER_CREATE) {
		EditorOptions.setNamedBufferOption(
			EditorOptions.NAMEDBUFFER_DONTCREATE);
               	makeBuffer = false;
            }
	    else if (selection == DialogFactory.YES) {
                // YES creates the buffer this time only. Any other answer, including
                // dismissing the dialog, creates none.
                makeBuffer = true;
	    }
	    else {
	        makeBuffer = false;        
	    }

            // Only the temporary parent is disposed, never the editor group component.
            if (removeWhenDialogDismissed)
                ((MJDialogParent)parent).dispose();

	}
	
	return makeBuffer;
    }


    //
    // setupDocument
    //
    // Heavyweight - open the file, create the necessary parts
    //
    private EditorViewContainer setupDocument(String filename) {
	    // A non-empty filename makes createEditorViewContainer load that file, ignoring contents
	    // and buffer name.
	    return createEditorViewContainer(null, filename, null);
    }
    
    //
    // setupBuffer
    //
    // Heavyweight - create the buffer and the necessary parts
    //
    private EditorViewContainer setupBuffer(String contents, String bufferName) {
	// With no filename, createEditorViewContainer builds a buffer and may name it and fill it.
	return createEditorViewContainer(contents, null, bufferName);

    }
    
    /**
     * Works in two guarded phases: build the container, then add it to the desktop, fill it and
     * start listeners; if building fails, the error is printed, document stays null, the second
     * phase is skipped and null is returned. Example: (\"x=1\", null, \"foo.m\") builds an empty
     * buffer, renames it foo.m, adds it to the desktop, then sets its text to x=1.
     */
    private  EditorViewContainer createEditorViewContainer(String contents, String filename, String bufferName)  {
    EditorViewContainer document = null;	    
	try {
	    if (filename != null && filename.length() > 0) {
            document = new EditorViewContainer(filename);
	    }
	    else {
            //Create a buffer
            document = new EditorViewContainer();
            if (bufferName != null && bufferName.length() > 0) {
                // The rename comes before the desktop add, which reads the container's title.
                document.fileNameChange(bufferName);
            }
	    }
	} catch (IOException ioErr) {
	    // A load error is printed with its message and the method goes on to return null.
	    System.out.println(EditorApplication.intlString("msg.LoadError") +
			       ioErr.getLocalizedMessage());
	} catch (OutOfMemoryError memErr) {
	    System.out.println(EditorApplication.intlString
                ("msg.Notenoughmemorytoreadfile") +
		    memErr.getLocalizedMessage());
	    System.gc();
	    System.runFinalization();
	} catch (Exception ex) {
	    System.out.println(ex.getMessage());
	    ex.printStackTrace();
	}
	            
	try {
	    // Add the container to the desktop and fill it
	    if (document != null) {

            // The desktop add comes before setContents and before the listeners start.
            addDocumentToDesktop(document);

            // Contents apply only to buffers; for a loaded file they are ignored.
            if ((filename == null || filename.length() == 0) && contents != null) {
                document.setContents(contents);
            }
            
            // Always start file listeners when opening or creating a document
            startPendingFileListeners(document);
	    }
	} catch (Exception e) {
	    // A failure after construction is printed, but the container already built is still
	    // returned.
	    System.out.println("Error in addDocumentToDesktop");
	    e.printStackTrace();
	}
	return document;
    }

    //
    // openDocumentToLine
    //

    public void openDocumentToLine(String filename,
				   int lineno,
				   boolean top,
				   boolean hilight) { // squiggle
	
	// Run openDocumentToLine on AWT Thread
	if(SwingUtilities.isEventDispatchThread()) {
	    // This form uses no column and no tab width (both 0).
	    privateOpenDocumentToLine(filename, lineno, top, 0, 0, hilight);
	}
	else {
	    queueSynchronousEvent(new OpenDocumentToLineEvent(this, filename, lineno, top, 0, 0, hilight));
	}
    }

    public void openDocumentToLine(String filename,
				   int lineno,
				   boolean top,
				   int position,
				   int tabwidth) { 
	
	// Run openDocumentToLine on AWT Thread
	if(SwingUtilities.isEventDispatchThread()) {
	    // This form never highlights.
	    privateOpenDocumentToLine(filename, lineno, top, position, tabwidth, false);
	}
	else {
	    queueSynchronousEvent(new OpenDocumentToLineEvent(this, filename, lineno, top, position, tabwidth, false));
	}
    }
    
    public void openDocumentToLineAndColumn(String filename, int lineNumber, int columnNumber, boolean highlighted) {
	if (SwingUtilities.isEventDispatchThread()) {
	    // Always brings the document to front; columnNumber is taken as a 1-based position and tab
	    // width is 0.
	    privateOpenDocumentToLine(filename, lineNumber, true, columnNumber, 0, highlighted);
	}
	else {
	    queueSynchronousEvent(new OpenDocumentToLineEvent(this, filename, lineNumber, true, columnNumber, 0, highlighted));
	}
    }

    /** A file listener, the file it listens to (null for all) and the open document it is attached to. */
    private static class FileListenerInfo {
        /**
         * A null filename means the listener watches every document.
         */
        private final String fFilename;
        private final FileListener fListener;
        /**
         * Set while the named file's document is open; fileCloseEvent resets it to null so the
         * entry can bind again on reopen.
         */
        private EditorViewContainer fEVC;

        FileListenerInfo(String filename, FileListener listener) {
            fFilename = filename;
            fListener = listener;
        }

        String getFilename() { return fFilename; }

        FileListener getFileListener() { return fListener; }

        EditorViewContainer getEVC() { return fEVC; }

        void setEVC(EditorViewContainer evc) { fEVC = evc; }
    }

    private void privateOpenDocumentToLine(String filename,
					   int lineno,
					   boolean top,
					   int position,
					   int tabwidth,
					   boolean hilight) { // squiggle
	// An open document is selected only when top is true; a closed one is opened only if the file
	// exists, so a missing file shows nothing and creates no buffer.
	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);

	if (document != null) {
	    if (top)
		EditorApplication.getParentDesktop().setClientSelected(document, true);
	}
	else if (FileUtils.fileExists(open_filename)) {
		EditorMRUFiles.addItem(open_filename);
		document = setupDocument(open_filename);
	}

	// Convert the 1-based position to a 0-based column
	int colNo = position >= 1 ? position - 1 : 0;
	
	// Example: position 5 gives column 4; 0 or a negative position gives column 0.
	if (document != null)
	    document.showLine(lineno, colNo, tabwidth, hilight);
    }
    
    private static class OpenDocumentToLineEvent extends SynchronousEvent {
	String fFilename;
	int fLineNo;
	boolean fBringToFront;
	int fColNo;
	int fTabSize;
	boolean fHighlightLine;
        private final IDEEditor fEditor;
	public OpenDocumentToLineEvent(IDEEditor editor, String filename, 
				       int lineno, 
				       boolean top, 
				       int colno,
				       int tabsize, 
				       boolean hilight) {
            fEditor = editor;
            // As in EditorOpenEvent, a null filename makes this constructor throw.
            fFilename = new String(filename);
	    fLineNo = lineno;
	    fBringToFront = top;
	    fColNo = colno;
	    fTabSize = tabsize;
	    fHighlightLine = hilight;
	}
	void dispatchAction() {
	    fEditor.privateOpenDocumentToLine(fFilename, fLineNo, fBringToFront, 
					      fColNo, fTabSize, fHighlightLine);
	}
    }
    
    //
    // openDocumentToFunction
    //
    public void openDocumentToFunction(String filename,
				       String fcn, String comment) {

	if(SwingUtilities.isEventDispatchThread()) {
	    privateOpenDocumentToFunction(filename, fcn, comment);
	}
	else {
	    queueSynchronousEvent(new OpenDocumentToFunctionEvent(this, filename, fcn, comment));
	}
    }
    
    private void privateOpenDocumentToFunction(String filename,
					      String fcn, String comment) {

	// Unlike the line variant, a closed file is recorded in the recent-files list and opened
	// without first checking that it exists; showFunction runs only when a container was built.
	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);
	if (document != null) {
	    EditorApplication.getParentDesktop().setClientSelected(document, true);
	    // Selecting the document before searching makes the function visible in the front client.
	    document.showFunction(fcn, comment);
	}
	else {
	    // Add to the File Menu history
	    EditorMRUFiles.addItem(open_filename);

	    document = setupDocument(open_filename);

	    if (document != null)
		document.showFunction(fcn, comment);
	}
    }
    
    private static class OpenDocumentToFunctionEvent extends SynchronousEvent {
	String fFilename;
	String fFunctionName;
	String fCommentLine;
        private final IDEEditor fEditor;
	public OpenDocumentToFunctionEvent(IDEEditor editor, String filename, 
					   String fcn, 
					   String comment) {
            fEditor = editor;
            fFilename = filename;
	    fFunctionName = fcn;
	    fCommentLine = comment;
	}
	void dispatchAction() {
	    fEditor.privateOpenDocumentToFunction(fFilename, fFunctionName, 
						  fCommentLine);
	}
    }    

    //
    // reloadDocument
    //

    public int reloadDocument(String filename,
			      boolean check_modified) {
	// Returns 1 for any open document even when its file is gone from disk and no reload happens;
	// 0 only when the document is not open.
	int status = 1;
	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);

	if (document == null)
	    status = 0;		// Document was not open
	else {
	    if (FileUtils.fileExists(open_filename)) {
		// check_modified is passed through unchanged to the container's reload.
		document.reloadFile(check_modified);
	    }
	}
	return status;
    }

    //
    // saveDocument
    //
    public int saveDocument(String filename,
			     boolean check_modified) {
	// Returns 0 when the document is not open or its file is not on disk, so an unsaved buffer
	// always gets 0.
	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);
	if (document == null) {

		// Document was not open
		return 0;

	}
	else if (!FileUtils.fileExists(open_filename)) {

	    // File does not exist
		return 0;

	}

	else {
	    // On the Swing thread the result reflects the save itself.
	    if(SwingUtilities.isEventDispatchThread()) {
		return privateSaveDocument(document); 
	    }
	    else {
		// Off the Swing thread 1 is returned after the queued save; the save's own result is not
		// passed back.
		queueSynchronousEvent(new EditorSaveEvent(this, document));
		return 1;
	    }
	}
    }
    
    private int privateSaveDocument(EditorViewContainer document) {
	int result = 0;
	// The container's boolean save result becomes 1 for success and 0 for failure.
	return document.save()?1:0;
    }    
    
    private static class EditorSaveEvent extends SynchronousEvent {
	EditorViewContainer fEVC;
        private final IDEEditor fEditor;
	public EditorSaveEvent(IDEEditor editor, EditorViewContainer evc) {
            fEditor = editor;
            fEVC = evc;
	}
	void dispatchAction() {
	    fEditor.privateSaveDocument(fEVC);
	}
    }

    //
    // isDocumentDirty 
    //
    // returns true if the specified document is open and
    // modifications haven't been saved
    //
    public boolean isDocumentDirty(String filename) {
	// Reports false for documents that are not open and for those whose file is not on disk, so an
	// unsaved buffer never counts as dirty here.
	boolean isDirty = false;
	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);
	if (document != null) {
	    if (FileUtils.fileExists(open_filename)) {
		if (document.isDirty()) {
		    isDirty = true;
		}
	    }
	}
	return isDirty;
    }

    // -- Method For Matlab Debugging
    //
    // openDocumentForDebug
    //

    public void openDocumentForDebug(String filename, int lineno) {
        if(SwingUtilities.isEventDispatchThread()) {
	    privateOpenDocumentForDebug(filename, lineno);
        }
        else {
            queueSynchronousEvent(new OpenDocumentForDebugEvent(this, filename, lineno));
        }
    }
    
    private void privateOpenDocumentForDebug(String filename, int lineno) {

        // The selection is read before anything is opened, because later steps compare against the
        // client that was selected when the debugger stopped.
        Component prevComponent =  EditorApplication.getParentDesktop().getSelected();
        boolean debuggerToFront = false;
        // The debugger-to-front request is honoured only with graphical debugging on and only when
        // the selected client carries a true DEBUGGER_TO_FRONT property.
        if (MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            if (prevComponent instanceof DTClientBase) {
                Boolean debuggerDocked = (Boolean) ((DTClientBase) prevComponent).getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
                if (debuggerDocked != null && debuggerDocked) {
                    debuggerToFront = true;
                }
            }
        }
        // Read and cleared together, so the first-stop handling applies to at most one call.
        boolean firstBPInDebugMode = sFirstBPInDebugMode;
        sFirstBPInDebugMode = false;
        
        if (isDocumentOpened(filename)) {
	    // Make the selected document the current document.
	    EditorViewContainer foundEVC = getOpenDocument(EditorDocument.getFullPathname(filename));
	    if (foundEVC != null) {
                boolean justDeIconified = false;
                DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(foundEVC);
                // A minimized frame is restored only with graphical debugging on; that restore
                // counts as bringing the document forward, so the branches below are skipped.
                if (frame != null && frame.isMinimized()) {
                    if (MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                        justDeIconified = true;
                        EditorApplication.getParentDesktop().showClient(foundEVC, null, true);
		    }
                }
                if (!justDeIconified) {
                    // Precedence: a debugger-to-front request raises the frame and shows the
                    // client; otherwise a first stop in debug mode raises the frame only when the
                    // previous client lived in another frame; otherwise two docked editors just
                    // swap inside their group.
                    if (debuggerToFront) {
                        if (frame != null) {
                            frame.toFront();
                        }
                        EditorApplication.getParentDesktop().showClient(foundEVC, null, true);
                    } else if (firstBPInDebugMode && MatlabDebugServices.isGraphicalDebuggingEnabled()) { 
                        if (EditorApplication.getParentDesktop().getContainingFrame(prevComponent) != frame) {
                            if (frame != null) {
                                frame.toFront();
                            }
                            EditorApplication.getParentDesktop().showClient(foundEVC, null, true);
                        } else {
                            EditorApplication.getParentDesktop().toFront(foundEVC);
                        }
                    } else {
                        if (prevComponent instanceof EditorViewContainer) {
                            EditorViewContainer evc = (EditorViewContainer) prevComponent;
                            if (EditorApplication.getParentDesktop().isClientDocked(evc) && 
                                EditorApplication.getParentDesktop().isClientDocked(foundEVC)) {
                                EditorApplication.getParentDesktop().toFrontOfGroup(foundEVC);
                            } else {
                                EditorApplication.getParentDesktop().showClient(foundEVC, null, true);
                            }
                        } else {
                            EditorApplication.getParentDesktop().toFrontOfGroup(foundEVC);
                        }
                    }
                }
		// The line is shown whichever way the document was brought forward.
		foundEVC.showLine(lineno);
	    }
	}

	else /* the document isn't already opened */ {    
            // A closed file is opened for debugging only with graphical debugging on or the
            // editor's debug-activate flag set; otherwise nothing happens.
            if (MatlabDebugServices.isGraphicalDebuggingEnabled() || EditorApplication.sDebugActivate) {
            	// Already on the Swing thread, so this opens the file inline without taking focus
            	// or highlighting; the lookup after it finds nothing if the file did not exist.
            	openDocumentToLine(filename, lineno, false, false);
            	EditorViewContainer foundEVC = getOpenDocument(EditorDocument.getFullPathname(filename));
            	boolean justDeIconified = false;            	
                DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(foundEVC);
                if (frame != null && frame.isMinimized()) {
                    justDeIconified = true;
                    EditorApplication.getParentDesktop().showClient(foundEVC, null, true);
                }
                if (!justDeIconified && !debuggerToFront && prevComponent != null && !(prevComponent instanceof EditorViewContainer)) {
                    // By default, the new Editor client will become the selected client.  However, if prevComponent was
                    // in the same frame as the Editor client and was not itself an Editor client, then we want to switch
                    // back to having prevComponent be the selected client.
                    if (EditorApplication.getParentDesktop().getContainingFrame(prevComponent) == frame) {
                        // invokeLater queues the reselection behind the events already pending, so
                        // it takes effect after the new editor client is selected.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    EditorApplication.getParentDesktop().setClientSelected(prevComponent, true);
                                }
                            });
                    }
                }
            }
        }
    }
    
    private static class OpenDocumentForDebugEvent extends SynchronousEvent {
	String fFilename;
	int fLineNo;
        private final IDEEditor fEditor;
	public OpenDocumentForDebugEvent(IDEEditor editor, String filename, int lineno) {
            fEditor = editor;
            fFilename = filename;
	    fLineNo = lineno;
	}
	void dispatchAction() {
	    fEditor.privateOpenDocumentForDebug(fFilename, fLineNo);
	}
    }

    //
    // getIconName
    //
    static String getIconName() {
	// Chooses a resource path by platform; both paths are classpath resources.
	String s;
	if (PlatformInfo.isWindows()) 
	    s = "/com/mathworks/mwswing/resources/editor32.gif";
	else
	    s = "/com/mathworks/mwswing/resources/editor48.gif";
	return s;
    }

    //
    // getSmallIconName
    //
    static String getSmallIconName() {
	return "/com/mathworks/mwswing/resources/editor16.gif";
    }

    //
    // getOpenDocument
    //

    // search for the EVC with the matching longname,
    // return that (or NULL if it can't be found)

    private static synchronized EditorViewContainer getOpenDocument(String fullpathname) {
	// Linear scan returning the first container whose long name matches. Example: on Windows
	// C:\\Work\\a.m matches c:\\work\\A.m; elsewhere case must agree.
	if (fullpathname == null) return null;
	for (int i = 0, ct = sDocuments.size(); i < ct; i++) {
	    boolean match;
	    
	    if (PlatformInfo.isWindows())
		match = fullpathname.equalsIgnoreCase(
		    ((EditorViewContainer)(sDocuments.elementAt(i))).getLongName());
	    else
		match = fullpathname.equals(
		    ((EditorViewContainer)(sDocuments.elementAt(i))).getLongName());

	    if (match)
		return (EditorViewContainer)sDocuments.elementAt(i);	    
	}
	return null;    
    }

    /** The breakpoint display of the open file, or null. */
    public static BreakpointDisplay getBreakpointDisplay(String docName) {
        // The name is expanded before lookup, so short names work as in the other lookups.
        EditorViewContainer doc = getOpenDocument(EditorDocument.getFullPathname(docName));
        return (doc == null) ? null : doc.getBreakpointDisplay();
    }

    //
    // getDTClientListener
    //
    static DTClientListener getDTClientListener() {
	// Every document added through addDocumentToDesktop shares this one listener.
	return sListener;
    }

    //
    // sListener
    //
    // Use the DesktopClientAdapter Class Here
    //
    private static DTClientListener sListener = new DTClientAdapter() {

	// clientActivating
	public void clientActivating(DTClientEvent event) {}

	// clientActivated
	public void clientActivated(DTClientEvent event) {
	    ((EditorViewContainer)event.getClient()).setActive();
	}

	// clientDocked
	public void clientDocked(DTClientEvent event) {
	    ((EditorViewContainer)event.getClient()).setIsDockedInDesktop(true);
	}

	// clientUndocked - 
	public void clientUndocked(DTClientEvent event) {
	    ((EditorViewContainer)event.getClient()).setIsDockedInDesktop(false);
	}

	// clientClosing
	// Buffers are never reopened; files follow the reopen preference.
	// If the client isn't ok to close, defer and prompt to save.
	public void clientClosing(DTClientEvent event) {
	    // Buffers default to not reopening. Example: a file with the reopen-on-start preference on
	    // gets DONT_REOPEN false.
	    Boolean dontReopen = new Boolean(true);
	    
	    if (!((EditorViewContainer)event.getClient()).isBuffer()) {
	    	// if OK to reopen is set, put in dontReopen = false
	    	// else set to true
	    	dontReopen = new Boolean(!EditorOptions.isReopenFilesUponStart());
	    }
	    ((DTClientPropertyProvider)event.getClient()).putClientProperty(DTClientProperty.DONT_REOPEN,
									    dontReopen);
	    
	    // A refused close is deferred rather than vetoed at once; promptToSave later runs approve
	    // or veto, which finish or cancel the deferred close with the event's data.
	    if (!((EditorViewContainer)event.getClient()).okToClose()) {
		((EditorViewContainer)event.getClient()).deferClientClose();
		
		Runnable approve = new Runnable() {
		    public void run() {
			((EditorViewContainer)event.getClient()).approveClientClose(event.getData());
		    }
		};

		Runnable veto = new Runnable() {
		    public void run() {
			((EditorViewContainer)event.getClient()).vetoClientClose(event.getData());
		    }
		};

		((EditorViewContainer)event.getClient()).promptToSave(approve, veto);
	    }
	}

	// clientClosed
	public void clientClosed(DTClientEvent event) {
	    ((EditorViewContainer)event.getClient()).closeWindow();
	}

    };

    private static void addDocumentToDesktop(EditorViewContainer document) {
        // Registering sListener here routes activation, dock and close events of the new client to
        // the handlers above.
        EditorApplication.getParentDesktop().addClient(document,document.getTitle(),
                true, null, true, getDTClientListener());
    }

    //
    // addDocument
    //
    static synchronized void addDocument(EditorViewContainer document) {
	// The size check comes after the add, so autosave hears of a first document each time the
	// count goes from 0 to 1.
	sDocuments.addElement(document);
        // open the first document means the Editor has opened. 
        if (sDocuments.size() == 1) {
            EditorAutoSave.firstDocumentOpened();
        }
    }


    //
    // removeDocument
    //
    static synchronized void removeDocument(EditorViewContainer document) {
	// Autosave is told whether the registry became empty, and a stale last-active reference is
	// dropped.
	sDocuments.removeElement(document);
        // Tell autosave whether this was the last open document
	EditorAutoSave.documentClosed(document, sDocuments.size() == 0);
        if (document.equals(sLastActiveEVC)) {
            sLastActiveEVC = null;
        }
    }

    //
    // isDocumentOpened
    //
    private static boolean isDocumentOpened(String filename) {
	// Null yields false without reaching the path expansion.
	if (filename == null) return false;

	String open_filename = EditorDocument.getFullPathname(filename);
	EditorViewContainer document = getOpenDocument(open_filename);
	
	return (document != null) ? true : false;
    }
    
    //
    // getOpenDocuments
    //
    static Vector getOpenDocuments() {
	// Callers get a snapshot; changes to the registry after this do not affect it.
	return (Vector)sDocuments.clone();
    }

    //
    // getNumOpenDocuments
    //
    public static int getNumOpenDocuments() {
	return sDocuments.size();
    }

    //
    // getOpenDocumentNames
    //
    public static String[] getOpenDocumentNames() {
	// Names come from a snapshot, in registry (opening) order.
	Vector docs = getOpenDocuments();
	String[] names = new String[docs.size()];
	for (int i=0; i<docs.size(); i++)
	    names[i] = ((EditorViewContainer)(docs.elementAt(i))).getLongName();
	return names;
    }

    //
    // addFileListener
    //
    public static void addFileListener(FileListener listener, String filename) {
	// A null listener is ignored; every non-null call adds a new entry, even for a pair already
	// registered.
	if (listener == null) return;
	if (sFileListeners == null) {
	    sFileListeners = new Vector(10);
	}
	
	// support for a listener that's listening to all files
	if (filename==null || filename.length()==0) {
	    // An all-files entry goes on every open document now, and startPendingFileListeners adds
	    // it to later ones.
	    FileListenerInfo sl = new FileListenerInfo(null, listener);
	    sFileListeners.addElement(sl);
	    Vector docs = getOpenDocuments();
	    for (int i=0; i<docs.size(); i++)
		((EditorViewContainer)docs.elementAt(i)).addFileListener(listener);
	    return;
	}

	// Attach to the first open document with this filename
      	FileListenerInfo sl = new FileListenerInfo(filename, listener);
	sFileListeners.addElement(sl);
	
	Vector docs = getOpenDocuments();
	for (int i=0; i<docs.size(); i++) {
	    EditorViewContainer evc = (EditorViewContainer)docs.elementAt(i);
	    if (isSameFilename(evc.getLongName(), filename)) {
		sl.setEVC(evc);
		evc.addFileListener(listener);
		return;
	    }
	}

	return;
    }

    //
    // removeFileListener
    //
    public static void removeFileListener(FileListener listener, String filename) {
	if (sFileListeners == null) return;
	if (listener == null) return;
	
	// Scans from the end and removes one entry per call. An all-files entry never matches by name
	// (isSameFilename rejects null), so it is found by the second branch whatever filename is
	// given.
	for (int i=sFileListeners.size()-1; i>=0; i--) {
	    FileListenerInfo sl = (FileListenerInfo) sFileListeners.elementAt(i);
	    if (sl.getFileListener() == listener) {
		if (isSameFilename(sl.getFilename(), filename)) {
		    // matches filename
		    // remove from EVC if set
		    EditorViewContainer evc = sl.getEVC();
		    // Detaches only from the bound document; an unbound entry is just dropped.
		    if (evc != null) {
			evc.removeFileListener(listener);
		    }
		    sFileListeners.removeElementAt(i);
		    return;
		} else if (sl.getFilename() == null) {
		    // listen to all files, remove from all open files
		    Vector docs = getOpenDocuments();
		    for (int j=0; j<docs.size(); j++) {
			EditorViewContainer evc = (EditorViewContainer)docs.elementAt(j);
			evc.removeFileListener(listener);
		    }
		    sFileListeners.removeElementAt(i);		    
		    return;
		}
	    }
	}
    }

    //
    // fileCloseEvent
    //
    // Detach the registered file listeners from a closing document
    
    static void fileCloseEvent(EditorViewContainer document) {
	if (document == null) return;
	if (sFileListeners == null) return;

	for (int i=0; i<sFileListeners.size(); i++) {
	    FileListenerInfo sl = (FileListenerInfo)sFileListeners.elementAt(i);
	    // All-files entries stay registered for future documents; named entries are unbound but
	    // kept, so reopening the file attaches them again.
	    if (sl.getFilename() == null) {
		// listening to all files
		document.removeFileListener(sl.getFileListener());
	    } else if (sl.getEVC() == document) {
		document.removeFileListener(sl.getFileListener());
		sl.setEVC(null);
	    }
	}
    }

    //
    // isSameFilename
    //
    private static boolean isSameFilename(String a, String b) {
	// Null on either side never matches; both names are expanded, so a short and a full name for
	// the same file compare equal.
	if (a==null || b==null) return false;

	a = EditorDocument.getFullPathname(a);
	b = EditorDocument.getFullPathname(b);
	
	return PlatformInfo.isWindows() ? 
				    a.equalsIgnoreCase(b) : a.equals(b);
    }

    //
    // startFileListenerForDesktopRestore()
    //
    static void startFileListenerForDesktopRestore(EditorViewContainer document) {
	if (sFileListeners == null) return;
	// Lets documents restored by the desktop, which do not pass through createEditorViewContainer,
	// pick up pending listeners.
	startPendingFileListeners(document);
    }
	
    //
    // startPendingFileListeners
    //
    private static void startPendingFileListeners(EditorViewContainer document) {
	if (sFileListeners == null) return;
	// Tracks whether any listener was attached; the file watcher is started only then.
	boolean value = false;

	for (int i=0; i<sFileListeners.size(); i++) {
	    FileListenerInfo sl = (FileListenerInfo)sFileListeners.elementAt(i);
	    String filename = sl.getFilename();
	    if (filename == null) {
		// listening to all files
		document.addFileListener(sl.getFileListener());
		value = true;
		continue;
	    }

	    // A matching named entry is rebound to this document even if it was bound to another
	    // container.
	    if (isSameFilename(filename, document.getLongName())) {
		sl.setEVC(document);
		document.addFileListener(sl.getFileListener());
		value = true;
	    }
	}
	
	if (value) {
	    // Let the fileWatcher know that events should start being generated
	    document.fileOpenEvent();
	}
    }

    //
    // enableSaveAll
    //
    static void enableSaveAll() {
     	// Default Button State is disabled
	boolean state = false;
	// Stops at the first dirty document; with none open the action stays disabled.
	Vector docs = getOpenDocuments();
	for (int i=0; i<docs.size(); i++) {
	    if (((EditorViewContainer)docs.elementAt(i)).isDirty()) {
		state = true;
		break;
	    }
	}
	ActionManager.enableSaveAll(state);
    }

    //
    // openADocument
    //
    private void openADocument() {

	// Use the last active document as parent,
	// otherwise default to the EditorGroup Frame
	Component parent = null;
	// The dialog's parent is the last active document, or else the editor group component.
	EditorViewContainer evc = getLastActiveDocument();
	if (evc != null) {
	    parent = evc;
	}
	if (parent == null) {
	    parent = DialogFactory.getEditorGroupComponent();
	}

	// In MATLAB the chooser starts in the current folder; stand-alone with no active document it
	// uses the chooser's default.
	String directory = null;
	if (!EditorApplication.isStandalone())
	    directory = MatlabPath.getCWD();
	
	// Start in the Current viewed documents directory
	if(evc != null) {
	    // Example: /home/u/proj/f.m with separator / gives /home/u/proj; a name with no separator
	    // keeps the earlier directory.
	    String file  = evc.getLongName();
	    int separatorLoc = file.lastIndexOf(System.getProperty("file.separator"));
	    if(separatorLoc != -1)
	       directory = file.substring(0,separatorLoc);
	}

	final MJFileChooserPerPlatform fileChooser = (directory != null) ? 
	                                             new MJFileChooserPerPlatform(directory) :
		                                     new MJFileChooserPerPlatform();
	
	fileChooser.setDialogTitle(EditorApplication.intlString("title.OpenFile"));
	fileChooser.setMultiSelectionEnabled(true);
	fileChooser.setFileMustExist(true); // Only allow selection of existing file
	fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
	fileChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
	fileChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
	fileChooser.addChoosableFileFilter(FileExtensionFilter.getStateflowFilter());
	fileChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
	
	// Only an approve state acts. Each chosen name is mapped with mapPFileToMFile and skipped if
	// that yields null or empty; the path is rebuilt from the chooser's current directory, and
	// each open is queued as its own invokeLater task.
	fileChooser.showOpenDialog(parent, new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		final MJFileChooserPerPlatform tempFileChooser = (MJFileChooserPerPlatform) event.getSource();
		if (tempFileChooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
		    final File[] fileName = tempFileChooser.getSelectedFiles();
		    for (int i = 0; i != fileName.length; i++) {
			final String translatedName = MFilePathUtil.mapPFileToMFile(fileName[i].getName());
			if (translatedName == null || translatedName.length() == 0)
			    continue;
			final String pathName = new File(tempFileChooser.getCurrentDirectory(), translatedName).getAbsolutePath();
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				myOpenDocument(FileUtils.toJavaPath(pathName));
			    }
			});
		    }}}
	});
    }

    //
    // closeAll
    //
    public int closeAll() {
	// Closes the whole editor group through the desktop and reports 1 whatever happens to the
	// individual closes.
	EditorApplication.getParentDesktop().
	        closeGroup(EditorGroup.getInstance().getTitle());
	return 1;
    }

    //
    // saveAll
    //
    private static synchronized void saveAll() {
        // Saves work from a snapshot taken under the class lock, so documents opened afterwards
        // are not included.
        if (sDocuments.size() > 0) {
            SwingUtilities.invokeLater(new SaveAsRunnable((Vector) sDocuments.clone()));
        }
    }
    
    private static class SaveAsRunnable implements Runnable {
        Vector fEditors;
        public SaveAsRunnable(Vector editors){
            fEditors = editors;
        }
        /**
         * Each pass removes one document from the front; clean ones re-queue this runnable right
         * away, while for a dirty one this runnable is handed to saveAsync for both arguments, so
         * the chain goes on only through that call. It ends when the list is empty.
         */
        public void run() {
            if(fEditors.size() > 0) {
                final EditorViewContainer evc = (EditorViewContainer) fEditors.remove(0);
                if(evc.isDirty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            evc.saveAsync(SaveAsRunnable.this, SaveAsRunnable.this);
                        }
                    });
                }
                else {
                    SwingUtilities.invokeLater(this);
                }
            }
        }
    }

    //
    // SccFileProvider Interface (DEAL WITH SCC NEEDS)
    //

    //
    //getFrame 
    //
    public Frame getFrame(String filename) {
	// Fallback order: the named document's frame, else the first open document's frame, else the
	// main frame if the desktop has one, else null.
	if(filename == null) return null;
	EditorViewContainer document = 
	    getOpenDocument(EditorDocument.getFullPathname(filename));

	// If the filename doesn't match an open document,
	// return the Frame of the first open document
	if (document == null) {
	    if (getNumOpenDocuments()<=0) {
		if(EditorApplication.getParentDesktop().hasMainFrame())
		    return EditorApplication.getParentDesktop().getMainFrame();
		else
		    return null;
	    }
	    Vector docs = getOpenDocuments();
	    document = (EditorViewContainer)docs.elementAt(0);
	}
	Frame result = 
	    EditorApplication.getParentDesktop().getContainingFrame(document);
	// A document not inside a frame falls back to the main frame.
	if (result == null) 
	    result = EditorApplication.getParentDesktop().getMainFrame();
	return result;
    }

    //
    //getSelectedFiles 
    //
    public String[] getSelectedFiles() {
	// Returns null, not an empty array, when no document has been active.
	String[] result = null;
	EditorViewContainer document = getLastActiveDocument();
	if (document != null) {
	    result = new String[1];
	    result[0] = EditorDocument.getFullPathname(document.getLongName());
	}
	return result;
    }

    //
    // reload(String filename)
    //
    public void reload(String filename) {
	// The status is discarded and the reload is unconditional (check_modified false).
	this.reloadDocument(filename, false);
    }

    //
    // save(String filename)
    //
    public boolean save(String filename) {
	// True only for status 1; off the Swing thread that means the save was queued, not that it
	// succeeded.
	if(this.saveDocument(filename, false) == 1)
	    return true;
	else {
	    return false;
	}
    }

    // ******************************************************************
    //
    // SccFileListener Stuff
    //
    public void addSccFileListener(SccFileListener listener) {
	// The listener is added as an all-files listener and also kept for the selection and
	// untitled-buffer notifications below.
	IDEEditor.addFileListener(listener, null);
        sSccFileListener = listener;
    }
    
    public void removeSccFileListener(SccFileListener listener) {
	IDEEditor.removeFileListener(listener, null);
        // Clears the stored field only when the same listener is removed.
        if (sSccFileListener == listener)
            sSccFileListener = null;
    }

    public void sccStatusChange(String filename, int status) {
	// Intentionally empty
    }

    //
    // fileSelectionChanged
    //
    void fileSelectionChanged() {
        // Nothing is sent unless a source-control listener is registered.
        if (sSccFileListener != null)
            sSccFileListener.fileSelectionChanged(new FileEvent(this, 7));
    }

    void untitledBufferClosed(String filename) {
        // As above, only a registered source-control listener is told of the closed untitled
        // buffer and its name.
        if (sSccFileListener != null)
            sSccFileListener.untitledBufferClosed(new FileEvent(this, 8, filename));
    }
    
    //
    // setLastActiveDocument
    //
    static void setLastActiveDocument(EditorViewContainer evc) {
	// Null is ignored so the previous document stays active; only removeDocument clears it.
	if (evc != null)
	    sLastActiveEVC = evc;
    }
    
    //
    // getLastActiveDocument
    //
    static EditorViewContainer getLastActiveDocument() {
	return sLastActiveEVC;
    }
    
    //
    // appendText
    //
    void appendText(String filename, String text) {
	// The lookup runs on the calling thread before any dispatch, and an unknown file is skipped
	// quietly.
	EditorViewContainer document =
	    getOpenDocument(EditorDocument.getFullPathname(filename));
	if (document == null) return;

	if(SwingUtilities.isEventDispatchThread()) {
	    privateAppendText(document, text);
	}
	else {
	    // Queue Up an Event
	    queueSynchronousEvent(new EditorAppendTextEvent(this, document, text));
	}
    }
    
    private void privateAppendText(EditorViewContainer evc, String text) {
	evc.appendText(text);
    }
    
    private static class EditorAppendTextEvent extends SynchronousEvent {
	EditorViewContainer fEVC;
	String fText;
        private final IDEEditor fEditor;
	public EditorAppendTextEvent(IDEEditor editor, EditorViewContainer evc, String text) {
            fEditor = editor;
            fEVC = evc;
	    fText = text;
	}
	void dispatchAction() {
	    fEditor.privateAppendText(fEVC, fText);
	}
    }
    
    //
    // getDocumentText
    //
    String getDocumentText(String filename) {
	// Returns null when the file is not open.
	EditorViewContainer document =
	    getOpenDocument(EditorDocument.getFullPathname(filename));
	if (document == null) return null;

	return document.getDocumentText();
    }
    
    /** Registers the editor's preference panels under editorArea, for the desktop and for the stand-alone editor. */
    public static void registerPrefsPanels(String editorArea) {
        // Each panel class is named by string under a sub-area of editorArea, so the same set
        // serves any area name the caller passes.
        PrefsDialog.registerPanel(editorArea, "com.mathworks.mde.editor.EditorPrefsGeneralPanel");
        PrefsDialog.registerPanel(editorArea + ".Display", "com.mathworks.mde.editor.EditorPrefsDisplayPanel");
        PrefsDialog.registerPanel(editorArea + ".Keyboard", "com.mathworks.mde.editor.EditorPrefsKeyboardPanel");
        PrefsDialog.registerPanel(editorArea + ".Language", "com.mathworks.mde.editor.EditorPrefsLanguagePanel");
        PrefsDialog.registerPanel(editorArea + ".Code Folding", "com.mathworks.mde.editor.EditorPrefsCodeFoldPanel");
        PrefsDialog.registerPanel(editorArea + ".Cell Mode", "com.mathworks.mde.editor.EditorPrefsCodepadPanel");
        PrefsDialog.registerPanel(editorArea + ".Cell Mode Images", "com.mathworks.mde.editor.EditorPrefsCodepadImagePanel");
        PrefsDialog.registerPanel(editorArea + ".Live Editor Autocoding", "com.mathworks.mde.liveeditor.LiveEditorPrefsAutoCodingPanel");
        PrefsDialog.registerPanel(editorArea + ".Live Editor Autoformatting", "com.mathworks.mde.liveeditor.LiveEditorPrefsSmartFormattingPanel");
    }

    //
    // showPreferences
    //
    private static void showPreferences() {
	// standalone mode passes an extra dialog option
	if (EditorApplication.isStandalone()) {
	    // Both branches open the editor-and-debugger area, whose name comes from the language
	    // panel's resource bundle.
	    MLPrefsDialogServices.showPrefsDialog(EditorPrefsLanguagePanel.sPrefsRes.getString("area.editordebugger"),
						  1);
	} else {
	    MLPrefsDialogServices.showPrefsDialog(EditorPrefsLanguagePanel.sPrefsRes.getString("area.editordebugger"));
	}
    }
}
