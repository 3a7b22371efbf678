package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.profiler.Profiler;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.mwswing.dialog.MJGotoDialog;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.MCommentWrapper;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/**
 * An EditorView is the control panel which appears in the EditorViewContainer
 * along with the menu bar and the toolbar.
 */
class EditorView extends MJPanel implements FindClientInterface {
    /**
     * Assigned again by every constructor and shared by all instances.
     */
    private static ResourceBundle sRes;
    private static String sScriptName;

    private EditorDocument fEditorDoc;

    private Matlab fMatlab;
    private MJPanel fWestPanel;
    private MJPanel fCenterPanel;

    private EditorSyntaxTextPane fSyntaxPane;

    /** Breakpoint display */
    private BreakpointDisplay fBreakpoints;
    /** Execution arrow and bookmark display */
    private ExecutionArrowDisplay fExecutionArrowDisplay = null;
    /**
     * Holds the breakpoint display on the west and the arrow and bookmark display on the east; it
     * is installed as the pane's left panel.
     */
    private MJPanel fLeftPanel = new MJPanel(new BorderLayout());
    /** Whether breakpoint displays should be showing */
    private boolean fShowingBreakpoints = false;

    /**
     * Line indices of function definitions, rebuilt by populateFunctionLines; doFunctionMenu
     * reorders them to match its popup list.
     */
    private IntBuffer fFunctionLines;

    /**
     * Find text and options are static, so the last search is shared by all editor views and Find
     * Again can continue it in another file.
     */
    private static String sFindString = "";
    /**
     * Bits 4, 2 and 1 are passed, in that order, as the three boolean flags of the find calls;
     * replace passes bit 8 ahead of them.
     */
    private static int sFindOptions = 0;

    private PrefListener fPrefListener;
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    private CmdManager fCmdManager;

    private Codepad fCodepad;

    /** Dispatch actions to last active EditorView/SyntaxTextPane */
    static {
        // Observer to dispatch find actions to active editor
        Observer findObserver = new Observer() {
            // Find actions are registered once per class, not per view, and always go to whichever
            // EditorView is active at that moment. With no active view they do nothing, except for
            // the case below.
            public void update(Observable o, Object arg) {
                EditorView activeEditorView;
                switch( ((Integer)arg).intValue() ) {
                case 17:
                    activeEditorView = EditorViewContainer.getActiveEditorView();
                    if (activeEditorView != null)
                        activeEditorView.invokeFind();
                    break;
                case 18:
                    activeEditorView = EditorViewContainer.getActiveEditorView();
                    if (activeEditorView != null)
                        activeEditorView.doFindAgain(false);
                    break;
                case 20:
                    activeEditorView = EditorViewContainer.getActiveEditorView();
                    if (activeEditorView != null)
                        activeEditorView.doFindAgain(true);
                    break;
                // With no active editor the find-files tool still opens, just without a search
                // string taken from a selection.
                case 16:
                    activeEditorView = EditorViewContainer.getActiveEditorView();
                    if (activeEditorView != null)
                        activeEditorView.invokeFindFiles();
                    else
                        FindFilesLauncher.launch();
                    break;
                default:
                    // Codes other than the four registered below are only reported on standard
                    // output.
                    System.out.println("unsupported action " + arg.toString());
                }
            }
        };

        // One observer serves all four class-wide find actions; ActionManager passes the action
        // code as the Integer argument.
        ActionManager.setFindFilesObserver(findObserver);
        ActionManager.setFindObserver(findObserver);
        ActionManager.setFindAgainObserver(findObserver);
        ActionManager.setFindAgainBackObserver(findObserver);
    }

    EditorView(EditorDocument container, Matlab matlab)
        throws IOException {

        sRes = EditorApplication.getSRes();
        sScriptName = sRes.getString("statusBar.Script");

        //we need this for doGo
        fMatlab = matlab;

        setName("EditorView");

        fEditorDoc = container;
        setLayout(new BorderLayout());
        setOpaque(false);

        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);

        fWestPanel  = new MJPanel(new BorderLayout());
        fWestPanel.setOpaque(false);
        add(fWestPanel, BorderLayout.WEST);

        // Both listeners must exist before initSyntaxTextPane runs, because it attaches them to
        // the pane.
        fCaretListener = new CaretListener() {
            private boolean haveSelection = false;
            private boolean initialize = true;
            public void caretUpdate(CaretEvent event) {
                // Selection-dependent actions are updated only when the selection switches between
                // empty and non-empty; initialize forces one update on the first caret event.
                if ((!fSyntaxPane.isSelectionEmpty()) != haveSelection ||
                    initialize) {

                    initialize = false;
                    haveSelection = !fSyntaxPane.isSelectionEmpty();
                    enableSelectionDependentCommands(haveSelection);
                }
            } };
        fKeyListener = new SyntaxTextPane.PostKeyListener() {
            public void postKeyTyped(final KeyEvent e) {
                //we only want autowrap for MATLAB files and untitled docs
                if (fEditorDoc == null || !fEditorDoc.isMFileOrUntitled())
                    return;
                //check to see if autowrap is currently turned on
                if (!EditorOptions.isAutowrapComments() ||
                    e.isActionKey() ||
                    e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
                    return;
                // Autowrap runs after the key has been applied, only for M or untitled documents
                // with the option on, and never for action keys or keys without a character.
                autoWrapKeyTyped();
            }

            //also implement KeyListener, so we don't clash
            //'PostKeyListener extends KeyListener'
            public void keyTyped(KeyEvent event) { }
            public void keyPressed(KeyEvent event) { }
            public void keyReleased(KeyEvent event) { }
        };

        initSyntaxTextPane();

        // Registered for the two color prefs and the data-tips pref; cleanup removes it from all
        // three.
        fPrefListener = new EditorPrefListener();
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.addColorListener("ColorsText", fPrefListener);
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");

        // Needs fEditorDoc assigned above, because the observers are installed on its
        // ActionManager.
        createActionObservers();
    }

