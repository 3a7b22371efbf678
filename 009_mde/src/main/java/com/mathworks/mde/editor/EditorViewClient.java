/*
 * Hosts one editable document as a desktop tool client. It wraps the document in a MatlabEditor
 * and an EditorView, then builds the toolbar, menu bar, toolstrip tabs, status bar and the
 * document-tab context menu around them. It keeps the short and long titles in step with name and
 * dirty changes, asks about unsaved changes when the desktop closes it, and saves on deactivation
 * when the view allows. It records the backing file path for layout restore. Static observers send
 * global find commands to the last active view. Disposal happens on close, and is delayed while
 * another caller holds the disposal lock.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.mde.explorer.NavigationActionProvider;
import com.mathworks.mde.explorer.PathActionProvider;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.liveeditor.OpenAsLiveFunction;
import com.mathworks.mde.liveeditor.OpenAsLiveScript;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTRecoverable;
import com.mathworks.widgets.desk.DTUnableToOpenException;
import com.mathworks.widgets.text.STPInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * Desktop Tool client for MATLAB Editor, which can edit an arbitrary EditorDocument.
 * This class contains widget-specific features such as menus and desktop integration
 * specific to editing.
 */
public class EditorViewClient extends DTClientBase implements DTRecoverable {
    /**
     * Attribute key that saveState writes the file path under and the restoring constructor reads
     * back, so both must use the same key.
     */
    private static final String FILE_NAME = "EditorFileName";
    private EditorView fEditorView;
    private MJMenuBar fMenuBar;
    /**
     * Shared refresh manager. It supplies the toolstrip options for the current debug state, and
     * the editor is registered with it as an observer in init and removed again in dispose.
     */
    private EditorToolstripRefreshManager toolstripRefreshManager = EditorToolstripRefreshManager.getInstance();
    /**
     * Registered with EditorStartup in init. It fires DEBUG_MODE_CHANGED on the event thread, and
     * the null check covers a runnable that only runs after dispose has cleared fEditor.
     */
    private MatlabDebugAdapter fDebugAdapter = new MatlabDebugAdapter() {
        public void doDebugMode(final boolean debugMode) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (getEditor() != null) {
                        getEditor().fireEditorEvent(EditorEvent.DEBUG_MODE_CHANGED);
                    }
                }
            });
        }
    };
    /**
     * Rebuilds the toolstrip tabs when the debugger state changes for any debugger actions class
     * other than MatlabDebuggerActions, which this listener skips. The view null check covers
     * runnables that run after dispose.
     */
    private DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener =
            new DebuggerManager.DebuggerManagerStateListener() {
                public void stateUpdated(DebuggerManager.DebuggerTransition transition, Class<? extends DebuggerActions> debuggerActionsClass) {
                    if (!MatlabDebuggerActions.class.equals(debuggerActionsClass)) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getEditorView() != null) {
                                    EditorToolstripOptions toolstripOptionsForCurrentState
                                            = toolstripRefreshManager.getToolstripOptionsForCurrentState();
                                    createToolstripTabs(toolstripOptionsForCurrentState);
                                }
                            }
                        });
                    }
                }
            };

    private EditorStatusBar fStatusBar;

    private MatlabEditor fEditor;
    private EditorToolstripTabFactory fToolstripTabFactory;
    private PropertyChangeListener fNameChangeListener = createNameChangeListener();
    private DirtyStateChangeListener fDirtyStateChangeListener = createDirtyStateChangeListener();
    private DTClientListener fDtClientListener = createDTClientListener();

    /**
     * Created only when the storage location is or will be file backed, so it may stay null. It is
     * passed into the toolbar and disposed in dispose.
     */
    private StackComboBox fStackDisplay;

    /**
     * Fully qualified because the unqualified name ActionManager refers to the editor's own class
     * used in the static block. Null for documents not backed by a file, and rebuilt each time the
     * context menu is built.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fCachedPathActionManager;

    /**
     * Set by closeNoPrompt so that tryClosing approves the close without the unsaved-changes
     * dialog. It is never reset.
     */
    private boolean fCloseNoPrompt;

    /**
     * Held through lock() and unlock() to keep dispose from running while a caller still uses this
     * client. clientClosed tests it with tryLock.
     */
    private final Lock fPreventDisposalLock = new ReentrantLock();

    static {
        // Runs once when the class loads, not per instance. It routes the global find, find-again
        // and find-files commands through static methods to whichever view was last active.
        ActionManager.setFindFilesObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doFindFiles();
            }
        });
        ActionManager.setFindObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doFind();
            }
        });
        ActionManager.setFindAgainObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doFindAgain();
            }
        });
        ActionManager.setFindAgainBackObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doFindAgainBack();
            }
        });

    }

    /**
     * Constructor appropriate for clients that are editing a new
     * document, which is then backed by a file.
     */
    public EditorViewClient(BackingStore<Document> document,
                            UiInfoProvider uiInfoProvider) throws Exception {
        // Used for a document supplied by the caller; all setup happens in init.
        init(document, uiInfoProvider);
    }

    /**
     * Constructor appropriate for resurrecting the client when desktop 
     * is reconstructing the client layout from its serialization
     *
     * @throws Exception - if the file no longer exists or could not be opened.
     */
    public EditorViewClient(SimpleElement e) throws Exception {
        // A layout entry without the attribute yields a null file, which falls through to the
        // failure branch below.
        File file = e.getAttribute(FILE_NAME) != null ?
                new File(e.getAttribute(FILE_NAME)) : null;
        if (file != null && file.exists()) {
            TextFileBackingStore document = TextFileBackingStore.createWithExistentBackingFile(file);
            TextFileUiInfoProvider uiInfoProvider = new TextFileUiInfoProvider(document);

            init(document, uiInfoProvider);
            // Only this restoring path installs the default editor features; the other constructor
            // leaves that to its caller.
            MatlabEditorApplication.installDefaultEditorFeatures(document, uiInfoProvider, this);
        } else {
            // An empty string is used when the attribute was absent, so the state cleared and the
            // message then refer to an empty path.
            String fileString = file == null ? "" : file.getAbsolutePath();
            // The restored layout refers to a file that no longer exists
            EditorStateManagerFactory.getEditorStateManager().clearState(fileString);
            throw new DTUnableToOpenException("File " + fileString + " no longer exists.");
        }
    }

    private void init(BackingStore<Document> document,
                      UiInfoProvider uiInfoProvider) throws Exception {
        // The assertion is only checked when assertions are enabled. Off the event thread,
        // creation proceeds without it.
        assert (SwingUtilities.isEventDispatchThread()) : "EditorViewClient creation must be on EDT.";

        setName("EditorViewContainer");

        // Name changes drive title updates and RENAMED events through this listener.
        uiInfoProvider.addPropertyChangeListener(fNameChangeListener);
        // The editor must exist before createStackComboBox reads its storage location and before
        // the view callback can hand it out.
        fEditor = new MatlabEditor(this, uiInfoProvider, document);
        fStackDisplay = createStackComboBox(fEditor);
        fEditorView = new EditorView(document, uiInfoProvider, createEditorViewCallback());
        // Seeds the dirty-dependent actions with the current state, because the listener added
        // next only reports later changes.
        fEditorView.getActionManager().updateDirtyDependentActions(isDirty());
        fEditorView.addDirtyStateChangeListener(fDirtyStateChangeListener);
        fEditorView.addEditorViewListener(createEditorViewListener());

        // Needs both the editor and the view's action manager, so it must follow their creation.
        fToolstripTabFactory = new EditorToolstripTabFactory(fEditor, fEditorView.getActionManager());
        setLayout(new BorderLayout());
        setOpaque(false);
        add(fEditorView, BorderLayout.CENTER);

        if (getEditorView().isBackedByFile()) {
            createPathActionManager();
        }
        // Must come after fEditorView and fToolstripTabFactory are set, because it uses both. It
        // also creates the status bar that setStatusText and setEditorStatusBarText assume is
        // present.
        reinitializeToolBarMenusAndStatusBar();

        setMultipleInstances(true);

        // Each registration here is undone in dispose. Firing DEBUG_MODE_CHANGED right after lets
        // listeners pick up the debug state that was current at creation.
        DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
        EditorStartup.addDebugObserver(fDebugAdapter);
        toolstripRefreshManager.addDebugToolstripRefreshObserver(fEditor);
        fEditor.fireEditorEvent(EditorEvent.DEBUG_MODE_CHANGED);

        setAppendsAsteriskWhenDirty(true);
        updateShortAndLongTitle();
        setGroup(EditorGroup.getInstance());

        // Registered last, once the view and chrome exist, because activation, close and dock
        // events call into them.
        EditorStartup.getParentDesktop().addClientListener(this, fDtClientListener);
    }

    /**
     * Returns null for documents whose storage is not file backed, so callers must allow a missing
     * stack display.
     */
    private static StackComboBox createStackComboBox(Editor editor) {
        StackComboBox stackDisplay = null;
        if (StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
            stackDisplay = new StackComboBox();
        }
        return stackDisplay;
    }

    /**
     * Sets the editor status bar text to be text.
     * @param text The text to be set in the editor status bar.
     */
    void setEditorStatusBarText(String text) {
        // Requires the status bar created during init; before that it would throw.
        fStatusBar.setTextToAppend(text);
    }

    /**
     * This is used to lazily create expensive <code>DTClientProperty</code> properties. For this
     * client, only the context menu is created lazily.
     *
     * @return The lazy DTClientProperty.
     */
    public Object getLazyProperty(DTProperty property) {
        // The context menu is rebuilt on every request and may be null for a document that has no
        // backing file.
        if (property.equals(DTClientProperty.CONTEXT_MENU)) {
            return createDocumentTabContextMenu();
        }
        return super.getLazyProperty(property);
    }

    /**
     * If the given client property is a lazy property, returns true.
     *
     * @param property The property.
     * @return True if the property is a lazy property.
     */
    public boolean isLazyProperty(DTProperty property) {
        return property.equals(DTClientProperty.CONTEXT_MENU) ||
                super.isLazyProperty(property);
    }

    /**
     * Destroys the state associated with this client (editor, view, menus, status bar
     * and listeners).
     */
    public void dispose() {
        // Meant to run once: it nulls fEditorView, fMenuBar and fEditor, so a second call would
        // fail. The editor state is saved through getEditorView() before the view is nulled, and
        // the refresh manager observer is removed before fEditor is cleared.
        fEditor.dispose();
        fToolstripTabFactory.disposeTabs();
        getEditorView().saveAndCleanupEditorState();
        fStatusBar.cleanup();
        fEditorView.dispose();
        fEditorView = null;
        fMenuBar.dispose();
        fMenuBar = null;
        disposePathActionManager();

        DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
        EditorStartup.removeDebugObserver(fDebugAdapter);
        toolstripRefreshManager.removeDebugToolstripRefreshObserver(fEditor);
        EditorStartup.getParentDesktop().removeClientListener(this, fDtClientListener);
        fDebugAdapter = null;
        fDebuggerManagerStateListener = null;
        fEditor = null;
        // The stack display exists only for file-backed documents or when set explicitly.
        if (fStackDisplay != null) {
            fStackDisplay.dispose();
        }

    }

    /**
     * Safe to call repeatedly; it does nothing once the manager is cleared.
     */
    private void disposePathActionManager() {
        if (fCachedPathActionManager != null) {
            fCachedPathActionManager.dispose();
            fCachedPathActionManager = null;
        }
    }

    private EditorViewListener createEditorViewListener() {
        return new EditorViewListener() {
            // A language or filename change can alter the actions, so all toolbar, menu, toolstrip
            // and status bar chrome is rebuilt.
            public void languageOrFilenameChanged() {
                reinitializeToolBarMenusAndStatusBar();
            }
        };
    }

    /**
     * Gives the view a way back to this client's status text, desktop component and editor.
     * fEditor is read when asked, not captured.
     */
    private EditorViewCallback createEditorViewCallback() {
        return new EditorViewCallback() {
            public void setStatusText(String text) {
                EditorViewClient.this.setStatusText(text);
            }

            public java.awt.Component getDesktopClient() {
                return EditorViewClient.this;
            }

            public Editor getCorrespondingEditor() {
                return fEditor;
            }
        };
    }

    /**
     * Menu bar, status bar and toolstrip tabs each release their previous instance before being
     * replaced, so repeated calls do not pile them up.
     */
    private void reinitializeToolBarMenusAndStatusBar() {
        createToolbar();
        createMenuBar();
        createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
        createStatusBar();
    }

    /**
     * @return the actual editor view component
     */
    public EditorView getEditorView() {
        return fEditorView;
    }

    /**
     * Null when no client has been recorded as last active.
     */
    static EditorView getActiveEditorView() {
        return MatlabEditorApplication.getLastActiveEditorViewClient() == null ? null :
                MatlabEditorApplication.getLastActiveEditorViewClient().getEditorView();
    }

    public void requestFocus() {
        getEditorView().requestFocus();
    }

    /**
     * Does nothing before the menu bar is built or after dispose has cleared it.
     */
    void refreshMenuBar() {
        if (fMenuBar != null) {
            setMenuBar(fMenuBar);
        }
    }

    void close() {
        EditorStartup.getParentDesktop().closeClient(this);
    }

    /**
     * The desktop then delivers clientClosing, and tryClosing sees the flag and skips the prompt.
     */
    void closeNoPrompt() {
        fCloseNoPrompt = true;
        close();
    }

    void setContents(String contents) {
        getEditorView().setContents(contents);
    }

    void setIsDockedInDesktop(boolean value) {
        getEditorView().setIsDockedInDesktop(value);
    }

    private boolean isDirty() {
        return getEditorView().isDirty();
    }

    /**
     * Approves at once if the no-prompt flag is set, if the backing store says not to save on
     * close, or if the document is clean after an optional reload prompt. Because of
     * short-circuiting, the reload prompt only appears when the first two checks fail.
     */
    private void tryClosing(DTClientEvent event) {
        if (fCloseNoPrompt ||
                !getEditorView().getBackingStore().shouldSaveOnClose(getEditorView().getSyntaxTextPane().getDocument()) ||
                !isDirtyAfterPromptingToReloadIfNecessary()) {
            approveDesktopClose(event);
            return;
        }

        int result;
        try {
            // Save-on-blur is switched off while the dialog is up so that a deactivation cannot
            // save behind the user's answer. The finally block restores it even if the dialog
            // throws.
            getEditorView().setShouldSaveOnBlur(false);
            result = DialogFactory.showCloseDirty(getEditorView(), getEditorView().getUiInfoProvider().getShortName());
        } finally {
            getEditorView().setShouldSaveOnBlur(true);
        }
        // effect the user's answer: 0 saves and closes, 1 closes without saving
        if (result == 0 && getEditorView().negotiateSave()) {
            approveDesktopClose(event);
        } else if (result == 1) {
            approveDesktopClose(event);
        } else {
            vetoClose(event.getData());
        }
    }

    private void approveDesktopClose(DTClientEvent event) {
        // Buffers, and all documents when the reopen-on-start option is off, are marked not to
        // come back with the next layout.
        setDontReopen(getEditor().isBuffer() || !EditorOptions.isReopenFilesUponStart());
        approveClose(event.getData());
    }

    /**
     * The reload prompt can replace the contents, so dirtiness is read only after it.
     */
    private boolean isDirtyAfterPromptingToReloadIfNecessary() {
        getEditorView().promptToReloadIfNecessary();
        return isDirty();
    }


    /**
     * Called on activation, so a rename made while the client was inactive shows up, and external
     * file changes are offered for reload.
     */
    private void setActive() {
        // Always make sure we have the latest name in the title
        updateShortAndLongTitle();
        getEditorView().promptToReloadIfNecessary();
        getEditorView().setActive();
    }

    /**
     * @see com.mathworks.mde.editor.EditorView#reload
     */
    void reload(boolean makeVisible) {
        assert (SwingUtilities.isEventDispatchThread()) : "Reload must be called on EDT.";
        getEditorView().reload(makeVisible);
    }

    /**
     * Used for short desktop title
     */
    String getShortTitle() {
        // Example: a dirty document whose short name is foo.m gets the title foo.m*.
        String title = getEditorView().getUiInfoProvider().getShortName();
        if (isDirty()) {
            return createDirtyTitle(title);
        }
        return title;
    }

    /**
     * Used for long title and window listing
     */
    String getLongTitle() {
        String title;
        // The read-only label is added only when a persistence location is set. The dirty asterisk
        // then goes after it, giving the long name, a space, the read-only label, and then an
        // asterisk.
        if (getEditorView().getBackingStore().isPersistenceLocationSet() && getEditorView().getBackingStore().isReadOnly()) {
            title = createReadOnlyTitle(getEditorView().getUiInfoProvider().getLongName());
        } else {
            title = getEditorView().getUiInfoProvider().getLongName();
        }

        if (isDirty()) {
            return createDirtyTitle(title);
        }

        return title;
    }

    /**
     * Long title first, then short title.
     */
    private void updateShortAndLongTitle() {
        updateLongTitle();
        updateShortTitle();
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    public Editor getEditor() {
        return fEditor;
    }

    /**
     * Must be paired with unlock on the same thread, since the ReentrantLock rejects an unlock
     * from a thread that does not hold it.
     */
    void lock() {
        fPreventDisposalLock.lock();
    }

    void unlock() {
        fPreventDisposalLock.unlock();
    }

    public void setStackComboBox(StackComboBox stackComboBox) {
        // Validate rejects null with an IllegalArgumentException. The toolbar keeps the old combo
        // box until createToolbar runs again.
        Validate.notNull(stackComboBox, "The stack display cannot be null.");
        fStackDisplay = stackComboBox;
    }

    public StackComboBox getStackComboBox() {
        return fStackDisplay;
    }

    /**
     * Cleans up the previous status bar before replacing it.
     */
    private void createStatusBar() {
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new EditorStatusBar(getEditorView());
        setStatusBar(fStatusBar);

    }

    void createToolbar() {
        // The stack combo box may be null for documents that are not file backed.
        setToolBarInfo(getEditorView().getActionManager().createToolbarInfo(getStackComboBox()));
    }

    private void createMenuBar() {
        if (fMenuBar != null) {
            fMenuBar.dispose();
        }
        fMenuBar = getEditorView().getActionManager().createMenuBar();
        setMenuBar(fMenuBar);
    }

    /**
     * Synchronized on this client because event-thread runnables and client listeners can both
     * rebuild the tabs. It does nothing when the desktop is not using the toolstrip.
     */
    protected synchronized void createToolstripTabs(EditorToolstripOptions options) {
        if (MLDesktop.getInstance().useToolstrip()) {
            fToolstripTabFactory.disposeTabs();
            List<ToolstripTab> newTabs =
                    fToolstripTabFactory.createTabs(options);
            setToolstripTabs(newTabs.toArray(new ToolstripTab[newTabs.size()]));
        }
    }

    private MJMenu createDocumentTabContextMenu() {
        // Documents without a backing file get no context menu, and any cached path manager is
        // released.
        if (!getEditorView().isBackedByFile()) {
            disposePathActionManager();
            return null; // There is no context menu for a non-located document
        }

        // Rebuilt on each call so the folder-based labels match the current backing file.
        createPathActionManager();

        MJMenu contextMenu = new MJMenu();
        contextMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        contextMenu.add(fCachedPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));

        // The casts assume the path manager returns MJAbstractAction instances. Exactly one of
        // add-to-path or remove-from-path is shown, chosen by whether add is enabled.
        MJAbstractAction action = (MJAbstractAction) fCachedPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        action.setComponentName("add-to-path");
        MJAbstractAction removeAction = (MJAbstractAction) fCachedPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeAction.setComponentName("remove-from-path");
        contextMenu.add(action.isEnabled() ? action : removeAction);

        MJAbstractAction showOnDisk = (MJAbstractAction) fCachedPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (showOnDisk.isEnabled()) {
            contextMenu.add(showOnDisk);
        }
        contextMenu.add(fEditorView.getActionManager().getAction(EditorAction.COPY_FULL_PATH));

        contextMenu.addSeparator();
        // The file name is substituted into the live-script and live-function labels below.
        String filename =
                getEditorView().getBackingFile().toFile().getName();

        if (OpenAsLiveScript.isApplicable(fEditor)) {
            String template = EditorUtils.lookup("documentContextMenu.OpenAsLiveScript");
            String label = MessageFormat.format(template, filename);
            MJAbstractAction openAsLiveCode = new MJAbstractAction(label) {
                public void actionPerformed(ActionEvent e) {
                    doOpenAsLiveScript(getEditor());
                }
            };
            openAsLiveCode.setEnabled(OpenAsLiveScript.isApplicable(fEditor));
            contextMenu.add(openAsLiveCode);
            contextMenu.addSeparator();
        }

        if (OpenAsLiveFunction.isApplicable(fEditor)) {
            String template = EditorUtils.lookup("documentContextMenu.OpenAsLiveFunction");
            String label = MessageFormat.format(template, filename);
            MJAbstractAction openAsLiveFunction = new MJAbstractAction(label) {
                public void actionPerformed(ActionEvent e) {
                    doOpenAsLiveFunction(getEditor());
                }
            };
            openAsLiveFunction.setEnabled(OpenAsLiveFunction.isApplicable(fEditor));
            contextMenu.add(openAsLiveFunction);
            contextMenu.addSeparator();
        }

        return contextMenu;
    }

    private void createPathActionManager() {
        disposePathActionManager();

        // The parent folder of the backing file is passed to the tab provider for its labels. The
        // input source pairs the active text component with the file.
        File document = getEditorView().getBackingFile().toFile();
        List<ActionProvider> providers = new ArrayList<ActionProvider>();
        providers.add(new DocumentTabActionProvider(document.getParent()));
        providers.add(new CoreActionProvider());
        providers.add(new NavigationActionProvider());
        providers.add(new PathActionProvider());

        // Only the four listed action ids are offered, and they are exactly the ones the context
        // menu looks up.
        fCachedPathActionManager = new com.mathworks.mlwidgets.explorer.model.actions.ActionManager("MATLABEditor",
                new PathActionInputSource((fEditorView.getSyntaxTextPane()).getActiveTextComponent(), document),
                providers, true, false,
                new Object[]{CoreActionID.CD_TO_LOCATION,
                        CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
                        CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH,
                        CoreActionID.LOCATE_ON_DISK});
    }

    /**
     * Relabels the change-folder, add-to-path and remove-from-path actions with the containing
     * folder's path. It reports itself not applicable when running online.
     */
    private static class DocumentTabActionProvider implements ActionProvider {
        private final String fFolderPath;

        private DocumentTabActionProvider(final String folderPath) {
            // The folder path is shortened once, at construction, and reused in every label.
            fFolderPath = FileUtils.truncatePathname(folderPath, 22, 4);
        }

        public boolean isApplicable(FileSystemEntry node) {
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            } else {
                return true;
            }
        }

        public void configureActions(ActionRegistry registry) {
            registry.getAction(CoreActionID.CD_TO_LOCATION).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
            registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.AddFolderToPath"), fFolderPath));
            registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
        }
    }

    /**
     * Null or empty text does nothing. Otherwise it collapses the selection to the end of the
     * document and replaces that empty selection, which appends the text and also moves the caret
     * to the end.
     */
    public void appendText(String text) {
        if ((text == null) || text.length() <= 0) {
            return;
        }
        STPInterface stp = getEditorView().getSyntaxTextPane();
        int position = stp.getLength();

        stp.select(position, position);
        stp.replaceSelection(text);
    }

    void insertTextAtCaret(String text) {
        EditorViewUtils.insertAtCaret(getEditorView().getSyntaxTextPane(), text);
    }

    void insertAndFormatTextAtCaret(String text) {
        EditorViewUtils.insertAndSmartIndentAtCaret(getEditorView().getSyntaxTextPane(), text);
    }

    /**
     * numValues is the length of the range replaced from startIndex. An out-of-range position is
     * logged, not thrown.
     */
    void replaceText(String text, int startIndex, int numValues) {
        STPInterface stp = getEditorView().getSyntaxTextPane();
        try {
            stp.replace(startIndex, numValues, text);
        } catch (BadLocationException ex) {
            Log.logException(ex);
        }
    }

    void setStatusText(String text) {
        // Relies on the status bar created in init; the assertion only fires when assertions are
        // enabled.
        assert fStatusBar != null : "Attempt to set status text, but status bar reference is null.";
        fStatusBar.setText(text);
    }

    /**
     * Titles are refreshed before DIRTY_STATE_CHANGED is fired, so listeners see the updated
     * titles.
     */
    private void doDirtyStatusChanged() {
        updateShortAndLongTitle();
        getEditor().fireEditorEvent(EditorEvent.DIRTY_STATE_CHANGED);
    }

    private PropertyChangeListener createNameChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("shortName")) {
                    updateShortTitle();
                } else if (evt.getPropertyName().equals("longName")) {
                    updateLongTitle();
                    getEditor().fireEditorEvent(EditorEvent.RENAMED);
                } else if ("uniqueKey".equals(evt.getPropertyName())) {
                    fEditorView.updateEditorState();
                }
            }
        };
    }

    private DirtyStateChangeListener createDirtyStateChangeListener() {
        return new DirtyStateChangeListener() {
            public void dirtyStateChanged(boolean isDirty) {
                EditorViewClient.this.doDirtyStatusChanged();
            }
        };
    }

    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {
            public void clientOpened(DTClientEvent ev) {
                Component client = ev.getClient();
                // Guards with instanceof because the event hands back a generic component.
                if (client instanceof EditorViewClient) {
                    EditorGroup.getInstance().doEditorViewClientOpened((EditorViewClient) client);
                }
            }

            public void clientActivated(DTClientEvent ev) {
                setActive();
                getEditor().fireEditorEvent(EditorEvent.ACTIVATED);
            }

            public void clientDeactivated(DTClientEvent ev) {
                saveOnBlur();
            }

            public void clientDocked(DTClientEvent ev) {
                setIsDockedInDesktop(true);
                createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
            }

            public void clientUndocked(DTClientEvent ev) {
                setIsDockedInDesktop(false);
                createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
            }

            public void clientClosing(DTClientEvent ev) {
                tryClosing(ev);
            }

            public void clientClosed(DTClientEvent ev) {
                EditorGroup.getInstance().doEditorViewClientClosed(EditorViewClient.this);
                // If the lock is free it is taken, the client is disposed, and the lock is
                // released. Otherwise a background thread blocks until the holder releases it,
                // then posts dispose to the event thread.
                if (fPreventDisposalLock.tryLock()) {
                    try {
                        dispose();
                    } finally {
                        unlock();
                    }
                } else {
                    // Wait for the holder of the lock to release it, then dispose on the EDT
                    new Thread(new Runnable() {
                        public void run() {
                            lock();
                            unlock();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dispose();
                                }
                            });
                        }
                    }, "EditorViewClient").start();
                }
            }
        };
    }


    /**
     * Save errors are swallowed, so the document stays dirty and can still be saved by hand.
     */
    private void saveOnBlur() {
        if (getEditorView().shouldSaveOnBlur()) {
            try {
                fEditor.save();
            }
            catch (Exception ex) {
                // Allow the dirty state to be preserved; the user can still save the file.
            }
        }
    }

    private static String createDirtyTitle(String title) {
        return title + "*";
    }

    private static String createReadOnlyTitle(String title) {
        return title + ' ' + EditorUtils.lookup("label.ReadOnly");
    }

    /**
     * Only file storage writes the attribute. Other storage restores with no file name, which
     * makes the restoring constructor throw DTUnableToOpenException.
     */
    public void saveState(org.w3c.dom.Document doc, Element element) {
        StorageLocation storage = fEditor.getStorageLocation();
        if (storage instanceof FileStorageLocation) {
            element.setAttribute(FILE_NAME, ((FileStorageLocation) storage).getFile().getPath());
        }
    }

    @SuppressWarnings("rawtypes")
    public void restoreState(SimpleElement element) {
        // Do nothing, constructor did all the work.
    }

    /**
     * With no active view, the standalone find-files tool is opened instead.
     */
    private static void doFindFiles() {
        final EditorView fileEditorView = getActiveEditorView();
        if (fileEditorView != null) {
            fileEditorView.invokeFindFiles();
        } else {
            FindFilesLauncher.launch();
        }
    }

    /**
     * Find is ignored when no view has been active.
     */
    private static void doFind() {
        final EditorView fileEditorView = getActiveEditorView();
        if (fileEditorView != null) {
            fileEditorView.invokeFind();
        }
    }

    private static void doFindAgain() {
        final EditorView fileEditorView = getActiveEditorView();
        if (fileEditorView != null) {
            // false searches forward, true backward in doFindAgainBack below.
            fileEditorView.doFindAgain(false);
        }
    }

    private static void doFindAgainBack() {
        final EditorView fileEditorView = getActiveEditorView();
        if (fileEditorView != null) {
            fileEditorView.doFindAgain(true);
        }
    }

    //Reflectively call OpenAsLiveScript.getInstance().openAsLiveCode(parent, file).
    private static void doOpenAsLiveScript(Editor editor) {
        // Saves first so the conversion reads the file on disk, but the outcome of negotiateSave
        // is not checked. The cast assumes file storage, which holds because the menu item only
        // exists for file-backed documents. Reflection or conversion failures are logged.
        editor.negotiateSave();
        try {
            Object instance = Class.forName("com.mathworks.mde.liveeditor.OpenAsLiveScript").getMethod("getInstance").invoke(null);
            instance.getClass().getMethod("openAsLiveCode", Component.class, File.class).invoke(instance, MatlabDesktopServices.getDesktop().getMainFrame(),
                    ((FileStorageLocation) editor.getStorageLocation()).getFile());

        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Same steps as doOpenAsLiveScript: save, then reflectively call openAsLiveFunction with the
     * main frame and backing file, logging any failure.
     */
    private static void doOpenAsLiveFunction(Editor editor) {
        editor.negotiateSave();
        try {
            Object instance = Class.forName("com.mathworks.mde.liveeditor.OpenAsLiveFunction").getMethod("getInstance").invoke(null);
            instance.getClass().getMethod("openAsLiveFunction", Component.class, File.class).invoke(instance, MatlabDesktopServices.getDesktop().getMainFrame(),
                    ((FileStorageLocation) editor.getStorageLocation()).getFile());

        } catch (Exception ex) {
            Log.logException(ex);
        }
    }
}
