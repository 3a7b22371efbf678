/*
 * Tracks the editor's open documents as a lazily created singleton. Requests to open, show a line
 * or function, reload, save, close or query a document turn the filename into a full path and look
 * it up in a shared static list of EditorViewContainer objects. When no document matches, a new
 * desktop client is created. Most interface work is sent to the event dispatch thread through
 * EditorUtils.runOnEDT or SwingUtilities.invokeLater. File listeners, including one supplied
 * through the source-control provider built in the constructor, are kept in a static list and
 * attached to matching containers both when registered and whenever a container is created later.
 * The open, new and save-all observers and the debug observer are wired up only when the singleton
 * is first constructed.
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
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implementation of the editor.
 *
 * <p> IDEEditor is a non-public singleton that implements the external editor interface.
 *
 */

public class IDEEditor implements ExternalEditorInterface
{
    /**
     * Created lazily by the first addFileListener call and null until then, so every method that
     * reads it returns early on null. Each entry pairs a listener with an optional filename and
     * the container it is currently attached to. A null filename means the listener applies to
     * every document.
     */
    private static List<FileListenerInfo> sFileListeners; // Listeners to notify on file changes, including the SCC listener

    /**
     * Set by the provider's addSccFileListener. fileSelectionChanged and untitledBufferClosed send
     * events to it only when it is non-null.
     */
    private static SccFileListener sSccFileListener; // SCC file listener registered with the editor

    private static IDEEditor sInstance = null; // Singleton instance
    /**
     * Shared list of open containers. Lookup, add and remove run under the class lock. Callers
     * that iterate use the clone from getOpenDocuments, so changes made meanwhile do not disturb
     * their loop.
     */
    private static Vector<EditorViewContainer> sDocuments = new Vector<EditorViewContainer>();
    /**
     * Set from the debug observer. privateOpenDocumentForDebug reads it and resets it to false, so
     * only the first debug stop after entering debug mode sees true.
     */
    private static volatile boolean sFirstBPInDebugMode = false;

    /**
     * Token that only this class can pass to the private constructor.
     */
    private static final Object sCOK = new Object();

    /**
     * The method is synchronized, so two threads making the first call concurrently still create
     * only one instance.
     */
    static synchronized IDEEditor getInstance() {
        if (sInstance == null) {
            sInstance = new IDEEditor(sCOK);
        }
        return sInstance;
    }
    
    /**
     * Handed to MWSccManager in the constructor and returned by getSccFileProvider.
     */
    private final SccFileProvider fSccFileProvider;

    /**
     * Any object other than the private sCOK token is rejected, so only getInstance can construct
     * the singleton.
     */
    private IDEEditor(Object cok) {
        if (cok != sCOK)
            throw new IllegalArgumentException("IDEEditor is a non-public singleton.");

        // Each provider method forwards to this class. Registration uses a null filename, which
        // makes the listener apply to all documents.
        fSccFileProvider = new SccFileProvider() {
            public void addSccFileListener(SccFileListener sccFileListener) {
                // With a null filename, the listener is attached to every open document now and to
                // each container created later through startPendingFileListeners.
                IDEEditor.addFileListener(sccFileListener, null);
                sSccFileListener = sccFileListener;
            }

            public void removeSccFileListener(SccFileListener sccFileListener) {
                // Trace with a null filename: isSameFilename(null, null) returns false. The
                // entry's own filename is null, so removeFileListener takes its second branch,
                // which detaches the listener from every open document and drops the entry.
                IDEEditor.removeFileListener(sccFileListener, null);
            }

            public boolean isDocumentDirty(String filename) {
                return IDEEditor.this.isDocumentDirty(filename);
            }

            public java.awt.Frame getFrame(String filename) {
                return IDEEditor.getFrame(filename);
            }

            public String[] getSelectedFiles() {
                return IDEEditor.getSelectedFiles();
            }

            public void reload(String filename) {
                // Reloads without the veto option. The 0 or 1 result is discarded.
                IDEEditor.this.reloadDocument(filename, false);
            }

            public boolean save(String filename) {
                // saveDocument returns 1 only when the document is open, the file exists on disk
                // and the save succeeded. Any other case reports false.
                return IDEEditor.this.saveDocument(filename, false) == 1;
            }

            /**
             * Called when SCC return an SCC status update. Does nothing.
             */
            public void sccStatusChange(String filename, int status) {
            }
        };

        MWSccManager.registerSccFileProvider(fSccFileProvider);

        // One observer serves all three actions by switching on the ActionEvent id. Any other id
        // is ignored. The cast assumes ActionManager always passes an ActionEvent as the data.
        Observer observer = new Observer() {
            public void update(Observable sender, Object data) {
                int id = ((ActionEvent) data).getID();
                if (id == EditorAction.OPEN.getId())
                    openADocument();
                else if (id == EditorAction.NEW.getId())
                    newDocument(null);
                else if (id == EditorAction.SAVE_ALL.getId())
                    IDEEditor.saveAll();
            }
        };
        ActionManager.setOpenObserver(observer);
        ActionManager.setNewFileObserver(observer);
        ActionManager.setSaveAllObserver(observer);
        
        // Track whether debug mode was just entered, so the first breakpoint stop can bring the editor forward.
        sFirstBPInDebugMode = false;
        // The argument is ignored and the current mode is read instead. Entering debug mode sets
        // the flag to true and leaving it sets the flag to false.
        EditorApplication.addDebugObserver(new MatlabDebugAdapter() {
            public void doDebugMode(boolean in) {
                sFirstBPInDebugMode = EditorApplication.getInDebugMode();
            }
        });
    }