    /** (re-)entrant function which attempts to initialize the syntax text
        pane from the document's file, if there is a valid one.  If the
        reload fails for any reason, the existing text pane (if any) is left
        intact and false is returned.

        @throws IOException if the reload fails and there is no existing text

        @return true if a new document was created.  Caller should update
        actions and perform actions necessary to get editor configured
    */
    private boolean initSyntaxTextPane() throws IOException {
        // Instantiate new pane and configure it
        EditorSyntaxTextPane oldPane = fSyntaxPane;

        // The new pane replaces fSyntaxPane before the file is read, so every failure path below
        // must either restore oldPane or rethrow, or the view would keep a half-built pane.
        fSyntaxPane = new EditorSyntaxTextPane();
        fSyntaxPane.setName("EditorTextPane");
        fSyntaxPane.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.pane"));

        // Try to load the target file.
        FileInputStream in = null;
        try {
            if(fEditorDoc.getFile() != null && fEditorDoc.getFile().exists()){
                in = new FileInputStream(fEditorDoc.getFile());
                fSyntaxPane.read(in, fEditorDoc.getFile().getName(),
                                 SyntaxTextPane.getContentTypeFromFilename(fEditorDoc.getFile().getName()));
            } else {
                // No file. Set up as an empty M file.
                fSyntaxPane.setContentType("text/m-MATLAB");
            }
        }
        catch (IOException x) {
            // A reload failure keeps the previous pane and its text; only a first load, with no
            // pane to fall back to, passes the error to the caller.
            if (oldPane != null) {
                DialogFactory.showErrorMessage(getParentFrame(),
                                               sRes.getString("msg.ReloadError") + x.getLocalizedMessage());
                fSyntaxPane = oldPane;
                return false;
            }
            throw x;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Recover as well as possible.
            System.gc();
            System.runFinalization();

            // Same rule as for IOException: fall back to the old pane if there is one, otherwise
            // rethrow so construction fails.
            if (oldPane != null) {
                DialogFactory.showErrorMessage(getParentFrame(),
                                               sRes.getString("msg.Notenoughmemorytoreload") + outOfMemoryError.getLocalizedMessage());
                fSyntaxPane = oldPane;
                return false;
            }
            throw outOfMemoryError;

        } finally {
            // Close the input stream if the read didn't.
            try {
                if (in != null)
                    in.close();
            } catch (IOException x) {}
        }

        // With no old pane, caretPos stays -1 and both vectors stay null, so the displays created
        // below start empty.
        int caretPos = -1;
        Vector breakpoints = null;
        Vector bookmarks = null;
        // Transfer members from the old pane, if there is one.
        if (oldPane != null) {
            // Breakpoints, bookmarks and the caret position are read from the old displays before
            // they are torn down, then handed to the new displays created further down.
            if (fCodepad != null) {
                fCodepad.cleanup();
                fCodepad = null;
            }
            if (fShowingBreakpoints) {
                breakpoints = fBreakpoints.getBreakpoints();
                // Remove breakpoints from view
                showBreakpointAlley(false, null);
            }
            bookmarks = fExecutionArrowDisplay.getBookmarks();
            // Remove existing bookmarks & arrow from the view
            if (fExecutionArrowDisplay!=null) {
                fLeftPanel.remove(fExecutionArrowDisplay);
                fExecutionArrowDisplay.cleanup();
                fExecutionArrowDisplay = null;
            }
            // The same listener instances are attached to the new pane below, so they must come
            // off the old pane before it is cleaned up.
            oldPane.removeCaretListener(fCaretListener);
            oldPane.removeKeyListener(fKeyListener);
            caretPos = oldPane.getSelectionDot();

            // Disconnect the undo manager listener from the document.
            oldPane.removeUndoManagerListener(fEditorDoc.getUndoManagerListener());
            // The pane is added to and removed from the center panel through its display
            // component, not directly.
            fCenterPanel.remove(SyntaxTextPane.getDisplayComponent(oldPane));
            oldPane.cleanup();
        }

        final JComponent syntaxTextComponent = SyntaxTextPane.getDisplayComponent(fSyntaxPane);
        // Remember changes to the document, so we can get (re)saved.
        fSyntaxPane.addUndoManagerListener(fEditorDoc.getUndoManagerListener());
        // The undo history keeps at most 200 edits.
        fSyntaxPane.setUndoManagerLimit(200);

        // Set up actions for the SyntaxTextPane to listen to.
        fEditorDoc.getActionManager().createSyntaxTextPaneActions(fSyntaxPane);
        //set up the popup menu for this text pane
        fEditorDoc.getActionManager().createContextMenu(getSyntaxTextPane().getContextMenu());

        //Initialize the commands which depend on the content of the window
        setInitialCommandStates();

        // if standalone, set flag to not show breakpoints
        boolean standAlone = EditorApplication.isStandalone() ||
            fMatlab == null;

        final boolean isM = fEditorDoc.isMFileOrUntitled();

        // Add breakpoint alley and arrow/bookmark display
        if (!standAlone)
            showBreakpointAlley(isM, breakpoints);
        // Breakpoints are shown only for M or untitled documents when connected to MATLAB. The
        // bookmark alley always exists, and acts as an execution arrow display only under that
        // same condition.
        setupExecutionArrowAndBookmarkAlley(!standAlone && isM, bookmarks);

        // Add Codepad if not standalone
        if (isM && !EditorApplication.isStandalone()) {
            // Codepad is tied to one pane, so it was cleaned up above and is rebuilt for each new
            // pane. Unlike standAlone, this condition does not look at fMatlab.
            fCodepad = new Codepad(fSyntaxPane, fEditorDoc);
        }

        setDataTipsEnabled(EditorApplication.getInDebugMode());

        fSyntaxPane.addCaretListener(fCaretListener);
        fSyntaxPane.addKeyListener(fKeyListener);

        fCenterPanel.add(syntaxTextComponent, BorderLayout.CENTER);
        fCenterPanel.revalidate();

        // Restore selection if possible.
        if (oldPane != null && caretPos <= fSyntaxPane.getLength()) {
            // The caret is restored only if it still fits in the reloaded text; a file that became
            // shorter leaves the caret where the new pane puts it.
            final int finalCaretPosition = caretPos;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // be careful! Doc/view could have been removed by the
                    // time this runnable is invoked
                    if (fSyntaxPane != null && fEditorDoc != null) {
                        // If this editor's desktop client is not the selected one, focus is
                        // postponed until setActive is next called.
                        if (EditorApplication.getParentDesktop().isClientSelected(fEditorDoc.getDesktopClient())) {
                            EditorView.this.requestFocus();
                        } else {
                            fRequestFocusWhenActivated = true;
                        }
                        fSyntaxPane.select(finalCaretPosition,
                                           finalCaretPosition);
                    }
                }});
        }
        return true;
    }

    /** Used to change the syntax text pane type and contents when a file
        has been reloaded.  Upon failure to reload, the current editor
        configuration is preserved, except for the dirty status
    */
    void reloadFile(EditorViewContainer cont) {
        try {
            // The dirty flag is read before reinitializing, because the new pane starts from the
            // file's contents.
            boolean wasDirty = cont.isDirty();
            boolean newDoc = initSyntaxTextPane();
            if (newDoc) {
                cont.initFromSyntaxTextPane();
                // A successful reload discards unsaved edits, so the container is told the
                // document is clean again.
                if (wasDirty) {
                    cont.dirtyStatusChanged(false);
                }
            }
            else {
                // Mark the dirty state as the doc base state.
                fSyntaxPane.setUndoDirtyMarker();
            }
        }
        catch (IOException x) {
            return;
        }
    }

    /** Registers an observer that handles the actions this view
        performs itself */
    private void createActionObservers() {
        // One observer serves every action registered below and switches on the action code passed
        // as an Integer. Codes not listed are ignored.
        Observer editorViewObserver = new Observer() {
            public void update(Observable obs, Object arg) {
                int actionNum = ((Integer)arg).intValue();

                switch(actionNum) {
                case 19:
                    doFindSel(false);
                    break;
                case 21:
                    doFindSel(true);
                    break;
                case 22:
                    doGoto();
                    break;
                case 23:
                    doComment(fSyntaxPane);
                    break;
                case 24:
                    doUncomment(fSyntaxPane);
                    break;
                case 27:
                    doEvalSel();
                    break;
                case 28:
                    doOpenSel();
                    break;
                case 29:
                    // Printing the selection passes its bounds; the print-all code passes 0 and
                    // the document length instead.
                    doPrint(fSyntaxPane.getSelectionStart(),
                            fSyntaxPane.getSelectionEnd());
                    break;
                case 30:
                    doHelpSel();
                    break;
                case 31:
                    doMergeComments();
                    break;
                case 38:
                    doToggleBookmark();
                    break;
                case 39:
                    doNextBookmark();
                    break;
                case 40:
                    doPrevBookmark();
                    break;
                case 37:
                    doFunctionMenu();
                    break;
                case 43:
                    doGoUntil();
                    break;
                case 44:
                    // The three breakpoint codes map onto doBreakpointOptions as: no flag,
                    // enableToggle, or cond.
                    doBreakpointOptions(false, false);
                    break;
                case 73:
                    doBreakpointOptions(true,  false);
                    break;
                case 74:
                    doBreakpointOptions(false, true );
                    break;
                case 45:
                    doPrint(0, fSyntaxPane.getLength());
                    break;
                case 46:
                    doPageSetup();
                    break;
                case 47:
                    doGo();
                    break;
                case 71:
                    doMLint();
                    break;
                case 75:
                    doDependency();
                    break;
                case 72:
                    doProfiler();
                    break;
                default:
                    break;
                }
            }
        };

        // Every ActionManager slot gets the same observer; only the action code tells them apart.
        fEditorDoc.getActionManager().setFindSelObserver(editorViewObserver);
        fEditorDoc.getActionManager().setFindSelBackObserver(editorViewObserver);
        fEditorDoc.getActionManager().setGotoObserver(editorViewObserver);
        fEditorDoc.getActionManager().setCommentObserver(editorViewObserver);
        fEditorDoc.getActionManager().setUncommentObserver(editorViewObserver);
        fEditorDoc.getActionManager().setEvalSelObserver(editorViewObserver);
        fEditorDoc.getActionManager().setOpenSelObserver(editorViewObserver);
        fEditorDoc.getActionManager().setPrintSelObserver(editorViewObserver);
        fEditorDoc.getActionManager().setHelpSelObserver(editorViewObserver);
        fEditorDoc.getActionManager().setMergeCommentsObserver(editorViewObserver);
        fEditorDoc.getActionManager().setToggleBookmarkObserver(editorViewObserver);
        fEditorDoc.getActionManager().setNextBookmarkObserver(editorViewObserver);
        fEditorDoc.getActionManager().setPrevBookmarkObserver(editorViewObserver);
        fEditorDoc.getActionManager().setFunctionMenuObserver(editorViewObserver);
        fEditorDoc.getActionManager().setGoUntilObserver(editorViewObserver);
        fEditorDoc.getActionManager().setToggleBreakpointObserver(editorViewObserver);
        fEditorDoc.getActionManager().setEnableBreakpointObserver(editorViewObserver);
        fEditorDoc.getActionManager().setConditionBreakpointObserver(editorViewObserver);
        fEditorDoc.getActionManager().setPrintObserver(editorViewObserver);
        fEditorDoc.getActionManager().setPageSetupObserver(editorViewObserver);
        fEditorDoc.getActionManager().setGoObserver(editorViewObserver);
        fEditorDoc.getActionManager().setMLintObserver(editorViewObserver);
        fEditorDoc.getActionManager().setDependencyObserver(editorViewObserver);
        fEditorDoc.getActionManager().setProfilerObserver(editorViewObserver);
    }

    BreakpointDisplay getBreakpointDisplay() {
        return fBreakpoints;
    }

    /** Used to make sure we don't display a bad fname when we're saving
        via 'save as'
    */
    void saveAsStarted() {
        if (fBreakpoints != null)
            fBreakpoints.saveAsInProgress(true);
    }

    /** Ends the 'save as' state of the breakpoints after a failed save. */
    void saveAsFailed() {
        if (fBreakpoints != null)
            fBreakpoints.saveAsInProgress(false);
    }

    /** Ends the 'save as' state of the breakpoints after a file save and
        sets the new file on the breakpoint and bookmark displays.
        @param oldFile - the file associated with this document before the
        save was invoked - or null if the document was untitled
        @return - true iff it's ok for caller to update whatever was
        dependent on the 'save as' operation, namely the title and icon
        of the viewer.
    */
    boolean saveAsSucceeded(File oldFile, File newFile,
                            EditorViewContainer container) {
        // If the document type changed or was never valid in the first
        // place, re-init the view.
        if ((oldFile == null && newFile != null &&
             !SyntaxTextPane.getContentTypeFromFilename(newFile.getName()).equals("text/m-MATLAB")) ||
            newFile == null ||
            (oldFile != null &&
             !SyntaxTextPane.getContentTypeFromFilename(oldFile.getName()).equals(SyntaxTextPane.getContentTypeFromFilename(newFile.getName())))) {

            // Reached when an untitled document was saved to a non-M type, when there is no new
            // file, or when the content type derived from the file name changed. Example: foo.m
            // saved as foo.txt rebuilds the pane; an untitled document saved as bar.m does not.
            boolean newDoc = false;
            try {
                newDoc = initSyntaxTextPane();
                if (newDoc) {
                    container.initFromSyntaxTextPane();
                }
                else {
                    // When initSyntaxTextPane keeps the old pane, the breakpoint display is not
                    // rebuilt, so its save-as state has to be ended here.
                    if (fBreakpoints != null) {
                        fBreakpoints.saveAsInProgress(false);
                    }
                }
                requestFocus();
            }
            catch (IOException x) {
                return false;
            }

            // False when the old pane was kept, so the caller leaves the title and icon unchanged.
            return newDoc;
        }
        // The type is unchanged, so the pane is kept and the displays are simply pointed at the
        // new file.
        setInitialCommandStates();
        if (fBreakpoints != null)
            fBreakpoints.saveAsInProgress(false);
        if (fBreakpoints != null)
            fBreakpoints.setFile(fEditorDoc.getFile());
        if (fExecutionArrowDisplay != null)
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
        return true;
    }

    /** Called whenever content in the editor is modified */
    void fileDirtied(boolean isDirty) {
        // When the text becomes clean again, the command manager is paused and restarted.
        // Breakpoints follow MATLAB only while the document is not dirty.
        if (fCmdManager != null)
            if (!isDirty) {
                fCmdManager.pause();
                fCmdManager.restart();
            }
        if (fBreakpoints != null)
            fBreakpoints.listenToMatlab(!isDirty);
    }

    /******************************************************************
     * Preferences Handling
     *******************************************************************/

    private class EditorPrefListener implements PrefListener {

        public void prefChanged(PrefEvent e){
            String prefName = e.getPrefKey();

            if (prefName.equals("ColorsBackground") ||
                prefName.equals("ColorsText")) {

                if (fExecutionArrowDisplay != null) {
                    fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(),
                                                     ColorPrefs.getTextColor());
                }
            } else if (prefName.equals("EditorEnableDataTips")) {
                setDataTipsEnabled(EditorApplication.getInDebugMode());
            }
        }
    }

    /**
     * Enable/Disable DataTips running handling based on whether
     * or not we are in debug mode *and*
     * whether or not the user has set DataTips to be always on.
     */
    void setDataTipsEnabled( boolean inDebugMode ) {
        // don't want Data Tips turned on for non-m-files,
        // and these are never created in StandAlone mode
        if (EditorApplication.isStandalone() ||
            !fEditorDoc.isMFileOrUntitled())
            return;

        // The preference forces data tips on; without it they follow debug mode.
        if (EditorOptions.getDataTips()) {
            // user pref says always turned on.
            fSyntaxPane.setDataTipsEnabled(true);
        } else {
            // user pref is not set, so turn it on/off based on whether or not we are in debug mode.
            fSyntaxPane.setDataTipsEnabled( inDebugMode );
        }
    }

    /** @return the codepad instance owned by this editor view. It can be
        null if the Codepad isn't appropriate for the viewer or its contents
    */
    Codepad getCodepad() {
        return fCodepad;
    }


    /**
     * Removes the BreakpointDisplay, Gutter, deregisters listeners, and
     * finally removes all the variables from the class so that the associated
     * objects can be garbage collected.
     */
    void cleanup() {
        //remove all breakpoints from view
        showBreakpointAlley(false, null);
        // The breakpoint display is already gone after the call above. The command manager is
        // disposed here as well, because getCurrentFunction can create one in standalone mode
        // without any breakpoint alley.
        if (fCmdManager != null)
            fCmdManager.dispose();
        fCmdManager = null;
        //remove bookmarks from view
        setupExecutionArrowAndBookmarkAlley(false, null);
        // Passing false above only switches an existing display out of execution mode, so the
        // display is removed and released here.
        fLeftPanel.remove(fExecutionArrowDisplay);
        fExecutionArrowDisplay.cleanup();
        fExecutionArrowDisplay = null;

        // Listeners come off the pane before the pane is cleaned up. fSyntaxPane and fEditorDoc
        // are nulled last because earlier steps still use them, and deferred runnables test them
        // for null.
        fSyntaxPane.removeUndoManagerListener(fEditorDoc.getUndoManagerListener());

        fSyntaxPane.removeKeyListener(fKeyListener);
        fKeyListener = null;

        fSyntaxPane.removeCaretListener(fCaretListener);
        fCaretListener = null;

        fCenterPanel.remove(SyntaxTextPane.getDisplayComponent(fSyntaxPane));

        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.removeColorListener("ColorsText", fPrefListener);
        fPrefListener = null;

        fMatlab = null;

        if (fCodepad != null) {
            fCodepad.cleanup();
            fCodepad = null;
        }

        removeFindListener();

        fSyntaxPane.cleanup();
        fSyntaxPane = null;
        fEditorDoc = null;
    }

    /**
     * All views register with the find dialog under the same name, so that registration is dropped
     * only when no document remains open.
     */
    private void removeFindListener() {
        // tell the find dialog that this view is closing
        if(fFindListener != null)
            fFindListener.closing(this);
        // unregister from the find dialog once no documents are open
        if (IDEEditor.getNumOpenDocuments() == 0)
            FindDialog.unregisterDynamicComponent("EditorView");
    }

    /**
     * Makes this view the focus owner.
     */
    public void requestFocus() {
        // Focus requests made before the view is on screen are ignored.
        if (fSyntaxPane != null && isShowing()) {
            fSyntaxPane.requestFocus();
        }
    }

    /**
     * Package-only Accessible that allows
     * the SyntaxTextPane to be accessed.
     */
    SyntaxTextPane getSyntaxTextPane() {
        return fSyntaxPane;
    }

    //------------------------------------------------------------------------
    // Helper methods to get/set editor state
    //------------------------------------------------------------------------

    //Is the given line terminated by a matlab continuation character?
    private boolean lineHasContChar(int lineIndex) throws BadLocationException {
        // True when "..." appears and is not preceded by '%'. Only the first occurrence of each is
        // compared, so "a = b ... % c" is true and "a % note ..." is false. A '%' or "..." inside
        // a quoted string counts the same way.
        String lineStr = fSyntaxPane.getLineText(lineIndex);
        int pos = lineStr.indexOf("...");
        if (pos == -1)
            return false;
        pos = lineStr.indexOf("%");
        if (pos == -1)
            return true;
        else if(pos < lineStr.indexOf("..."))
            return false;
        return true;
    }

    /**
     * Given a line with possible continuation characters and comments in
     * it, return a string of the line with both removed
     */
    private String stripContinuesAndComments(String inString) {
        String strippedString;
        // Cuts at whichever marker comes first. Example: "x, y ... % z" gives "x, y ". When only
        // one marker occurs, max picks it because the other index is -1.
        int contIndex = inString.indexOf("...");
        int commentIndex = inString.indexOf("%");
        if (contIndex == -1 && commentIndex == -1)
            //string does not contain either '...' or '%'
            return new String(inString);
        else if (contIndex != -1 && commentIndex != -1)
            //string contains both '...' and '%'
            strippedString = inString.substring(0, Math.min(contIndex, commentIndex));
        else
            //string contains only one '...' or '%'
            strippedString = inString.substring(0, Math.max(contIndex, commentIndex));
        return new String(strippedString);
    }

    //Returns the text of the function definition starting at the given line,
    //with continuation lines joined
    private String getFuncDefinition(int lineToSearchAt) throws BadLocationException{
        int lineToSearch = lineToSearchAt;
        String currentLine = fSyntaxPane.getLineText(lineToSearch);
        String returnStr = null;
        // Following lines are stripped and appended for as long as each one ends with a
        // continuation. Reaching the last line of the pane stops the join even if that line still
        // continues.
        if (lineHasContChar(lineToSearch)){
            StringBuffer nonContSB = new StringBuffer(stripContinuesAndComments(currentLine));
            boolean moreStringToAdd = true;
            int maxIndex = fSyntaxPane.getNumLines();
            while (moreStringToAdd) {
                lineToSearch++;
                if (lineToSearch >= maxIndex) {
                    //break out of the loop, as we are already at the
                    //end of the program and still have a cont char
                    moreStringToAdd = false;
                    continue;
                }
                currentLine = fSyntaxPane.getLineText(lineToSearch);
                currentLine = stripContinuesAndComments(currentLine);
                nonContSB.append(currentLine);
                if (!lineHasContChar(lineToSearch))
                    moreStringToAdd = false;
            }
            returnStr = new String(nonContSB);
        }
        else {
            returnStr = new String(currentLine);
        }
        return returnStr;
    }

    /**
     * Navigate through the file looking for functions.
     * This function will deal with functions that have multiple lines
     * (functions with ellipsis and comments)
     */
    public String getFunctionName(int lineToSearch) {
        String currentLine;
        try {
            currentLine = fSyntaxPane.getLineText(lineToSearch);
            // Any line containing "function" anywhere passes this test; the callers here check
            // isFunctionLine first to limit it to definitions.
            if (currentLine.indexOf("function") != -1) {
                //looks like we have one
                String functionDef = getFuncDefinition(lineToSearch);
                int nameStart = 0;
                //remove everything up to the '=', and if there is no '='
                //remove everything up to the word function
                int indexOfEqual = stripContinuesAndComments(functionDef).indexOf("=");
                if (indexOfEqual != -1)
                    nameStart = indexOfEqual + 1;
                else
                    nameStart = functionDef.indexOf("function") +
                        "function".length();

                //move nameStart up if it has whitespace
                for( ;
                     (nameStart<functionDef.length()) &&
                          (Character.isWhitespace(functionDef.charAt(nameStart)));
                     nameStart++);
                int index;
                int nameLength = 0;
                for(index=nameStart; (index<functionDef.length()) &&
                        (Character.isLetterOrDigit(functionDef.charAt(index)) ||
                         (functionDef.charAt(index) == '_'));
                    index++)
                    nameLength++;
                return functionDef.substring(nameStart, nameStart + nameLength);
            }
        } catch (BadLocationException ble) {
        }
        return null;
    }

    private void setInitialCommandStates(){
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();
        fEditorDoc.getActionManager().enableMFileDependentActions(fEditorDoc.isMFileOrUntitled());
        // Toggling breakpoints also needs a file on disk, so untitled documents leave it disabled.
        fEditorDoc.getActionManager().enableToggleBreakpointAction(fEditorDoc.isMFileOrUntitled() && fEditorDoc.getFile() != null);
        // Codepad actions exist only when running inside MATLAB.
        if(!EditorApplication.isStandalone())
            fEditorDoc.getActionManager().enableCodepadMFileActions(Codepad.isCodepadEnabled(),
                                                                   fEditorDoc.isMFileOrUntitled(),
                                                                   !fSyntaxPane.isSelectionEmpty(),
                                                                   Codepad.atNumericValue(fSyntaxPane));
    }

    /**
     * Determines whether the current file contains bookmarks.
     */
    private boolean haveBookmarks() {
        // Searches for a bookmark starting from the first line; -1 means none was found.
        return (fExecutionArrowDisplay != null  &&
                fExecutionArrowDisplay.nextBookmark(0) != -1);
    }

    private void enableBookmarkDependentCommands() {
        boolean anyBookmarks = haveBookmarks();
        fEditorDoc.getActionManager().enableBookmarkDependentCommands(anyBookmarks);
    }

    private void enableSelectionDependentCommands(boolean haveSelection) {
        fEditorDoc.getActionManager().enableSelectionDependentActions(haveSelection);
        // Merge comments applies only to M and untitled documents, and only with a selection.
        fEditorDoc.getActionManager().enableMergeCommentsAction(fEditorDoc.isMFileOrUntitled() ? haveSelection : false);
    }

    //------------------------------------------------------------------------
    // Find handling
    //------------------------------------------------------------------------

    private void doFindAgain(boolean isReverse) {
        if (sFindString == null || sFindString.equals(""))
          return;
        else {
          // The mark is recorded before searching so that scrollTextFromBehindFindDialog can tell
          // whether the search moved the selection.
          int selectionMark = fSyntaxPane.getSelectionMark();
          SyntaxTextPaneUtilities.findString(sFindString, isReverse,
                                             (sFindOptions & 4) != 0,
                                             (sFindOptions & 2) != 0,
                                             (sFindOptions & 1) != 0
                                             );
          scrollTextFromBehindFindDialog(selectionMark);
        }
    }


    private void doFindSel(boolean isReverse) {
        // Remember last value for dialog invocation.
        String entry = sFindString;
        // Get the selected text
        sFindString = fSyntaxPane.getSelectedText();
        // Search, if the selection wasn't null.
        if (sFindString != null && !sFindString.equals("")) {
          int selectionMark = fSyntaxPane.getSelectionMark();
          SyntaxTextPaneUtilities.findString(sFindString, isReverse,
                                             (sFindOptions & 4) != 0,
                                             (sFindOptions & 2) != 0,
                                             (sFindOptions & 1) != 0
                                             );
          scrollTextFromBehindFindDialog(selectionMark);
        }
        enableFindAgain();
        //only pass the search string to the find dialog if it changed
        if (fFindListener != null && (entry != null) && (entry.equals(sFindString))) {
            return;
        }
        if (fFindListener != null)
            fFindListener.setSearchString(sFindString);
    }

    private void scrollTextFromBehindFindDialog(final int selectionMark) {
        // Scrolls only when the selection moved and the find dialog is a component inside a
        // window. The dialog's bounds are passed on, after pending events, so the selection is
        // moved out from behind it.
        if ((fSyntaxPane.getSelectionStart() != selectionMark) &&
            (fFindListener != null) &&
            (fFindListener instanceof Component)) {
            //since the find dialog is or was open, we need the
            //dialog to be a parameter for SyntaxTextPaneUtilities.scrollSelToView
            final Window w = SwingUtilities.windowForComponent((Component)fFindListener);
            if (w != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SyntaxTextPaneUtilities.scrollSelToView(fSyntaxPane, w.getBounds());
                    }
                });
            }
        }
    }

    void addFindListener(){
        // Called each time the view becomes active, so the find dialog's current-file entry names
        // this document.
        FindFiles.setEditorFilename(fEditorDoc.getPathname());
        Object args[] = new Object[1];
        args[0] = fEditorDoc.getFilename();
        String editorViewTitle = MessageFormat.format(sRes.getString("find.editorcurrentfile"), args);
        FindDialog.registerDynamicComponent(
                "EditorView", this, new String[]{editorViewTitle}, 1,
                EditorApplication.intlString("find.title"));

    }

    private static void replaceAllRequested(FindEvent findEvent) {
        sFindString = findEvent.getFindString();
        sFindOptions = findEvent.getOptions();
        String replaceString = findEvent.getReplaceString();
        SyntaxTextPaneUtilities.replaceAll(sFindString, replaceString,
                                           (sFindOptions & 4) != 0,
                                           (sFindOptions & 2) != 0,
                                           (sFindOptions & 1) != 0
                                           );
    }

    private void doReplace(FindEvent findEvent) {
        sFindString = findEvent.getFindString();
        sFindOptions = findEvent.getOptions();
        String replaceString = findEvent.getReplaceString();
        int selectionMark = fSyntaxPane.getSelectionMark();
        SyntaxTextPaneUtilities.replaceString(sFindString,
                                              replaceString,
                                              (sFindOptions & 8) != 0,
                                              (sFindOptions & 4) != 0,
                                              (sFindOptions & 2) != 0,
                                              (sFindOptions & 1) != 0);
        scrollTextFromBehindFindDialog(selectionMark);
    }

    private static void enableFindAgain() {
        if ((sFindString == null) || (sFindString.equals(""))) {
            ActionManager.enableFindAgainActions(false);
        } else {
            ActionManager.enableFindAgainActions(true);
        }
    }

    private void invokeFind(){
        sFindString = fSyntaxPane.getSelectedText();
        // An empty selection is passed to the dialog as null.
        if (sFindString != null && sFindString.length() == 0)
            sFindString = null;
        FindDialog findDialog = FindDialog.invoke(this, sFindString,
                sFindOptions);
        // The text the dialog returns becomes the shared find string.
        sFindString = findDialog.getText();
    }

    private void invokeFindFiles() {
        String searchString = fSyntaxPane.getSelectedText();
        if (searchString != null && searchString.length() == 0)
            searchString = null;
        FindFilesLauncher.launch(searchString);
    }

    public void addFindParentListener(FindParentListener listener) {
      fFindListener = listener;

      // Only a find dialog that is a component has a window to watch. The same FindDialogListener
      // is reused for every dialog window.
      if (fFindListener instanceof Component) {
        Window w = SwingUtilities.windowForComponent((Component)fFindListener);
        if (w != null) {
          if (fFindDialogListener == null)
            fFindDialogListener = new FindDialogListener(this);
          w.addWindowListener(fFindDialogListener);
          // If the dialog is already active, its activation event has already passed, so it is
          // replayed here.
          if ((w instanceof MJDialog) && (((MJDialog)w).isActive()))
            fFindDialogListener.windowActivated(null);
        }
      }
    }

    public void removeFindParentListener(FindParentListener listener) {
      if (listener instanceof Component) {
        Window window = SwingUtilities.windowForComponent((Component)listener);
        if (window != null) {
            if (fFindDialogListener != null) {
                window.removeWindowListener(fFindDialogListener);
                // The override is switched off on removal so the pane does not keep it after the
                // dialog goes.
                fFindDialogListener.windowDeactivated(null);
            }
        }
      }
      fFindListener = null;
    }

    private static class FindDialogListener extends WindowAdapter {

        private final EditorView view;

        private FindDialogListener(EditorView view) {
            this.view = view;
        }

        /**
         * The pane's selection focus override is on while the find dialog is active and off once
         * it is deactivated; nothing happens after the pane is gone.
         */
        public void windowActivated(WindowEvent event) {
          if (view.fSyntaxPane != null) {
            SyntaxTextPaneUtilities.setSelFocusOverride(view.fSyntaxPane, true);
          }
        }

        public void windowDeactivated(WindowEvent event) {
          if (view.fSyntaxPane != null) {
            SyntaxTextPaneUtilities.setSelFocusOverride(view.fSyntaxPane, false);
          }
        }

        public void windowClosed(WindowEvent event) {}
    }

    public void findForward(FindEvent findEvent){
        // The dialog's text and options are stored first, so later Find Again uses them.
        sFindString = findEvent.getFindString();
        sFindOptions = findEvent.getOptions();
        doFindAgain(false);
        enableFindAgain();
    }

    public void findBack(FindEvent findEvent){
        sFindString = findEvent.getFindString();
        sFindOptions = findEvent.getOptions();
        doFindAgain(true);
        enableFindAgain();
    }

    public void replace(FindEvent findEvent){
        doReplace(findEvent);
    }

    public void replaceAll(FindEvent findEvent){
        replaceAllRequested(findEvent);
    }


    public Frame getParentFrame(){
        return DialogFactory.getParentFrame(this);
    }

    FindParentListener getFindListener() {
        return fFindListener;
    }


    /**
     * Bring this editor view forward. Used when a request to open a file that
     * is already opened has been received.
     */
    public void bringForward() {
        Desktop parent = EditorApplication.getParentDesktop();
        Component client = fEditorDoc.getDesktopClient();
        // A hidden client is selected. A showing one first has its frame restored from minimized
        // and made visible, then is raised.
        if (!parent.isClientShowing(client)) {
            parent.setClientSelected(client, true);
        }
        else {
            // Un-minimize and unhide the parent frame.
            Frame parentFrame = getParentFrame();
            if (parentFrame != null &&
                parentFrame.getState() == Frame.ICONIFIED)
                parentFrame.setState(Frame.NORMAL);
            if (parentFrame != null && !parentFrame.isVisible())
                parentFrame.setVisible(true);

            // Bring the editor view forward.
            parent.toFront(client);
        }
    }

    //------------------------------------------------------------------------
    // Printing Stuff
    //------------------------------------------------------------------------
    private void doPrint(int selStart, int selEnd) {
        //send the print job to the text pane
        fSyntaxPane.printDocument(fEditorDoc.getPathname(), selStart, selEnd);
    }

    /**
     * Handles a PageSetup request.
     * The PageSetup is stored in the preferences and automatically
     * retrieved from there when printing occurs.
     */
    private void doPageSetup() {
        int rc = DialogFactory.showPageSetup(getParentFrame(),
                sRes.getString("pagesetup.title"),
                EditorPrefsPrintPanel.createPrefsPanel());
        // Only commit the changes when the user confirmed the dialog
        if (rc==DialogFactory.YES)
            EditorPrefsPrintPanel.commitPrefsChanges(true);
    }

    //------------------------------------------------------------------------
    // GotoDialog handling
    //------------------------------------------------------------------------

    /**
     * Display a dialog in which to enter the line number to go to.
     */
    private void doGoto() {
        try {
            int selEnd = fSyntaxPane.getSelectionEnd();
            int currentLine = fSyntaxPane.getLineFromPos(selEnd);
            // The dialog is seeded with the current line, one-based; -1 from the dialog means no
            // line was chosen.
            MJGotoDialog gotoDialog = new MJGotoDialog(getParentFrame(),
                                                       currentLine + 1);
            int iSelectedLine = gotoDialog.getLineNumber();
            if (iSelectedLine != -1) {
                goToLine(iSelectedLine);
                fSyntaxPane.requestFocus();
            }
        } catch (BadLocationException e) {
            // We shouldn't get any bad locations, but no recovery is
            // possible
        }
    }

    /**
     * Move the caret to line iOneUp of the text document, where iOneUp
     * is one greater than the zero-based line number used by the document
     */
    void goToLine(int iOneUp, int index, int tabWidth, boolean ignoreTabs) {
        try {
            // Out-of-range line numbers are clamped to the first or last line rather than
            // rejected, then turned into the zero-based index the pane uses.
            if (iOneUp <= 0)
                iOneUp = 1;
            else if (iOneUp > fSyntaxPane.getNumLines() )
                iOneUp = fSyntaxPane.getNumLines();
            iOneUp -= 1;
            // A width of zero or less would make the modulo below divide by zero.
            if (tabWidth <= 0)
                tabWidth = 1;

            int start = fSyntaxPane.getLineStart(iOneUp);
            int end = fSyntaxPane.getLineEndNoEOL(iOneUp);

            if (!ignoreTabs) {
                String text = fSyntaxPane.getTextStartEnd(start, end);
                /** iWidth - the number of characters to get us to the requested
                    column, ignoring the existence of tabs
                */
                int iWidth = 0;
                /** iChars will be the number of characters in the line
                    we need to get to the requested column when we take
                    tabs into account
                */
                int iChars = 0;
                // Converts the requested display column into a character count; a tab advances the
                // width to the next multiple of tabWidth. Example with tabWidth 4 and index 6 on
                // "\tab": the tab takes the width from 0 to 4, 'a' to 5 and 'b' to 6, so the caret
                // lands 3 characters into the line. A column that falls inside a tab's span lands
                // after the tab.
                while ((iChars < end - start) && (iWidth < index)) {
                    if (text.charAt(iChars) == '\t')
                        iWidth += tabWidth - (iWidth % tabWidth);
                    else
                        iWidth++;
                    iChars++;
                }

                // The caret never goes past the end of the line, even when index is beyond the
                // line's width.
                if (start + iChars <= end)
                    end = start + iChars;
                start = end;
            }
            // Dot at the end and then moveDot to the start selects the whole line when tabs are
            // ignored; otherwise start equals end and this places a plain caret.
            fSyntaxPane.getCaret().setDot(end);
            fSyntaxPane.getCaret().moveDot(start);

        } catch (BadLocationException e) {
            // We shouldn't get any bad locations, but no recovery is
            // possible.
        }
    }

    void goToLine(int iOneUp) {
        // Column 0 with tabs not ignored puts the caret at the start of the line with no
        // selection.
        goToLine(iOneUp, 0, 0, false);
    }

    /**
     * Move the caret to the given function, or add it to the bottom of the file
     * if not already present.
     *
     * @param signature        Function signature, e.g., "foo(1,2)"
     * @param helpText         Help text, or null if default help text is desired.
     */
    void goToFunction(String        signature,
                      String        helpText) {
        int numLines = fSyntaxPane.getNumLines();
        int i;

        for(i=0; i<numLines; i++) {
            if(isFunctionLine(i)) {
                String name = getFunctionName(i);

                // Only the first token of the signature is compared, split on spaces and
                // parentheses: "foo(1,2)" gives "foo".
                StringTokenizer tok = new StringTokenizer(signature, " ()");
                if(tok.hasMoreTokens() && tok.nextToken().equals(name)) {
                    goToLine(i+1);
                    break;
                }
            }
        }
        // The loop ran to the end without a match, so the function is appended to the file.
        if(i >= numLines) {
            String eol = System.getProperty("line.separator");

            int length = fSyntaxPane.getLength();

            // Both inserts form one block edit, preceded by the help text or a separator comment,
            // and the caret ends after the new function line.
            fSyntaxPane.startBlockEdit();
            try {
                if(helpText != null) {
                    fSyntaxPane.insert(length, eol+eol+helpText+eol);
                } else {
                    fSyntaxPane.insert(length, eol+eol +
                                       "%------------------------------------------------------"+
                                       eol);
                }
                // Inserted at the new length because the first insert changed it.
                fSyntaxPane.insert(fSyntaxPane.getLength(), "function "+signature+eol);
                fSyntaxPane.select(fSyntaxPane.getLength(), fSyntaxPane.getLength());
            } catch (BadLocationException e) {
                return;
            } finally {
                fSyntaxPane.endBlockEdit();
            }
        }
    }

    //------------------------------------------------------------------------
    // Content handling
    //------------------------------------------------------------------------

    /**
     * Puts some initial content in the view.
     */
    void setContents(String s) {
        try {
            fSyntaxPane.insert(0, s);
        } catch (BadLocationException e) {
            // This should never happen since we're inserting at position 0.
        }
    }

    //------------------------------------------------------------------------
    // Breakpoint handling
    //------------------------------------------------------------------------

    /**
     * If show is true, adds the breakpoint alley display to the left side
     * of fSyntaxPane.  If show is false, removes the breakpoint alley.
     * @param savedBreakpoints vector of Breakpoint objects associated with
     * the document.  It is assumed that the file associated with the breakpoints
     * is valid
     */
    private void showBreakpointAlley(boolean show, Vector savedBreakpoints) {
        // Possibly add breakpoint alley.
        if (show && !fShowingBreakpoints) {
            // Acts only on a change of state; a repeated call with the same flag only reasserts
            // fShowingBreakpoints.
            if (fBreakpoints != null)
                fBreakpoints.cleanup();
            // The command manager is shared with the breakpoint display and is disposed with it
            // when the alley is hidden.
            if (fCmdManager == null)
                fCmdManager = new CmdManager(fSyntaxPane);
            fBreakpoints = new BreakpointDisplay(fSyntaxPane, fCmdManager, fEditorDoc.getFile(),
                                                 savedBreakpoints);
            // add accessibility name for screen-reader
            fBreakpoints.setName("BreakpointDisplay");
            fBreakpoints.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.breakpoints"));
            fLeftPanel.add(fBreakpoints, BorderLayout.WEST);
            fSyntaxPane.setLeftPanel(fLeftPanel);
            validate();
        } // if breakpoints are being hidden
        else if (!show && fShowingBreakpoints) {
            if (fBreakpoints != null) {
                fLeftPanel.remove(fBreakpoints);
                fBreakpoints.cleanup();
                if (fCmdManager != null)
                    fCmdManager.dispose();
                fCmdManager = null;
            }
            fBreakpoints = null;
            validate();
        }
        fShowingBreakpoints = show;
    }

    /**
     * Set up the alley in the view that displays Bookmarks and executable
     * arrows.
     * @param asExecDisplay whether the execution arrow should be enabled
     * Used in cases when, say, the current fSyntax code isn't encoding MATLAB
     */
    private void setupExecutionArrowAndBookmarkAlley(boolean asExecDisplay,
                                                     Vector bookmarks) {
        // Possibly set up execution arrow and bookmarks
        if (fExecutionArrowDisplay == null) {
            // The display is built once; later calls only switch its execution mode, and the
            // bookmarks argument is used only here at creation.
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane,
                                                               fMatlab,
                                                               asExecDisplay,
                                                               bookmarks);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(),
                                             ColorPrefs.getTextColor());
            // add accessibility name for screen-reader
            fExecutionArrowDisplay.setName("ExecutionArrowDisplay");
            fExecutionArrowDisplay.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.executionArrow"));
            fLeftPanel.add(fExecutionArrowDisplay, BorderLayout.EAST);
            fSyntaxPane.setLeftPanel(fLeftPanel);
            validate();
        } else {
            fExecutionArrowDisplay.setAsExecutionDisplay(asExecDisplay);
        }
    }

    //--------------------Comment functions ----------------------------

    private void autoWrapKeyTyped() {
        try {
            //find the line that contains the selection
            int caretPos;
            // With a selection, the mark end is used as the caret position.
            if (fSyntaxPane.isSelectionEmpty())
                caretPos = fSyntaxPane.getSelectionDot();
            else
                //get the end of the selection
                caretPos = fSyntaxPane.getSelectionMark();
            int commentsLine = fSyntaxPane.getLineFromPos(caretPos);
            int maxCommentWidth = EditorOptions.getMaxCommentWidth();
            //is this line overwidth, and the caret at the end of the line?
            boolean overwidth, atend;
            // Wraps only when the caret column is beyond the maximum comment width and the dot is
            // at the end of the line, so typing in the middle of a line never wraps it. Example:
            // with a width of 75, a line whose text up to the caret spans 76 columns is wrapped.
            int colFromPos = fSyntaxPane.getTotalWidthInChars(
                                          fSyntaxPane.getLineStart(commentsLine),
                                          caretPos);
            overwidth = colFromPos > maxCommentWidth;
            atend = fSyntaxPane.getSelectionDot() ==
                    fSyntaxPane.getLineEndNoEOL(commentsLine);
            if (overwidth && atend) {
                //try to fix the line
                boolean result;
                result = MCommentWrapper.fixLongLine(commentsLine, true,
                                                     maxCommentWidth, fSyntaxPane);
                // In overwrite mode an unchanged line still refreshes the current and next line in
                // the command manager, as long as a next line exists.
                if (result == false && fSyntaxPane.isInsertMode()==false &&
                    fCmdManager != null) {
                    //undo state was not updated by MCommentWrapper.fixLongLine()
                    if (commentsLine+1 < fSyntaxPane.getNumLines())
                        fCmdManager.updateLinesAndFire(commentsLine,
                                                       commentsLine+1);
                }
                if (result && fCmdManager != null) {
                    //undo state already changed by MCommentWrapper.fixLongLine()
                    fCmdManager.updateLinesAndFire(commentsLine, commentsLine+1);
                }
            }
        } catch(BadLocationException ble) {
        }
    }

    private void doMergeComments(){
        try{
            int selStart = fSyntaxPane.getSelectionStart();
            int selEnd = fSyntaxPane.getSelectionEnd();
            int startLine = fSyntaxPane.getLineFromPos(selStart);
            int endLine = fSyntaxPane.getLineFromPos(selEnd);
            //at this point, this line could be < 0, so we
            //set it to 0
            if (startLine < 0)
                startLine = 0;

            //lets check for this special case:
            //if we have a highlighted section where we end exactly
            //on a new line, leave that line out
            if (selStart != selEnd &&
                selEnd == fSyntaxPane.getLineStart(endLine))
                //the 0 is to make we don't deal with a negative line
                endLine = Math.max(endLine-1, 0);

            final int maxCommentWidth = EditorOptions.getMaxCommentWidth();

            // All changes form one block edit, which is ended in finally even when a location
            // fails.
            fSyntaxPane.startBlockEdit();
            try{
              // Short lines other than the last are joined with the next line. A successful join
              // removes a line, so endLine drops and i is retried on the same line. A split of an
              // over-long line adds one, so endLine grows. Only the last line of the range is
              // passed as the final line.
              for (int i=startLine; i<=endLine; i++){
                int width = MCommentWrapper.getLineWidthTrimWhitespace(i, fSyntaxPane);
                if(width < maxCommentWidth && i < endLine) {
                    //try to fix the short line (will not change the line #
                    //of the shorter line)
                    boolean isFixed;
                    isFixed = MCommentWrapper.fixShortLine(i, width,
                                                           maxCommentWidth, fSyntaxPane);
                    if (isFixed) {
                        endLine--;
                        i--;
                    }
                } else if(width > maxCommentWidth) {
                    if(MCommentWrapper.fixLongLine(i, i==endLine,
                                                   maxCommentWidth, fSyntaxPane)){
                      endLine++; //if we successfully split a line, we need to keep into account
                                 //this additional line
                    }
                }
              }//for
              //Make sure we completely get through the text
              int newStartPos = fSyntaxPane.getLineStart(startLine);
              // The selection is reset to cover the final range of whole lines, which may now span
              // a different number of lines.
              int newEndPos = fSyntaxPane.getLineEndNoEOL(endLine);
              fSyntaxPane.select(newStartPos, newEndPos);

              if (fCmdManager != null) //update the command manager
                fCmdManager.updateLinesAndFire(startLine, endLine);
            } finally {
              fSyntaxPane.endBlockEdit();
            }

        } catch(BadLocationException ble) {}
    }

    private static void doComment(SyntaxTextPane pane) {
      commentCode(true, pane);
    }

    private static void doUncomment(SyntaxTextPane pane) {
      commentCode(false, pane);
    }

    private static void commentCode(boolean comment, SyntaxTextPane pane) {
        // All line edits are grouped in the document between startEditGrouping and the
        // endEditGrouping in finally.
        try {
            ((PrintableDocument)pane.getDocument()).startEditGrouping();
            int selStart = pane.getSelectionStart();
            int selEnd = pane.getSelectionEnd();
            int startLine = pane.getLineFromPos(selStart);
            int endLine = pane.getLineFromPos(selEnd);
            //at this point, this line could be < 0, so we
            //set it to 0
            if (startLine < 0)
                startLine = 0;

            //lets check for this special case:
            //if we have a highlighted section where we end exactly
            //on a new line, leave that line out
            if (selStart != selEnd &&
                selEnd == pane.getLineStart(endLine))
                //the 0 is to make we don't deal with a negative line
                endLine = Math.max(endLine-1, 0);

            // Commenting inserts "% " at the very start of each line, before any indentation.
            // Uncommenting removes the first non-blank '%' and one space after it, and leaves
            // lines without one unchanged. Example: commenting "x = 1" with the caret at column 2
            // gives "% x = 1" with the caret at column 4.
            String insertStr = "% ";
            int numCharsOnLine = 0;
            int offSet = 0;
            try{
              // offSet and numCharsOnLine keep the values from the last line processed; they are
              // only used when the range is a single line.
              for (int i=startLine; i<=endLine; i++) {
                if (comment) {
                  /* comment the code with % */
                  numCharsOnLine = 0;
                  pane.insert(pane.getLineStart(i), insertStr);
                  offSet = insertStr.length();
                } else {
                  /* uncomment the code */
                  //try to see if we should remove a % (if it's the first char
                  offSet = 0;
                  numCharsOnLine = 1;
                  // The selection shifts left only when its start column is at or beyond the
                  // removed characters. Example: uncommenting "% x" with the caret at column 3
                  // removes 2 characters and moves the caret to column 1.
                  int firstNonWhitespaceIndex = pane.getFirstNonWhitespace(i);
                  if (firstNonWhitespaceIndex != -1 &&
                      pane.getCharAt(firstNonWhitespaceIndex) == '%') {
                    //found one!
                    //lets check to see if there is a space, and if
                    //so, fix that too
                    int colFromPos = pane.getColFromPos(selStart);
                    if (pane.getCharAt(firstNonWhitespaceIndex+1) == ' ')
                      //found a space, so increment #chars
                      numCharsOnLine++;
                    pane.delete(firstNonWhitespaceIndex,
                                          firstNonWhitespaceIndex+numCharsOnLine);
                    //if the cursor is after the first nonwhitespace %, then we
                    //should update the offset
                    if (colFromPos >= numCharsOnLine) {
                      offSet = -numCharsOnLine;
                    }
                  } else {
                    //the line does not have a %, do not modify
                    //the line
                    offSet = 0;
                    numCharsOnLine = 0;
                  }
                }
              }
            } finally {
              ((PrintableDocument)pane.getDocument()).endEditGrouping();
            }
            //only select the block if we're not a single line
            if ((endLine - startLine) > 0) {
              //there is a difference between the number of lines
              //contained in the doc and to where we have selected to,
              if (pane.getNumLines()-1 > endLine)
                //we have not selected the last line
                pane.select(pane.getLineStart(startLine),
                                      pane.getLineStart(endLine+1));
              else { //the last line is highlighted as well
                // When the range reaches the last line there is no next line start, so the
                // selection ends at that line's end; otherwise it runs to the start of the
                // following line.
                pane.select(pane.getLineStart(startLine),
                                      pane.getLineEnd(endLine));
              }
            } else {
              //single line: shift the original selection by the
              //inserted or removed characters
              pane.select(selStart+offSet, selEnd+offSet);
            }
        } catch(BadLocationException ble) { }
    }

    private void doGoUntil() {
        try {
            int caretPos = fSyntaxPane.getSelectionDot();
            int currentLine = fSyntaxPane.getLineFromPos(caretPos);
            // The breakpoint display is given the one-based line; nothing happens unless
            // breakpoints are shown.
            if (fBreakpoints != null)
                fBreakpoints.goUntil(currentLine+1);
        } catch (BadLocationException ble) {
        }
    }

    private void doToggleBookmark() {
        try {
            if (fExecutionArrowDisplay != null){
                int caretPos = fSyntaxPane.getSelectionDot();
                int currentLine = fSyntaxPane.getLineFromPos(caretPos);
                fExecutionArrowDisplay.toggleBookmark(currentLine);
            }
            // If toggling bookmark changed whether all the bookmarks are
            // empty or not.
            enableBookmarkDependentCommands();
        } catch (BadLocationException ble) {
        }
    }

    private void doPrevBookmark() {
        try {
            if (fExecutionArrowDisplay != null){
                int startCaretPos = fSyntaxPane.getSelectionDot();
                int startLineIdx = fSyntaxPane.getLineFromPos(startCaretPos);

                int bookmarkLineIdx =
                    fExecutionArrowDisplay.prevBookmark(startLineIdx);
                // -1 means there is no bookmark in that direction; otherwise the caret moves to
                // the start of the bookmarked line.
                if (bookmarkLineIdx != -1) {
                    int newCaretPos = fSyntaxPane.getLineStart(bookmarkLineIdx);
                    fSyntaxPane.select(newCaretPos, newCaretPos);
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doNextBookmark() {
        try {
            if (fExecutionArrowDisplay != null){
                int startCaretPos = fSyntaxPane.getSelectionDot();
                int startLineIdx = fSyntaxPane.getLineFromPos(startCaretPos);
                int bookmarkLineIdx =
                    fExecutionArrowDisplay.nextBookmark(startLineIdx);
                if (bookmarkLineIdx != -1) {
                    int newCaretPos = fSyntaxPane.getLineStart(bookmarkLineIdx);
                    fSyntaxPane.select(newCaretPos, newCaretPos);
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doGo() {
        // In debug mode this continues execution; otherwise the document is saved and run.
        if(EditorApplication.getInDebugMode()){
            fMatlab.eval("dbcont", (CompletionObserver)null, 1024);
        } else {
            fEditorDoc.saveAndExecute();
        }
    }

    private void doBreakpointOptions(boolean enableToggle,
                                     boolean cond) {
        try {
            if (fBreakpoints != null){
                int caretPos = fSyntaxPane.getSelectionDot();
                int currentLine = fSyntaxPane.getLineFromPos(caretPos);
                // With breakpoints on the line, no flag clears them, enableToggle toggles their
                // enabled state and cond adds a condition. Without any, each variant creates one,
                // conditional for cond. enableToggle wins if both flags are set.
                if (enableToggle || cond) {
                    if (enableToggle)
                        if (fBreakpoints.breakpointsExistOnLine(currentLine))
                            fBreakpoints.toggleEnabledState(currentLine);
                        else
                            fBreakpoints.setBreakpoint(currentLine, true, null);
                    else // cond is true
                        if (fBreakpoints.breakpointsExistOnLine(currentLine))
                            fBreakpoints.addCondition(currentLine);
                        else
                            fBreakpoints.setConditionalBreakpoint(currentLine);
                }
                else {
                    if (fBreakpoints.breakpointsExistOnLine(currentLine))
                        fBreakpoints.clearBreakpoint(currentLine);
                    else
                        fBreakpoints.setBreakpoint(currentLine, true, null);
                }
            }
        } catch (BadLocationException ble) {
        }
    }

    private void doEvalSel() {
      try {
          MLExecuteServices.executeCommand(fSyntaxPane.getSelectedText());
      } catch (OutOfMemoryError e) {
          // Out of memory is reported in a dialog instead of propagating.
          System.gc();
          System.runFinalization();
          DialogFactory.showErrorMessage(getParentFrame(),
                                         sRes.getString("error.OutOfMemory"));
      }
    }

    private void doMLint() {
        final Runnable mlintFileRunner = new Runnable() {
                public void run() {
                    // The runner may run after an asynchronous save, when the view could already
                    // be closed, so it checks fMatlab and fEditorDoc again. The path is quoted for
                    // a MATLAB single-quoted string.
                    if (fMatlab != null && fEditorDoc != null &&
                        fEditorDoc.isMFileOrUntitled())
                        fMatlab.eval("mlintrpt ('" + StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "')", new ErrorMatlabListener());
                }
            };

        // Dirty documents and buffers are saved first, so the report runs on the file on disk.
        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
            fEditorDoc.saveFileAsync(mlintFileRunner, null);
        else
            mlintFileRunner.run();
    }
    private void doDependency() {
        final Runnable dependencyFileRunner = new Runnable() {
                public void run() {
                    if (fMatlab != null && fEditorDoc != null &&
                        fEditorDoc.isMFileOrUntitled()) {
                        CompletionObserver observer = new CompletionObserver() {
                                public void completed(int arg1, Object arg2) {
                                    fMatlab.eval("deprpt ('" + StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "', 'file')", new ErrorMatlabListener());
                                }
                            };

                        // The report is started from the observer handed to EditorPathChange, not
                        // directly here.
                        new EditorPathChange(DialogFactory.getParentFrame(EditorView.this),
                                             sRes.getString("msg.ToShowDependency"),
                                             fEditorDoc.getPathname(),
                                             fEditorDoc.getFile(),
                                             observer);
                    }
                }
            };

        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
            fEditorDoc.saveFileAsync(dependencyFileRunner, null);
        else
            dependencyFileRunner.run();
    }

    private class ErrorMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // Only the two execution statuses tested here, with a non-empty String result, produce
            // an error dialog.
            if ((Matlab.getExecutionStatus(event.getStatus()) == 1 ||
                 Matlab.getExecutionStatus(event.getStatus()) == 2) &&
                event.getResult() instanceof String) {

                String error = (String)event.getResult();

                if (error.length() > 0)
                    DialogFactory.showErrorMessage(getParentFrame(), error);
            }
        }
    }
    private void doProfiler() {
        final Runnable profileFileRunner = new Runnable() {
                public void run() {
                    if (fMatlab != null && fEditorDoc != null &&
                        fEditorDoc.isMFileOrUntitled()) {
                        String filename = fEditorDoc.getFilename();
                        // Everything from the first '.' is dropped: "foo.m" gives "foo" and
                        // "a.b.m" gives "a".
                        int extIndex = filename.indexOf(".");
                        if (extIndex != -1)
                            filename = filename.substring(0, extIndex);
                        Profiler.setCommandText(filename);
                        Profiler.invoke();
                    }
                }
            };

        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
            fEditorDoc.saveFileAsync(profileFileRunner, null);
        else
            profileFileRunner.run();
    }

    private void scrollToFunction(int fcnIndex) {
        try {
            // fcnIndex indexes fFunctionLines in its current order, which doFunctionMenu may have
            // sorted.
            int lineIndex = fFunctionLines.getAt(fcnIndex);
            int position = fSyntaxPane.getLineStart(lineIndex);
            fSyntaxPane.select(position, position);
        } catch (BadLocationException ble) {
        }
    }

    /**
     * Open the source file for the function name under the cursor.  If the
     * function is in the active view, the view will be scrolled to the first
     * line of the function.
     */
    private void doOpenSel() {
        String selText = fSyntaxPane.getSelectedText();
        if (selText == null || selText.length() == 0) {
            try {
                // Without a selection the word around the caret is used; nothing happens if there
                // is none.
                int pos = fSyntaxPane.getCaretPosition();
                int oldPos = fSyntaxPane.getWordStartFromPos(pos);
                pos = fSyntaxPane.getWordEndFromPos(pos);
                selText = fSyntaxPane.getTextStartEnd(oldPos, pos);
                if (selText == null || selText.length() == 0)
                    return;
            } catch (BadLocationException e) {
                return;
            }
        }

        // Check if the name is a function in the current file.
        //   Make sure we have a list of functions.
        populateFunctionLines();

        //   Compare function names.
        for (int i = 0; i != fFunctionLines.length(); ++i) {
            // Functions defined in this file are matched first and scrolled to without going
            // through MATLAB.
            if (getFunctionName(fFunctionLines.getAt(i)).equals(selText)) {
                scrollToFunction(i);
                return;
            }
        }

        // Try to open the name as given, then from the private directory,
        // and otherwise edit it.
        if (fMatlab != null) {
            String functionName = StringUtils.quoteSingleQuotes(selText);
            String dirname = new File(fEditorDoc.getPathname()).getParent();
            // A document with no directory only tries open and then edit.
            if (dirname == null || dirname.length() == 0) {
                fMatlab.eval("try open('" + functionName + "'); catch edit('" + functionName + "'); end", new DisplayResults(true, getParentFrame()));
            } else {
                // Assume that we're editing a function file
                // and that it's in a <main>/private directory if it is a function
                // in the private directory.
                String quotedDirname = StringUtils.quoteSingleQuotes(dirname);
                String path1;
                // The private folder is looked for next to the file, or is the folder itself when
                // its name ends in "private". Example: /w/proj/main.m and the name foo give
                // /w/proj/private/foo.m.
                if (dirname.endsWith("private"))
                    path1 = quotedDirname + File.separator + functionName;
                else
                    path1 = quotedDirname +
                        File.separator + "private" +
                        File.separator + functionName;
                if (!path1.endsWith(".m"))
                    path1 = path1 + ".m";

                // In MATLAB the order is: open by name, open the private path, then edit by name;
                // any error goes to a dialog.
                fMatlab.eval("try, open('" + functionName + "'); catch, try, open('" + path1 + "'); catch, edit('" + functionName + "'); end, end",
                             new DisplayResults(true, getParentFrame()));
            }
        }
    }

    private void doHelpSel() {
        if (fMatlab != null)
            fMatlab.eval("doc ('" +
                         StringUtils.quoteSingleQuotes(fSyntaxPane.getSelectedText()) +
                         "')", new DisplayResults(false, getParentFrame()));
    }

    //------------------------------------------------------------------------
    // PopupList handling
    //------------------------------------------------------------------------

    /**
     * Search the file for functions.  Store the locations of the beginning of
     * each function is an array.
     */
    private void populateFunctionLines() {
        // Rebuilt from scratch on every call, so it follows the current text but drops any order
        // set by doFunctionMenu.
        fFunctionLines = new IntBuffer();
        int lineCount = fSyntaxPane.getNumLines();
        for (int i = 0; i < lineCount; ++i) {
            if (isFunctionLine(i)) {
                fFunctionLines.append(i);
            }
        }
    }

    /**
     * Bring up a popup menu which will display a list of the functions found
     * in the current file.
     *
     * <p> The functions menu is sorted and is scrollable to handle large lists
     * of functions in a file.
     *
     * @see populateFunctionLines
     */
    private void doFunctionMenu() {
        // Update function list.
        populateFunctionLines();

        // Construct a menu of function names.
        Action[] funcs;
        ScrollablePopupList functionMenu;

        // With zero or one function there is nothing to sort; zero functions give a single
        // placeholder entry.
        if (fFunctionLines.length() > 1) {
            // Sort the function names
            int numFns = fFunctionLines.length();
            // The first function found stays at the top of the menu and only the ones after it are
            // sorted, so this table has one row fewer than there are functions. Each row pairs a
            // name with its line, so sorting rows keeps them together.
            Object[][] sortFunLines = new Object[numFns - 1][2];
            funcs = new Action[numFns];
            for (int i = 0; i < numFns - 1; i++) {
                sortFunLines[i][0] =
                    getFunctionName(fFunctionLines.getAt(i+1));
                sortFunLines[i][1] =
                    new Integer(fFunctionLines.getAt(i+1));
            }

            DDQSortAlgorithm sortAlg = new DDQSortAlgorithm();
            sortAlg.sort(sortFunLines, 2, 0);

            //  sortFunLines is now sorted by function name
            //  leave the first function name in place
            //  make a alphabetical sort for the actions and the fFunctionLines buffer
            funcs[0] = new PopupAction(this, getFunctionName(fFunctionLines.getAt(0)), 0);
            // fFunctionLines is rewritten into menu order so that a PopupAction's index can go
            // straight to scrollToFunction. Example: main at line 0, zeta at line 10 and alpha at
            // line 20 give the menu main, alpha, zeta and the buffer 0, 20, 10.
            for (int i = 0; i < numFns - 1; i++) {
                // Get the index
                fFunctionLines.setAt(i+1, (Integer)sortFunLines[i][1]);
                // and the name
                funcs[i+1] = new PopupAction(this, (String)sortFunLines[i][0], i + 1);
            }
            functionMenu = new ScrollablePopupList(funcs);
        } else {
            // Single function or default "no functions found" message
            funcs = new Action[1];
            if (fFunctionLines.length() == 1)
                funcs[0] = new PopupAction(this, getFunctionName(fFunctionLines.getAt(0)), 0);
            else {
                funcs[0] = new PopupAction(this,
                                           sRes.getString("menuitem.Nofunctionsfound"),
                                           0);
            }
            functionMenu = new ScrollablePopupList(funcs);
        }

        // Make sure we have a valid component to show popup on.
        Component toolbarPopupParent =
            fEditorDoc.getActionManager().getToolbarFunctionComponent();
        // The popup is anchored just below the toolbar's function component; without that
        // component nothing is shown.
        if (toolbarPopupParent != null)
            functionMenu.showPopup(toolbarPopupParent,
                                   0, toolbarPopupParent.getHeight());
    }

    //Popup action class
    private static class PopupAction extends MJAbstractAction{
        int fIndex;
        private final EditorView view;

        public PopupAction(EditorView view, String label, int index){
            super(label);
            this.view = view;
            fIndex = index;
        }

        public void actionPerformed(ActionEvent e){
            // The placeholder entry is recognized by its label text and only gives focus back to
            // the pane.
            if (!getName().equals(sRes.getString("menuitem.Nofunctionsfound"))){
                view.scrollToFunction(fIndex);
            }
            view.fSyntaxPane.requestFocus();
        }
    }

    /**
     * Test to see if the beginning of line lineIndex starts with the word
     * "function".
     *
     * @param    lineIndex       Index of the line to check.
     * @return                   True if the line starts with "function".
     */
    private boolean startsWithFunction(int lineIndex) throws BadLocationException {
        if (lineIndex < fSyntaxPane.getNumLines()) {
            int firstNonWhitespace = fSyntaxPane.getFirstNonWhitespace(lineIndex);
            if (firstNonWhitespace == -1)
                return false;

            // The first word must be exactly "function": "functional" has a longer word and fails
            // the length test. Lines past the last one give false.
            int wordEnd =
                fSyntaxPane.getWordEndFromPos(firstNonWhitespace);

            // Check if the word ends on the first non-whitespace character.
            if (wordEnd - firstNonWhitespace == "function".length()) {
                String s =
                    fSyntaxPane.getTextStartEnd(firstNonWhitespace, wordEnd);
                if (s.equals("function"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Test to see if a given line begins with the word "function" and whether
     * it is the beginning of a function.
     *
     * <pre>
     * Examples of function definitions:
     *       function [o1, o2] = foo(i1, i2)
     *       function () = bar()  % No returned arguments.
     *
     * Non-function definitions:
     *       function(i)          % function indexer
     * </pre>
     *
     * @param    index      Index of the line in question.
     * @return              True if line number "index" is a function definition.
     */
    private boolean isFunctionLine(int index) {
        try {

            // See if the line starts with the word "function".
            if (!startsWithFunction(index))
                return false;

            // The character after "function" must be a space, '.' or '['.
            int newIndex = fSyntaxPane.getFirstNonWhitespace(index);
            // Only one character after the keyword is checked. Anything other than a space, '.' or
            // '[' rejects the line, including a tab or the end of the line, so "function(i)" is
            // not a definition.
            String nextChar =
                fSyntaxPane.getTextStartEnd(newIndex + "function".length(),
                                            newIndex + "function".length() + 1);
            if (!nextChar.equals(" ") &&
                !nextChar.equals(".") &&
                !nextChar.equals("["))
                return false;

        } catch (BadLocationException ble) {
            return false;
        }
        return true;
    }

    static private class DisplayResults implements CompletionObserver {
        private boolean fErrorDialog;
        private Frame fParentFrame;

        public DisplayResults(boolean errorDialog, Frame parentFrame) {
            fErrorDialog = errorDialog;
            fParentFrame = parentFrame;
        }

        public void completed(int association, final Object message) {
            // Null or empty results show nothing; a non-null message is cast to String.
            if (message == null || ((String)message).length() == 0)
                return;

            // Dialogs are shown on the event thread; calls from other threads are queued there.
            if (SwingUtilities.isEventDispatchThread())
                dispatch((String)message);
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispatch((String)message);
                    }
                });
            }
        }

        private void dispatch(String message) {
            if (fErrorDialog)
                DialogFactory.showErrorMessage(fParentFrame, message);
            else
                DialogFactory.showInfoMessage(fParentFrame, message);
        }
    }

    /** For non .m views, the content type description is always used to
        return the function header.  Otherwise, the line before the caret is searched)
     */
    String getCurrentFunction(int posn) {
        if (!fEditorDoc.isMFileOrUntitled())
            return
                SyntaxTextPane.getContentTypeDescription(
                    fSyntaxPane.getContentType());

        //in standalone mode we do not have created fCmdMgr
        if (EditorApplication.isStandalone() && (fCmdManager == null) ) {
            // getFirstFunctionName and the loop below need a command manager, and in standalone
            // mode no breakpoint alley ever creates one.
            fCmdManager = new CmdManager(fSyntaxPane);
        }

        String funcName = getFirstFunctionName();

        // No function before the first executable line means the file is a script.
        if (funcName == null)
          return sScriptName;

        // posn is a line index and walks upward to the nearest non-executable function line. The
        // result joins the first function with that one, for example "main / helper", or is just
        // "main" when the two are the same.
        while(posn>=0){
          //skip executable lines and lines that are not function definitions
          if(!fCmdManager.isExecutableLine(posn) && isFunctionLine(posn)){
            String nodeName = getFunctionName(posn);
            //only do the below action if it differs
            if (!nodeName.equals(funcName)){
              funcName = funcName + " / " + nodeName;
            }
            return funcName;
          }
          posn--;
        }
        return funcName;
    }

    String getFirstFunctionName(){
      String funcName = null;
      int numLines = fSyntaxPane.getNumLines();

      //Lets go through the functions in the script, looking for
      //the first function

      for(int i = 0; i < numLines; i++){
        // An executable line before any function definition makes the file a script, which is
        // reported as null.
        if (fCmdManager.isExecutableLine(i))
          return null; //we have hit executable code without having hit a function line
        if (isFunctionLine(i)){
          //we have found a function
          funcName = getFunctionName(i);
          return funcName;
        }
      }
      return null;
    }

    /** Request that focus be set when a view is activated for the first time */
    private boolean fRequestFocusWhenActivated = false;
    /**
     * Both listeners are created once in the constructor and moved to each new pane by
     * initSyntaxTextPane; cleanup sets them to null.
     */
    private CaretListener fCaretListener;
    private KeyListener fKeyListener;

    void setActive() {
      //register this view with the find dialog every time it becomes active
      addFindListener();
      // A focus request postponed by initSyntaxTextPane is honored once, on the next activation.
      if (fRequestFocusWhenActivated) {
          fRequestFocusWhenActivated = false;
          requestFocus();
      }
    }
}
