/*
 * Hosts one text document's EditorView as a desktop client and connects it to the desktop, the
 * debugger and the shared find actions. A client is built either from a backing store and UI info
 * provider or, on desktop recovery, from the file path that saveState wrote. init then registers
 * listeners for name, backing data, dirty state, language, debug mode and desktop events, and
 * builds the toolbar, menu bar and status bar from the view's action manager. Those listeners keep
 * the titles and debug-dependent actions current, and language changes rebuild the bars. Closing
 * runs through clientClosing (dirty prompt or veto), then clientClosed (save editor state,
 * dispose); init and reload assert they run on the event dispatch thread.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.STPInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.w3c.dom.Element;

public class EditorViewClient extends DTClientBase implements DTRecoverable {
    // Attribute key under which the file path is saved in the desktop state.
    private static final String FILE_NAME = "EditorFileName";
    /**
     * Registered with EditorStartup in init; dispose unregisters it and sets it to null.
     */
    private MatlabDebugObserver fDebugStateListener;
    private EditorView fEditorView;
    private MJMenuBar fMenuBar;
    private EditorStatusBar fStatusBar;
    /**
     * Editor facade over this client; it receives the RENAMED and DIRTY_STATE_CHANGED events,
     * holds the Codepad property and supplies the storage location for saveState.
     */
    private MatlabEditor fEditor;
    private PropertyChangeListener fBackingDataListener;
    private PropertyChangeListener fLongNameListener;
    private DirtyStateChangeListener fDirtyStateChangeListener;
    private DTClientListener fDtClientListener;
    /**
     * Created in both constructors but replaceable through setStackComboBox; createToolbar
     * recreates it when null, and isBeingDebugged reports false while it is null.
     */
    private StackComboBox fStackDisplay;
    /**
     * Set only by closeNoPrompt and never cleared; once true, tryClosing approves the close
     * without the dirty prompt.
     */
    private boolean fCloseNoPrompt;

    static {
        // Runs once when the class loads; every find observer ignores its arguments and acts on
        // the last active editor view, so one registration serves all clients.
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

    public EditorViewClient(BackingStore<Document> backingStore,
                            UiInfoProvider uiInfoProvider) throws Exception {
        // These listeners must exist before init, which registers them on the UI info provider,
        // backing store, view and desktop.
        fBackingDataListener = createBackingDataPropertyChangeListener();
        fLongNameListener = createLongNameListener();
        fDirtyStateChangeListener = createDirtyStateChangeListener();
        fDtClientListener = createDTClientListener();
        fStackDisplay = new StackComboBox();
        init(backingStore, uiInfoProvider);
    }

    // Recovery constructor
    public EditorViewClient(final SimpleElement element) throws Exception {
        fBackingDataListener = createBackingDataPropertyChangeListener();
        fLongNameListener = createLongNameListener();
        fDirtyStateChangeListener = createDirtyStateChangeListener();
        fDtClientListener = createDTClientListener();
        fStackDisplay = new StackComboBox();

        // Reads the attribute that saveState writes; it is absent for clients that were not backed
        // by a file.
        final String fileName = element.getAttribute(FILE_NAME);
        File file = fileName != null ? new File(fileName) : null;
        // A missing attribute and a deleted file both take the else branch.
        if (file != null && file.exists()) {
            TextFileBackingStore backingStore = TextFileBackingStore.createWithExistentBackingFile(file);
            TextFileUiInfoProvider fileUiInfoProvider = new TextFileUiInfoProvider(backingStore);
            init((BackingStore) backingStore, fileUiInfoProvider);
            // Called after init, so the features are installed on a client whose view and editor
            // already exist.
            MatlabEditorApplication.installDefaultEditorFeatures(backingStore, fileUiInfoProvider, this);
        } else {
            // Clear out the saved UI state for this editor.
            String desc = file == null ? "" : file.getAbsolutePath();
            EditorStateManagerFactory.getEditorStateManager().clearState(desc);
            throw new DTUnableToOpenException("File " + desc + " no longer exists.");
        }
    }

    private void init(final BackingStore<Document> backingStore,
                      final UiInfoProvider uiInfoProvider) throws Exception {
        // Checked only when assertions are enabled; Swing components below must be created on the
        // event dispatch thread.
        assert SwingUtilities.isEventDispatchThread()
                : "EditorViewClient creation must be on EDT.";

        setName("EditorViewContainer");
        uiInfoProvider.addPropertyChangeListener(fLongNameListener);
        // The callback hands the view this client and fEditor, but fEditor stays null until the
        // MatlabEditor is created further down.
        fEditorView = new EditorView(backingStore, uiInfoProvider, createEditorViewCallback());
        // Brings dirty-dependent actions in line with the store's state at open time, before any
        // dirty-change event arrives.
        fEditorView.getActionManager().updateDirtyDependentActions(isDirty());
        fEditorView.getBackingStore().addPropertyChangeListener(fBackingDataListener);
        fEditorView.addDirtyStateChangeListener(fDirtyStateChangeListener);
        fEditorView.addEditorViewListener(createEditorViewListener());
        setLayout(new BorderLayout());
        setOpaque(false);
        add(fEditorView, BorderLayout.CENTER);
        // Must precede the bar rebuild, because createMenuBar puts a property on fEditor and
        // passes it to the action manager.
        fEditor = new MatlabEditor(this, uiInfoProvider);
        reinitializeToolBarMenuBarAndStatusBar();
        setMultipleInstances(true);

        fDebugStateListener = new DebugStateListener();
        EditorStartup.addDebugObserver(fDebugStateListener);
        // Applies the current debug state once, since the observer only reports later changes.
        setDebugDependentCommandsEnabled(EditorStartup.getInDebugMode());
        updateShortAndLongTitle();
        setGroup(EditorGroup.getInstance());
        // From here on, desktop activation, docking and closing events reach this client through
        // fDtClientListener.
        EditorStartup.getParentDesktop().addClientListener(this, fDtClientListener);
    }

    /**
     * Invoked from clientClosed; the view reference is nulled here, which is what makes
     * DebugStateListener ignore events arriving after close.
     */
    public void dispose() {
        fStatusBar.cleanup();
        fEditorView.dispose();

        fEditorView = null;

        fMenuBar.dispose();
        fMenuBar = null;

        EditorStartup.removeDebugObserver(fDebugStateListener);
        EditorStartup.getParentDesktop().removeClientListener(this, fDtClientListener);

        fDebugStateListener = null;
        fEditor.dispose();
        fEditor = null;
    }

    private PropertyChangeListener createBackingDataPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                doBackingDataChanged();
            }
        };
    }

    /**
     * Titles are recomputed before the RENAMED event so that listeners reading them see the new
     * names.
     */
    private void doBackingDataChanged() {
        updateShortAndLongTitle();
        getEditor().fireEditorEvent(EditorEvent.RENAMED);
    }

    /**
     * The toolbar, menu bar and status bar all come from the view's action manager, so a language
     * change rebuilds all three.
     */
    private EditorViewListener createEditorViewListener() {
        return new EditorViewListener() {
            public void languageChanged() {
                reinitializeToolBarMenuBarAndStatusBar();
            }
        };
    }

    private EditorViewCallback createEditorViewCallback() {
        return new EditorViewCallback() {
            public void setStatusText(final String text) { EditorViewClient.this.setStatusText(text); }

            public Component getDesktopClient() {
                return EditorViewClient.this;
            }

            public Editor getCorrespondingEditor() { return fEditor; }
        };
    }

    private void reinitializeToolBarMenuBarAndStatusBar() {
        createToolbar();
        createMenuBar();
        createStatusBar();
    }

    public EditorView getEditorView() {
        return fEditorView;
    }

    /**
     * Returns null when no editor client has been active yet; the static find handlers rely on
     * that.
     */
    static EditorView getActiveEditorView() {
        return MatlabEditorApplication.getLastActiveEditorViewClient() == null ? null : MatlabEditorApplication.getLastActiveEditorViewClient().getEditorView();
    }

    public void requestFocus() {
        getEditorView().requestFocus();
    }

    /**
     * Reinstalls the existing menu bar without rebuilding it; nothing happens before the first
     * createMenuBar.
     */
    void refreshMenuBar() {
        if (fMenuBar != null)
            setMenuBar(fMenuBar);
    }

    void close() {
        EditorStartup.getParentDesktop().closeClient(this);
    }

    /**
     * The flag is read in tryClosing when the desktop later fires clientClosing for this client.
     */
    void closeNoPrompt() {
        fCloseNoPrompt = true;
        close();
    }

    void setContents(String contents) {
        getEditorView().setContents(contents);
    }

    void setIsDockedInDesktop(final boolean isDocked) { getEditorView().setIsDockedInDesktop(isDocked); }

    private boolean isDirty() {
        return getEditorView().isDirty();
    }

    /**
     * Reloading comes first so that an external change taken in can clear the dirty state; dialog
     * result 0 saves and closes only if negotiateSave succeeds, 1 closes without saving, and any
     * other result vetoes the close.
     */
    private void tryClosing(final DTClientEvent event) {
        if (fCloseNoPrompt || !isDirtyAfterPromptingToReloadIfNecessary())
            approveDesktopClose(event);
        else {
            final EditorView editorView = getEditorView();
            final int whatToDo = DialogFactory.showCloseDirty(editorView, editorView.getUiInfoProvider().getShortName());
            final boolean doClose = whatToDo == 0 && getEditorView().negotiateSave();

            if (doClose || whatToDo == 1)
                approveDesktopClose(event);
            else
                vetoClose(event.getData());
        }
    }

    private void approveDesktopClose(final DTClientEvent event) {
        // Buffers, and all documents when the reopen option is off, are marked not to be reopened
        // on the next start.
        setDontReopen(getEditor().isBuffer() || !EditorOptions.isReopenFilesUponStart());
        approveClose(event.getData());
    }

    private boolean isDirtyAfterPromptingToReloadIfNecessary() {
        getEditorView().promptToReloadIfNecessary();
        return isDirty();
    }

    /**
     * Titles are refreshed before the reload prompt, then the view itself is activated.
     */
    private void setActive() {
        updateShortAndLongTitle();
        getEditorView().promptToReloadIfNecessary();
        getEditorView().setActive();
    }

    void reload() {
        // The message mentions creation, but the same event dispatch thread rule guards the
        // reload.
        assert SwingUtilities.isEventDispatchThread()
                : "EditorViewClient creation must be on EDT.";

        getEditorView().reload();
    }

    String getShortTitle() {
        String shortName = getEditorView().getUiInfoProvider().getShortName();
        // A dirty file named "a.m" gets the short title "a.m*".
        return isDirty() ? createDirtyTitle(shortName) : shortName;
    }

    String getLongTitle() {
        // The read-only label is added only when the store has a persistence location and is
        // read-only; a dirty read-only file yields long name, space, label, then "*".
        String longTitle = getEditorView().getBackingStore().isPersistenceLocationSet() &&
                getEditorView().getBackingStore().isReadOnly() ?
                createReadOnlyTitle(getEditorView().getUiInfoProvider().getLongName()) :
                getEditorView().getUiInfoProvider().getLongName();
        return isDirty() ? createDirtyTitle(longTitle) : longTitle;
    }

    private void updateShortAndLongTitle() {
        setTitle(getLongTitle());
        setShortTitle(getShortTitle());
    }

    public Editor getEditor() {
        return fEditor;
    }

    public void setStackComboBox(final StackComboBox stackComboBox) {
        fStackDisplay = stackComboBox;
    }

    public StackComboBox getStackComboBox() {
        return fStackDisplay;
    }

    /**
     * The previous status bar is cleaned up before its replacement is installed, since language
     * changes can rebuild it.
     */
    private void createStatusBar() {
        if (fStatusBar != null)
            fStatusBar.cleanup();
        fStatusBar = new EditorStatusBar(getEditorView());
        setStatusBar(fStatusBar);
    }

    void createToolbar() {
        // Recreated here in case setStackComboBox was given null.
        if (fStackDisplay == null)
            fStackDisplay = new StackComboBox();
        setToolBarInfo(getEditorView().getActionManager().createToolbarInfo(fStackDisplay));
    }

    private void setDebugDependentCommandsEnabled(final boolean debugModeIsActive) {
        getEditorView().getActionManager().enableDebugDependentActions(debugModeIsActive);
        getEditorView().updateDataTipsEnabled();
        // Run and continue actions also depend on whether the text pane holds M code, not only on
        // debug mode.
        getEditorView().getActionManager().enableRunAndContinueActions(debugModeIsActive,
                SyntaxTextPaneUtilities.isMCode(getEditorView().getSyntaxTextPane()));
    }

    private class DebugStateListener extends MatlabDebugAdapter {
        /**
         * The passed flag is ignored in favour of EditorStartup.getInDebugMode, and the update is
         * moved onto the event dispatch thread.
         */
        public void doDebugMode(final boolean debugModeIsActive) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // After dispose the view is null, so late debug notifications are dropped.
                    if (getEditorView() != null)
                        setDebugDependentCommandsEnabled(EditorStartup.getInDebugMode());
                }
            });
        }
    }

    private void createMenuBar() {
        // The old menu bar is disposed before a new one replaces it on each rebuild.
        if (fMenuBar != null)
            fMenuBar.dispose();
        // Set before the menu bar is built from fEditor, so the menu construction can find the
        // Codepad.
        fEditor.putProperty("Codepad", getEditorView().getCodepad());
        fMenuBar = getEditorView().getActionManager().createMenuBar(fEditor);
        setMenuBar(fMenuBar);
    }

    /**
     * Null or empty text is ignored; otherwise the selection is collapsed at the document end and
     * replaced, which appends the text.
     */
    public void appendText(String text) {
        if (text != null && text.length() > 0) {
            final STPInterface syntaxTextPane = getEditorView().getSyntaxTextPane();
            int endPos = syntaxTextPane.getLength();

            syntaxTextPane.select(endPos, endPos);
            syntaxTextPane.replaceSelection(text);
        }
    }

    void insertTextAtCaret(String textToBeInserted) {
        EditorViewUtils.insertAndSmartIndentAtCaret(getEditorView().getSyntaxTextPane(), textToBeInserted);
    }

    void replaceText(String textToBeReplaced, int startIndex, int endIndex) {
        final STPInterface syntaxTextPane = getEditorView().getSyntaxTextPane();
        try {
            // A BadLocationException for an out-of-range index is logged and not rethrown.
            syntaxTextPane.replace(startIndex, endIndex, textToBeReplaced);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    void setStatusText(final String text) {
        // The status bar exists once init has run; the assert only fires when assertions are
        // enabled.
        assert fStatusBar != null : "Attempt to set status text, but status bar reference is null.";
        fStatusBar.setText(text);
    }

    /**
     * True only for a file-backed view with MATLAB available and a stack display showing that
     * file's path on the call stack.
     */
    boolean isBeingDebugged() {
        return (getEditorView().isBackedByFile() && EditorUtils.isMatlabAvailable() &&
                fStackDisplay != null && fStackDisplay.isFunctionOnStack(getEditorView().getBackingFile().getPath()));
    }

    private void doDirtyStatusChanged() {
        updateShortAndLongTitle();
        getEditor().fireEditorEvent(EditorEvent.DIRTY_STATE_CHANGED);

    }

    private PropertyChangeListener createLongNameListener() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                updateShortAndLongTitle();
            }
        };
    }

    /**
     * The new dirty flag is not used; doDirtyStatusChanged reads the state again through the view.
     */
    private DirtyStateChangeListener createDirtyStateChangeListener() {
        return new DirtyStateChangeListener() {
            public void dirtyStateChanged(boolean isDirty) {
                doDirtyStatusChanged();
            }
        };
    }

    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {
            public void clientActivated(final DTClientEvent event) {
                setActive();
            }

            public void clientDocked(final DTClientEvent event) {
                setIsDockedInDesktop(true);
            }

            public void clientUndocked(final DTClientEvent event) {
                setIsDockedInDesktop(false);
            }

            public void clientClosing(final DTClientEvent event) {
                tryClosing(event);
            }

            public void clientClosed(final DTClientEvent event) {
                // Editor state is saved before dispose because dispose nulls the view that holds
                // it.
                getEditorView().saveAndCleanupEditorState();
                dispose();
            }
        };
    }

    private static String createDirtyTitle(final String longTitle) { return longTitle + '*'; }

    private static String createReadOnlyTitle(final String longTitle) {
        return longTitle + ' ' + EditorUtils.lookup("label.ReadOnly");
    }

    /**
     * Requires isBeingDebugged to be true; dialog result 0 leaves debug mode and is returned as
     * true, and any other result returns false.
     */
    public boolean promptToExitDebugMode() {
        if (!isBeingDebugged())
            throw new IllegalArgumentException("This EditorView should be in debug mode.");

        boolean exitedDebugMode = DialogFactory.showSaveWhileDebug(EditorUiUtils.getParentFrame(this), getEditor().getShortName()) == 0;
        if (exitedDebugMode) {
            EditorUtils.exitDebugMode();
        }
        return exitedDebugMode;
    }

    public void saveState(org.w3c.dom.Document doc, Element element) {
        final StorageLocation location = fEditor.getStorageLocation();
        // Only file locations are written, so a non-file client has no attribute and its recovery
        // constructor throws DTUnableToOpenException.
        if (location instanceof FileStorageLocation) {
            element.setAttribute(FILE_NAME, ((FileStorageLocation) location).getFile().getPath());
        }
    }

    /**
     * Left empty because the recovery constructor already reopens the file from the saved element.
     */
    public void restoreState(SimpleElement simpleElement) {
    }

    /**
     * Unlike the other find handlers, this one still acts with no active editor view by opening
     * the general find files tool.
     */
    private static void doFindFiles() {
        EditorView ev = getActiveEditorView();
        if (ev != null) {
            ev.invokeFindFiles();
        } else {
            FindFiles.invoke();
        }
    }

    private static void doFind() {
        EditorView ev = getActiveEditorView();
        if (ev != null)
            ev.invokeFind();
    }

    private static void doFindAgain() {
        EditorView ev = getActiveEditorView();
        if (ev != null)
            ev.doFindAgain(false);
    }

    private static void doFindAgainBack() {
        EditorView ev = getActiveEditorView();
        if (ev != null)
            ev.doFindAgain(true);
    }
}