    public void dispose() {
    }

    /**
     * The full-path lookup is tried first. If it finds nothing, the name is tried as given. If
     * neither matches, nothing is closed. Closing goes through the desktop, so the container's
     * normal close handling still applies.
     */
    public void closeDocument(String filename) {
        EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if (evc == null)
            evc = getOpenDocument(filename);
        if (evc != null)
            EditorApplication.getParentDesktop().closeClient(evc);
    }

    /**
     * Closes the last active document without prompting.
     */
    private static void closeDocumentQE() {
        // Returns without doing anything when the editor group has no last active document.
        EditorViewContainer evc = getLastActiveDocument();
        if (evc != null) {
            // The no-prompt flag must be set before closeClient, because the close is what would
            // otherwise ask about unsaved changes.
            evc.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(evc);
        }
    }

    /**
     * Closes the named document without prompting.
     * @param filename
     */
    private static void closeDocumentQE(String filename) {
        // Unlike closeDocument, this looks up only the full pathname and never falls back to the
        // raw name.
        EditorViewContainer evc = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        if (evc != null) {
            evc.setCloseNoPrompt(true);
            EditorApplication.getParentDesktop().closeClient(evc);
        }
    }

    public void newDocument(String contents) {
        // Opens an untitled buffer with the given contents and no smart indenting.
        newDocument(contents, false);
    }

