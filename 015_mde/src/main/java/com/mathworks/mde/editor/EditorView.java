/*
 * Presents one document from a BackingStore in a syntax-coloring text pane and routes editor
 * commands (save, reload, find and replace, bookmarks, breakpoints, run, publish, print,
 * profiling) to that pane, MATLAB and helper utilities. The constructor registers listeners on the
 * backing store, the UI info provider and preferences, then builds the pane with
 * initSyntaxTextPane; that method runs again whenever the backing data changes to a different
 * preferred content type, and it moves caret, split and bookmarks from the old pane to the new
 * one. A single Observer installed on the ActionManager dispatches every command by its
 * ActionEvent id to a private do* method. Find state lives in the static sFindString, so every
 * EditorView shares one find-again string. dispose undoes the constructor's registrations and
 * tears the pane down.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.breakpoints.Breakpoint;
import com.mathworks.mde.editor.breakpoints.BreakpointMargin;
import com.mathworks.mde.editor.breakpoints.DummyBreakpointViewProvider;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.codepad.CodepadContainer;
import com.mathworks.mde.editor.plugins.actions.OpenSelectionAction;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mde.profiler.Profiler;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.MCommentWrapper;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.find.FindPrefs;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.JumpList;

/**
 * <B> EditorView is the MDE's view implementation.</B>
 * <p/>
 * <p> The view is implemented using a MATLAB syntax coloring text pane.
 * All the actions and their corresponding listeners are found here.
 * Dirty state is a feature of the view as are keyboard short cuts and miscellaneous listeners.
 * </p>
 * <p/>
 */
public final class EditorView extends MJPanel
{
    //
    // Instantiation
    //

    private final BackingStore<Document> fBackingStore;
    /**
     * Source of the short name, long name and unique key; the unique key is used both for loading
     * editor state and as the pane's preference key.
     */
    private final UiInfoProvider fUiInfoProvider;
    /**
     * These listeners are built by field initializers, before the constructor body runs; this
     * works because the factory methods only create the listener objects and read other fields
     * only when an event arrives.
     */
    private final PropertyChangeListener fBackingDataPropertyChangeListener = createBackingDataPropertyChangeListener();
    private final BackingStoreEventListener<Document> fBackingStoreEventListener = createBackingStoreEventListener();
    private final PropertyChangeListener fLongNameListener = createLongNameListener();
    /**
     * Recorded here so that each new pane made by initSyntaxTextPane can attach them to its undo
     * manager, and disposeSyntaxTextPane can detach them from the old one.
     */
    private final List<DirtyStateChangeListener> fDirtyStateChangeListeners = new ArrayList<DirtyStateChangeListener>();
    /**
     * Notified through fireLanguageChanged when rebuilding the pane changes its content type.
     */
    private final List<EditorViewListener> fEditorViewListeners = new ArrayList<EditorViewListener>();
    /**
     * Supplies the desktop client, the owning editor and the status bar text; the constructor
     * rejects a null value.
     */
    private final EditorViewCallback fCallback;

    /**
     * The order of steps matters: the ActionManager, caret listener and key listener must exist
     * before initSyntaxTextPane, which uses and attaches them, and the find client is made last.
     * Any exception from building the pane or loading the document propagates out of the
     * constructor.
     */
    public EditorView(BackingStore<Document> backingStore,
                      UiInfoProvider uiInfoProvider,
                      EditorViewCallback callback) throws Exception
    {
        Validate.notNull(backingStore, "BackingStore cannot be null.");
        Validate.notNull(uiInfoProvider, "UiInfoProvider cannot be null.");
        Validate.notNull(callback, "EditorViewCallback cannot be null.");
        fBackingStore = backingStore;
        fUiInfoProvider = uiInfoProvider;
        fCallback = callback;

        this.setName("EditorView"); //NON-NLS
        // Needed before initSyntaxTextPane, which creates the pane's actions and context menu
        // through it, and before createActionObservers.
        fActionManager = new ActionManager();

        // Only the "backingData" property is observed; doBackingDataChanged decides whether the
        // pane must be rebuilt.
        fBackingStore.addPropertyChangeListener("backingData", fBackingDataPropertyChangeListener);
        fBackingStore.addBackingStoreEventListener(fBackingStoreEventListener);

        // A "shortName" change triggers doUpdateAccessibleName, which rebuilds the accessible name
        // from the editor group title and the long name.
        fUiInfoProvider.addPropertyChangeListener("shortName", fLongNameListener);

        this.setLayout(new BorderLayout());
        setOpaque(false);

        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        this.add(fCenterPanel, BorderLayout.CENTER);

        // Empty, non-opaque panel occupying the WEST slot of the border layout.
        final MJPanel filler = new MJPanel(new BorderLayout());
        filler.setOpaque(false);
        this.add(filler, BorderLayout.WEST);

        // Both listeners are only created here; initSyntaxTextPane adds them to the pane it builds
        // and disposeSyntaxTextPane removes them.
        fCaretListener = createCaretListener();
        fKeyListener = createAutoWrapKeyListener();

        // No pane exists yet, so addDirtyStateChangeListener only records this listener;
        // initSyntaxTextPane then attaches it to the new pane's undo manager.
        addDirtyStateChangeListener(createDirtyStateChangeListener());

        initSyntaxTextPane();

        // Seeds the jump list with the starting caret position of the active text component.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());

        // Saved editor state is loaded only for M code, keyed by the same unique key
        // saveAndCleanupEditorState and updateEditorState work with.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()))
        {
            final String key = fUiInfoProvider.getUniqueKey();
            EditorStateManager stateManager = EditorStateManagerFactory.getEditorStateManager();
            stateManager.loadState(key);
        }

        // One EditorPrefListener handles both color keys and the data tips key; dispose removes it
        // from all three.
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.addColorListener("ColorsText", fPrefListener);

        Prefs.addListener(fPrefListener, "EditorEnableDataTips");

        // Wires every command observer and also the run and publish menus and buttons.
        createActionObservers();

        fFindClient = createFindClient();
    }

    //
    // API
    //

