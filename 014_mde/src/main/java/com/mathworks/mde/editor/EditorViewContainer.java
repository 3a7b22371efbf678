/*
 * Wraps one editor view and its document as a desktop client. The constructor builds the view from
 * a filename and wires file, dirty-state, debug, autosave and lint-configuration listeners. It
 * then builds the toolbar, menu bar and status bar, and optionally adds itself to the parent
 * desktop. A shared static listener turns desktop events into activation, docking, a possibly
 * deferred close, and a final teardown that runs saveEditorState, cleanupEditorState and
 * closeWindow in that order. A static initializer routes find and lint-category actions to
 * whichever container was last active, and the lint menu is rebuilt on the event thread whenever
 * lint configuration changes.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveTimer;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolInfo;
import com.mathworks.mde.editor.breakpoints.BreakpointDisplay;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToolBar;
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
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.netbeans.editor.BaseKit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements DTRecoverable so the desktop can persist the file path through saveState and later
 * recreate the container through the SimpleElement constructor.
 */
public class EditorViewContainer extends DTClientBase implements DTRecoverable
{
    /**
     * Registered on the document in the constructor and removed in closeWindow; it reacts only to
     * saves and renames, refreshing editor state, title and diff-tool actions.
     */
    private final FileListener fFileListener;
    /**
     * Set to null by closeWindow, so code that can run after closing, such as DebugStateListener,
     * must check it first.
     */
    private       EditorView   fEditorView;
    /**
     * closeWindow uses a null value here as its marker that teardown already happened, so a second
     * call returns at once.
     */
    private       EditorDocument fEditorDocument;
    private       MJMenuBar    fMenuBar;
    private       MJToolBar    fEditorToolbar;
    private       MJToolBar    fCodepadToolbar;
    /**
     * Shared by every container. When non-null, its value alone decides whether the compiler item
     * goes into the lint menu; when null, addMLintActions asks for the license on the Matlab
     * thread instead.
     */
    private static Boolean     sShowCompilerMenuItem;
    private       MJMenu       fMLintMenu;
    private       Action       fMLintMenuAction;
    /**
     * Configuration changes may be reported off the event thread, while populateMLintMenu asserts
     * it runs on that thread, so the rebuild is queued with invokeLater and followed by setMenuBar
     * to refresh the displayed bar.
     */
    private ChangeListener     fMLintConfigListener =
        new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        populateMLintMenu();
                        setMenuBar(fMenuBar);
                    }
                });
            }
        };
    private StackComboBoxPanel fStackDisplay;
    private MatlabDebugObserver fDebugStateListener;
    private EditorStatusBar fStatusBar;
    /**
     * Attribute key that saveState writes the path under and the restoring constructor reads it
     * back from.
     */
    private static final String FILENAME = "EditorFileName";
    /**
     * Remembers the source-control menu placed in the current menu bar, so removeSourceControl can
     * find it by identity and detach it before the bar is rebuilt or disposed.
     */
    private JMenu              fOldSourceCtrlMenu;
    /**
     * When true, okToClose returns true without the reload check, so the close goes ahead without
     * a save prompt even if the document is dirty.
     */
    private boolean            fCloseNoPrompt = false;
    /**
     * Added to AutoSaveTimer in the constructor and removed in closeWindow; every autosave or
     * option change also refreshes the diff-tool actions, whose state depends on the autosave
     * file.
     */
    private AutoSaveImplementor fAutoSaveImpl = new AutoSaveImplementor() {
        public File autoSave()
        {
            File autoSaveFile = fEditorDocument.autoSave();
            updateDiffToolActions();
            return autoSaveFile;
        }

        public void setStatusText(String text)
        {
            EditorViewContainer.this.setStatusText(text);
        }

        public void autoSaveOptionsChanged()
        {
            fEditorDocument.autoSaveOptionsChanged();
            updateDiffToolActions();
        }
    };

    private FileDiffToolMenu fFileDiffToolMenu;
    private UnsavedChangesDiffToolAction fUnsavedChangesDiffToolAction;

    /**
     * One instance backs both the file diff menu and the unsaved-changes action, and it is created
     * only outside standalone mode.
     */
    private class EVCDiffToolInfo implements FileDiffToolInfo, UnsavedChangesDiffToolInfo
    {
        /**
         * Builds the file from the document pathname each time, so a rename is picked up without
         * rebuilding this object.
         */
        public File getFile() {
            return new File(getLongName());
        }

        public File getAutoSaveFile() { return fEditorDocument.getAutoSaveFile(); }

        public Component getComponentForDialog() {
            return EditorViewContainer.this;
        }

        /**
         * A diff must see the text on disk, so the runnable runs at once only for a clean,
         * non-buffer document; otherwise it is passed as the post-save callback to an asynchronous
         * save, with no error callback.
         */
        public void executeDiffRunnable(Runnable runnable) {
            if ((!isDirty()) && (!isBuffer()))
                runnable.run();
            else {
                fEditorDocument.saveFileAsync(runnable, null);
            }
        }

        public boolean isDirty() {
            return EditorViewContainer.this.isDirty();
        }

        public boolean isBuffer() {
            return EditorViewContainer.this.isBuffer();
        }

        /**
         * Always true because each container holds exactly one document.
         */
        public boolean isSingleFileActive() {
            return true;
        }

        /**
         * Returns the live pane text, unsaved edits included, which is what the unsaved-changes
         * comparison needs.
         */
        public String getText() {
            return fEditorView.getSyntaxTextPane().getText();
        }
    }


    /**
     * Inserts the exception message into the localized template; the dialog parent is the last
     * active editor view, which may be null.
     */
    private static void showMLintDialog(Exception e)
    {
        String msg = MessageFormat.format(EditorUtils.lookup("mlint.problemUpdating"), //$NON-NLS-1$
                        new String[]{ e.getMessage() });

        MJOptionPane.showMessageDialog(getActiveEditorView(), msg);
    }

    //
    // Action observers, used to implement the behavior of EditorActions.
    //
    static {
        // make sure that the EEI editor is loaded.
        if (EditorServices.sEEIEditor == null) {
            // Runs before the observers below are registered, so the loading step has happened
            // before any routed action fires.
            EditorServices.loadEEIEditor();
        }

        // One observer serves six ActionManager hooks; the argument is the Integer id of an
        // EditorAction, matched here by comparing ids.
        Observer obs = new Observer() {
            public void update(Observable obs, Object arg)
            {
                int id = ((Integer)arg).intValue();
                if (id == EditorAction.FIND_FILES.getId()) {
                    // Only find-files has a fallback when no editor is active: the desktop-wide
                    // FindFiles opens instead, while the other find actions are silently ignored.
                    EditorView editorView = getActiveEditorView();
                    if (editorView != null) {
                        editorView.invokeFindFiles();
                    }
                    else {
                        // not in the editor, get the instance of FindFiles to
                        // pop up on the desktop.
                        FindFiles.invoke();
                    }
                }
                else if (id == EditorAction.FIND.getId()) {
                    EditorView editorView = getActiveEditorView();
                    if (editorView != null) {
                        editorView.invokeFind();
                    }
                }
                else if (id == EditorAction.FIND_AGAIN.getId()) {
                    EditorView editorView = getActiveEditorView();
                    if (editorView != null) {
                        // The flag is false here for a forward search and true only in the
                        // FIND_AGAIN_BACK branch below.
                        editorView.doFindAgain(false);
                    }
                }
                else if (id == EditorAction.FIND_AGAIN_BACK.getId()) {
                    EditorView editorView = getActiveEditorView();
                    if (editorView != null) {
                        editorView.doFindAgain(true);
                    }
                }
                else if (id == EditorAction.SHOW_MLINT_DEPLOYMENT.getId()) {
                    try {
                        // Makes the "MCC" lint category match the selection state of the
                        // deployment toggle; failures become a dialog instead of propagating out
                        // of the observer.
                        MLintUtils.setCategoryEnabled("MCC", //$NON-NLS-1$
                                ActionManager.isDeploymentMLintMessagesSelected());
                    }
                    catch (Exception ex) {
                        showMLintDialog(ex);
                    }
                }
                else if (id == EditorAction.SHOW_MLINT_EML.getId()) {
                    try {
                        // Same as the deployment branch, but for the "EML" category and its
                        // toggle.
                        MLintUtils.setCategoryEnabled("EML", //$NON-NLS-1$
                                ActionManager.isEmlMLintMessagesSelected());
                    }
                    catch (Exception ex) {
                        showMLintDialog(ex);
                    }
                }
                else {
                    // Any id not handled above is only printed to standard output.
                    System.out.println("unsupported action " + id); //$NON-NLS-1$
                }
            }
        };
        
        // Each hook gets the same observer, which is why it dispatches on the id it receives.
        ActionManager.setFindFilesObserver(obs);
        ActionManager.setFindObserver(obs);
        ActionManager.setFindAgainObserver(obs);
        ActionManager.setFindAgainBackObserver(obs);
        ActionManager.setShowEmlMLintMessagesObserver(obs);
        ActionManager.setShowDeploymentMLintMessagesObserver(obs);
    }

    /**
     * Shared by all containers and casts the event client to EditorViewContainer, so it must only
     * be attached to instances of this class.
     */
    private static final DTClientListener sDesktopListener = new DTClientAdapter()
    {
        public void clientActivating(DTClientEvent ev) { }

        // Activation reloads externally changed files and refreshes the title and the IDEEditor
        // selection via setActive.
        public void clientActivated(DTClientEvent ev)
        {
            ((EditorViewContainer)ev.getClient()).setActive();
        }

        // Docking state is passed straight through to the view.
        public void clientDocked(DTClientEvent ev)
        {
            ((EditorViewContainer)ev.getClient()).setIsDockedInDesktop(true);
        }

        public void clientUndocked(DTClientEvent ev)
        {
            ((EditorViewContainer)ev.getClient()).setIsDockedInDesktop(false);
        }

        // May defer the close and resolve it later through the save prompt; see tryClosing.
        public void clientClosing(DTClientEvent ev)
        {
            ((EditorViewContainer)ev.getClient()).tryClosing(ev);
        }

        // The order matters: editor state is saved and cleaned up while the view still exists, and
        // only then does closeWindow null the view and document.
        public void clientClosed(DTClientEvent ev)
        {
            ((EditorViewContainer)ev.getClient()).saveEditorState();
            ((EditorViewContainer)ev.getClient()).cleanupEditorState();
            ((EditorViewContainer)ev.getClient()).closeWindow();
        }
    };

    /**
     * Builds a container that adds itself to the parent desktop at the end of construction.
     */
    static EditorViewContainer createInDesktop(String filename) throws IOException
    {
        return new EditorViewContainer(filename, true);
    }

    /**
     * Used by unit tests, to create an EditorViewContainer without putting it in
     * a Desktop instance.
     * 
     * @param filename Full path to the file to be loaded.
     * @return New EditorViewContainer instance.
     * @throws IOException If something bad happens.
     */
    public static EditorViewContainer createTestInstance(String filename) throws IOException
    {
        // Passes false, so the container is never added to a desktop.
        return new EditorViewContainer(filename, false);
    }

    /**
     * Construction order matters: the document comes from the view, the diff-tool objects must
     * exist before updateComponents builds the menu bar that reads them, and the title is computed
     * before the desktop client is added.
     */
    private EditorViewContainer(String filename, boolean inDesktop) throws IOException
    {
        setLayout(new BorderLayout());
        setOpaque(false);
        setName("EditorViewContainer"); //$NON-NLS-1$

        // The file listener must exist before the view's document is available so it can be
        // attached right after.
        fFileListener = createFileListener();

        fEditorView = new EditorView(createEditorViewCallback(), filename); 

        fEditorDocument = fEditorView.getEditorDocument();

        fEditorDocument.addFileListener(fFileListener);
        // Reports a function as on the stack only through the toolbar's stack display; it answers
        // false while that display is null, as in standalone mode or before the toolbar is built.
        fEditorDocument.setFunctionStackCallback(new EditorDocument.FunctionStackCallback() {
            public boolean isFunctionOnStack(String name)
            {
                return fStackDisplay != null && fStackDisplay.isFunctionOnStack(name);
            }
        });

        // The dirty listener drives all later title and enablement updates, so the current dirty
        // state is also applied once by hand here.
        fEditorView.setUndoManagerListener(createDirtyListener());
        fEditorView.getActionManager().enableDirtyDependentActions(isDirty());       

        add(fEditorView, BorderLayout.CENTER);
        // Registers the container with IDEEditor before the bars are built.
        IDEEditor.addDocument(this);

        // In standalone mode both diff-tool fields stay null, and updateDiffToolActions and
        // createMenuBar check for that.
        if (!EditorUtils.isStandalone()) {
            EVCDiffToolInfo diffToolInfo = new EVCDiffToolInfo();
            fFileDiffToolMenu = new FileDiffToolMenu(diffToolInfo);
            fUnsavedChangesDiffToolAction = new UnsavedChangesDiffToolAction(diffToolInfo);
        }

        updateComponents();

        setMultipleInstances(true);
        setGroup(EditorGroup.getInstance());

        // A debug observer is attached only when the Matlab side is available, but the
        // debug-dependent commands are always set once from the current mode.
        if (EditorUtils.isMatlabAvailable()) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugObserver(fDebugStateListener);
        }

        enableDebugDependentCommands(EditorApplication.getInDebugMode());

        updateTitle();

        // From here on the container receives autosave callbacks until closeWindow removes it.
        AutoSaveTimer.addAutoSaveImplementor(fAutoSaveImpl);

        MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);

        // Adds the client with the computed title and the shared static listener.
        if (inDesktop) {
            EditorApplication.getParentDesktop().addClient(this,
                                                           getTitle(),
                                                           true,
                                                           null,
                                                           true,
                                                           sDesktopListener);
        }
    }

    //
    // Constructor used when restoring the Desktop State
    //
    public EditorViewContainer(SimpleElement dtClientElem)
        throws IOException, DTUnableToOpenException
    {
        // Rebuilds the container from the path stored by saveState; a missing or deleted file
        // closes the half-built container and throws, so the desktop can skip this entry.
        this(dtClientElem.getAttribute(FILENAME), false);
        // if the file hasn't been deleted, keep going.
        if (fEditorDocument.getFile() != null && fEditorDocument.getFile().exists()) {
            // Only the listener is attached here, not addClient.
            EditorApplication.getParentDesktop().addClientListener(this, sDesktopListener);
            IDEEditor.startFileListenerForDesktopRestore(this);
            fEditorDocument.fileOpenEvent();
        } else {
            // The path is read before closeWindow, because closeWindow sets the document field to
            // null.
            String fName = fEditorDocument.getPathname();
            fEditorView.clearEditorState();
            closeWindow();
            throw new DTUnableToOpenException("File " + fName + " no longer exists.");
        }
    }

    /**
     * Open, close, change and delete notifications are ignored; saves refresh editor state, and
     * renames also refresh the title and diff-tool actions because the path changed.
     */
    private FileListener createFileListener()
    {
        return new FileListener() {
            public void fileOpened(FileEvent ev) { }
            public void fileClosed(FileEvent ev) { }
            public void fileChanged(FileEvent ev) { }
            public void fileSaved(FileEvent ev) {
                updateEditorState();
            }
            public void fileDeleted(FileEvent ev) { }
            public void fileRenamed(FileEvent ev) {
                updateEditorState();
                updateTitle();
                updateDiffToolActions();
            }
        };
    }

    /**
     * When the document becomes clean, is not a buffer, is an M-file, and Matlab is available, it
     * clears the cached full path of the file's function via MatlabPath. It then runs the shared
     * dirty-state UI update and tells the view.
     */
    private UndoManagerListener createDirtyListener()
    {
        return new UndoManagerListener() {
            public void dirtyStateChanged(boolean nowDirty) {
                if (Matlab.isMatlabAvailable() && !nowDirty && !isBuffer() &&
                    EditorUtils.isMFile(fEditorDocument.getFilename())) {
                    MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fEditorDocument.getFile().getPath()));
                }
                dirtyStatusChanged(nowDirty);
                fEditorView.fileDirtied(nowDirty);
            }
            public void undoabilityChanged(boolean nowUndoable) { }
            public void redoabilityChanged(boolean nowRedoable) { }
        };
    }

    /**
     * The codepad container is created once and returned on every call. Its remove method ignores
     * its argument and clears whichever codepad toolbar is stored.
     */
    private EditorViewCallback createEditorViewCallback()
    {
        final CodepadToolbarContainer container =
            new CodepadToolbarContainer() {
                    public void addCodepadToolbar(MJToolBar toolbar) {
                        EditorViewContainer.this.addCodepadToolbar(toolbar);
                    }

                    public void removeCodepadToolbar(MJToolBar toolbar) {
                        EditorViewContainer.this.removeCodepadToolbar();
                    }
            };

        return new EditorViewCallback() {
            public void setStatusText(String text) {
                EditorViewContainer.this.setStatusText(text);
            }

            public Component getDesktopClient() {
                return EditorViewContainer.this;
            }

            // Rebuilds toolbar, menu bar and status bar, then refreshes the UI as clean.
            public void initFromSyntaxTextPane() {
                updateComponents();
                dirtyStatusChanged(false);
            }

            public CodepadToolbarContainer getCodepadToolbarContainer() {
                return container;
            }
       };
    }

    //
    // DTRecoverable methods
    //
    public void saveState(Document doc, Element docElem)
    {
        // Writes the path only when files are to be reopened on start; otherwise the element gets
        // no filename attribute.
        if (EditorOptions.isReopenFilesUponStart()) {
            docElem.setAttribute(FILENAME, getLongName());
        }
    }

    /**
     * Intentionally empty: restoration happens in the SimpleElement constructor, which needs the
     * path before the view exists.
     */
    public void restoreState(SimpleElement dtInfoElem)
    {
        //
        // Do nothing
        // The real work is done in the constructor that takes a SimpleElement
        // as an argument.
        //
    }

    /**
     * Each create method disposes or cleans up the previous instance, so this can be called again
     * to rebuild all three bars.
     */
    private void updateComponents()
    {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    private EditorView getEditorView()
    {
        return fEditorView;
    }

    /**
     * Resolves through IDEEditor's last active document and returns null when there is none.
     */
    static EditorView getActiveEditorView()
    {
        EditorViewContainer activeEVC = IDEEditor.getLastActiveDocument();
        if (activeEVC != null) {
            return activeEVC.fEditorView;
        } else {
            return null;
        }
    }

    public void requestFocus()
    {
        fEditorView.requestFocus();
    }

    void showLine(int line)
    {
        showLine(line, 0 /* column */, false /* errorCaret */);
    }

    void showLine(int line, int column, boolean errorCaret)
    {
        // line may be negative; use its absolute value.
        fEditorView.goToLine(Math.abs(line), column, errorCaret);
    }

    void showFunction(String functionName, String inCodePad)
    {
        fEditorView.goToFunction(functionName, inCodePad);
    }

    void setContents(String text)
    {
        fEditorView.setContents(text);
    }

    void setIsDockedInDesktop(boolean isDockedInDesktop)
    {
        fEditorView.setIsDockedInDesktop(isDockedInDesktop);
    }

    boolean isBuffer()
    {
        return fEditorDocument.isBuffer();
    }

    boolean isDirty()
    {
        return fEditorView.isDirty();
    }

    BreakpointDisplay getBreakpointDisplay()
    {
        return fEditorView.getBreakpointDisplay();
    }

    /**
     * Buffers, and every document when reopening is off, are marked DONT_REOPEN. If closing is not
     * yet allowed, the close is deferred and the save prompt decides it: the first runnable
     * approves the close and the second vetoes it. When okToClose is true nothing is done, so the
     * close proceeds.
     */
    private void tryClosing(final DTClientEvent ev)
    {
        boolean dontSaveDocument = isBuffer() || !EditorOptions.isReopenFilesUponStart();
        putClientProperty(DTClientProperty.DONT_REOPEN, dontSaveDocument);

        if (!okToClose()) {
            deferClose();
            Runnable yesThunk = new Runnable() {
                public void run() {
                    approveClose(ev.getData());
                }
            };
            Runnable noORCancelThunk = new Runnable() {
                public void run() {
                    vetoClose(ev.getData());
                }
            };
            fEditorDocument.promptToSave(yesThunk, noORCancelThunk);
        }
    }

    /**
     * External changes are reloaded before the dirty check, so the answer reflects the file as it
     * is now and not a stale comparison.
     */
    private boolean okToClose()
    {
        if (fCloseNoPrompt)
            return true;
        // Check for any last minute external changes before closing.
        fEditorDocument.reloadFileIfChanged(false /*checkForAlreadyUsedTime*/);
        return !isDirty();
    }

    private void saveEditorState()
    {
        fEditorView.saveEditorState();
    }

    private void cleanupEditorState()
    {
        fEditorView.cleanupEditorState();
    }

    private void updateEditorState()
    {
        fEditorView.updateEditorState();
    }

    /**
     * Unregisters from IDEEditor, autosave, lint configuration and the debug observers, disposes
     * the bars, and nulls the fields. The final null of fEditorDocument turns any repeated call
     * into a no-op through the guard below.
     */
    private void closeWindow()
    {
        if (fEditorDocument == null) {
            // It seems as if the editor has already closed and/or gone through
            // the cleanup process
            return;
        }

        AutoSaveTimer.removeAutoSaveImplementor(fAutoSaveImpl);

        if (isBuffer()) {
            IDEEditor.getInstance().untitledBufferClosed(fEditorDocument.getPathname());
        }

        IDEEditor.removeDocument(this);
        fEditorDocument.cleanup();
        IDEEditor.removeFileListeners(this);
        remove(fEditorView);
        //
        // Stop using fStatusBar and null it out
        //
        setStatusBar(null);
        // The status bar is detached from the client before it is cleaned up and dropped, so the
        // client never keeps a cleaned-up bar.
        fStatusBar.cleanup();
        fStatusBar = null;
        //
        // Stop listening to the configuration
        //
        MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
        fEditorDocument.removeFileListener(fFileListener);
        fEditorView.cleanup();
        fEditorView = null;
        // Must run before fMenuBar is disposed and nulled, because removeSourceControl does
        // nothing without a menu bar.
        removeSourceControl();
        fMenuBar.dispose();
        fMenuBar = null;
        // The stack display is removed from the toolbar before that toolbar is disposed.
        if (fStackDisplay != null) {
            fEditorToolbar.remove(fStackDisplay);
            fStackDisplay = null;
        }
        fEditorToolbar.dispose();
        fEditorToolbar = null;
        if (fCodepadToolbar != null) {
            fCodepadToolbar = null;
        }
        if (fDebugStateListener != null) {
            EditorApplication.removeDebugObserver(fDebugStateListener);
            fDebugStateListener = null;
        }
        fEditorDocument = null;
    }

    /**
     * Reloads an externally changed file and then notifies IDEEditor. The already-used-time check
     * is requested only when not on the event dispatch thread.
     */
    private void setActive()
    {
        updateTitle();
        fEditorDocument.reloadFileIfChanged(!SwingUtilities.isEventDispatchThread());

        fEditorView.setActive();

        IDEEditor.getInstance().fileSelectionChanged();
        IDEEditor.enableSaveAll();
    }

    //
    // java.io.File accessor methods follow
    //
    String getLongName()
    {
        return fEditorDocument.getPathname();
    }

    //
    // Save Document to a File and notify interested parties
    //
    boolean save()
    {
        // Returns whatever the document's synchronous save reports.
        return fEditorDocument.saveFile();
    }

    void saveAsync(Runnable postCallback, Runnable errorCallback)
    {
        fEditorDocument.saveFileAsync(postCallback, errorCallback);
    }

    /**
     * When async is true it uses reloadFileIfChanged with the already-used-time check; otherwise
     * it uses the no-prompt variant.
     */
    void reloadFile(boolean async)
    {
        if (async) {
            fEditorDocument.reloadFileIfChanged(true /*checkForAlreadyUsedTime*/);
        } else {
            fEditorDocument.reloadFileIfChangedNoPrompt();
        }
    }
    
    public void addFileListener(FileListener listener)
    {
        fEditorDocument.addFileListener(listener);
    }

    public void removeFileListener(FileListener listener)
    {
        fEditorDocument.removeFileListener(listener);
    }

    void fileOpenEvent()
    {
        fEditorDocument.fileOpenEvent();
    }

    //
    // Start of UI accommodation methods
    //
    private void dirtyStatusChanged(boolean dirty)
    {
        updateTitle();
        fEditorView.getActionManager().setDirtyDependentLabels(dirty);
        updateDiffToolActions();
        IDEEditor.enableSaveAll();
        fEditorView.getActionManager().enableDirtyDependentActions(dirty);
    }

    /**
     * The read-only label comes before the dirty marker, so a dirty read-only file at /work/foo.m
     * becomes "/work/foo.m " plus the label, followed by "*".
     */
    private String getTitle()
    {
        String title = makeTitleReadOnly(fEditorDocument.getPathOrUntitledName());
        if (isDirty()) {
            title = title + "*"; //$NON-NLS-1$
        }
        return title;
    }

    /**
     * The long title may carry the read-only label, but the short title is just the filename with
     * an optional "*".
     */
    private void updateTitle()
    {
        setTitle(getTitle());
        String shortTitle = fEditorDocument.getFilename();
        if (isDirty()) {
            shortTitle = shortTitle + "*"; //$NON-NLS-1$
        }
        setShortTitle(shortTitle);
    }

    private String makeTitleReadOnly(String title)
    {
        if (fEditorDocument.isFileReadOnly()) {
           title = title + " " + EditorUtils.lookup("label.ReadOnly"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return title;
    }

    private void updateDiffToolActions()
    {
        if (fFileDiffToolMenu != null)
            fFileDiffToolMenu.updateActionStatus();
        if (fUnsavedChangesDiffToolAction != null)
            fUnsavedChangesDiffToolAction.updateActionStatus();
    }

    /**
     * Any previous status bar is cleaned up before it is replaced.
     */
    private void createStatusBar()
    {
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new EditorStatusBar(fEditorView);
        setStatusBar(fStatusBar);
    }

    /**
     * The stack display is created once and reused across rebuilds; in standalone mode it stays
     * null and null is passed to createToolbar. An existing codepad toolbar is shown after the
     * editor toolbar.
     */
    private void createToolbar()
    {
        if (!EditorUtils.isStandalone() && fStackDisplay == null) {
            fStackDisplay = new StackComboBoxPanel();
        }

        if (fEditorToolbar != null) {
            fEditorToolbar.dispose();
        }

        fEditorToolbar = fEditorView.getActionManager().createToolbar(fStackDisplay);

        // Get an editor toolbar and,
        if (fCodepadToolbar == null) {
            // ...if we have no Codepad toolbar,
            setToolBar(fEditorToolbar);

        } else {
            // ...if we have a Codepad toolbar,
            setToolBars(new MJToolBar[] {fEditorToolbar, fCodepadToolbar});
        }
    }

    /**
     * If the editor toolbar is not built yet, the codepad toolbar is only stored, and
     * createToolbar includes it later.
     */
    private void addCodepadToolbar(MJToolBar toolbar)
    {
        fCodepadToolbar = toolbar;
        if (fEditorToolbar != null) {
            setToolBars(new MJToolBar[] {fEditorToolbar, fCodepadToolbar});
        }
    }

    private void removeCodepadToolbar()
    {
        fCodepadToolbar = null;
        if (fEditorToolbar != null) {
            setToolBar(fEditorToolbar);
        }
    }

    /**
     * Besides action enablement, data-tip enablement is refreshed, since it also depends on debug
     * mode.
     */
    private void enableDebugDependentCommands(boolean enable)
    {
        fEditorView.getActionManager().enableDebugDependentActions(enable);
        fEditorView.updateDataTipsEnabled();
    }

    /**
     * Debug notifications may arrive off the event thread, so the work is moved onto it. The
     * passed mode is ignored and the current mode re-read there, and a container already closed by
     * closeWindow is skipped.
     */
    private class DebugStateListener extends MatlabDebugAdapter
    {   
        public void doDebugMode(final boolean newDebugMode)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (fEditorView != null && fEditorDocument != null) {
                        enableDebugDependentCommands(EditorApplication.getInDebugMode());
                        // Only files that are neither M-files nor untitled get their run button
                        // toggled with the debug mode.
                        if (!fEditorDocument.isMFileOrUntitled()) {
                            fEditorView.getActionManager().enableRunButton(
                                EditorApplication.getInDebugMode(), false);
                        }
                    }
                }
            });
        }
    }

    /**
     * The old source-control menu is detached before the old bar is disposed. A failure to obtain
     * the source-control menu leaves it null, so the bar is built without one. The lint menu and
     * its no-op action are recreated on every rebuild.
     */
    private void createMenuBar()
    {
        if (fMenuBar != null && fOldSourceCtrlMenu != null) {
            removeSourceControl();
        }
        
        MJMenu sccMenu = null;
        MJMenu diffToolMenu = null;
        MJAbstractAction unsavedChangesDiffToolAction = null;

        if (!EditorUtils.isStandalone()) {
            try {
                sccMenu = MWSccManager.getSccMenu(IDEEditor.getInstance(), fEditorDocument.getPathname());
                fOldSourceCtrlMenu = sccMenu;
            } catch (Exception ex) {
                // Don't care if it doesn't work
            }
            diffToolMenu = fFileDiffToolMenu == null ? null : fFileDiffToolMenu.getMenu();
            unsavedChangesDiffToolAction = fUnsavedChangesDiffToolAction == null ? null : fUnsavedChangesDiffToolAction.getAction();
        }

        if (fMenuBar != null) {
            fMenuBar.dispose();
        }

        fMLintMenuAction = 
            new MJAbstractAction(EditorUtils.lookup("menu.MLint")) {  //$NON-NLS-1$
                public void actionPerformed(ActionEvent ev)
                {
                }
            };
        fMLintMenu = new MJMenu(fMLintMenuAction);
        populateMLintMenu();
        fMenuBar = fEditorView.getActionManager().createMenuBar(sccMenu,
                                                                diffToolMenu,
                                                                unsavedChangesDiffToolAction,
                                                                fMLintMenu);
        setMenuBar(fMenuBar);
    }

    //
    // Rebuild the items of the MLint menu
    //
    private void populateMLintMenu()
    {
        // Configuration items are added only when there are at least two, so a single
        // configuration adds nothing. Non-M, non-untitled files get an empty menu, which
        // updateMLintMenuEnablement then disables.
        MJUtilities.assertIsEventThread();
        fMLintMenu.removeAll();
        if (fEditorDocument.isMFileOrUntitled()) {
            java.util.List items = MLintUtils.createConfigurationMenuItems();
            if (items.size() > 1) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    fMLintMenu.add((JMenuItem)it.next());
                }
            }
            addMLintActions();
        }
        updateMLintMenuEnablement();
    }

    private static void setShowCompilerMenuItem(Boolean showCompilerMenuItem)
    {
        sShowCompilerMenuItem = showCompilerMenuItem;
    }

    //
    // Add optional actions to MLint menu.
    //
    private void addMLintActions()
    {
        MJUtilities.assertIsEventThread();
        boolean addSep = false;

        //
        // Insert items for MCC and EML
        //

        //
        // EML first
        //
        
        if (MLintPrefsUtils.areEmlMessagesVisible()) {
            if (fMLintMenu.getMenuComponentCount() > 0) {
                fMLintMenu.addSeparator();
            }
            fMLintMenu.add(new MJCheckBoxMenuItem(ActionManager.getShowEmlMLintMessages()));
            addSep = true;
        }

        // This index is taken after the EML item and before the report action is appended, so the
        // compiler item lands between them even when it is inserted later by the worker.
        int insertConfigMenuAt = fMLintMenu.getMenuComponentCount();
        // only separate the compiler item when no EML item precedes it
        boolean needSep = !addSep && insertConfigMenuAt > 0;

        if (sShowCompilerMenuItem != null) {
            if (sShowCompilerMenuItem) {
                insertCompilerMenuItem(fMLintMenu, needSep, insertConfigMenuAt);
            }
        } else if (!EditorUtils.isStandalone() && Matlab.isMatlabAvailable()) {
            final MJMenu menu = fMLintMenu;

            // The license query runs on the Matlab thread and the insertion on the event thread,
            // into the menu captured here; the index and separator flag are fixed at this point.
            MatlabWorker worker =
                new MatlabWorker() {
                    public Object runOnMatlabThread() throws Exception {
                        return MLLicenseChecker.hasLicense("compiler"); //$NON-NLS-1$
                    }
                    public void runOnAWTEventDispatchThread(Object data) {
                        if (Boolean.TRUE.equals(data) && fMenuBar != null) { // need to test fMenuBar to see if we've been closed
                            insertCompilerMenuItem(menu, needSep, insertConfigMenuAt);
                        }
                    }
                };
            worker.start();
        }

        // The report action always goes last, preceded by a separator when the menu already has
        // items.
        if (fEditorView.getActionManager().getShowMLintReportAction() != null) {
            if (fMLintMenu.getMenuComponentCount() > 0) {
                fMLintMenu.addSeparator();
            }
            fMLintMenu.add(fEditorView.getActionManager().getShowMLintReportAction());
        }

    }

    //
    // Insert the compiler menu item in the MLint menu
    //
    private void insertCompilerMenuItem(MJMenu menu, boolean addSep, int insertConfigMenuAt)
    {
        MJUtilities.assertIsEventThread();

        int i = insertConfigMenuAt;
        if (addSep) {
            menu.insertSeparator(i++);
        }
        menu.add(new MJCheckBoxMenuItem(ActionManager.getShowDeploymentMLintMessages()), i++);

        // A trailing separator is added only when something follows the new item and it is not
        // already a separator.
        if (i < menu.getMenuComponentCount() && !(menu.getMenuComponent(i) instanceof JSeparator)) {
            menu.insertSeparator(i);
        }

        // Inserting can make an empty menu non-empty, so enablement is recomputed and the bar
        // re-set to show the change.
        updateMLintMenuEnablement();

        // refresh the menubar
        if (fMenuBar != null) {
            setMenuBar(fMenuBar);
        }
    }

    //
    // Update MLint menu enablement to match current state
    //
    private void updateMLintMenuEnablement()
    {
        // The lint menu is enabled only when it has items and the document is an M-file or
        // untitled.
        assert fMLintMenuAction != null;
        assert fMLintMenu != null;
        fMLintMenuAction.setEnabled(fMLintMenu.getMenuComponentCount() > 0 &&
                                    fEditorDocument.isMFileOrUntitled());
    }

    //
    // The following three methods are designed to augment the SyntaxTextarea
    // and are wrappers around functions in SyntaxTextPane.
    //
    void appendText(String text)
    {
        // Null or empty text is ignored. Otherwise an empty selection at the end of the text is
        // replaced, which inserts the text there without moving other content.
        if ((text == null) || (text.length() == 0)) {
            return;
        }
        STPInterface stp = fEditorView.getSyntaxTextPane();
        int endPoint = stp.getLength();
        stp.select(endPoint, endPoint);
        stp.replaceSelection(text);
    }

    /**
     * Returns null, never an empty string, when the document has no text.
     */
    String getDocumentText()
    {
        String text = null;
        if (fEditorView.getSyntaxTextPane().getLength() != 0) {
            text = fEditorView.getSyntaxTextPane().getText();
        }
        return text;
    }

    void setStatusText(String text)
    {
        // Requires an open container, because closeWindow sets fStatusBar to null.
        fStatusBar.setText(text);
    }

    //
    // Remove the SCC menu from the standard menubar
    //
    private void removeSourceControl()
    {
        // Searches each top-level menu's items for the stored menu by identity, removes it from
        // the first match and clears the field; if it is not found, the field keeps its value.
        if (fMenuBar != null && fOldSourceCtrlMenu != null) {
            Component[] menus = fMenuBar.getComponents();
            for (int i = 0; i != menus.length; ++i) {
                if (menus[i] instanceof JMenu) {
                    Component[] subMenuItems = ((JMenu)menus[i]).getMenuComponents();
                    for (int j = 0; j != subMenuItems.length; ++j) {
                        if (subMenuItems[j] == fOldSourceCtrlMenu) {
                            ((JMenu)menus[i]).remove(fOldSourceCtrlMenu);
                            fOldSourceCtrlMenu = null;
                            return;
                        }
                    }
                }
            }
        }
    }

    void setCloseNoPrompt(boolean closeNoPrompt)
    {
        fCloseNoPrompt = closeNoPrompt;
    }

    /**
     * Works only when the kit is a BaseKit. Dot and mark are saved as document Positions, which
     * shift with edits, so a caret at offset 40 with four spaces added before it comes back at 44.
     * After select-all and format, setDot at the old mark followed by moveDot to the old dot
     * restores the selection and its direction.
     */
    void smartIndentFile()
    {
        STPInterface stp = fEditorView.getSyntaxTextPane();

        EditorKit peditorKit = stp.getEditorKit();
        if (peditorKit instanceof BaseKit) {
            try {
                Position originalStart = stp.getDocument().createPosition(
                                                    stp.getCaret().getDot());
                Position originalEnd   = stp.getDocument().createPosition(
                                                    stp.getCaret().getMark());
                ((BaseKit)peditorKit).getActionByName("select-all").actionPerformed(
                    new ActionEvent(stp.getActiveTextComponent(), 0, null));
                ((BaseKit)peditorKit).getActionByName("format").actionPerformed(
                    new ActionEvent(stp.getActiveTextComponent(), 0, null));
                stp.getCaret().setDot(originalEnd.getOffset());
                stp.getCaret().moveDot(originalStart.getOffset());
            } catch (BadLocationException ble) {
                // The exception is logged and not rethrown, so the caller sees a normal return.
                Log.logException(ble);
            }
        }
    }
}