    public void newDocument(final String contents, final boolean smartIndentContents) {
        // createEditorViewContainer returns null after a load error or running out of memory. The
        // null check keeps smart indenting from running in that case.
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                EditorViewContainer evc = createEditorViewContainer(contents, null);
                if (smartIndentContents && evc != null) {
                    evc.smartIndentFile();
                }
            }
        });
    }

    /**
     * The work is queued on the event dispatch thread, so the document may not be open yet when
     * this returns.
     */
    public void openDocument(final String fileName) {
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                myOpenDocument(fileName);
            }
        });
    }

    // 'private' because it must run on the EDT, i.e. be called via openDocument().
    private void myOpenDocument(String filename) {
        // Lookup, prompting and container creation all touch Swing components, hence the thread
        // assertion.
        assert EventQueue.isDispatchThread() : "not on EDT";
        // The name is resolved against the working directory first. getOpenDocument compares whole
        // path strings, so a relative name would never match an open document.
        filename = getAbsoluteFilename(filename);
        EditorViewContainer evc = getOpenDocument(filename);
        if (evc != null) {
            // An already open document is only selected. It is not reloaded.
            EditorApplication.getParentDesktop().setClientSelected(evc, true);
        } else {
            try {
                boolean fileExists = FileUtils.fileExists(filename);
                if (!fileExists) {
                    // Example: opening "new.m" that is not on disk shows the empty-buffer prompt.
                    // Only a positive answer goes on to create the file.
                    if (userWantsToOpenFile(filename))
                        createNewFile(filename);
                } else
                    evc = setupDocument(filename);
            } catch (OutOfMemoryError e) {
                // When memory runs out, a message is printed and garbage collection is requested.
                // No container is left open for the file.
                System.out.println(EditorUtils.lookup("msg.Notenoughmemorytoeditfile"));
                System.gc();
                System.runFinalization();
            }
        }

    }

    /**
     *
     * <p> Allow the full path name to be passed in the filename.
     *     However, if the pathname is relative, it is resolved against
     *     MATLAB's current directory and an absolute path is returned.
     *
     * @param filename filename as either absolute or relative but not partial
     * @return absolute pathname (possibly unchanged)
     */
    private static String getAbsoluteFilename(String filename) {
        // The name is converted first, and only then checked for being relative.
        filename = MFilePathUtil.getFullPathname(filename);
        File file = new File(filename);

        // Allow relative ones to be opened since MATLAB is comfortable w/ them...
        if (!file.isAbsolute()) {
            // Create a file object based on MATLAB's CWD:
            File docFile = new File(MatlabPath.getCWD(), filename);
            String docFullPathname;
            try {
                docFullPathname = docFile.getCanonicalPath();
            } catch (IOException e) {
                Log.logException(e);
                // getCanonicalPath can throw IOException. The absolute path is then used instead,
                // which keeps any ".." segments.
                docFullPathname = docFile.getAbsolutePath();
            }
            filename = docFullPathname;
        }
        assert new File(filename).isAbsolute();
        return filename;
    }

    /**
     * Prompt the user, asking if a named file should be opened as a buffer.
     *
     * @param filename the name of the file to open
     * @return true if the user wants the file opened; false if the user cancels
     */
    private static boolean userWantsToOpenFile(String filename) {
        // Get the component to serve as the anchor for the dialog
        Component c = EditorApplication.getParentDesktop().getSelected();
        // The dialog anchor is chosen in order: the frame of the selected client, then the editor
        // group component, then a temporary hidden MJDialogParent.
        if (c != null)
            c = MJFrame.getFrame(c);
        if (c == null)
            c = DialogFactory.getEditorGroupComponent();
        boolean hidden = false;
        if (c == null) {
            c = new MJDialogParent();
            hidden = true;
        }
        // Show the dialog
        int which = DialogFactory.showEmptyBuffer(c, MFilePathUtil.getTruncatedFilename(filename));
        // Interpret results
        boolean result = false;
        // The result maps as follows: 0 stores option 1 and returns true; 1 stores option 2 and
        // returns false. Any other value leaves the option unchanged and returns false.
        if (which == 0) {
            EditorOptions.setNamedBufferOption(1);
            result = true;
        } else if (which == 1)
            EditorOptions.setNamedBufferOption(2);
        // Only the temporary parent created here is disposed. Existing frames are left alone.
        if (hidden)
            ((MJDialogParent) c).dispose();
        return result;

    }

    private static EditorViewContainer setupDocument(String filename) {
        // The recent-files entry is added even when creating the container fails.
        EditorMRUFiles.addItem(filename);
        return createEditorViewContainer(null, filename);
    }

    /**
     * Create the new file. Prompt the user if the new file can't be created
     * @param filename the name of the file to create
     */
    private void createNewFile(String filename) {
        String msg = null;
        File file = new File(filename);
        try {
            // createNewFile returns false when the file already exists, which yields the generic
            // message. Exceptions such as IOException or SecurityException supply their localized
            // message instead.
            if (!file.createNewFile())
                msg = EditorUtils.lookup("msg.GenericCannotCreateFile");
        } catch (Exception e) {
            msg = e.getLocalizedMessage();
        }
        if (msg != null) {
            // The error text combines the shortened filename with the failure message.
            int which = DialogFactory.showCannotCreateNewFile(DialogFactory.getEditorGroupComponent(), MessageFormat
                                    .format(EditorUtils.lookup("error.CannotCreateFileInDir"), MFilePathUtil.getTruncatedFilename(filename),
                                            msg));
            // Result 0 opens an untitled buffer in place of the file that could not be created.
            // Any other result opens nothing.
            if (which == 0)
                newDocument(null);
        } else
            setupDocument(MFilePathUtil.getFullPathname(file.getAbsolutePath()));
    }

    /**
     * When set, test instances of EditorViewContainer are created instead of desktop clients.
     * @see com.mathworks.mde.editor.EditorViewContainer
     */
    private static boolean sTesting = false;

    private static void setTesting(boolean test) {
        // Changes how every later document is created, for the whole process.
        sTesting = test;
    }

    /**
     * Returns null after an IOException or running out of memory, with a message printed. Any
     * other exception is printed and rethrown wrapped in a RuntimeException, so callers see either
     * a container, null or an unchecked exception.
     */
    private static EditorViewContainer createEditorViewContainer(final String contents, String name) {
        EditorViewContainer evc = null;
        try {
            // A null name asks for an untitled buffer, which is what newDocument relies on.
            evc = sTesting ? EditorViewContainer.createTestInstance(name) : EditorViewContainer.createInDesktop(name);

            // If it's an untitled file, then set its contents
            if (evc.isBuffer() && contents != null) {
                // contents is ignored for documents loaded from a file.
                evc.setContents(contents);
            }

            // Listeners registered before this document opened are attached only after its
            // contents are in place.
            startPendingFileListeners(evc);
        } catch (IOException e) {
            System.out.println(EditorUtils.lookup("msg.LoadError") + e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            System.out.println(EditorUtils.lookup("msg.Notenoughmemorytoreadfile") + e.getLocalizedMessage());
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return evc;
    }

    public void openDocumentToLine(final String fileName, final int lineNo, final boolean bringToFront, final boolean highlightLine) {
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                // Passes column 0, which privateOpenDocumentToLine keeps as column 0.
                privateOpenDocumentToLine(fileName, lineNo, bringToFront, 0, highlightLine);
            }
        });
    }

    public void openDocumentToLineAndColumn(final String fileName, final int lineNo, final int colNo, final boolean bringToFront) {
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                // Highlighting is always off when a column is given.
                privateOpenDocumentToLine(fileName, lineNo, bringToFront, colNo, false);
            }
        });
    }

    /**
     * Unlike myOpenDocument, this neither resolves relative names against the working directory
     * nor prompts for a missing file. A file that is not on disk is simply not shown.
     */
    private static void privateOpenDocumentToLine(String filename, int lineNo, boolean bringToFront, final int colNo, boolean highlightLine) {
        assert EventQueue.isDispatchThread() : "not on EDT";
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer evc = getOpenDocument(filename);
        if (evc != null) {
            // An already open document is brought forward only on request, but the line is shown
            // either way.
            if (bringToFront)
                EditorApplication.getParentDesktop().setClientSelected(evc, true);
        } else {
            boolean fileExists = FileUtils.fileExists(filename);
            if (fileExists) {
                evc = setupDocument(filename);
            }
        }
        // Converts a 1-based column to a 0-based one, and any value below 1 becomes 0. For
        // example, colNo 5 gives 4, and colNo 0 or -3 gives 0.
        int col = colNo < 1 ? 0 : colNo - 1;
        if (evc != null) {
            evc.showLine(lineNo, col,  highlightLine);
        }
    }

    /**
     * Display the definition of the specified function. If the file is already open,
     * that document is brought to the front. Otherwise, if the file exists, it is opened.
     */
    public void openDocumentToFunction(final String fileName, final String function, final String marker) {
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                String filename = MFilePathUtil.getFullPathname(fileName);
                EditorViewContainer evc = getOpenDocument(filename);
                if (evc != null) {
                    EditorApplication.getParentDesktop().setClientSelected(evc, true);
                    // Selecting the client first makes the function show in the visible editor.
                    evc.showFunction(function, marker);
                } else {
                    // Nothing happens when the file is neither open nor on disk.
                    boolean fileExists = FileUtils.fileExists(filename);
                    if (fileExists) {
                        evc = setupDocument(filename);
                        if (evc != null)
                            evc.showFunction(function, marker);
                    }
                }
            }
        });
    }

    /**
     * Returns 0 only when the document is not open. An open document whose file has vanished from
     * disk still returns 1, even though nothing is reloaded.
     */
    public int reloadDocument(String filename, boolean allowVetoOption) {
        int result = 1;
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer evc = getOpenDocument(filename);
        if (evc == null)
            result = 0;
        else {
            boolean fileExists = FileUtils.fileExists(filename);
            if (fileExists)
                evc.reloadFile(allowVetoOption);
        }
        return result;
    }

    /*
     * Value returned:  0 = failure , 1 = success
     */
    public int saveDocument(String filename, boolean saveAs) {
        // A document that is open but whose file is no longer on disk returns 0 without saving.
        filename = MFilePathUtil.getFullPathname(filename);
        final EditorViewContainer mrEd = getOpenDocument(filename);
        if (mrEd == null)
            return 0;
        boolean fileExists = FileUtils.fileExists(filename);
        if (!fileExists)
            return 0;
        // invokeAndWait blocks the caller until save finishes on the event dispatch thread, so the
        // 0 or 1 result reflects the actual outcome.
        Integer result = (Integer) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return (mrEd.save() ? 1 : 0); 
            }
        });
        return result.intValue();
    }

    /**
     * True only when the document is open, its file exists on disk and it has unsaved changes.
     * Every other case returns false.
     */
    public boolean isDocumentDirty(String filename) {
        boolean isDirty = false;
        filename = MFilePathUtil.getFullPathname(filename);
        EditorViewContainer evc = getOpenDocument(filename);
        if (evc != null) {
            boolean fileExists = FileUtils.fileExists(filename);
            if (fileExists && evc.isDirty())
                isDirty = true;
        }
        return isDirty;
    }

    /**
     * Open a document for debugging and show the given line. The work is done on the EDT.
     *
     * @param filename filename
     * @param line line number to show
     */
    public void openDocumentForDebug(final String filename, final int line) {
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                privateOpenDocumentForDebug(filename, line);
            }
        });
    }

    /**
     * Decides how to bring the editor forward at a debug stop, based on which client was selected
     * before. Whichever branch runs, an already open document always ends by showing the line.
     */
    private void privateOpenDocumentForDebug(String filename, int line) {
        // Remember the selected client so it can be reselected afterwards.
        Component previousComponent = EditorApplication.getParentDesktop().getSelected();
        // True only when graphical debugging is enabled and the previously selected client is a
        // DTClientBase whose DEBUGGER_TO_FRONT property is Boolean.TRUE. A missing property counts
        // as false.
        boolean cousin = false;
        if (MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            cousin = previousComponent instanceof DTClientBase;
            if (cousin) {
                DTClientBase dtClient = (DTClientBase) previousComponent;
                Boolean bringToFront = (Boolean) dtClient.getClientProperty(DTClientProperty.DEBUGGER_TO_FRONT);
                cousin = bringToFront != null && bringToFront.booleanValue();
            }
        }
        // Read and cleared together, so later stops in the same debug session skip the first-entry
        // branch.
        boolean firstEntry = IDEEditor.sFirstBPInDebugMode;
        IDEEditor.sFirstBPInDebugMode = false;
        if (isDocumentOpened(filename)) {
            // File already open in editor
            EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(filename));
            if (ed != null) {
                // If the containing frame is minimized, restore it and show the editor.
                boolean handledMinimizedCaseForOldDebugger= false;
                DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(ed);
                // A minimized frame is restored first. That takes precedence over every other rule
                // below, but only while graphical debugging is enabled.
                if (frame != null && frame.isMinimized() && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                    handledMinimizedCaseForOldDebugger = true;
                    EditorApplication.getParentDesktop().showClient(ed, null, true);
                }
                
                if (!handledMinimizedCaseForOldDebugger) {
                    // The remaining rules are checked in order: a client that asks for the
                    // debugger to come forward, the first stop of a session, a previous selection
                    // in an editor, and otherwise moving the document to the front of its group.
                    if (cousin)
                    {
                        if (frame != null)
                            frame.toFront();
                        EditorApplication.getParentDesktop().showClient(ed, null, true);
                    }
                    else if (firstEntry 
                            && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
                        DTFrame previousFrame = EditorApplication.getParentDesktop().getContainingFrame(previousComponent);
                        // Only when the document lives in a different frame from the previous
                        // selection is that frame raised and the client shown.
                        if (previousFrame != frame) {
                            if (frame != null)
                                frame.toFront();
                            EditorApplication.getParentDesktop().showClient(ed, null, true);
                        }
                        // Same frame as before: simply make sure the debugged file is on top.
                        else {
                            EditorApplication.getParentDesktop().toFront(ed);
                        }
                    } else if (previousComponent instanceof EditorViewContainer) {
                        EditorViewContainer lastLocation = (EditorViewContainer) previousComponent;
                        // When both editors are docked, the document is raised only within the
                        // group. If either is undocked, showClient is used so the document becomes
                        // visible.
                        if (EditorApplication.getParentDesktop().isClientDocked(lastLocation)
                                && EditorApplication.getParentDesktop().isClientDocked(ed))
                            EditorApplication.getParentDesktop().toFrontOfGroup(ed);
                        else
                            EditorApplication.getParentDesktop().showClient(ed, null, true);
                    } else
                        EditorApplication.getParentDesktop().toFrontOfGroup(ed);
                }

                ed.showLine(line);
            }
        } else if (MatlabDebugServices.isGraphicalDebuggingEnabled() || EditorApplication.sDebugActivate) {
            // bringToFront is false so the open itself does not force a selection. The restore and
            // reselect steps below decide what the user sees.
            openDocumentToLine(filename, line, false, false);
            // This is null if the file does not exist on disk, since openDocumentToLine creates
            // nothing in that case.
            EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(filename));
            // If the containing frame is minimized, restore it and show the editor.
            boolean handledMinimizedCaseForOldDebugger= false;
            DTFrame frame = EditorApplication.getParentDesktop().getContainingFrame(ed);
            if (frame != null && frame.isMinimized()) {
                handledMinimizedCaseForOldDebugger = true;
                EditorApplication.getParentDesktop().showClient(ed, null, true);
            }
            
            // The previous selection is restored only when it was not an editor, no minimized
            // frame was restored, and the client did not ask for the debugger to come forward.
            if (!handledMinimizedCaseForOldDebugger && !cousin) {
                if (previousComponent != null && !(previousComponent instanceof EditorViewContainer)) {
                    final Component finalPreviousComponent = previousComponent;
                    DTFrame previousFrame = EditorApplication.getParentDesktop().getContainingFrame(finalPreviousComponent);
                    if (previousFrame == frame) {
                        // Reselect the previously selected client in the same frame.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                EditorApplication.getParentDesktop().setClientSelected(finalPreviousComponent, true);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Get the named open document
     *
     * @param filename the filename to get
     * @return the document opened based on the filename in question
     */
    private static synchronized EditorViewContainer getOpenDocument(String filename) {
        // Returns null for a null name. Otherwise it scans linearly and returns the first
        // container whose long name matches.
        if (filename == null)
            return null;

        EditorViewContainer result = null;
        int count = sDocuments.size();
        for (int i = 0; i < count; i++) {
            String fname = (sDocuments.get(i)).getLongName();
            boolean found;
            // On Windows the comparison ignores case, so "C:\A.m" matches "c:\a.m". On other
            // platforms only an exact match counts.
            if (PlatformInfo.isWindows())
                found = filename.equalsIgnoreCase(fname);
            else
                found = filename.equals(fname);
            if (found) {
                result = sDocuments.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Adds the container under the same class lock used by lookups, so a lookup never sees the
     * list mid-change.
     */
    static synchronized void addDocument(EditorViewContainer container) {
        sDocuments.add(container);
    }

    static synchronized void removeDocument(EditorViewContainer view) {
        sDocuments.remove(view);
    }

    /**
     * Returns false for a null name instead of passing null to getFullPathname.
     */
    private static boolean isDocumentOpened(String filename) {
        if (filename == null)
            return false;
        return getOpenDocument(MFilePathUtil.getFullPathname(filename)) != null;
    }

    /* ----------------------------------------------------------------------- */
    /* Methods to return information about the open documents */
    /* ----------------------------------------------------------------------- */

    /**
     * Get a list of the open documents
     *
     * @return a copy of the list of open documents
     */
    static List<EditorViewContainer> getOpenDocuments() {
        // Vector.clone synchronizes on the vector and makes a shallow copy. The list is private to
        // the caller, but the containers in it are shared.
        return (List<EditorViewContainer>) sDocuments.clone();
    }

    /**
     * Get the number of open documents
     *
     * @return the number of open documents
     */
    public static int getNumOpenDocuments() {
        return sDocuments.size();
    }

    /**
     * Get the names of the open documents.
     *
     * @return the names, in the order of the open documents list
     */
    public static String[] getOpenDocumentNames() {
        // Iterates a snapshot, so the array size and the loop agree even if documents open or
        // close meanwhile.
        List<EditorViewContainer> docs = getOpenDocuments();
        String[] result = new String[docs.size()];
        for (int i = 0; i < docs.size(); i++) {
            result[i] = docs.get(i).getLongName();
        }
        return result;
    }

    /* ----------------------------------------------------------------------- */
    /* File listener support (also used for SCC) */
    /* ----------------------------------------------------------------------- */
    public static void addFileListener(FileListener listener, String filename) {
        // A null listener is ignored. Registering the same listener twice creates two entries, and
        // each removeFileListener call removes at most one of them.
        if (listener == null)
            return;
        if (sFileListeners == null)
            sFileListeners = new Vector<FileListenerInfo>(10);
        // A null or empty filename registers the listener for all documents, both those open now
        // and those opened later.
        if (filename == null || filename.length() == 0) {
            FileListenerInfo flistener = new FileListenerInfo(null, listener);
            sFileListeners.add(flistener);
            List<EditorViewContainer> vcList = getOpenDocuments();
            for (Iterator iter = vcList.iterator(); iter.hasNext();) {
                EditorViewContainer evc = (EditorViewContainer) iter.next();
                evc.addFileListener(listener);
            }
        } else {
            FileListenerInfo flistener = new FileListenerInfo(filename, listener);
            sFileListeners.add(flistener);
            List<EditorViewContainer> vcList = getOpenDocuments();
            for (Iterator iter = vcList.iterator(); iter.hasNext();) {
                EditorViewContainer evc = (EditorViewContainer) iter.next();
                // Only the first matching open document receives the listener. If none is open,
                // the entry waits until startPendingFileListeners finds a matching container.
                if (isSameFilename(evc.getLongName(), filename)) {
                    flistener.setEVC(evc);
                    evc.addFileListener(listener);
                    break;
                }
            }
        }
    }

    public static void removeFileListener(FileListener listener, String filename) {
        if (sFileListeners == null || listener == null)
            return;
        // Walks from the end and removes at most one entry. An entry matches when it holds the
        // same listener object and either its filename equals the given one or it is an
        // all-documents entry. For example, an entry for "a.m" is kept when removal names "b.m".
        for (int i = sFileListeners.size() - 1; i >= 0; i--) {
            FileListenerInfo info = sFileListeners.get(i);
            if (info.getFileListener() == listener) {
                if (isSameFilename(info.getFilename(), filename)) {
                    EditorViewContainer evc = info.getEVC();
                    // The container is null when the file is not open, so there is nothing to
                    // detach.
                    if (evc != null)
                        evc.removeFileListener(listener);
                    sFileListeners.remove(i);
                    break;
                } else if (info.getFilename() == null) {
                    List<EditorViewContainer> vcList = getOpenDocuments();
                    for (Iterator iter = vcList.iterator(); iter.hasNext();) {
                        EditorViewContainer evc = (EditorViewContainer) iter.next();
                        evc.removeFileListener(listener);
                    }
                    sFileListeners.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Detaches the listeners but keeps the entries. File-specific entries forget the container, so
     * the listener is attached again if that file is reopened.
     */
    static void removeFileListeners(EditorViewContainer container) {
        if (container == null || sFileListeners == null)
            return;
        for (Iterator iter = sFileListeners.iterator(); iter.hasNext();) {
            FileListenerInfo info = (FileListenerInfo) iter.next();
            if (info.getFilename() == null)
                container.removeFileListener(info.getFileListener());
            else if (info.getEVC() == container) {
                container.removeFileListener(info.getFileListener());
                info.setEVC(null);
            }
        }
    }

    /**
     * Both names are expanded before comparing, using the same platform case rule as
     * getOpenDocument. A null on either side, even both, gives false.
     */
    private static boolean isSameFilename(String filename1, String filename2) {
        boolean result = false;
        if (filename1 != null && filename2 != null) {
            filename1 = MFilePathUtil.getFullPathname(filename1);
            filename2 = MFilePathUtil.getFullPathname(filename2);
            if (PlatformInfo.isWindows())
                result = filename1.equalsIgnoreCase(filename2);
            else
                result = filename1.equals(filename2);
        }
        return result;
    }

    static void startFileListenerForDesktopRestore(EditorViewContainer container) {
        if (sFileListeners == null)
            return;
        startPendingFileListeners(container);
    }

    /**
     * Attaches every all-documents listener plus each entry whose filename matches this container.
     * fileOpenEvent fires once, and only if at least one listener was attached.
     */
    private static void startPendingFileListeners(EditorViewContainer container) {
        if (sFileListeners == null)
            return;
        boolean isFileOpen = false;
        for (Iterator iter = sFileListeners.iterator(); iter.hasNext();) {
            FileListenerInfo info = (FileListenerInfo) iter.next();
            String filename = info.getFilename();
            if (filename == null) {
                container.addFileListener(info.getFileListener());
                isFileOpen = true;
            } else if (isSameFilename(filename, container.getLongName())) {
                // Remembering the container lets removeFileListener and removeFileListeners detach
                // from it later.
                info.setEVC(container);
                container.addFileListener(info.getFileListener());
                isFileOpen = true;
            }
        }
        if (isFileOpen)
            container.fileOpenEvent();
    }

    /**
     * Registration record for one listener. fEvc stays null until a matching document opens and is
     * cleared again when that document's listeners are removed.
     */
    private static class FileListenerInfo {
        private FileListener fFileListener;
        private EditorViewContainer fEvc;
        private String fFilename;

        FileListenerInfo(String filename, FileListener listener) {
            fFilename = filename;
            fFileListener = listener;
        }

        String getFilename() {
            return fFilename;
        }

        EditorViewContainer getEVC() {
            return fEvc;
        }

        FileListener getFileListener() {
            return fFileListener;
        }

        void setEVC(EditorViewContainer evc) {
            fEvc = evc;
        }
    }

    /**
     * Enables Save All when at least one open document has unsaved changes, stopping at the first
     * dirty one. With no documents open it is disabled.
     */
    static void enableSaveAll() {
        boolean dirty = false;
        List<EditorViewContainer> vcList = getOpenDocuments();
        for (Iterator<EditorViewContainer> iter = vcList.iterator(); iter.hasNext();) {
            EditorViewContainer evc = iter.next();
            if (evc.isDirty()) {
                dirty = true;
                break;
            }
        }
        ActionManager.enableSaveAll(dirty);
    }

    /**
     * The dialog is anchored on the last active document, or on the editor group component when
     * there is none.
     */
    private void openADocument() {
        Component parent = null;
        EditorViewContainer evc = getLastActiveDocument();
        if (evc != null)
            parent = evc;
        if (parent == null)
            parent = DialogFactory.getEditorGroupComponent();

        String cwd = MatlabPath.getCWD();
        assert cwd != null : "Should be able to get the CWD from MATLAB";
        if (evc != null) {
            String longName = evc.getLongName();
            // Starts in the directory of the last active document. For example, "/p/q/r.m" gives
            // "/p/q". A name with no separator keeps the working directory.
            int index = longName.lastIndexOf(System.getProperty("file.separator"));
            if (index != -1)
                cwd = longName.substring(0, index);
        }
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(cwd);
        fileChooser.setDialogTitle(EditorUtils.lookup("title.OpenFile"));
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getMatlabProductFilter());
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getRTWFilter());
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getSimscapeFileFilter());
        // Each extra filter is added only when the options list at least one extension for its
        // prefix.
        String[] extensions = EditorOptions.getFileExtensions("c-");
        if (extensions.length > 0)
            fileChooser.addChoosableFileFilter(new FileExtensionFilter("C/C++", extensions, true));

        extensions = EditorOptions.getFileExtensions("xml-");
        if (extensions.length > 0)
            fileChooser.addChoosableFileFilter(new FileExtensionFilter("XML/HTML", extensions, true));

        extensions = EditorOptions.getFileExtensions("java-");
        if (extensions.length > 0)
            fileChooser.addChoosableFileFilter(new FileExtensionFilter("Java", extensions, true));

        fileChooser.showOpenDialog(parent, new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MJFileChooserPerPlatform fileChooser = (MJFileChooserPerPlatform) e.getSource();
                // Selected files are processed only when the chooser state is 0.
                if (fileChooser.getState() == 0) {
                    File[] files = fileChooser.getSelectedFiles();
                    for (int i = 0; i != files.length; i++) {
                        // Names that mapPFileToMFile returns as null or empty are skipped. The
                        // rest are resolved against the chooser's current directory.
                        String filename = MFilePathUtil.mapPFileToMFile(files[i].getName());
                        if (filename != null && filename.length() != 0) {
                            final String pathName = (new File(fileChooser.getCurrentDirectory(), filename)).getAbsolutePath();
                            // Each file is opened in its own later event, on the event dispatch
                            // thread that myOpenDocument requires.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    myOpenDocument(FileUtils.toJavaPath(pathName));
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    public int closeAll() {
        // Closes the whole editor group through the desktop and reports 1 no matter what happens.
        EditorApplication.getParentDesktop().closeGroup(EditorGroup.getInstance().getTitle());
        return 1;
    }

    /**
     * Saves a private list of editors one at a time, each step in its own event. Each run removes
     * the head of the list. A dirty editor is saved with saveAsync, which is handed this runnable
     * twice so the chain can continue through either one. A clean editor is skipped by requeueing
     * this runnable. The chain ends when the list is empty.
     */
    private static class SaveAsRunnable implements Runnable {
        private final List<EditorViewContainer> fEditors;

        SaveAsRunnable(List<EditorViewContainer> editors) {
            fEditors = editors;
        }

        public void run() {
            if (fEditors.size() > 0) {
                final EditorViewContainer evc = fEditors.remove(0);
                if (evc.isDirty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            evc.saveAsync(SaveAsRunnable.this, SaveAsRunnable.this);
                        }
                    });
                } else
                    SwingUtilities.invokeLater(this);
            }
        }
    }

    /**
     * The documents are snapshotted under the class lock, so documents opened or closed during the
     * save chain do not change its sequence.
     */
    private static synchronized void saveAll() {
        if (sDocuments.size() > 0)
            SwingUtilities.invokeLater(new SaveAsRunnable((List<EditorViewContainer>) sDocuments.clone()));
    }

    SccFileProvider getSccFileProvider() {
        return fSccFileProvider;
    }

    /**
     * Returns null for a null name. An unknown name falls back to the first open document's frame.
     * With no documents open it returns the main frame if one exists, else null. A container
     * without its own frame also maps to the main frame.
     */
    private static Frame getFrame(String filename) {
        Frame frame = null;
        if (filename == null)
            return frame;
        EditorViewContainer ed = getOpenDocument(filename);
        if (ed == null) {
            if (getNumOpenDocuments() > 0)
                ed = (getOpenDocuments().get(0));
            else {
                if (EditorApplication.getParentDesktop().hasMainFrame())
                    frame = EditorApplication.getParentDesktop().getMainFrame();
                return frame;
            }
        }
        DTFrame dtframe = EditorApplication.getParentDesktop().getContainingFrame(ed);
        if (dtframe == null)
            dtframe = EditorApplication.getParentDesktop().getMainFrame();
        return dtframe;
    }

    /**
     * Returns null rather than an empty array when there is no active document. Otherwise the
     * array holds exactly one full pathname.
     */
    public static String[] getSelectedFiles() {
        String[] result = null;
        EditorViewContainer evc = getLastActiveDocument();
        if (evc != null) {
            result = new String[1];
            result[0] = MFilePathUtil.getFullPathname(evc.getLongName());
        }
        return result;
    }

    void fileSelectionChanged() {
        // The event is sent only once a source-control listener has been registered through the
        // provider.
        if (sSccFileListener != null)
            sSccFileListener.fileSelectionChanged(new FileEvent(this, 7));
    }

    void untitledBufferClosed(String filename) {
        if (sSccFileListener != null)
            sSccFileListener.untitledBufferClosed(new FileEvent(this, 8, filename));
    }

    static EditorViewContainer getLastActiveDocument() {
        EditorViewContainer evc = (EditorViewContainer) EditorApplication.getParentDesktop().getLastDocumentSelectedInGroup(
                EditorGroup.getInstance().getTitle());
        return evc;
    }

    /**
     * Get the breakpoint display for a file
     *
     * @param filename full filename
     */
    public static BreakpointDisplay getBreakpointDisplay(String filename) {
        // Returns null when the file is not open in the editor.
        EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(filename));
        return (ed == null ? null : ed.getBreakpointDisplay());
    }

    /**
     * Appends text to the named file <p> The filename must include the absolute path.
     *
     * @param absName absolute filename
     * @param text text to be inserted
     */
    static void appendText(final String absName, final String text) {
        // The lookup runs on the caller's thread and the edit runs on the event dispatch thread. A
        // file that is not open is silently ignored.
        final EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(absName));
        if (ed == null)
            return;
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                ed.appendText(text);
            }
        });

    }

    /**
     * Inserts text at the caret of the named file <p> The filename must include the absolute path.
     *
     * @param absName absolute filename
     * @param text text to be inserted
     */
    static void insertText(final String absName, final String text) {
        // Like appendText, this does nothing when the file is not open. The text goes in at the
        // caret on the event dispatch thread.
        final EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(absName));
        if (ed == null)
            return;
        EditorUtils.runOnEDT(new Runnable() {
            public void run() {
                ed.insertText(text);
            }
        });
    }

    /**
     * Get the contents of the named file
     *
     * <p> The filename must include the absolute path.
     *
     * @param absFile absolute file
     * @return text of the file, null if the editor is not open on that file
     */
    static String getDocumentText(String absFile) {
        // The lookup and the text read both run on the caller's thread.
        EditorViewContainer ed = getOpenDocument(MFilePathUtil.getFullPathname(absFile));
        return (ed == null ? null : ed.getDocumentText());
    }

}