    /**
     * Save changes to a BackingStore. The underlying Document is used as the data argument to the BackingStore.
     */
    public boolean negotiateSave()
    {
        // Starts false so that a failed save reports false to callers such as doDependency and
        // doProfiler, which then do nothing.
        boolean result = false;

        // Buffers always go through the backing store even when unchanged; a clean file-backed
        // view returns true without writing anything.
        if (isBuffer() || isDirty())
        {
            try
            {
                // May append a newline to the document before it is handed to the backing store.
                EditorViewUtils.addEndOfFileNewLineIfNecessary(getSyntaxTextPane());
                result = getBackingStore().negotiateSave(getSyntaxTextPane().getDocument(), this);
            }
            catch (Exception e)
            {
                // Any exception from writing is turned into an error dialog naming the file; the
                // method then returns false.
                final String message = MessageFormat.format(EditorUtils.lookup("error.writing"), fUiInfoProvider.getShortName());
                doShowError(message);
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Save changes to a BackingStore. The underlying Document is used as the data argument to the BackingStore.
     */
    public boolean negotiateSaveAs()
    {
        // Unlike negotiateSave, this always delegates to the backing store regardless of the dirty
        // state.
        boolean result = false;
        try
        {
            EditorViewUtils.addEndOfFileNewLineIfNecessary(getSyntaxTextPane());
            result = fBackingStore.negotiateSaveAs(fSyntaxPane.getDocument(), this);
        }
        catch (Exception e)
        {
            final String message = MessageFormat.format(EditorUtils.lookup("error.writing"), fUiInfoProvider.getShortName());
            doShowError(message);
        }
        return result;
    }

    /**
     * Reload the file from disc.
     */
    public void reload()
    {
        // The document is emptied first so load fills a blank document; discarding all edits
        // afterwards keeps the load itself from being undone.
        try
        {
            setContents("");
            fBackingStore.load(getSyntaxTextPane().getDocument());
            fSyntaxPane.getUndoManager().discardAllEdits();
        }
        catch (Exception e)
        {
            // By this point setContents has already cleared the document, so the pane is given the
            // undo dirty marker before the error dialog names the file.
            fSyntaxPane.setUndoDirtyMarker();
            doShowError(MessageFormat.format(EditorUtils.lookup("error.reloading"), fUiInfoProvider.getShortName()));
        }
    }

    /**
     * Acts only when the view has a persistence location and the backing store reports it out of
     * sync with its storage.
     */
    public void promptToReloadIfNecessary()
    {
        if (getBackingStore().isPersistenceLocationSet() && getBackingStore().isOutOfSync())
        {
            // With the auto-reload option the user is never asked.
            if (EditorOptions.isAutoReloadFilesFromDisc())
            {
                reload();
            }
            else
            {
                // Only a YES_OPTION answer reloads; any other answer keeps the editor text.
                final boolean reload = (DialogFactory.showReload(EditorUiUtils.getParentFrame(this), getUiInfoProvider().getShortName()) == JOptionPane.YES_OPTION);
                if (reload)
                {
                    reload();
                }
                else
                {
                    // Keeping the editor text marks it dirty and syncs the backing store instead
                    // of loading.
                    getSyntaxTextPane().setUndoDirtyMarker();
                    getBackingStore().sync();
                }
            }
        }
    }

    /**
     * @return true if this {@code EditorView} does not have an associated file.
     */
    public boolean isBuffer()
    {
        // True while the backing store has no persistence location, such as a new untitled
        // document.
        return !(getBackingStore().isPersistenceLocationSet());
    }

    /**
     * @return true if this {@code EditorView} does not have an associated file yet or if it has one {@link #isBackedByFile()} will return true.
     */
    public boolean isOrWillBeBackedByFile()
    {
        // False only for a view whose storage location is set but is not a FileStorageLocation.
        return !(getBackingStore().isPersistenceLocationSet()) || isBackedByFile();
    }

    /**
     * @return false if the EditorView has no file.
     */
    public boolean isBackedByFile()
    {
        return getBackingStore().getStorageLocation() instanceof FileStorageLocation;
    }

    /**
     * Callers must check isBackedByFile first; otherwise this throws IllegalStateException.
     */
    public AbsoluteFile getBackingFile()
    {
        if (!isBackedByFile())
        {
            throw new IllegalStateException("This EditorView is not backed by a File.");
        }
        return new AbsoluteFile(((FileStorageLocation)getBackingStore().getStorageLocation()).getFile());
    }

    //
    // BackingStore Listeners
    //

    private void doBackingDataChanged(boolean newBacking)
    {
        // newBacking is true only when the backing data went from null to a value, as computed in
        // createBackingDataPropertyChangeListener.
        if (newBacking)
        {
            if (isBackedByFile())
            {
                EditorUtils.getMatlab().callRehashToolboxIfToolboxFile(getBackingFile().toFile());
            }
        }

        // Update filename property
        updateFilenameProperty();
        // The pane is compared with the store's preferred content type; a difference means the
        // current pane cannot show the new data with the right language.
        final boolean contentTypeChanged = !getSyntaxTextPane().getContentType().equals(getBackingStore().getPreferredContentType());

        // If mime type has changed, we need a
        // new syntax pane.
        if (contentTypeChanged)
        {
            // Rebuilding creates a new pane, reloads the data and shows the breakpoint alley
            // itself, so the breakpoint branch below is skipped for this case; failures are only
            // logged.
            try
            {
                initSyntaxTextPane();
                requestFocus();
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
        else
        {
            // Same content type: keep the pane, point the execution arrow display at the new file
            // and reset command states.
            if (isBackedByFile())
            {
                fExecutionArrowDisplay.setFile(getBackingFile().toFile());
            }
            setInitialCommandStates();
        }

        // Limited to an unchanged content type because initSyntaxTextPane already built a fresh
        // alley in the other case.
        if (!contentTypeChanged && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isOrWillBeBackedByFile())
        {
            // Recreate the breakpoint alley for the new backing data.
            disposeBreakpointAlley(fSyntaxPane);
            // showBreakpointAlley asserts that no margin exists, so disposeBreakpointAlley must
            // run first.
            showBreakpointAlley();
        }

        // updateEditorState itself does nothing for non-M code or buffers.
        updateEditorState();
    }

    private void doBackingStoreSaved()
    {
        // For file-backed M code MATLAB is told that the file changed and is asked to clear it.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile())
        {
            EditorUtils.getMatlab().callFSChange(getBackingFile().getPath());
            EditorUtils.getMatlab().callClear(getBackingFile().toFile());
        }
        // The clean marker makes the just-saved text count as unmodified for isDirty.
        getSyntaxTextPane().setUndoCleanMarker();
    }

    private void doBackingStoreLoaded()
    {
        // Unlike doBackingStoreSaved, this also requires MATLAB to be available before reporting
        // the file change.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile() && EditorUtils.isMatlabAvailable())
        {
            EditorUtils.getMatlab().callFSChange(getBackingFile().getPath());
        }
    }

    private void doDirtyStateChanged(boolean dirty)
    {
        // Runs for every dirty transition, before any breakpoint or CmdManager handling.
        getActionManager().updateDirtyDependentActions(dirty);
        if (isBackedByFile() && SyntaxTextPaneUtilities.isMCode(fSyntaxPane))
        {
            // Stop listening to MATLAB breakpoint changes while the text is dirty.
            fBreakpointMargin.setListeningToMatlab(!dirty);
        }
        // Only on the change back to clean is the CmdManager paused and restarted; a dirty
        // transition leaves it running.
        if (fCmdManager != null && !dirty)
        {
            fCmdManager.pause();
            fCmdManager.restart();
        }
    }

    private PropertyChangeListener createBackingDataPropertyChangeListener()
    {
        return new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Example: old value null and new value a document gives true; replacing one
                // document with another gives false, so no toolbox rehash happens.
                doBackingDataChanged(evt.getOldValue() == null && evt.getNewValue() != null ? true : false);
            }
        };
    }

    private BackingStoreEventListener<Document> createBackingStoreEventListener()
    {
        return new BackingStoreEventListener<Document>()
        {
            public void backingStoreSaved(BackingStore<Document> backingStore)
            {
                doBackingStoreSaved();
            }

            public void backingStoreLoaded(BackingStore<Document> backingStore)
            {
                doBackingStoreLoaded();
            }
        };
    }

    private DirtyStateChangeListener createDirtyStateChangeListener()
    {
        return new DirtyStateChangeListener()
        {
            public void dirtyStateChanged(boolean dirty)
            {
                doDirtyStateChanged(dirty);
            }
        };
    }

    private PropertyChangeListener createLongNameListener()
    {
        return new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                doUpdateAccessibleName();
            }
        };
    }

    /**
     * Guarded because the listener can fire before the first pane exists or after dispose has
     * cleared fSyntaxPane.
     */
    private void doUpdateAccessibleName()
    {
        if (fSyntaxPane != null)
        {
            // The name is the editor group title, " - ", then the long name, even though the
            // trigger is a shortName change.
            final String name = EditorUtils.getEditorGroupTitle() + " - " + fUiInfoProvider.getLongName(); //NON-NLS
            fSyntaxPane.setAccessibleName(name);
        }
    }

    //
    // Caret Listener
    //

    /**
     * Detect when a selection should be made, and if so, enable
     * the appropriate menu items, etc.
     */
    private CaretListener createCaretListener()
    {
        // iInitialize forces the first caret event to set the selection-dependent commands; after
        // that they change only when the selection flips between empty and non-empty.
        return new CaretListener()
        {
            private boolean iHasSelection, iInitialize = true;

            public void caretUpdate(CaretEvent e)
            {
                // Called on every caret event, even those that change no command state.
                Matlab.LMKeepAlive();
                // Example: plain caret moves with no selection make no calls; the first
                // shift-arrow that selects text makes one call with true, and collapsing it back
                // makes one call with false.
                if (!fSyntaxPane.isSelectionEmpty() != iHasSelection || iInitialize)
                {
                    iInitialize = false;
                    iHasSelection = !fSyntaxPane.isSelectionEmpty();

                    enableSelectionDependentCommands(iHasSelection);
                }
            }
        };
    }


    //
    // Function Hints Listener
    //

    private void manageFunctionHintVisibility()
    {
        // The "EditorFunctionHints" preference defaults to true when unset.
        if (Prefs.getBooleanPref("EditorFunctionHints", true))
        {
            try
            {
                final int caretPosition = fSyntaxPane.getCaretPosition();
                // The text passed to the hints is the statement up to the caret, not just the
                // current line.
                final String line = MDocumentUtils.getStatementUpToPosition((BaseDocument) fSyntaxPane.getDocument(), caretPosition);
                FunctionHints.openFunctionHints(fSyntaxPane.getActiveTextComponent(), line);
            }
            catch (BadLocationException ble)
            {
                // A bad caret position hides any open hint popup and logs the error instead of
                // showing stale hints.
                FunctionHints.hidePopup();
                Log.logException(ble);
            }
        }
    }

    /**
     * Used by the explicit FUNCTION_HINTS command, so it ignores the preference that
     * manageFunctionHintVisibility checks.
     */
    private void openFunctionHintsSynchronously()
    {
        try
        {
            final int caretPosition = fSyntaxPane.getCaretPosition();
            final String line = MDocumentUtils.getStatementUpToPosition((BaseDocument) fSyntaxPane.getDocument(), caretPosition);
            FunctionHints.openFunctionHintsSynchronously(fSyntaxPane.getActiveTextComponent(), line);
        }
        catch (BadLocationException ble)
        {
            FunctionHints.hidePopup();
            Log.logException(ble);
        }
    }


    //
    // Keyboard bindings for comment autowrapping.
    //

    private KeyListener createAutoWrapKeyListener()
    {
        // Work is done in the post-key hooks; the plain KeyListener methods below are left empty.
        return new SyntaxTextPaneBase.PostKeyListener()
        {
            public void postKeyTyped(KeyEvent e)
            {
                // Only real KEY_TYPED events in an M code pane are handled; other content types
                // get neither wrapping nor hints.
                if (getSyntaxTextPane() != null && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && e.getID() == KeyEvent.KEY_TYPED)
                {
                    // CHAR_UNDEFINED is excluded so a typed event without a character never starts
                    // a rewrap.
                    if (EditorOptions.isAutowrapComments() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
                    {
                        autoWrapKeyTyped();
                    }

                    // Hints are refreshed either when the typed character starts them or while
                    // they are already open.
                    if (FunctionHints.isTrigger(e.getKeyChar()) || FunctionHints.isOpenOrOpening())
                    {
                        manageFunctionHintVisibility();
                    }
                }
            }

            public void postKeyPressed(KeyEvent e)
            {
                // While function hints are shown, navigation keys update them and action keys hide them.
                if (getSyntaxTextPane() != null && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && FunctionHints.isOpenOrOpening())
                {
                    if (FunctionHints.isNavigation(e.getKeyCode()))
                    {
                        manageFunctionHintVisibility();
                    }
                    else if (FunctionHints.isAction(e.getKeyCode()))
                    {
                        FunctionHints.hidePopup();
                    }
                }
            }

            public void keyTyped(KeyEvent e) {}

            public void keyPressed(KeyEvent e) {}

            public void keyReleased(KeyEvent e) {}

        };
    }

    //
    // Find Listener
    //

    /**
     * The find listener. Sets the state of the find again
     * commands when the find actually changes.
     */
    private FindClientInterface createFindClient()
    {
        // All find and replace traffic from the shared find dialog arrives through this object,
        // which is registered under "EditorView" in addFindListener.
        return new FindClientInterface()
        {
            public void addFindParentListener(FindParentListener findWindow)
            {
                // Remembered so find results can scroll away from that window and dock state can
                // be forwarded to it.
                fFindListener = findWindow;
                final Window window = findWindow.getWindow();

                // One FindDialogListener is created lazily and reused for every find window
                // attached later.
                if (fFindDialogListener == null)
                {
                    fFindDialogListener = new FindDialogListener();
                }

                window.addWindowListener(fFindDialogListener);

                // If the window is already active its activation event has passed, so the handler
                // is invoked directly with a null event.
                if (window.isActive())
                {
                    fFindDialogListener.windowActivated(null);
                }
            }

            public void removeFindParentListener(FindParentListener findWindow)
            {
                final Window window = findWindow.getWindow();

                // The listener is detached and the selection-focus override switched off before
                // the status text is cleared.
                if (window != null && fFindDialogListener != null)
                {
                    window.removeWindowListener(fFindDialogListener);
                    fFindDialogListener.windowDeactivated(null);
                    fCallback.setStatusText("");
                }
                fFindListener = null;
            }

            public void findForward(FindEvent event)
            {
                // The event's string becomes the shared find-again string before the search, so
                // Find Again in any view repeats it.
                sFindString = event.getFindString();
                doFindAgain(false);
                enableFindAgain();
            }

            public void findBack(FindEvent event)
            {
                sFindString = event.getFindString();
                doFindAgain(true);
                enableFindAgain();
            }

            // Replace uses this view's pane; replace-all goes to the static helper.
            public void replace(FindEvent event)
            {
                doReplace(event);
            }

            public void replaceAll(FindEvent event)
            {
                replaceAllRequested(event);
            }

            public Component getInvoker()
            {
                return EditorView.this;
            }

            // Callback used to select the view on behalf of the find/replace dialog.
            public void bringForward()
            {
                EditorView.this.bringForward();
            }
        };
    }

    //
    // Initialization
    //

    private void doShowError(final String message)
    {
        // The dialog is parented to the frame containing this view, which may be null.
        DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(this), message);
    }

    private void initSyntaxTextPane() throws Exception
    {
        // On the first build this is empty, so fireLanguageChanged runs unless the new pane's
        // content type is also empty; no listeners are registered at that point anyway.
        final String prevContentType = fSyntaxPane == null ? "" : fSyntaxPane.getContentType();

        final EditorSTPMultiView oldPane = fSyntaxPane;
        // The new pane is stored before the old one is disposed; disposeSyntaxTextPane receives
        // the old pane explicitly and still finds the old CmdManager, codepad and execution arrow
        // display in their fields.
        fSyntaxPane = new EditorSTPMultiView();

        doUpdateAccessibleName();

        fSyntaxPane.setPreferenceKeyProvider(createPreferenceKeyProvider());

        // Update filename property
        updateFilenameProperty();
        // Documents without a persistence location always start as M code, whatever the store
        // prefers.
        fSyntaxPane.setContentType(getBackingStore().isPersistenceLocationSet() ? getBackingStore().getPreferredContentType() : MLanguage.INSTANCE.getMimeType());
        if (getBackingStore().isPersistenceLocationSet())
        {
            // reload fills the new pane; moving the caret to 0 and discarding edits leaves it at
            // the top with nothing to undo.
            reload();
            fSyntaxPane.setCaretPosition(0);
            fSyntaxPane.getUndoManager().discardAllEdits();
        }

        int caret = -1;
        Vector bookmarks = null;
        double oldSplitLocation = -1.0;
        int oldSplitOrientation = 0;

        // Split layout, bookmarks and caret are read from the old pane and the old execution arrow
        // display, because disposing the old pane clears them.
        if (oldPane != null)
        {
            // A split mode of 0 means no split, so nothing is kept in that case and the values
            // stay at -1.0 and 0.
            if (oldPane.getSplitScreenMode() != 0)
            {
                oldSplitLocation = oldPane.getSplitLoction();
                oldSplitOrientation = oldPane.getSplitScreenMode();
            }

            bookmarks = fExecutionArrowDisplay.getBookmarks();
            caret = oldPane.getSelectionDot();

            disposeSyntaxTextPane(oldPane);
        }
        final Component comp = fSyntaxPane.getDisplayComponent();

        // Re-attaches every recorded dirty listener, including doDirtyStateChanged, to the new
        // undo manager.
        for (DirtyStateChangeListener dirtyStateChangeListener : fDirtyStateChangeListeners)
        {
            fSyntaxPane.getUndoManager().addDirtyStateChangeListener(dirtyStateChangeListener);
        }

        // At most 200 edits can be undone in each pane.
        fSyntaxPane.setUndoManagerLimit(200);
        fActionManager.createSyntaxTextPaneActions(fSyntaxPane,
                                                   fSyntaxPane.getSplitScreenMenu(),
                                                   fSyntaxPane.getSplitScreenMenu(),
                                                   fSyntaxPane.getSplitScreenActions());

        fActionManager.createContextMenu(fSyntaxPane.getContextMenu());

        final boolean mCode = SyntaxTextPaneUtilities.isMCode(fSyntaxPane);

        // Buffers count here too, so a new M code document gets a placeholder alley before it has
        // a file.
        if (mCode && isOrWillBeBackedByFile())
        {
            showBreakpointAlley();
        }

        // fExecutionArrowDisplay is null here on both first build and rebuild, so a new display is
        // created carrying over the saved bookmarks.
        setupExecutionArrowAndBookmarkAlley(mCode, bookmarks);

        enableBookmarkDependentCommands();

        // Other content types get no codepad, so fCodepad stays null after disposeSyntaxTextPane.
        if (mCode)
        {
            createCodepad();
        }

        // Must follow setupExecutionArrowAndBookmarkAlley and createCodepad, since the command
        // states read bookmarks and codepad conditions.
        setInitialCommandStates();

        updateDataTipsEnabled();

        // Listeners are attached only now, after the document was loaded, so loading does not send
        // caret or key events through them.
        fSyntaxPane.addCaretListener(fCaretListener);
        fSyntaxPane.addKeyListener(fKeyListener);
        fCenterPanel.add(comp, BorderLayout.CENTER);
        fCenterPanel.revalidate();

        // The split is restored only if the old pane was split, using its orientation and
        // location.
        if (oldSplitLocation >= 0.0 && oldSplitOrientation != 0)
        {
            fSyntaxPane.setSplitLocation(oldSplitOrientation, oldSplitLocation);
        }

        // Reset caret.

        // Since this method is invoked when the backing store document changes, we need to check whether the
        // EditorView is the active one in the editor.
        if (oldPane != null && caret < fSyntaxPane.getLength())
        {
            final int fcaret = caret;
            // Example: an old caret at 120 and a new document of length 80 skip this block
            // entirely. Deferred to the event queue; if this editor's desktop client is not
            // selected, focus waits for setActive through fRequestFocusWhenActivated.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The view may have been disposed before this runnable runs.
                    if (fSyntaxPane != null)
                    {
                        final Desktop desktop = EditorStartup.getParentDesktop();
                        if (desktop.isClientSelected(fCallback.getDesktopClient()))
                        {
                            requestFocus();
                        }
                        else
                        {
                            fRequestFocusWhenActivated = true;
                        }
                        fSyntaxPane.select(fcaret, fcaret);
                    }
                }
            });
        }

        // Listeners hear about a language change only when the content type actually differs from
        // the previous pane.
        if (!prevContentType.equals(fSyntaxPane.getContentType()))
        {
            fireLanguageChanged();
        }
    }

    /**
     * The key is read each time it is requested, so it follows later changes of the unique key.
     */
    private SyntaxTextPane.UniqueKeyProvider createPreferenceKeyProvider()
    {
        return new SyntaxTextPane.UniqueKeyProvider()
        {
            public String provideUniqueKey()
            {
                return fUiInfoProvider.getUniqueKey();
            }
        };
    }

    /**
     * A file-backed view gets its path and a buffer gets null; views with non-file storage keep
     * whatever filename the pane has.
     */
    private void updateFilenameProperty()
    {
        if (isOrWillBeBackedByFile())
        {
            getSyntaxTextPane().setFilename(isBackedByFile() ? getBackingFile().getPath() : null);
        }
    }

    private void createActionObservers()
    {
        // One observer serves every command; the ActionEvent id picks the branch and unknown ids
        // do nothing.
        final Observer observer = new Observer()
        {
            public void update(Observable o, Object obj)
            {
                final ActionEvent actionEvent = (ActionEvent) obj;
                final int id = actionEvent.getID();

                if (id == EditorAction.FIND_SELECTION.getId())
                {
                    doFindSel(false);
                }
                else if (id == EditorAction.FIND_SELECTION_BACK.getId())
                {
                    doFindSel(true);
                }
                else if (id == EditorAction.GOTO.getId())
                {
                    EditorViewUtils.showGotoDialog(fCallback.getCorrespondingEditor(), getCodepad());
                }
                else if (id == EditorAction.EVALUATE_SELECTION.getId())
                {
                    doEvalSel();
                }
                else if (id == EditorAction.OPEN_SELECTION.getId())
                {
                    new OpenSelectionAction().doAction(fCallback.getCorrespondingEditor());
                }
                else if (id == EditorAction.PRINT_SELECTION.getId())
                {
                    // Prints only the selected range, while PRINT below uses 0 up to the document
                    // length.
                    doPrint(fSyntaxPane.getSelectionStart(), fSyntaxPane.getSelectionEnd());
                }
                else if (id == EditorAction.HELP_ON_SELECTION.getId())
                {
                    doHelpSel();
                }
                else if (id == EditorAction.MERGE_COMMENTS.getId())
                {
                    EditorViewUtils.mergeComments(getSyntaxTextPane(), fCmdManager);
                }
                else if (id == EditorAction.FUNCTION_MENU.getId())
                {
                    // The event source is the component the function popup is placed under.
                    doFunctionMenu((Component) actionEvent.getSource());
                }
                else if (id == EditorAction.TOGGLE_BOOKMARK.getId())
                {
                    doToggleBookmark();
                }
                else if (id == EditorAction.NEXT_BOOKMARK.getId())
                {
                    doNextBookmark();
                }
                else if (id == EditorAction.PREVIOUS_BOOKMARK.getId())
                {
                    doPrevBookmark();
                }
                else if (id == EditorAction.GO_UNTIL.getId())
                {
                    doGoUntil();
                }
                else if (id == EditorAction.TOGGLE_BREAKPOINT.getId())
                {
                    doToggleBreakpoint();
                }
                else if (id == EditorAction.ENABLE_BREAKPOINT.getId())
                {
                    doEnableOrDisableBreakpoint();
                }
                else if (id == EditorAction.CONDITIONAL_BREAKPOINT.getId())
                {
                    doModifyBreakpointsCondition();
                }
                else if (id == EditorAction.PRINT.getId())
                {
                    doPrint(0, fSyntaxPane.getLength());
                }
                else if (id == EditorAction.PAGE_SETUP.getId())
                {
                    doPageSetup();
                }
                else if (id == EditorAction.RUN_OR_CONTINUE.getId() || id == EditorAction.RUN_FROM_TOOLBAR.getId())
                {
                    doGoDefaultConfiguration();
                }
                else if (id == EditorAction.PROFILER.getId())
                {
                    doProfiler();
                }
                else if (id == EditorAction.DEPENDENCY_REPORT.getId())
                {
                    doDependency();
                }
                else if (id == EditorAction.SAVE.getId())
                {
                    // The boolean results of both saves are ignored here; failures are already
                    // reported by a dialog.
                    negotiateSave();
                }
                else if (id == EditorAction.SAVE_AS.getId())
                {
                    negotiateSaveAs();
                }
                else if (id == EditorAction.PUBLISH.getId())
                {
                    doPublish();
                }
                else if (id == EditorAction.FUNCTION_BROWSER.getId())
                {
                    doFunctionBrowser(actionEvent);
                }
                else if (id == EditorAction.FUNCTION_HINTS.getId())
                {
                    openFunctionHintsSynchronously();
                }
            }
        };
        // The same observer instance is registered for every command so all of them share the
        // dispatch above.
        fActionManager.setFindSelObserver(observer);
        fActionManager.setFindSelBackObserver(observer);
        fActionManager.setGotoObserver(observer);
        fActionManager.setEvalSelObserver(observer);
        fActionManager.setOpenSelObserver(observer);
        fActionManager.setPrintSelObserver(observer);
        fActionManager.setHelpSelObserver(observer);
        fActionManager.setMergeCommentsObserver(observer);
        fActionManager.setToggleBookmarkObserver(observer);
        fActionManager.setNextBookmarkObserver(observer);
        fActionManager.setPrevBookmarkObserver(observer);
        fActionManager.setFunctionMenuObserver(observer);
        fActionManager.setGoUntilObserver(observer);
        fActionManager.setToggleBreakpointObserver(observer);
        fActionManager.setEnableBreakpointObserver(observer);
        fActionManager.setConditionBreakpointObserver(observer);
        fActionManager.setPrintObserver(observer);
        fActionManager.setPageSetupObserver(observer);
        fActionManager.setGoObserver(observer);
        fActionManager.setDependencyObserver(observer);
        fActionManager.setProfilerObserver(observer);
        fActionManager.setSaveObserver(observer);
        fActionManager.setSaveAsObserver(observer);
        fActionManager.setPublishObserver(observer);
        fActionManager.setFunctionBrowserObserver(observer);
        fActionManager.setFunctionHintsObserver(observer);

        // Run and publish menus and buttons are configured after the observers exist.
        initRun();
        initPublish();
    }

    private void initRun()
    {
        // Choosing a configuration from the run popup runs it, or continues if MATLAB is in debug
        // mode.
        final ConfigurationSelectionListener configurationSelectionListener = new ConfigurationSelectionListener()
        {
            public void configurationSelected(AbstractFileConfiguration configuration)
            {
                doGo(configuration);
            }
        };

        // One customizer is shared by the run button popup and the run menu popup.
        final ConfigurationPopupMenuCustomizer customizer = new ConfigurationPopupMenuCustomizer(this, configurationSelectionListener, RunConfiguration.TYPE);

        fActionManager.setRunButtonPopupMenuCustomizer(customizer);
        fActionManager.setRunMenuPopupMenuCustomizer(customizer);

        fActionManager.setDebugMenuListener(new MenuListener()
        {
            public void menuCanceled(MenuEvent e) {}

            public void menuDeselected(MenuEvent e) {}

            // The item names are recomputed each time the menu opens, so they reflect the current
            // file and mode.
            public void menuSelected(MenuEvent e)
            {
                fActionManager.updateGoActionName(EditorViewUtils.getRunMenuItemString(EditorView.this));
                fActionManager.updateRunConfigurationsMenuActionName(MessageFormat.format(EditorUtils.lookup("menuitem.Debug.RunConfigurations"), getUiInfoProvider().getShortName()));
            }
        });

        fActionManager.getRunButton().setToolTipProvider(new ToolTipProvider()
        {
            // Computed on demand, so the tooltip always follows the current file and mode.
            public String getToolTipText()
            {
                return EditorViewUtils.getRunButtonToolTipText(EditorView.this);
            }

            public String getToolTipText(MouseEvent event)
            {
                return getToolTipText();
            }
        });
    }

    private void initPublish()
    {
        final ConfigurationSelectionListener configurationSelectionListener = new ConfigurationSelectionListener()
        {
            public void configurationSelected(AbstractFileConfiguration configuration)
            {
                doPublish(configuration);
            }
        };

        // One customizer is shared by the publish button popup and the file menu popup.
        final ConfigurationPopupMenuCustomizer customizer = new ConfigurationPopupMenuCustomizer(this, configurationSelectionListener, PublishConfiguration.TYPE);

        fActionManager.setPublishButtonPopupMenuCustomizer(customizer);
        fActionManager.setFileMenuPopupMenuCustomizer(customizer);

        fActionManager.setFileMenuListener(new MenuListener()
        {
            public void menuCanceled(MenuEvent e) {}

            public void menuDeselected(MenuEvent e) {}

            public void menuSelected(MenuEvent e)
            {
                // Views with non-file storage keep their earlier publish item names.
                if (EditorView.this.isOrWillBeBackedByFile())
                {
                    fActionManager.updatePublishActionName(EditorViewUtils.getPublishMenuItemString(EditorView.this));
                    fActionManager.updatePublishConfigurationsMenuActionName(MessageFormat.format(EditorUtils.lookup("menuitem.Debug.PublishConfigurations"), getUiInfoProvider().getShortName()));
                }
            }
        });

        fActionManager.getPublishButton().setToolTipProvider(new ToolTipProvider()
        {
            public String getToolTipText()
            {
                // Views with non-file storage get a null tooltip text from this provider.
                return EditorView.this.isOrWillBeBackedByFile() ? EditorViewUtils.getPublishButtonToolTipText(EditorView.this) : null;
            }

            public String getToolTipText(MouseEvent event)
            {
                return getToolTipText();
            }
        });
    }

    /**
     * @return true if editor is dirty else false.
     */
    boolean isDirty()
    {
        return getSyntaxTextPane().isDirty();
    }

    private CodepadActionManager getCodepadActionManager()
    {
        return fActionManager.getCodepadActionManager();
    }

    ActionManager getActionManager()
    {
        return fActionManager;
    }

    /**
     * Forwards the dock state to the find parent only while one is attached.
     */
    void setIsDockedInDesktop(boolean b)
    {
        if (fFindListener != null)
        {
            if (b)
            {
                fFindListener.docked(fFindClient);
            }
            else
            {
                fFindListener.undocked(fFindClient);
            }
        }
    }

    private class EditorPrefListener implements PrefListener
    {
        public void prefChanged(PrefEvent prefEvent)
        {
            final String key = prefEvent.getPrefKey();
            // Color changes repaint the execution arrow display if it exists; other keys besides
            // the data tips key are ignored.
            if (key.equals("ColorsBackground") || key.equals("ColorsText"))
            {
                if (fExecutionArrowDisplay != null)
                {
                    fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(), ColorPrefs.getTextColor());
                }
            }
            else if (key.equals("EditorEnableDataTips"))
            {
                updateDataTipsEnabled();
            }
        }
    }

    //
    // Data Tips
    //

    void updateDataTipsEnabled()
    {
        // Non-M panes are left unchanged; for M code data tips are on if the option is set or
        // MATLAB is in debug mode.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()))
        {
            fSyntaxPane.setDataTipsEnabled(EditorOptions.getDataTips() || EditorStartup.getInDebugMode());
        }
    }

    //
    // Codepad
    //

    Codepad getCodepad()
    {
        return fCodepad;
    }

    private void createCodepad()
    {
        // Adapter through which the codepad reaches this view, its pane, its codepad, line
        // navigation and the status bar.
        final CodepadContainer codepadContainer = new CodepadContainer()
        {
            public JComponent getComponent()
            {
                return EditorView.this;
            }

            public STPInterface getSyntaxTextPane()
            {
                return EditorView.this.getSyntaxTextPane();
            }

            public Codepad getCodepad()
            {
                return EditorView.this.getCodepad();
            }

            public void goToLine(int result)
            {
                EditorViewUtils.goToLine(getSyntaxTextPane(), result);
            }

            public void setStatusText(String statusText)
            {
                fCallback.setStatusText(statusText);
            }
        };

        // Created for each M code pane and cleaned up in disposeSyntaxTextPane.
        fCodepad = new Codepad(fSyntaxPane, fActionManager.getCodepadActionManager(), codepadContainer);
    }


    //
    // Multi-threaded Editor State
    //

    void saveAndCleanupEditorState()
    {
        // State is saved and then cleaned up only for M code with a persistence location, matching
        // updateEditorState.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && !isBuffer())
        {
            EditorStateManagerFactory.getEditorStateManager().saveState(fSyntaxPane);
            EditorStateManagerFactory.getEditorStateManager().cleanup(fSyntaxPane);
        }
    }

    void updateEditorState()
    {
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && !isBuffer())
        {
            EditorStateManagerFactory.getEditorStateManager().updateState(fSyntaxPane);
        }
    }


    //
    // Cleanup
    //

    public void dispose()
    {
        // Undoes the constructor's registrations before tearing down the pane, so no preference,
        // backing store or name event reaches a disposed pane.
        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.removeColorListener("ColorsText", fPrefListener);
        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);
        fBackingStore.removePropertyChangeListener(fBackingDataPropertyChangeListener);
        fUiInfoProvider.removePropertyChangeListener("shortName", fLongNameListener);
        removeFindListener();
        fActionManager.cleanup();
        // Must run before fSyntaxPane is nulled below, since disposal needs the pane and its
        // fields.
        disposeSyntaxTextPane(fSyntaxPane);

        // After these are nulled, handlers that still run check fSyntaxPane for null and do
        // nothing.
        fPrefListener = null;
        fSyntaxPane = null;
        fKeyListener = null;
        fCaretListener = null;
        fFindClient = null;
    }

    private void disposeSyntaxTextPane(SyntaxTextPaneMultiView oldPane)
    {
        // Teardown goes from the parts attached to the pane inward, and oldPane.cleanup runs last
        // once nothing else refers to it.
        disposeBreakpointAlley(oldPane);

        if (fCmdManager != null)
        {
            fCmdManager.dispose();
            fCmdManager = null;
        }
        if (fCodepad != null)
        {
            fCodepad.cleanup();
            fCodepad = null;
        }

        // Switches the display out of execution mode before cleanup; because the field is
        // non-null, no new display is created.
        setupExecutionArrowAndBookmarkAlley(false, null);

        fExecutionArrowDisplay.cleanup();
        fExecutionArrowDisplay = null;

        // Removing these stops the shared listeners from firing for a pane that is no longer
        // shown.
        oldPane.removeCaretListener(fCaretListener);
        oldPane.removeKeyListener(fKeyListener);

        for (DirtyStateChangeListener dirtyStateChangeListener : fDirtyStateChangeListeners)
        {
            oldPane.getUndoManager().removeDirtyStateChangeListener(dirtyStateChangeListener);
        }

        fCenterPanel.remove(oldPane.getDisplayComponent());
        oldPane.cleanup();
    }

    private void removeFindListener()
    {
        // Tells the find parent this client is closing, if one is attached.
        if (fFindListener != null)
        {
            fFindListener.closing(fFindClient);
        }

        // The dynamic find component is unregistered only once the application reports no open
        // editors.
        if (MatlabEditorApplication.getInstance().getOpenEditors().isEmpty())
        {
            FindDialog.unregisterDynamicComponent("EditorView"); //NON-NLS
        }
    }

    //
    // Helpers
    //

    /**
     * Request focus through the syntax pane, rather than through the
     * panel, and only while this view is showing.
     */
    @Override
    public void requestFocus()
    {
        // A disposed or hidden view ignores the request.
        if (fSyntaxPane != null && isShowing())
        {
            fSyntaxPane.requestFocus();
        }
    }

    public STPInterface getSyntaxTextPane()
    {
        return fSyntaxPane;
    }

    public boolean isShowingBreakpointMargin()
    {
        // False for buffers, which get only a placeholder view provider and no BreakpointMargin.
        return fBreakpointMargin != null;
    }

    /**
     * Set the menu and toolbar items to their default states at creation time.
     * In particular, this sets the state of the find again buttons according to its static find string,
     * disables the commands dependent on selection, and enables the MATLAB file, run and breakpoint
     * related commands according to the content type and backing file.
     */
    private void setInitialCommandStates()
    {
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();
        fActionManager.enableMFileDependentActions(SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()));
        fActionManager.enableRunAndContinueActions(EditorStartup.getInDebugMode(), SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()));
        fActionManager.enableToggleBreakpointAction(SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile());
        // Codepad M-file actions depend on the codepad being enabled, M code, a non-empty
        // selection and whether the caret is at a numeric value.
        fActionManager.getCodepadActionManager().enableCodepadMFileActions(Codepad.isCodepadEnabled(),
                                                                           SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()),
                                                                           !fSyntaxPane.isSelectionEmpty(),
                                                                           Codepad.atNumericValue(fSyntaxPane));
    }

    private boolean hasBookmarks()
    {
        // Null bookmarks and an empty collection both count as no bookmarks.
        return fExecutionArrowDisplay != null &&
               fExecutionArrowDisplay.getBookmarks() != null &&
               !fExecutionArrowDisplay.getBookmarks().isEmpty();
    }

    private void enableBookmarkDependentCommands()
    {
        fActionManager.enableBookmarkDependentCommands(hasBookmarks());
    }

    private void enableSelectionDependentCommands(final boolean hasSelection)
    {
        fActionManager.enableSelectionDependentActions(hasSelection);
        // Merge comments needs both M code and a selection.
        fActionManager.enableMergeCommentsAction(SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && hasSelection);
    }

    /**
     * Do a find again in the window with the static find string.
     */
    void doFindAgain(boolean backward)
    {
        // A null or empty shared string makes Find Again do nothing.
        if (sFindString != null && sFindString.length() > 0)
        {
            // FindPrefs options are decoded as bits 4, 2 and 1, in that order, into the three
            // flags; example: options 5 gives true, false, true.
            final boolean found = SyntaxTextPaneUtilities.findString(sFindString,
                                                                     backward,
                                                                     (FindPrefs.getOptions() & 4) != 0,
                                                                     (FindPrefs.getOptions() & 2) != 0,
                                                                     (FindPrefs.getOptions() & 1) != 0);

            if (found)
            {
                scrollTextFromBehindFindDialog();
            }
        }
    }

    /**
     * Find selected text word forward or backward
     *
     * @param backward - If true search backward
     */
    private void doFindSel(boolean backward)
    {
        // Kept to tell whether the find dialog needs the new string.
        final String oldFindString = sFindString;
        // The selection replaces the shared string even when it is null or empty, which then
        // disables Find Again.
        sFindString = fSyntaxPane.getSelectedText();

        if (sFindString != null && sFindString.length() > 0)
        {
            final boolean found = SyntaxTextPaneUtilities.findString(sFindString,
                                                                     backward,
                                                                     (FindPrefs.getOptions() & 4) != 0,
                                                                     (FindPrefs.getOptions() & 2) != 0,
                                                                     (FindPrefs.getOptions() & 1) != 0);
            if (found)
            {
                scrollTextFromBehindFindDialog();
            }
        }

        enableFindAgain();
        // Example: with "foo" already in use, selecting "foo" again sends nothing to the dialog,
        // while selecting "bar" pushes "bar".
        if (fFindListener != null && (oldFindString == null || !oldFindString.equals(sFindString)))
        {
            fFindListener.setSearchString(sFindString);
        }
    }

    private void scrollTextFromBehindFindDialog()
    {
        if (fFindListener != null)
        {
            // Scrolling runs only while a find window exists, so the match is not left hidden
            // behind it.
            Window win = fFindListener.getWindow();
            if (win != null)
            {
                EditorViewUtils.scrollTextAvoidingWindow(getSyntaxTextPane(), win);
            }
        }
    }

    /**
     * Register this view as a find client for the current file.
     */
    void addFindListener()
    {
        // Views with non-file storage do not register as find clients.
        if (!isOrWillBeBackedByFile())
        {
            return;
        }

        // Buffers have no path, so their short name is used instead.
        FindFiles.setEditorFilename(isBackedByFile() ? getBackingFile().getPath() : getUiInfoProvider().getShortName());

        final String addOnLabel = MessageFormat.format(EditorUtils.lookup("find.editorcurrentfile"), getUiInfoProvider().getShortName()); //NON-NLS
        final String[] categories = {addOnLabel};
        // Registered under the same "EditorView" key that removeFindListener unregisters.
        FindClientRegistry.register("EditorView", fFindClient, categories, true); //NON-NLS
    }

    /**
     * Full replaceAll request from the FindClient callback.
     */
    private static void replaceAllRequested(FindEvent event)
    {
        // Static, and uses the event's options rather than FindPrefs; nothing is scrolled
        // afterwards.
        sFindString = event.getFindString();
        final String replaceString = event.getReplaceString();
        SyntaxTextPaneUtilities.replaceAll(sFindString, replaceString,
                                           (event.getOptions() & 4) != 0,
                                           (event.getOptions() & 2) != 0,
                                           (event.getOptions() & 1) != 0);
    }

    /**
     * Full replace request from the FindClient callback.
     */
    private void doReplace(FindEvent event)
    {
        sFindString = event.getFindString();
        final String replaceString = event.getReplaceString();
        // Replace takes a fourth flag from bit 8 ahead of bits 4, 2 and 1; example: options 9
        // gives true, false, false, true.
        final boolean replaced = SyntaxTextPaneUtilities.replaceString(sFindString, replaceString,
                                                                       (event.getOptions() & 8) != 0,
                                                                       (event.getOptions() & 4) != 0,
                                                                       (event.getOptions() & 2) != 0,
                                                                       (event.getOptions() & 1) != 0);
        if (replaced)
        {
            scrollTextFromBehindFindDialog();
        }
    }

    /**
     * Enable find again
     */
    private static void enableFindAgain()
    {
        // The find-again actions are static on ActionManager, so their state is shared by all
        // views.
        if (sFindString == null || sFindString.length() == 0)
        {
            ActionManager.enableFindAgainActions(false);
        }
        else
        {
            ActionManager.enableFindAgainActions(true);
        }
    }

    /**
     * Initial Find
     */
    void invokeFind()
    {
        // An empty selection is turned into null before being passed to the dialog.
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null)
        {
            if (sFindString.length() == 0)
            {
                sFindString = null;
            }
        }
        // The dialog's text then becomes the shared find string.
        sFindString = FindDialog.invoke(fFindClient, sFindString, FindPrefs.getOptions()).getText();
    }

    /**
     * Invoke Find in Files
     */
    void invokeFindFiles()
    {
        String searchString = fSyntaxPane.getSelectedText();
        // An empty selection is passed as null.
        if (searchString != null && searchString.length() == 0)
        {
            searchString = null;
        }
        FindFiles.invoke(searchString);
    }

    /**
     * Listens to the parent Find window to set selection focus.
     */
    private class FindDialogListener extends WindowAdapter
    {
        /**
         * While the find window is active the selection-focus override keeps the pane's selection
         * shown; the event argument is unused and may be null.
         */
        @Override
        public void windowActivated(WindowEvent e)
        {
            if (fSyntaxPane != null)
            {
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, true);
            }
        }

        @Override
        public void windowDeactivated(WindowEvent e)
        {
            if (fSyntaxPane != null)
            {
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, false);
            }
        }
    }

    // Find/Replace listening.
    private FindParentListener fFindListener;
    /**
     * Created on first use in addFindParentListener and reused afterwards.
     */
    private FindDialogListener fFindDialogListener;
    /**
     * Created by the constructor's final step and nulled by dispose.
     */
    private FindClientInterface fFindClient;

    private Frame getParentFrame()
    {
        return EditorUiUtils.getParentFrame(this);
    }

    /**
     * Brings the view to the foreground on behalf of the find dialog.
     */
    private void bringForward()
    {
        // A hidden client is selected on its desktop; a showing one has its frame restored and
        // brought to front.
        final Desktop editorDesktop = EditorStartup.getParentDesktop();
        final Component editorClient = fCallback.getDesktopClient();
        if (!editorDesktop.isClientShowing(editorClient))
        {
            editorDesktop.setClientSelected(editorClient, true);
        }
        else
        {
            final Frame frame = getParentFrame();
            // Frame associated with EditorView may be null!
            if (frame != null && frame.getState() == Frame.ICONIFIED)
            {
                frame.setState(Frame.NORMAL);
            }
            if (frame != null && !frame.isVisible())
            {
                frame.setVisible(true);
            }
            editorDesktop.toFront(editorClient);
        }
    }

    /**
     * Print command.
     */
    private void doPrint(int start, int end)
    {
        // The long name is given as the print title with the given character range.
        fSyntaxPane.printDocument(getUiInfoProvider().getLongName(), start, end);
    }


    private void doPageSetup()
    {
        // Print preferences are committed only when the dialog returns 0.
        if (DialogFactory.showPageSetup(getParentFrame(), EditorUtils.lookup("pagesetup.title"), EditorPrefsPrintPanel.createPrefsPanel()) == 0)
        {
            EditorPrefsPrintPanel.commitPrefsChanges(true);
        }
    }

    /**
     * Set the contents of the editor, and make sure
     * it starts out not dirty.
     */
    public void setContents(String theString)
    {
        try
        {
            // Deleting everything then inserting leaves the caret at 0; a BadLocationException is
            // only logged and may leave the text half replaced.
            fSyntaxPane.delete(0, fSyntaxPane.getLength());
            fSyntaxPane.insert(0, theString);
            fSyntaxPane.setCaretPosition(0);
        }
        catch (BadLocationException e)
        {
            Log.logException(e);
        }
    }

    private int getLineNumberFromCaretPosition()
    {
        try
        {
            // Uses the selection dot, the end the caret sits at.
            int pos = fSyntaxPane.getSelectionDot();
            return fSyntaxPane.getLineFromPos(pos);
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
            // -1 marks failure; shouldDoBreakpointAction rejects negative lines.
            return -1;
        }
    }

    private void showBreakpointAlley()
    {
        // The assertions require disposeBreakpointAlley to have run for this pane first.
        assert isOrWillBeBackedByFile() : "This method should only be called for EditorViews backed by Files.";
        assert fBreakpointMargin == null : "No BreakpointMargin should exist yet.";
        assert fBreakpointMarginViewProvider == null : "No BreakpointMarginViewProvider should exist yet.";
        // One CmdManager is made per pane and reused if it already exists.
        if (fCmdManager == null)
        {
            fCmdManager = new CmdManager(fSyntaxPane);
        }
        if (isBuffer())
        {
            // Buffers have no file for a real margin, so a placeholder view provider keeps the
            // layout and fBreakpointMargin stays null.
            fBreakpointMarginViewProvider = new DummyBreakpointViewProvider(fSyntaxPane);
        }
        else
        {
            fBreakpointMargin = new BreakpointMargin(fSyntaxPane, fCmdManager, getBackingFile().toFile(), MatlabBreakpointUtils.getDebugger());
            fBreakpointMarginViewProvider = fBreakpointMargin.getViewProvider();
        }
        // The breakpoint alley sits on the West of the left panel and the execution arrow display
        // on the East.
        fSyntaxPane.addToLeftPanel(fBreakpointMarginViewProvider, "West");
        validate();
    }

    private void disposeBreakpointAlley(SyntaxTextPaneMultiView stp)
    {
        // Both fields are null-checked, so calling this again for the same pane does nothing but
        // revalidate.
        if (fBreakpointMarginViewProvider != null)
        {
            stp.removeFromLeftPanel(fBreakpointMarginViewProvider);
            fBreakpointMarginViewProvider = null;
        }
        if (fBreakpointMargin != null)
        {
            fBreakpointMargin.dispose();
            fBreakpointMargin = null;
        }
        validate();
    }

    private void setupExecutionArrowAndBookmarkAlley(boolean isMCode, Vector bookmarks)
    {
        // A display is created only when none exists, with bookmarks and the file when backed by
        // one; otherwise only its execution mode is switched.
        if (fExecutionArrowDisplay == null)
        {
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane, isMCode, bookmarks);
            fExecutionArrowDisplay.setFile(isBackedByFile() ? getBackingFile().toFile() : null);
            fSyntaxPane.addToLeftPanel(fExecutionArrowDisplay, "East");
            fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(), ColorPrefs.getTextColor());
            validate();
        }
        else
        {
            fExecutionArrowDisplay.setAsExecutionDisplay(isMCode);
        }
    }

    private void autoWrapKeyTyped()
    {
        try
        {
            // With a selection the mark is used instead of the dot, so width is measured to the
            // selection's anchor.
            final int pos = fSyntaxPane.isSelectionEmpty() ? fSyntaxPane.getSelectionDot() : fSyntaxPane.getSelectionMark();
            final int line = fSyntaxPane.getLineFromPos(pos);

            boolean retval = false;
            final int maxTextWidth = EditorOptions.getMaxCommentWidth();
            // Width in characters from the start of the line to pos, compared with the comment
            // width option.
            final int tw = fSyntaxPane.getTotalWidthInChars(fSyntaxPane.getLineStart(line), pos);

            // Example: with a maximum of 75 and a width of 80 at the end of the line, fixLongLine
            // is asked to wrap; the same width with the caret mid-line does nothing.
            if (tw > maxTextWidth)
            {
                if (fSyntaxPane.getSelectionDot() == fSyntaxPane.getLineEndNoEOL(line))
                {
                    retval = MCommentWrapper.fixLongLine(line, true, maxTextWidth, fSyntaxPane);
                    // In overwrite mode a failed wrap still refreshes this line and the next, if a
                    // next line exists.
                    if (!retval && !fSyntaxPane.isInsertMode() && fCmdManager != null && line + 1 < fSyntaxPane.getNumLines())
                    { // Update changed the line
                        fCmdManager.updateLinesAndFire(line, line + 1);
                    }
                }
            }

            // A successful wrap also refreshes the line and the following one in the CmdManager.
            if (retval && fCmdManager != null)
            { // Update changed the line
                fCmdManager.updateLinesAndFire(line, line + 1);
            }
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
        }
    }

    private void doGoUntil()
    {
        try
        {
            int pos = fSyntaxPane.getSelectionDot();
            int line = fSyntaxPane.getLineFromPos(pos);
            // Runs until the caret's line; getBackingFile throws if the view is not file backed.
            MatlabBreakpointUtils.runUntil(line, getBackingFile().toFile(), MatlabBreakpointUtils.getDebugger());
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
        }
    }

    private void doToggleBookmark()
    {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                // Toggling is skipped without a display, but the bookmark commands are refreshed
                // either way.
                fExecutionArrowDisplay.toggleBookmark(line);
            }
            enableBookmarkDependentCommands();
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
        }
    }

    private void doPrevBookmark()
    {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                // -1 means no earlier bookmark, in which case the caret stays put.
                int prevBookmark = fExecutionArrowDisplay.prevBookmark(line);
                if (prevBookmark != -1)
                {
                    int startpos = fSyntaxPane.getLineStart(prevBookmark);
                    fSyntaxPane.select(startpos, startpos);
                }
            }
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
        }
    }

    private void doNextBookmark()
    {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                // -1 means no later bookmark; otherwise the caret moves to that line's start.
                int nextBookmark = fExecutionArrowDisplay.nextBookmark(line);
                if (nextBookmark != -1)
                {
                    int startpos = fSyntaxPane.getLineStart(nextBookmark);
                    fSyntaxPane.select(startpos, startpos);
                }
            }
        }
        catch (BadLocationException ble)
        {
            Log.logException(ble);
        }
    }

    private void doGoDefaultConfiguration()
    {
        // Views not backed by a file pass null as the configuration.
        RunConfiguration configuration = null;
        if (isBackedByFile())
        {
            configuration = (RunConfiguration) ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(getBackingFile().toFile(), RunConfiguration.TYPE);
        }
        doGo(configuration);
    }

    private void doGo(AbstractFileConfiguration configuration)
    {
        // In debug mode running means continuing, so no save or configuration is involved.
        if (EditorStartup.getInDebugMode())
        {
            MLExecuteServices.consoleEval("dbcont", 1024);
        }
        else
        {
            // Otherwise the file is saved and the configuration run.
            EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(this, configuration, RunConfiguration.TYPE, this);
        }
    }

    private void doToggleBreakpoint()
    {
        // Needs a margin and a readable caret line, so buffers and bad caret positions are
        // ignored.
        if (shouldDoBreakpointAction())
        {
            int line = getLineNumberFromCaretPosition();
            fBreakpointMargin.toggle(line);
        }
    }

    private void doEnableOrDisableBreakpoint()
    {
        if (shouldDoBreakpointAction())
        {
            int line = getLineNumberFromCaretPosition();
            fBreakpointMargin.toggleEnablement(line);
        }
    }

    private void doModifyBreakpointsCondition()
    {
        if (shouldDoBreakpointAction())
        {
            int line = getLineNumberFromCaretPosition();
            Breakpoint breakpoint;
            // Several breakpoints on the line are edited together; otherwise the existing one, or
            // a new Breakpoint for that line and file, has its expression edited.
            if (fBreakpointMargin.areMultipleBreakpointsSetOnLine(line))
            {
                fBreakpointMargin.editAllBreakpointsOnLine(line);
            }
            else
            {
                if (fBreakpointMargin.isSingleBreakpointSetOnLine(line))
                {
                    breakpoint = fBreakpointMargin.getBreakpointOnLine(line);
                }
                else
                {
                    breakpoint = Breakpoint.create(line, getBackingFile().toFile());
                }
                fBreakpointMargin.modifyBreakpointsExpression(breakpoint);
            }
        }
    }

    private void doEvalSel()
    {
        try
        {
            // Only an OutOfMemoryError is caught here and logged.
            MLExecuteServices.executeCommand(fSyntaxPane.getSelectedText());
        }
        catch (OutOfMemoryError e)
        {
            Log.logThrowable(e);
        }
    }

    private void doDependency()
    {
        // Saving happens first, so a refused or failed save stops the report; the other checks run
        // only after the save.
        if (negotiateSave() &&
            EditorUtils.isMatlabAvailable() &&
            SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) &&
            isBackedByFile())
        {
            final CompletionObserver runner = new CompletionObserver()
            {
                public void completed(int i, Object o)
                {
                    final String[] cmd = new String[1];

                    // Run the dependency report on the backing file with the 'file' option.
                    cmd[0] = "deprpt ('" + StringUtils.quoteSingleQuotes(getBackingFile().getPath()) + "', 'file')"; //NON-NLS
                    EditorUtils.getMatlab().eval(cmd[0], EditorUtils.createErrorListener(EditorView.this));
                }
            };

            // The report runs from the completion observer once PathChange has finished.
            new PathChange(EditorUiUtils.getParentFrame(this),
                           EditorUtils.EDITOR_TITLE,
                           EditorUtils.lookup("msg.ToShowDependency"),
                           getBackingFile().getPath(),
                           getBackingFile().toFile(),
                           runner,  // run this when done
                           "ml_env_ed"); //NON-NLS
        }
    }

    private void doProfiler()
    {
        if (negotiateSave() &&
            EditorUtils.isMatlabAvailable() &&
            SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) &&
            isBackedByFile())
        {
            // The command text is the file name up to its first dot; example: "foo.bar.m" gives
            // "foo".
            String cmdText = getBackingFile().getName();
            final int index = cmdText.indexOf('.');
            if (index != -1)
            {
                cmdText = cmdText.substring(0, index);
            }
            Profiler.setCommandText(cmdText);
            Profiler.invoke();
        }
    }

    private void doHelpSel()
    {
        final List keyBindings = EditorAction.HELP_ON_SELECTION.getKeyBindings();
        // The first key binding of the help command is passed to the popup, or null when there is
        // none.
        final KeyStrokeList keyBinding = !keyBindings.isEmpty() ? (KeyStrokeList) keyBindings.get(0) : null;
        HelpPopup.showHelp(fSyntaxPane.getActiveTextComponent(), keyBinding);
    }

    private void doPublish()
    {
        PublishConfiguration configuration = null;
        if (isBackedByFile())
        {
            configuration = (PublishConfiguration) ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(getBackingFile().toFile(), PublishConfiguration.TYPE);
        }
        doPublish(configuration);
    }

    private void doPublish(AbstractFileConfiguration configuration)
    {
        EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(this, configuration, PublishConfiguration.TYPE, this);
    }

    // Shows the popup with the function headers
    private void doFunctionMenu(final Component source)
    {
        final PopupAction[] actions = EditorViewUtils.createFunctionPopupActions(fCallback.getCorrespondingEditor());
        final ScrollablePopupList list = new ScrollablePopupList(actions);
        // The popup opens just below the source component, at its left edge.
        list.showPopup(source, 0, source.getHeight());
    }

    private void doFunctionBrowser(ActionEvent actionEvent)
    {
        if (actionEvent.getSource() instanceof JButton)
        {
            JButton source = (JButton) actionEvent.getSource();
            // Example: a button at screen point (100, 50) with height 20 gives a rectangle
            // starting at (100, 70), just below it.
            Point p = new Point(0, source.getSize().height);
            SwingUtilities.convertPointToScreen(p, source);
            Rectangle okLocation = new Rectangle(p.x, p.y, source.getWidth(), source.getHeight());
            FunctionBrowser.open(okLocation, fSyntaxPane.getActiveTextComponent());
        }
        else
        {
            // Non-button sources open the browser without a location.
            FunctionBrowser.open(fSyntaxPane.getActiveTextComponent());
        }
    }

    private String getFirstFunctionName()
    {
        return MDocumentUtils.getFirstFunctionName(MDocumentUtils.getMTree((BaseDocument) fSyntaxPane.getDocument()));
    }

    boolean isScript()
    {
        // Class wins over function, and anything else counts as a script; example: a file with a
        // class name is a class even if it has a function.
        return !isFunction() && !isClass();
    }

    boolean isFunction()
    {
        return !isClass() && getFirstFunctionName() != null;
    }

    boolean isClass()
    {
        return EditorUtils.getClassName(fSyntaxPane) != null;
    }

    /**
     * Registers this view as the find client, and grants focus held back by initSyntaxTextPane's
     * deferred step.
     */
    void setActive()
    {
        addFindListener();
        if (fRequestFocusWhenActivated)
        {
            fRequestFocusWhenActivated = false;
            requestFocus();
        }
    }

    //
    // Private Fields
    //

    private final ActionManager fActionManager;
    private MJPanel fCenterPanel;
    private EditorSTPMultiView fSyntaxPane;
    private BreakpointMargin fBreakpointMargin;
    private SyntaxTextPaneMultiView.ViewProvider fBreakpointMarginViewProvider;
    private ExecutionArrowDisplay fExecutionArrowDisplay;
    /**
     * Static, so one find-again string is shared by all views; starting empty keeps Find Again
     * disabled.
     */
    private static String sFindString = "";
    /**
     * Nulled by dispose after it has been removed from all three preference sources.
     */
    private PrefListener fPrefListener = new EditorPrefListener();

    private CmdManager fCmdManager;

    private Codepad fCodepad;

    private CaretListener fCaretListener;
    private KeyListener fKeyListener;

    /**
     * Set when a rebuilt pane was not selected on the desktop; consumed once by setActive.
     */
    private boolean fRequestFocusWhenActivated;


    public EditorLanguage getLanguage()
    {
        // The language is looked up from the pane's content type, and the assertion requires one
        // to be found.
        final EditorLanguage language = EditorLanguageUtils.findLanguage(fSyntaxPane.getContentType());
        assert language != null : "The language cannot be null";
        return language;
    }

    public BackingStore<Document> getBackingStore()
    {
        return fBackingStore;
    }

    //
    // UiInfoProvider implementation
    //

    public UiInfoProvider getUiInfoProvider()
    {
        return fUiInfoProvider;
    }

    //
    // Dirty State
    //

    public final void addDirtyStateChangeListener(DirtyStateChangeListener dirtyStateChangeListener)
    {
        // Attaches to the current pane if there is one and records the listener for later panes;
        // adding the same listener twice records it twice.
        if (getSyntaxTextPane() != null)
        {
            getSyntaxTextPane().getUndoManager().addDirtyStateChangeListener(dirtyStateChangeListener);
        }
        fDirtyStateChangeListeners.add(dirtyStateChangeListener);
    }

    public final void removeDirtyStateChangeListener(DirtyStateChangeListener dirtyStateChangeListener)
    {
        if (getSyntaxTextPane() != null)
        {
            getSyntaxTextPane().getUndoManager().removeDirtyStateChangeListener(dirtyStateChangeListener);
        }
        // List.remove drops one occurrence of the listener.
        fDirtyStateChangeListeners.remove(dirtyStateChangeListener);
    }

    //
    // EditorViewListening
    //

    public final void addEditorViewListener(EditorViewListener editorViewListener)
    {
        fEditorViewListeners.add(editorViewListener);
    }

    public final void removeEditorViewListener(EditorViewListener editorViewListener)
    {
        fEditorViewListeners.remove(editorViewListener);
    }

    // EditorViewListening - private helper.
    private void fireLanguageChanged()
    {
        for (EditorViewListener editorViewListener : fEditorViewListeners)
        {
            editorViewListener.languageChanged();
        }
    }

    /**
     * Both checks must hold; each caller then reads the caret line again.
     */
    private boolean shouldDoBreakpointAction()
    {
        return isShowingBreakpointMargin() && getLineNumberFromCaretPosition() >= 0;
    }
}
