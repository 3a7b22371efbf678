/*
 * Hosts one editor view as a desktop client. The constructor builds the view and takes its
 * document, wires file, dirty-state, debug and autosave listeners, registers with IDEEditor, and
 * builds the toolbar, menu bar and status bar. A single static desktop listener, shared by every
 * container, sends activation, docking and closing events back to the instance. Closing goes
 * through tryClosing, which may defer until the save prompt is answered; then saveEditorState,
 * cleanupEditorState and closeWindow run in that order. closeWindow nulls the view, document and
 * Editor, so no method that uses them may run after it. The static block registers find and
 * codepad observers once for all instances.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveTimer;
import com.mathworks.mde.editor.breakpoints.BreakpointDisplay;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.codepad.CodepadAction;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.netbeans.editor.BaseKit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditorViewContainer extends DTClientBase implements DTRecoverable {
    /**
     * Attribute key that saveState writes the pathname under and the restoring constructor reads
     * it back from.
     */
    private static final String FILENAME = "EditorFileName";

    /**
     * Kept in a field so that closeWindow can remove the same listener instance the constructor
     * added.
     */
    private final FileListener fFileListener;
    private EditorView fEditorView;
    private EditorDocument fEditorDocument;
    private MJMenuBar fMenuBar;
    private MatlabDebugObserver fDebugStateListener;
    private EditorStatusBar fStatusBar;
    private EditorImpl fEditor;
    private StackComboBox fStackDisplay;
    /**
     * When true, okToClose returns true at once, without reloading or checking the dirty state, so
     * no save prompt appears.
     */
    private boolean fCloseNoPrompt;

    /**
     * Registered with AutoSaveTimer in the constructor and removed in closeWindow; each autosave
     * writes through the document and then sends FILE_AUTOSAVED to the Editor event listeners.
     */
    private AutoSaveImplementor fAutoSaveImpl = new AutoSaveImplementor() {
        @Override
        public File autoSave() {
            File autoSaveFile = fEditorDocument.autoSave();
            notifyEventListeners(EditorEvent.FILE_AUTOSAVED);
            return autoSaveFile;
        }

        @Override
        public void setStatusText(String statusString) {
            EditorViewContainer.this.setStatusText(statusString);
        }

        @Override
        public void autoSaveOptionsChanged() {
            fEditorDocument.autoSaveOptionsChanged();
            notifyEventListeners(EditorEvent.AUTOSAVE_OPTIONS_CHANGED);
        }
    };

    /**
     * Each callback casts the event's client to EditorViewContainer, so this listener may only be
     * attached to instances of this class.
     */
    private static final DTClientListener sDesktopListener = new DTClientAdapter() {
        public void clientActivating(DTClientEvent event) { }

        public void clientActivated(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).setActive();
        }

        public void clientDocked(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).setIsDockedInDesktop(true);
        }

        public void clientUndocked(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).setIsDockedInDesktop(false);
        }

        public void clientClosing(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).tryClosing(event);
        }

        // State is saved and cleaned up before closeWindow, because closeWindow nulls fEditorView,
        // which both earlier calls use.
        public void clientClosed(DTClientEvent event) {
            ((EditorViewContainer)event.getClient()).saveEditorState();
            ((EditorViewContainer)event.getClient()).cleanupEditorState();
            ((EditorViewContainer)event.getClient()).closeWindow();
        }
    };

    static {
        // Load the EEIEditor if it hasn't been loaded already.
        if (EditorServices.sEEIEditor == null)
            EditorServices.loadEEIEditor();

        // Add an Observer to handle Find Files, Find and Find Again actions
        Observer generalObserver = new Observer() {
            public void update(Observable o, Object arg) {
                // The argument must be an ActionEvent, or this cast throws; the event id selects
                // which find action runs.
                final int actionID = ((ActionEvent) arg).getID();

                if (actionID == EditorAction.FIND_FILES.getId()) {
                    // Find Files alone has a fallback, a path-wide search when no editor is
                    // active; the other find actions do nothing without an active view.
                    EditorView editorView = getActiveEditorView();

                    // If no editor is open, bring up Find Files to search the path
                    if (editorView != null)
                        editorView.invokeFindFiles();
                    else
                        FindFiles.invoke();
                } else if (actionID == EditorAction.FIND.getId()) {
                    EditorView editorView = getActiveEditorView();

                    if (editorView != null)
                        editorView.invokeFind();
                } else if (actionID == EditorAction.FIND_AGAIN.getId()) {
                    EditorView editorView = getActiveEditorView();

                    // FIND_AGAIN passes false and FIND_AGAIN_BACK passes true; otherwise the two
                    // actions share the same call.
                    if (editorView != null)
                        editorView.doFindAgain(false);
                } else if (actionID == EditorAction.FIND_AGAIN_BACK.getId()) {
                    EditorView editorView = getActiveEditorView();

                    if (editorView != null)
                        editorView.doFindAgain(true);
                } else {
                    System.out.println("unsupported action " + actionID);
                }
            }
        };

        // One observer instance serves all four find actions, which is why update switches on the
        // action id.
        ActionManager.setFindFilesObserver(generalObserver);
        ActionManager.setFindObserver(generalObserver);
        ActionManager.setFindAgainObserver(generalObserver);
        ActionManager.setFindAgainBackObserver(generalObserver);

        // Add observer to toggle between multiple codepad modes
        CodepadActionManager.setCodepadModeObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // After the mode flips, every open container rebuilds its toolbar, since the
                // toolbar contents come from the action manager.
                if (((ActionEvent) arg).getID() == CodepadAction.CODEPAD_MODE.getId()) {
                    Codepad.toggleCodepadMode();

                    // Re-create toolbar for open editors
                    for (EditorViewContainer editor : IDEEditor.getOpenDocuments())
                        editor.createToolbar();
                }
            }
        });
    }

    //
    // Creates a container and adds it to the desktop.
    static EditorViewContainer createInDesktop(String filename) throws IOException {
        return new EditorViewContainer(filename, true);
    }

    //
    // This is for testing so that a container is created without
    //  adding it to the desktop.
    public static EditorViewContainer createTestInstance(String filename) throws IOException {
        return new EditorViewContainer(filename, false);
    }

    /**
     * The order matters: the document comes from the view, and updateComponents needs fEditor,
     * because createMenuBar stores the codepad property in it.
     */
    private EditorViewContainer(String filename, boolean inDesktop) throws IOException {
        setLayout(new BorderLayout());
        setOpaque(false);
        setName("EditorViewContainer");

        fFileListener = createFileListener();
        fEditorView = new EditorView(createEditorViewCallback(), filename, createDirtyListener());
        // fEditor must exist before updateComponents runs below; createMenuBar and
        // notifyEventListeners both dereference it.
        fEditor = new EditorImpl();

        fEditorDocument = fEditorView.getEditorDocument();
        fEditorDocument.addFileListener(fFileListener);
        // The stack display is read lazily; until createToolbar creates it, the null check makes
        // every function report as not on the stack.
        fEditorDocument.setFunctionStackCallback(new EditorDocument.FunctionStackCallback() {
            public boolean isFunctionOnStack(String functionName) {
                return (fStackDisplay != null && fStackDisplay.isFunctionOnStack(functionName));
            }
        });

        // The dirty-dependent actions start in step with the freshly opened view; after this, the
        // dirty listener keeps them current.
        fEditorView.getActionManager().enableDirtyDependentActions(isDirty());

        add(fEditorView, BorderLayout.CENTER);
        IDEEditor.addDocument(this);

        updateComponents();

        setMultipleInstances(true);

        // The debug observer is attached only when MATLAB is available, which is why closeWindow
        // checks it for null before removing it.
        if (EditorUtils.isMatlabAvailable()) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugObserver(fDebugStateListener);
        }
        // The commands are enabled from the current debug mode even when no observer is attached.
        enableDebugDependentCommands(EditorApplication.getInDebugMode());

        updateTitle();

        AutoSaveTimer.addAutoSaveImplementor(fAutoSaveImpl);

        // Test instances and desktop-restored instances skip this; the restoring constructor
        // attaches sDesktopListener itself.
        if (inDesktop) {
            setGroup(EditorGroup.getInstance());
            EditorApplication.getParentDesktop().addClient(this, getTitle(), true, null, true, sDesktopListener);
        }
    }

    /**
     * Instantiate and re-open an editor from a saved desktop state.
     * Throws DTUnableToOpenException if the saved file no longer exists.
     */
    public EditorViewContainer(SimpleElement element)
        throws IOException, DTUnableToOpenException {
        // Passing in false mean that the container is not
        //  automatically added to the DT desktop.
        this(element.getAttribute(FILENAME), false);

        // When the file still exists, the container attaches the desktop listener, starts file
        // watching and fires the open event.
        if (fEditorDocument.getFile() != null && fEditorDocument.getFile().exists()) {
            // Set up the listener for the desktop
            EditorApplication.getParentDesktop().addClientListener(this,
                    sDesktopListener);
            IDEEditor.startFileListenerForDesktopRestore(this);

            // Trigger any listeners that watch the editor for file open.
            fEditorDocument.fileOpenEvent();
        } else {
            // The pathname is captured before closeWindow nulls fEditorDocument; closeWindow then
            // undoes the IDEEditor and autosave registrations made by the delegated constructor
            // before the exception is thrown.
            String filename = fEditorDocument.getPathname();
            fEditorView.clearEditorState();
            closeWindow();
            throw new DTUnableToOpenException("File " + filename + " no longer exists.");
        }
    }

    private FileListener createFileListener() {
        return new FileListener() {
            public void fileOpened(FileEvent fe) {
            }

            public void fileClosed(FileEvent fe) {
            }

            public void fileChanged(FileEvent fe) {
            }

            // Only save and rename events need work here: both refresh the editor state, and a
            // rename also retitles and notifies FILE_RENAMED.
            public void fileSaved(FileEvent fe) {
                updateEditorState();
            }

            public void fileDeleted(FileEvent fe) {
            }

            public void fileRenamed(FileEvent fe) {
                updateEditorState();
                updateTitle();

                notifyEventListeners(EditorEvent.FILE_RENAMED);
            }
        };
    }

    private UndoManagerListener createDirtyListener() {
        // Set up the UndoManagerListener so that the dirty state is tracked
        return new UndoManagerListener() {
            // When MATLAB is running and the document becomes clean, breakpoints for that file are
            // cleared in MATLAB; buffers and non-M files skip this. The title, labels, listeners
            // and view update in every case.
            public void dirtyStateChanged(boolean dirty) {
                if (Matlab.isMatlabAvailable()) {
                    //If we are newly clean, clear the breakpoints in Matlab
                    if (!dirty && !isBuffer() && EditorUtils.isMFile(fEditorDocument.getFilename()))
                        EditorUtils.clearBreakpointsInMatlab(fEditorDocument.getFile());
                }

                dirtyStatusChanged(dirty);

                fEditorView.fileDirtied(dirty);
            }

            public void undoabilityChanged(boolean undoable) {
            }

            public void redoabilityChanged(boolean redoable) {
            }
        };
    }

    private EditorViewCallback createEditorViewCallback() {
        return new EditorViewCallback() {
            public void setStatusText(String text) {
                EditorViewContainer.this.setStatusText(text);
            }

            public Component getDesktopClient() {
                return EditorViewContainer.this;
            }

            // Rebuilds all three bars and treats the document as clean.
            public void initFromSyntaxTextPane() {
                // Set up toolbar/menubar/statusbar for SyntaxTextPane
                updateComponents();
                dirtyStatusChanged(false);
            }
        };
    }

    /**
     * Implementing this method makes this object Recoverable. This
     * is called if the desktop layout is saved.
     */
    public void saveState(Document docu, Element element) {
        // The pathname saved here is what the SimpleElement constructor reopens.
        element.setAttribute(FILENAME, getLongName());
    }


    /**
     * Nothing is left to do, because constructing from the SimpleElement has already opened the
     * file.
     */
    public void restoreState(SimpleElement element) {
        // all work is done in constructor
    }

    private void updateComponents() {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    private EditorView getEditorView() {
        return fEditorView;
    }

    /**
     * Returns null when IDEEditor has no last active document; the find observer depends on this
     * null to choose its fallback.
     */
    static EditorView getActiveEditorView() {
        EditorViewContainer editor = IDEEditor.getLastActiveDocument();
        return editor != null ? editor.getEditorView() : null;
    }

    public void requestFocus() {
        fEditorView.requestFocus();
    }

    // shows line and scrolls to it
    void showLine(int lineNum) {
        showLine(lineNum, 0, false);
    }

    void showLine(int lineNum, final int toEnd, final boolean printPriorLine) {
        fEditorView.goToLine(Math.abs(lineNum), toEnd, printPriorLine);
    }

    void showFunction(String functionName, String subFunctionName) {
        fEditorView.goToFunction(functionName, subFunctionName);
    }

    /**
     * Allows usage as a script editor by setting the text buffer.
     */
    void setContents(String contents) {
        fEditorView.setContents(contents);
    }

    void setIsDockedInDesktop(boolean b) {
        fEditorView.setIsDockedInDesktop(b);
    }

    boolean isBuffer() {
        return fEditorDocument.isBuffer();
    }

    boolean isDirty() {
        return fEditorView.isDirty();
    }

    BreakpointDisplay getBreakpointDisplay() {
        return fEditorView.getBreakpointDisplay();
    }

    /**
     * Sets DONT_REOPEN, then, only when closing is not yet allowed, defers the close and lets
     * promptToSave later run approve or veto with the event's data; otherwise the close goes ahead
     * untouched.
     */
    private void tryClosing(final DTClientEvent e) {
        // Buffers, or all files when reopening is turned off, are flagged
        // so that the desktop does not reopen them.
        if(isBuffer() || !EditorOptions.isReopenFilesUponStart()) {
            putClientProperty(DTClientProperty.DONT_REOPEN, true);
        }
        else {
            putClientProperty(DTClientProperty.DONT_REOPEN, false);
        }

        if (!okToClose()) {
            deferClose();

            Runnable approveRunnable = new Runnable() {
                public void run() {
                    approveClose(e.getData());
                }
            };
            Runnable vetoRunnable = new Runnable() {
                public void run() {
                    vetoClose(e.getData());
                }
            };
            fEditorDocument.promptToSave(approveRunnable, vetoRunnable);
        }
    }

    private boolean okToClose() {
        if (fCloseNoPrompt)
            return true;

        // The file is reloaded first so that a change on disk is picked up before the dirty check
        // decides.
        fEditorDocument.reloadFileIfChanged(false);

        return !isDirty();
    }

    private void saveEditorState() {
        fEditorView.saveEditorState();
    }

    private void cleanupEditorState() {
        fEditorView.cleanupEditorState();
    }

    private void updateEditorState() {
        fEditorView.updateEditorState();
    }

    //
    // Removes all listeners and references held by this container. Does nothing
    // if the container has already been closed.
    //
    private void closeWindow() {
        if (fEditorDocument == null)
            return;

        // Registrations are undone first, while fEditorDocument is still set, because isBuffer and
        // the listener removal below use it.
        AutoSaveTimer.removeAutoSaveImplementor(fAutoSaveImpl);

        if (isBuffer()) {
            IDEEditor.getInstance().untitledBufferClosed(fEditorDocument.getPathname());
        }

        IDEEditor.removeDocument(this);
        fEditorDocument.cleanup();
        IDEEditor.removeFileListeners(this);

        remove(fEditorView);

        // Cleanup Statusbar
        setStatusBar(null);
        fStatusBar.cleanup();

        fEditorDocument.removeFileListener(fFileListener);

        fEditorView.cleanup();
        fEditorView = null;

        fMenuBar.dispose();
        fMenuBar = null;

        if (fDebugStateListener != null) {
            EditorApplication.removeDebugObserver(fDebugStateListener);
            fDebugStateListener = null;
        }

        // Nulled late because the steps above still use it; DebugStateListener also tests it to
        // detect a closed container.
        fEditorDocument = null;

        // The property map is cleared before fEditor is dropped, which also releases the codepad
        // reference stored there.
        fEditor.clearPropertyMap();
        fEditor = null;
    }

    private void setActive() {
        updateTitle();
        // The flag passed is true only when this runs off the event dispatch thread.
        fEditorDocument.reloadFileIfChanged(!SwingUtilities.isEventDispatchThread());
        fEditorView.setActive();
        IDEEditor.getInstance().fileSelectionChanged();
        //Re-check the enablement of Save/Save All whenever an editor is activated
        IDEEditor.enableSaveAll();
    }

    String getLongName() {
        return fEditorDocument.getPathname();
    }

    boolean save() {
        return fEditorDocument.saveFile();
    }

    void saveAsync(Runnable onSuccess, Runnable onFailure) {
        fEditorDocument.saveFileAsync(onSuccess, onFailure);
    }


    void reloadFile(boolean prompt) {
        // With prompt set, reloadFileIfChanged(true) is used; otherwise the no-prompt variant is
        // used.
        if (prompt)
            fEditorDocument.reloadFileIfChanged(true);
        else
            fEditorDocument.reloadFileIfChangedNoPrompt();
    }

    public void addFileListener(FileListener fileListener) {
        fEditorDocument.addFileListener(fileListener);
    }

    public void removeFileListener(FileListener fileListener) {
        fEditorDocument.removeFileListener(fileListener);
    }

    void fileOpenEvent() {
        fEditorDocument.fileOpenEvent();
    }

    /**
     * This order runs on every dirty change: title, save label, Editor listeners, Save All
     * enablement, then the dirty-dependent actions.
     */
    private void dirtyStatusChanged(boolean dirty) {
        //Set the title dynamically for dirty docs
        updateTitle();

        // Update the label on the 'save' action
        fEditorView.getActionManager().setDirtyDependentLabels(dirty);

        notifyEventListeners(EditorEvent.DIRTY_STATE_CHANGED);

        //Update the enablement of the 'Save All' action on any change in doc dirty-ness
        IDEEditor.enableSaveAll();

        // Update the dirty-dependent actions
        fEditorView.getActionManager().enableDirtyDependentActions(dirty);
    }

    private String getTitle() {
        // For example, a read-only, dirty file at /a/b.m becomes "/a/b.m", a space, the looked-up
        // read-only label, then "*".
        String title = makeTitleReadOnly(fEditorDocument.getPathOrUntitledName());

        if (isDirty())
            title += '*';

        return title;
    }

    private void updateTitle() {
        setTitle(getTitle());

        // The short title is just the file name plus "*" when dirty, without the read-only label.
        String fileName = fEditorDocument.getFilename();
        if (isDirty())
            fileName += "*";
        setShortTitle(fileName);
    }

    private String makeTitleReadOnly(String title) {
        if (fEditorDocument.isFileReadOnly())
            title += ' ' + EditorUtils.lookup("label.ReadOnly");

        return title;
    }

    private void notifyEventListeners(EditorEvent event) {
        // fEditor is null after closeWindow, so this must not run on a closed container.
        assert fEditor != null;
        fEditor.notifyEventListeners(event);
    }

    // **************************************************************************
    // Editor Interface Implementation
    // **************************************************************************

    /**
     * Internal {@link Editor} implementation.
     */
    private class EditorImpl implements Editor {
        /**
         * Holds the codepad property that createMenuBar stores; it is cleared when the container
         * closes.
         */
        private final Map<Object, Object> iPropertyMap = new HashMap<Object, Object>();
        /**
         * addEventListener rejects duplicates, so each listener receives each event once.
         */
        private final List<EditorEventListener> iEventListeners = new ArrayList<EditorEventListener>();

        public File getFile() {
            return fEditorDocument.getFile();
        }

        public File getAutoSaveFile() {
            return fEditorDocument.getAutoSaveFile();
        }

        public Component getComponent() {
            return EditorViewContainer.this;
        }

        public void saveAndExecuteRunnable(Runnable runnable) {
            fEditorView.saveAndRun(runnable);
        }

        public String getText() {
            return fEditorView.getSyntaxTextPane().getText();
        }

        public boolean isBuffer() {
            return EditorViewContainer.this.isBuffer();
        }

        public boolean isDirty() {
            return EditorViewContainer.this.isDirty();
        }

        public String getPath() {
            return fEditorDocument.getPathname();
        }

        public boolean isMCode() {
            return fEditorDocument.isMFileOrUntitled();
        }

        public void refreshMenus() {
            // Reinstalls the current menu bar; after close fMenuBar is null and this does nothing.
            if (fMenuBar != null)
                setMenuBar(fMenuBar);
        }

        public void addEventListener(EditorEventListener listener) {
            if (iEventListeners.contains(listener))
                throw new IllegalArgumentException("Already registered listener " + listener);

            iEventListeners.add(listener);
        }

        public void removeEventListener(EditorEventListener listener) {
            iEventListeners.remove(listener);
        }

        public void reload() {
            reloadFile(false);
        }

        public void save() {
            // Buffers are rejected with IllegalStateException; for files, the boolean result of
            // the container's save is dropped.
            if (isBuffer())
                throw new IllegalStateException("Can't save without parameters when Editor is a buffer");

            EditorViewContainer.this.save();
        }

        public Object getProperty(Object key) {
            return iPropertyMap.get(key);
        }

        private void putProperty(Object key, Object value) {
            iPropertyMap.put(key, value);
        }

        private void notifyEventListeners(EditorEvent event) {
            // Iterates the live ArrayList, so a listener must not add or remove listeners from
            // inside eventOccurred.
            for (EditorEventListener listener : iEventListeners) {
                listener.eventOccurred(event);
            }
        }

        private void clearPropertyMap() {
            iPropertyMap.clear();
        }
    }

    public Editor getEditor() {
        return fEditor;
    }

    private void createStatusBar() {
        // The old status bar is cleaned up before it is replaced, since updateComponents can run
        // more than once.
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }

        fStatusBar = new EditorStatusBar(fEditorView);
        setStatusBar(fStatusBar);
    }

    private void createToolbar() {
        // Created once and reused on every rebuild, so the function-stack callback keeps referring
        // to the same combo box.
        if (fStackDisplay == null) {
            fStackDisplay = new StackComboBox();
        }

        setToolBarInfo(fEditorView.getActionManager().createToolbarInfo(fStackDisplay));
    }

    private void enableDebugDependentCommands(boolean inDebugMode) {
        fEditorView.getActionManager().enableDebugDependentActions(inDebugMode);

        fEditorView.updateDataTipsEnabled();

        // Run and continue enablement depends on both the debug mode and whether the document is
        // an M-file or untitled.
        fEditorView.getActionManager().enableRunAndContinueActions(inDebugMode, fEditorDocument.isMFileOrUntitled());
    }

    private class DebugStateListener extends MatlabDebugAdapter {
        public void doDebugMode(final boolean debugMode) {
            // The debugMode argument is ignored; the mode is read again on the event dispatch
            // thread when the runnable executes.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Skip if the container has already been closed
                    if (fEditorView != null && fEditorDocument != null)
                        enableDebugDependentCommands(EditorApplication.getInDebugMode());
                }
            });
        }
    }

    private void createMenuBar() {
        if (fMenuBar != null)
            fMenuBar.dispose();

        // The codepad property must be stored before the menu bar is built, because createMenuBar
        // receives fEditor.
        fEditor.putProperty(Codepad.CODEPAD_PROPERTY, fEditorView.getCodepad());

        fMenuBar = fEditorView.getActionManager().createMenuBar(fEditor);
        setMenuBar(fMenuBar);
    }

    void appendText(String text) {
        // A null or empty string is ignored.
        if (text == null || text.length() == 0)
            return;

        STPInterface doc = fEditorView.getSyntaxTextPane();
        int length = doc.getLength();
        // Moving the caret to the end turns the replace into an append; for example, with length
        // 40, select(40, 40) inserts the text at offset 40.
        doc.select(length, length);
        doc.replaceSelection(text);
    }

    void insertText(String text) {
        if (text == null || text.length() == 0)
            return;

        STPInterface doc = fEditorView.getSyntaxTextPane();
        // Replaces the current selection, or inserts at the caret when nothing is selected.
        doc.replaceSelection(text);
    }

    String getDocumentText() {
        // An empty document yields null, not an empty string.
        if (fEditorView.getSyntaxTextPane().getLength() == 0)
            return null;

        return fEditorView.getSyntaxTextPane().getText();
    }

    void setStatusText(String text) {
        assert fStatusBar != null : "Attempt to set status text, but status bar reference is null.";
        fStatusBar.setText(text);
    }

    void setCloseNoPrompt(boolean closeNoPrompt) {
        fCloseNoPrompt = closeNoPrompt;
    }

    void smartIndentFile() {
        // Select the whole document and format it, then reselect the
        // original text so the user cannot tell what happened.

        STPInterface doc = fEditorView.getSyntaxTextPane();
        EditorKit editorKit = doc.getEditorKit();

        // For kits other than BaseKit, the method returns without changing anything.
        if (!(editorKit instanceof BaseKit))
            return;

        try {
            // Positions, unlike plain offsets, follow the text as formatting shifts it, so the
            // caret can be restored afterwards.
            Position dot = doc.getDocument().createPosition(doc.getCaret().getDot());
            Position mark = doc.getDocument().createPosition(doc.getCaret().getMark());

            Action action = ((BaseKit) editorKit).getActionByName("select-all");
            action.actionPerformed(new ActionEvent(doc.getActiveTextComponent(), 0, null));

            action = ((BaseKit) editorKit).getActionByName("format");
            action.actionPerformed(new ActionEvent(doc.getActiveTextComponent(), 0, null));

            // Setting the dot to the old mark and then moving it to the old dot restores the
            // selection with its original direction.
            doc.getCaret().setDot(mark.getOffset());
            doc.getCaret().moveDot(dot.getOffset());
        } catch (BadLocationException e) {
            // On failure, the exception is logged and the selection is left as it is.
            Log.logException(e);
        }
    }
}
