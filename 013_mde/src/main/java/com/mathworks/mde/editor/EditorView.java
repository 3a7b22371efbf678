/*
 * Hosts one editor document in a panel that holds a syntax text pane, with a breakpoint alley and
 * an execution-arrow/bookmark alley to its left, and turns numeric action codes from the
 * ActionManager into editing, navigation, find, debugging and report commands. The constructor
 * builds the panels and listeners and then calls initSyntaxTextPane, which loads the file into a
 * new pane and wires its undo listener, actions, alleys and codepad. reloadFile and
 * saveAsSucceeded call the same method to swap in a fresh pane while carrying over breakpoints,
 * bookmarks and the caret. Find state lives in static fields and is shared by every view, and a
 * static observer sends the find commands to whichever view is active. cleanup undoes the wiring
 * and nulls the pane and document, so no other method may run after it.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.profiler.Profiler;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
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
import java.awt.Color;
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
 * A panel that also acts as a FindClientInterface, so the shared find dialog can push find and
 * replace requests into this view and be told when the view closes.
 */
class EditorView extends MJPanel implements FindClientInterface
{
    /**
     * Static bundle reassigned by every constructor; the static PopupAction and DisplayResults
     * code reads strings from it too.
     */
    private static ResourceBundle sRes;
    /**
     * Label that getCurrentFunction returns when the document holds no function definition.
     */
    private static String sScriptName;
    /**
     * Nulled by cleanup, which is why the key listener and other callbacks test it before use.
     */
    private EditorDocument fEditorDoc;
    private Matlab fMatlab;
    private MJPanel fWestPanel;
    private MJPanel fCenterPanel;
    private EditorSyntaxTextPane fSyntaxPane;
    /**
     * Non-null only while fShowingBreakpoints is true; showBreakpointAlley creates and disposes
     * it.
     */
    private BreakpointDisplay fBreakpoints;
    /**
     * Created once by setupExecutionArrowAndBookmarkAlley and kept across pane reloads, where it
     * is detached and rebuilt; it also holds the bookmarks.
     */
    private ExecutionArrowDisplay fExecutionArrowDisplay = null;
    /**
     * Holds the breakpoint display on its WEST side and the execution arrow display on its EAST
     * side, and is installed as the pane's left panel each time either is added.
     */
    private MJPanel fLeftPanel = new MJPanel(new BorderLayout());
    private boolean fShowingBreakpoints = false;
    /**
     * Line numbers of function definitions, rebuilt by populateFunctionLines and reordered by
     * doFunctionMenu; scrollToFunction looks up entries by index in this buffer.
     */
    private IntBuffer fFunctionLines;
    /**
     * Find string shared by all editor views, so Find Again in one view repeats the last search
     * made in any view; null or empty disables the Find Again actions.
     */
    private static String sFindString = "";
    /**
     * Bit flags from the find dialog; bits 4, 2 and 1 become the three boolean flags, in that
     * order, of the SyntaxTextPaneUtilities find and replace calls, and doReplace also passes bit
     * 8.
     */
    private static int sFindOptions = 0;
    private PrefListener fPrefListener;
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    /**
     * Shared by the breakpoint display and the autowrap and merge code; created in
     * showBreakpointAlley, or in getCurrentFunction when running standalone.
     */
    private CmdManager fCmdManager;
    private Codepad fCodepad;
    /**
     * Keyword that function-line detection compares against and whose length is used to find where
     * the function name starts.
     */
    private final static String FUNCTION_MARKER = "function";
    private CaretListener fCaretListener;
    /**
     * A post-key listener, so it runs after the typed character is already in the pane; that order
     * lets autowrap measure the line including the new character.
     */
    private KeyListener fKeyListener;

    /**
     * Order matters here: the listeners are created before initSyntaxTextPane because that method
     * attaches them to the new pane, and createActionObservers runs last because it needs the
     * document's ActionManager. An IOException from the first load is passed to the caller because
     * no older pane exists to fall back on.
     */
    EditorView(EditorDocument editorDoc, Matlab matlab) throws IOException
    {
        // Stored in static fields, so each new view overwrites the bundle and the script label for
        // all views.
        sRes = EditorApplication.getSRes();
        sScriptName = sRes.getString("statusBar.Script");
        fMatlab = matlab;
        setName("EditorView");
        fEditorDoc = editorDoc;
        setLayout(new BorderLayout());
        setOpaque(false);

        // Center panel to hold the syntax pane.
        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);

        // West panel.
        fWestPanel = new MJPanel(new BorderLayout());
        fWestPanel.setOpaque(false);
        add(fWestPanel, BorderLayout.WEST);

        // For enabling/disabling the selection-dependent actions when the
        // selection changes.
        fCaretListener = new CaretListener()
        {
            // Remembers whether the last event had a selection, so the actions are re-enabled only
            // when the state flips and not on every caret move.
            private boolean haveSelection = false;
            // Forces the first caret event through, so the action states are set even if the pane
            // starts with no selection.
            private boolean initialize = true;

            public void caretUpdate(CaretEvent e)
            {
                // Reads as "selection state changed, or this is the first event"; for example
                // moving the caret inside existing text with no selection fires nothing after the
                // first call.
                if (!fSyntaxPane.isSelectionEmpty() != haveSelection || initialize)
                {
                    initialize = false;
                    haveSelection = !fSyntaxPane.isSelectionEmpty();
                    enableSelectionDependentCommands(haveSelection);
                }
            }
        };

        // Only postKeyTyped does work; the three plain KeyListener methods stay empty because the
        // wrapping must see the text after the key has been applied.
        fKeyListener = new SyntaxTextPane.PostKeyListener()
        {
            public void postKeyTyped(KeyEvent e)
            {
                // Wraps only for M-files or untitled documents with the autowrap option on, and
                // skips action keys and keys with no character such as arrows, so navigation never
                // reflows comments.
                if (fEditorDoc != null && 
                    fEditorDoc.isMFileOrUntitled() &&
                    EditorOptions.isAutowrapComments() && 
                    ! e.isActionKey() &&
                    e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
                {
                    autoWrapKeyTyped();
                }
            }

            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
        };

        // Creates and loads the first pane; with no old pane a load failure is rethrown and the
        // constructor fails.
        initSyntaxTextPane();

        // A preference listener to get notified when preferences for the editor
        // change.
        fPrefListener = new EditorPrefListener();
        // The same listener handles both keys; EditorPrefListener tells them apart by the key
        // string.
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");

        // Observers for the document-specific actions.
        createActionObservers();
    }

    /**
     * Builds and loads a new pane, and only on success dismantles the old one and moves its
     * breakpoints, bookmarks and caret position over. Returns false, after an error dialog, when a
     * reload fails and the old pane stays; on the first load the IOException or OutOfMemoryError
     * is rethrown. The same body serves the constructor, reloadFile and saveAsSucceeded.
     */
    private boolean initSyntaxTextPane() throws IOException
    {
        // Null on the first call from the constructor; this decides between restoring the old pane
        // and rethrowing on failure.
        EditorSyntaxTextPane oldSyntaxPane = fSyntaxPane;

        // Create the new pane and perform its necessary initialization
        fSyntaxPane = new EditorSyntaxTextPane();

        fSyntaxPane.setName("EditorTextPane");
        fSyntaxPane.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.pane"));

        // Load the new pane before shutting down the listeners on the old one,
        // so that the old pane can be restored if loading fails.
        FileInputStream fis = null;
        try
        {
            // An existing file is read with a content type taken from its file name; an untitled
            // or not-yet-saved document gets the M code content type.
            if ((fEditorDoc.getFile() != null) && fEditorDoc.getFile().exists())
            {
                fis = new FileInputStream(fEditorDoc.getFile());
                fSyntaxPane.read(fis, fEditorDoc.getFile().getName(),
                                 SyntaxTextPane.getContentTypeFromFilename(fEditorDoc.getFile().getName()));
            }
            else
            {
                // M File: M code behavior.
                fSyntaxPane.setContentType("text/m-MATLAB");
            }
        }
        catch (IOException e)
        {
            // Nothing has been torn down yet at this point, so putting fSyntaxPane back restores
            // the view fully.
            if (oldSyntaxPane != null)
            {
                DialogFactory.showErrorMessage(
                        this,
                        sRes.getString("msg.ReloadError") + e.getLocalizedMessage());

                // Restore the old pane
                fSyntaxPane = oldSyntaxPane;

                // Return without initializing the new pane
                return false;
            }
            else
            {
                throw e;
            }
        }
        catch (OutOfMemoryError ome)
        {
            // Asks for collection and finalization so the error dialog below has memory to run in.
            System.gc();
            System.runFinalization();

            if (oldSyntaxPane != null)
            {
                DialogFactory.showErrorMessage(
                        this,
                        sRes.getString("msg.Notenoughmemorytoreload") + ome.getLocalizedMessage());

                // Restore the old pane
                fSyntaxPane = oldSyntaxPane;

                // Return without initializing the new pane
                return false;
            }
            else
            {
                throw ome;
            }
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException ignore) {}
        }

        // -1 and null stand for "nothing to carry over" when there was no old pane.
        int oldDot = -1;
        Vector oldBks = null;
        Vector oldBps = null;
        if (oldSyntaxPane != null)
        {
            // The codepad is bound to the old pane, so it is dropped here and recreated further
            // down for the new pane.
            if (fCodepad != null)
            {
                fCodepad.cleanup();
                fCodepad = null;
            }

            // Hiding the alley disposes the breakpoint display and the shared command manager, so
            // the next showBreakpointAlley rebuilds both against the new pane.
            if (fShowingBreakpoints)
            {
                oldBps = fBreakpoints.getBreakpoints();  // need to copy - not valid after next line
                showBreakpointAlley(false, null);
            }

            // The bookmarks are read before the display is destroyed and passed to the new display
            // so they survive the reload.
            oldBks = fExecutionArrowDisplay.getBookmarks();
            if (fExecutionArrowDisplay != null)
            {
                fLeftPanel.remove(fExecutionArrowDisplay);
                fExecutionArrowDisplay.cleanup();
                fExecutionArrowDisplay = null;
            }

            // Remove the listeners used for command enabling
            oldSyntaxPane.removeCaretListener(fCaretListener);
            oldSyntaxPane.removeKeyListener(fKeyListener);

            // Record the old caret position
            oldDot = oldSyntaxPane.getSelectionDot();

            // Remove the document undo listener on the old SyntaxTextPane
            oldSyntaxPane.removeUndoManagerListener(fEditorDoc.getUndoManagerListener());

            // Remove old pane from the center panel
            fCenterPanel.remove(SyntaxTextPane.getDisplayComponent(oldSyntaxPane));

            // Perform any pane clean up that is necessary
            oldSyntaxPane.cleanup();
        }

        // Get the display component of the new SyntaxTextPane
        JComponent scrollP = SyntaxTextPane.getDisplayComponent(fSyntaxPane);

        // Add the document undo listener to the SyntaxTextPane
        fSyntaxPane.addUndoManagerListener(fEditorDoc.getUndoManagerListener());

        // Caps the new pane's undo history at 200 steps.
        fSyntaxPane.setUndoManagerLimit(200);

        // Create actions bound to the pane
        fEditorDoc.getActionManager().createSyntaxTextPaneActions(fSyntaxPane);

        // Initialize the context menu for the SyntaxTextPane
        fEditorDoc.getActionManager().createContextMenu(getSyntaxTextPane().getContextMenu());

        // Set up the initial state of the enable dependent commands
        setInitialCommandStates();

        // Running without a Matlab object counts as standalone too, so no breakpoint alley is
        // shown and the arrow display is not used for execution.
        boolean standAlone = (EditorApplication.isStandalone() || (fMatlab == null));
        boolean fileOrUntitled = fEditorDoc.isMFileOrUntitled();
        if (!standAlone)
        {
            // Restores the breakpoints saved from the old pane, or none on the first load.
            showBreakpointAlley(fileOrUntitled, oldBps);
        }

        // Passing false keeps the display only for bookmarks; it shows the execution arrow only
        // for an M-file or untitled document outside standalone mode.
        setupExecutionArrowAndBookmarkAlley(!standAlone && fileOrUntitled, oldBks);

        // The codepad is only used for M-files when not running standalone.
        if (fileOrUntitled && !EditorApplication.isStandalone())
            fCodepad = new Codepad(fSyntaxPane, fEditorDoc);

        // Data tips follow the current debug state, so a pane reloaded during debugging keeps its
        // tips.
        setDataTipsEnabled(EditorApplication.getInDebugMode());

        // Listeners are attached after the pane is fully set up, so no caret or key event reaches
        // a half-built pane.
        fSyntaxPane.addCaretListener(fCaretListener);
        fSyntaxPane.addKeyListener(fKeyListener);

        // The pane's display component, not the pane itself, is placed in the center, matching the
        // remove of the old display component above.
        fCenterPanel.add(scrollP, BorderLayout.CENTER);
        fCenterPanel.revalidate();

        // Attempt to restore the caret position in the new pane to the old pane's position
        if (oldSyntaxPane != null && oldDot < fSyntaxPane.getLength())
        {
            // The restore is deferred to a later event so it runs after the revalidate has laid
            // out the new pane; it is skipped when the old caret is not below the new text length,
            // for example when the file shrank on reload.
            final int caretPos = oldDot;

            // Checks fSyntaxPane again when it runs, since cleanup may have nulled it before the
            // deferred task executes.
            SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        public void run()
                        {
                            if (fSyntaxPane != null)
                            {
                                requestFocus();
                                fSyntaxPane.select(caretPos, caretPos);
                            }
                        }
                    });
        }

        return true;
    }

    /**
     * Reloads the file into a new pane and reinitializes the container from it; an IOException is
     * swallowed since an old pane always exists here and the view keeps showing it.
     */
    void reloadFile(EditorViewContainer evc)
    {
        try
        {
            // The dirty flag is read before the reload, because loading a new pane resets the
            // container's dirty state.
            boolean wasDirty = evc.isDirty();
            if (initSyntaxTextPane())
            {
                evc.initFromSyntaxTextPane();

                // Calling dirtyStatusChanged(false) reports a change away from clean, which
                // restores the dirty mark the reload cleared.
                if (wasDirty) // Set dirty state back to what it was before
                    evc.dirtyStatusChanged(false);
            }
            else // Failure to load the file
            {
                // Clear out the existing text pane's undo list to get rid of
                // the may-have-been-edited notification
                fSyntaxPane.setUndoDirtyMarker();
            }
        }
        catch (IOException ignored) {}
    }

    //**********************************************
    //New Find and Find Again Action Setup Code
    //**********************************************

    // Actions that are document-independent, and belong to the ActionManager
    static {
        // Registered once when the class loads, so all views share one observer, and each Find or
        // Find Again request goes to the active view at the time it fires; with no active view the
        // request is dropped.
        Observer observer = new Observer()
        {
            public void update(Observable o, Object arg)
            {
                // The observer argument is an Integer action code; any other type would throw a
                // ClassCastException here.
                int action = ((Integer) arg).intValue();

                switch(action)
                {
                    case 17: // Find
                        EditorView fd = EditorViewContainer.getActiveEditorView();
                        if (fd != null)
                            fd.invokeFind();
                        break;

                    case 18: // Find again
                        EditorView fa = EditorViewContainer.getActiveEditorView();
                        if (fa != null)
                            fa.doFindAgain(false);
                        break;

                    case 20: // Find again backwards
                        EditorView fab = EditorViewContainer.getActiveEditorView();
                        if (fab != null)
                            fab.doFindAgain(true);
                        break;

                    // Codes other than the three find codes are only reported on standard output.
                    default:
                        System.out.println("unsupported action " + action);
                }
            }
        };

        // One observer is used for the Find, Find Again and Find Again Backwards actions; the
        // switch tells them apart by code.
        ActionManager.setFindObserver(observer);
        ActionManager.setFindAgainObserver(observer);
        ActionManager.setFindAgainBackObserver(observer);
    }

    //***************************************
    //Action setup code for document-specific
    // actions that belong to this class.
    //***************************************

    private void createActionObservers()
    {
        // One observer per view handles every document-specific action; the ActionManager passes
        // the action code as an Integer and each case calls the matching method on this view's
        // pane.
        Observer observer = new Observer()
        {
            public void update(Observable observer, Object arg)
            {
                int action = ((Integer) arg).intValue();

                // Codes 44, 73 and 74 all go to doBreakpointOptions with different flags, and
                // codes 29 and 45 both print, one over the selection and one over the whole text;
                // unknown codes are ignored.
                switch(action)
                {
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
                        doPrint(fSyntaxPane.getSelectionStart(), fSyntaxPane.getSelectionEnd());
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

                    case 40:
                        doPrevBookmark();
                        break;

                    case 39:
                        doNextBookmark();
                        break;

                    case 37:
                        doFunctionMenu();
                        break;

                    case 43:
                        doGoUntil();
                        break;

                    case 44:
                        doBreakpointOptions(false, false);
                        break;

                    case 73:
                        doBreakpointOptions(true, false);
                        break;

                    case 74:
                        doBreakpointOptions(false, true);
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

        // The same observer is registered for every action; registration goes through the
        // document's ActionManager, so the actions act only on this view.
        fEditorDoc.getActionManager().setFindSelObserver(observer);
        fEditorDoc.getActionManager().setFindSelBackObserver(observer);
        fEditorDoc.getActionManager().setGotoObserver(observer);
        fEditorDoc.getActionManager().setCommentObserver(observer);
        fEditorDoc.getActionManager().setUncommentObserver(observer);
        fEditorDoc.getActionManager().setEvalSelObserver(observer);
        fEditorDoc.getActionManager().setOpenSelObserver(observer);
        fEditorDoc.getActionManager().setPrintSelObserver(observer);
        fEditorDoc.getActionManager().setHelpSelObserver(observer);
        fEditorDoc.getActionManager().setMergeCommentsObserver(observer);
        fEditorDoc.getActionManager().setToggleBookmarkObserver(observer);
        fEditorDoc.getActionManager().setNextBookmarkObserver(observer);
        fEditorDoc.getActionManager().setPrevBookmarkObserver(observer);
        fEditorDoc.getActionManager().setFunctionMenuObserver(observer);
        fEditorDoc.getActionManager().setGoUntilObserver(observer);
        fEditorDoc.getActionManager().setToggleBreakpointObserver(observer);
        fEditorDoc.getActionManager().setEnableBreakpointObserver(observer);
        fEditorDoc.getActionManager().setConditionBreakpointObserver(observer);
        fEditorDoc.getActionManager().setPrintObserver(observer);
        fEditorDoc.getActionManager().setPageSetupObserver(observer);
        fEditorDoc.getActionManager().setGoObserver(observer);
        fEditorDoc.getActionManager().setMLintObserver(observer);
        fEditorDoc.getActionManager().setDependencyObserver(observer);
        fEditorDoc.getActionManager().setProfilerObserver(observer);
    }

    //**********************************************************
    //Methods for managing the breakpoint display component.
    //**********************************************************

    void saveAsStarted()
    {
        // Marks the breakpoint display as being in a Save As; saveAsFailed and saveAsSucceeded
        // clear the mark afterwards.
        if (fBreakpoints != null)
        {
            fBreakpoints.saveAsInProgress(true);
        }
    }

    void saveAsFailed()
    {
        if (fBreakpoints != null)
        {
            fBreakpoints.saveAsInProgress(false);
        }
    }

    /**
     * Rebuilds the pane when the content type may have changed and returns whether the view is
     * ready. Cases that rebuild: untitled saved to a non-M name, a null new file, or old and new
     * names with different content types. For example renaming a.m to b.txt rebuilds, and renaming
     * a.m to b.m takes the else branch.
     */
    boolean saveAsSucceeded(File oldFile, File newFile, EditorViewContainer evc)
    {
        // If the the old or new file is null, then we have transitioned from
        // Untitled to something or something to Untitled
        // If the old and new file extensions are different (and non-null) then
        // we need to initialize the syntax pane
        // Otherwise if the new file is null we are forcing a save of an
        // Untitled document
        if (((oldFile == null) &&
                (newFile != null) &&
                (!(SyntaxTextPane.getContentTypeFromFilename(newFile.getName())).equals("text/m-MATLAB"))) ||
            (newFile == null) ||
            ((oldFile != null) &&
                  (!(SyntaxTextPane.getContentTypeFromFilename(oldFile.getName())).equals(SyntaxTextPane.getContentTypeFromFilename(newFile.getName())))))
        {
            // On rebuild failure the old pane stays, so the Save As mark on the breakpoint display
            // is cleared; on success the new display was created without the mark.
            try
            {
                boolean init = initSyntaxTextPane();
                if (init)
                {
                    evc.initFromSyntaxTextPane();
                }
                else
                {
                    if (fBreakpoints != null)
                    {
                        fBreakpoints.saveAsInProgress(false);
                    }
                }

                // The new SyntaxTextPane was installed during the Save As,
                // so request focus back.
                requestFocus();
                return init;
            }
            catch (IOException ignore)
            {
                return false;
            }
        } else { // m -> m file save as: no change to syntax text pane in this case

            // The file may now exist where it did not before, which changes whether toggling
            // breakpoints is allowed.
            setInitialCommandStates();

            if (fBreakpoints != null)
            {
                fBreakpoints.saveAsInProgress(false);
            }

            // Both displays follow the new file name so breakpoints and the arrow match the saved
            // file.
            if (fBreakpoints != null)
            {
                // Change file name that this object synchronizes with.
                fBreakpoints.setFile(fEditorDoc.getFile());
            }

            if (fExecutionArrowDisplay != null)
            {
                // Change file name that this object synchronizes with.
                fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            }

            return true;
        }
    }

    /**
     * dirty false means the text was saved: the command manager is paused and restarted over the
     * saved text, and the breakpoint alley listens to Matlab only while the text matches the file
     * on disk.
     */
    void fileDirtied(boolean dirty)
    {
        if (fCmdManager != null)
        {
            if (!dirty)
            {
                // The editor content was saved.  Restart the command manager.
                fCmdManager.pause();
                fCmdManager.restart();
            }
        }

        // Enable/disable the action mechanism on the breakpoint
        // alley based on whether the file is dirty
        if (fBreakpoints != null) {
            fBreakpoints.listenToMatlab(!dirty);
        }
    }

    private Color getBackgroundColor()
    {
        return ColorPrefs.getBackgroundColor();
    }

    /**
     * Handles changes to the background color and the data-tip setting registered in the
     * constructor; other keys are ignored.
     */
    private class EditorPrefListener implements PrefListener
    {
        public void prefChanged(PrefEvent evt)
        {
            // The execution arrow display is recolored by hand, since it is not otherwise told of
            // color changes.
            String key = evt.getPrefKey();
            if (key.equals("ColorsBackground"))
            {
                if (fExecutionArrowDisplay != null)
                    fExecutionArrowDisplay.setBackground(getBackgroundColor());
            }
            else if (key.equals("EditorEnableDataTips"))
            {
                setDataTipsEnabled(EditorApplication.getInDebugMode());
            }
        }
    }

    /**
     * Does nothing in standalone mode or for non-M documents. Otherwise tips are on when the
     * data-tip preference is on; when it is off they follow the argument, so tips show only while
     * debugging.
     */
    void setDataTipsEnabled(boolean enableWhenInDebugMode)
    {
        if (EditorApplication.isStandalone() || !fEditorDoc.isMFileOrUntitled())
            return;

        if (EditorOptions.getDataTips())
        {
            fSyntaxPane.setDataTipsEnabled(true);
        }
        else
        {
            fSyntaxPane.setDataTipsEnabled(enableWhenInDebugMode);
        }
    }

    /**
     * May be null: only M-files and untitled documents outside standalone mode get a codepad, and
     * it is dropped during cleanup and pane reloads.
     */
    Codepad getCodepad()
    {
        return fCodepad;
    }

    /**
     * Tears the view down in reverse of setup; after this fSyntaxPane and fEditorDoc are null, so
     * no other method may be called on this view.
     */
    void cleanup()
    {
        // Various cleanup operations
        showBreakpointAlley(false, null);

        // Hiding the alley above already disposes the manager when the alley was shown; this
        // covers a manager created by getCurrentFunction in standalone mode.
        if (fCmdManager != null)
        {
            fCmdManager.dispose();
        }
        fCmdManager = null;

        // Switches the display to bookmark-only mode before removing it from the left panel and
        // disposing it.
        setupExecutionArrowAndBookmarkAlley(false, null);
        fLeftPanel.remove(fExecutionArrowDisplay);
        fExecutionArrowDisplay.cleanup();
        fExecutionArrowDisplay = null;

        // Remove the document undo listener on the SyntaxTextPane
        fSyntaxPane.removeUndoManagerListener(fEditorDoc.getUndoManagerListener());

        fSyntaxPane.removeKeyListener(fKeyListener);
        fKeyListener = null;

        fSyntaxPane.removeCaretListener(fCaretListener);
        fCaretListener = null;

        // Remove listeners.
        fCenterPanel.remove(SyntaxTextPane.getDisplayComponent(fSyntaxPane));
        // Both registrations made in the constructor are removed, so the preferences system keeps
        // no reference to this view.
        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
        fPrefListener = null;

        fMatlab = null;

        if (fCodepad != null)
        {
            fCodepad.cleanup();
            fCodepad = null;
        }

        // Runs before fEditorDoc and fSyntaxPane are nulled below.
        removeFindListener();

        // Perform any pane clean up that is necessary
        fSyntaxPane.cleanup();
        fSyntaxPane = null;
        fEditorDoc = null;
    }

    /**
     * Tells the find dialog this client is going away; the dynamic component is unregistered only
     * when no editor documents remain open, since all views share one registration name.
     */
    private void removeFindListener()
    {
        if (fFindListener != null)
            fFindListener.closing(this);
        if (IDEEditor.getNumOpenDocuments() == 0)
        {
            FindDialog.unregisterDynamicComponent("EditorView");
        }
    }

    /**
     * Sends focus to the pane, not the panel, and only while it is on screen, so deferred calls
     * after cleanup or while hidden do nothing.
     */
    public void requestFocus()
    {
        if (fSyntaxPane != null && isShowing())
            fSyntaxPane.requestFocus();
    }

    SyntaxTextPane getSyntaxTextPane()
    {
        return fSyntaxPane;
    }

    /**
     * A line continues only if "..." appears and no "%" comes before the first "...". For example
     * "a = 1 ..." is true and "% see ..." is false because the comment starts first.
     */
    private boolean lineHasContChar(int line) throws BadLocationException
    {
        String lineText = fSyntaxPane.getLineText(line);
        int contLoc;
        int commentLoc;

        // Only the first "..." and the first "%" are compared, so a "%" inside a string literal
        // also counts as a comment start.
        if ((contLoc = lineText.indexOf("...")) != -1)
        {
            if ((commentLoc = lineText.indexOf("%")) == -1)
                return true;
            else if (commentLoc < contLoc)
                return false;
            else
                return true;
        }
        else
            return false;
    }

    /**
     * Cuts the line at whichever of "..." or "%" comes first. For example "x = 1 ... % c" has
     * "..." at 6 and "%" at 10, so it returns "x = 1 ".
     */
    private String stripContinuesAndComments(String lineText)
    {
        String outString;
        int contLoc = lineText.indexOf("...");
        int commentLoc = lineText.indexOf("%");
        int loc;

        if ((contLoc != -1) || (commentLoc != -1))
        {
            // When only one marker is present the other index is -1, so Math.max picks the one
            // that was found.
            if ((contLoc != -1) && (commentLoc != -1))
                loc = Math.min(contLoc, commentLoc);
            else
                loc = Math.max(contLoc, commentLoc);

            outString = new String(lineText.substring(0, loc));
        }
        else
            outString = new String(lineText);

        return outString;
    }

    /**
     * Joins a definition split over continuation lines into one string. For example "function y =
     * f(a, ..." followed by "b)" gives "function y = f(a, b)". The first line is stripped too, so
     * a trailing comment does not hide later parameters.
     */
    private String getFuncDefinition(int lineNum) throws BadLocationException
    {
        String outString;
        String lineText = fSyntaxPane.getLineText(lineNum);

        if (lineHasContChar(lineNum))
        {
            StringBuffer outBuf = new StringBuffer(stripContinuesAndComments(lineText));
            boolean contNeeded = true;
            String strippedString;
            int numLines = fSyntaxPane.getNumLines();

            // Keeps appending while each appended line still ends in a continuation; the loop
            // stops at the last line of the pane.
            while (contNeeded)
            {
                if (++lineNum >= numLines)
                {
                    // There's a ... at end of file - not matlab function
                    contNeeded = false;
                }
                else
                {
                    strippedString = stripContinuesAndComments(fSyntaxPane.getLineText(lineNum));
                    outBuf.append(strippedString);
                    contNeeded = lineHasContChar(lineNum);
                }
            }

            outString = new String(outBuf);
        }
        else
            outString = new String(lineText);

        return outString;
    }

    /**
     * Returns the name after "=" if the joined definition has one, otherwise after the keyword.
     * For example "function [a,b] = foo(x)" gives "foo" and "function bar" gives "bar". Returns
     * null when the line lacks the keyword or the line cannot be read, and an empty string when no
     * name characters follow.
     */
    public String getFunctionName(int lineNum)
    {
        String funcWithParms;
        String outString = null;

        try
        {
            funcWithParms = fSyntaxPane.getLineText(lineNum);

            // Any line containing the keyword anywhere passes this test; callers choose lines with
            // isFunctionLine first.
            if (!(funcWithParms.indexOf(FUNCTION_MARKER) == -1)) {
                funcWithParms = getFuncDefinition(lineNum);

                int startPos;
                // The first "=" in the joined text is used, so a default-looking "=" after the
                // name would still move the start; this splits outputs from the name.
                int equalLoc = funcWithParms.indexOf("=");

                if (equalLoc != -1)
                    startPos = equalLoc + 1;
                else
                    startPos = funcWithParms.indexOf(FUNCTION_MARKER) + FUNCTION_MARKER.length();

                int curPos = startPos;
                int length = funcWithParms.length();

                // Skip whitespace
                while ((curPos < length) && Character.isWhitespace(funcWithParms.charAt(curPos)))
                    curPos++;

                int nameStart = curPos;
                int nameLen = 0;
                // A name is a run of letters, digits or underscores; it ends at "(", a space, or
                // the end of the text.
                while ((curPos < length) && (Character.isLetterOrDigit(funcWithParms.charAt(curPos)) || (funcWithParms.charAt(curPos) == '_')))
                {
                    nameLen += 1;
                    curPos += 1;
                }
                outString = funcWithParms.substring(nameStart, nameStart + nameLen);
            }
        }
        catch (BadLocationException ignore) {}

        return outString;
    }

    /**
     * Sets every action's enabled state to match a pane with no selection; it runs for a new pane
     * and after an M to M Save As, when the file may now exist.
     */
    private void setInitialCommandStates()
    {
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();

        // Toggling breakpoints also needs a file on disk, so an untitled M document gets the
        // M-file actions but not breakpoint toggling.
        fEditorDoc.getActionManager().enableMFileDependentActions(fEditorDoc.isMFileOrUntitled());
        fEditorDoc.getActionManager().enableToggleBreakpointAction(fEditorDoc.isMFileOrUntitled() && (fEditorDoc.getFile() != null));

        if (!EditorApplication.isStandalone())
            fEditorDoc.getActionManager().enableCodepadMFileActions(
                    Codepad.isCodepadEnabled(),
                    fEditorDoc.isMFileOrUntitled(),
                    !fSyntaxPane.isSelectionEmpty(),
                    Codepad.atNumericValue(fSyntaxPane));
    }

    private boolean haveBookmarks()
    {
        boolean exist = false;
        if (fExecutionArrowDisplay != null)
        {
            if (fExecutionArrowDisplay.nextBookmark(0) != -1)
                exist = true;
        }
        return exist;
    }

    private void enableBookmarkDependentCommands()
    {
        fEditorDoc.getActionManager().enableBookmarkDependentCommands(haveBookmarks());
    }

    /**
     * Merge Comments is enabled with the selection only for M-files and untitled documents, and
     * stays disabled for other content types.
     */
    private void enableSelectionDependentCommands(boolean state)
    {
        fEditorDoc.getActionManager().enableSelectionDependentActions(state);
        //Merge Comments is the only selection-dependent action with an enable rule so check it here.
        fEditorDoc.getActionManager().enableMergeCommentsAction(fEditorDoc.isMFileOrUntitled()?state:false);
    }

    /**
     * Repeats the shared find string with the shared options; does nothing when no search has been
     * made yet.
     */
    private void doFindAgain(boolean backward)
    {
        if (sFindString == null || sFindString.equals(""))
            return;

        // The mark is recorded so scrolling out from behind the find dialog happens only if the
        // search moved the selection.
        int oldCaretLoc = fSyntaxPane.getSelectionMark();

        // Called without a pane argument; the search is done by SyntaxTextPaneUtilities and the
        // result is judged by this view's selection afterwards.
        SyntaxTextPaneUtilities.findString(
                sFindString, 
                backward,
                ((sFindOptions & 4) != 0),
                ((sFindOptions & 2) != 0),
                ((sFindOptions & 1) != 0));

        scrollTextFromBehindFindDialog(oldCaretLoc);
    }

    /**
     * Makes the selected text the shared find string and searches for it. With no selection the
     * shared string becomes null, which disables Find Again. The dialog's search field is updated
     * only when the string changed.
     */
    private void doFindSel(boolean backward)
    {
        String oldFindString = sFindString;
        sFindString = fSyntaxPane.getSelectedText();

        if (sFindString != null && !sFindString.equals(""))
        {
            int oldCaretLoc = fSyntaxPane.getSelectionMark();

            SyntaxTextPaneUtilities.findString(
                    sFindString, 
                    backward,
                    ((sFindOptions & 4) != 0),
                    ((sFindOptions & 2) != 0),
                    ((sFindOptions & 1) != 0));

            scrollTextFromBehindFindDialog(oldCaretLoc);
        }

        enableFindAgain();

        if (fFindListener != null &&
                (oldFindString == null || !oldFindString.equals(sFindString))) {

            fFindListener.setSearchString(sFindString);
        }
    }

    /**
     * Scrolls only when the selection start differs from the mark recorded before the search and
     * the find listener is a visible component with a window; the scroll is deferred so it runs
     * after the selection change is painted.
     */
    private void scrollTextFromBehindFindDialog(int oldCaretLoc)
    {
        if (fSyntaxPane.getSelectionStart() != oldCaretLoc &&
                (fFindListener != null) && (fFindListener instanceof Component))
        {
            // The selection moved, so scroll it out from behind the find
            // dialog's window.
            final Window w = SwingUtilities.windowForComponent((Component)fFindListener);
            if (w != null)
            {
                SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                SyntaxTextPaneUtilities.scrollSelToView(fSyntaxPane, w.getBounds());
                            }
                        });
            }
        }
    }

    /**
     * Registers this view with the find dialog under one shared name, with a single radio label
     * built from the document's file name, and tells the file search which file is open.
     */
    void addFindListener()
    {
        FindFiles.setEditorFilename(fEditorDoc.getPathname());

        Object[] args = { fEditorDoc.getFilename() };
        String docRadioText = MessageFormat.format(sRes.getString("find.editorcurrentfile"), args);

        FindDialog.registerDynamicComponent("EditorView", this, new String[] { docRadioText }, 1, EditorApplication.intlString("find.title"));
    }

    //****************************************************
    //Configuring the Find Toolbar and FindClientInterface
    //****************************************************

    private static void replaceAllRequested(FindEvent fe)
    {
        // Replace All stores the dialog's string and options in the shared fields, so a later Find
        // Again searches for the same text.
        sFindString = fe.getFindString();
        sFindOptions = fe.getOptions();

        String replaceString = fe.getReplaceString();

        // Only bits 4, 2 and 1 are passed here; doReplace also passes bit 8.
        SyntaxTextPaneUtilities.replaceAll(
                sFindString, 
                replaceString,
                ((sFindOptions & 4) != 0),
                ((sFindOptions & 2) != 0),
                ((sFindOptions & 1) != 0));

    }

    /**
     * Replaces the current match and moves on, then scrolls the new selection out from behind the
     * dialog when it moved.
     */
    private void doReplace(FindEvent fe)
    {
        sFindString = fe.getFindString();
        sFindOptions = fe.getOptions();

        int oldCaretLoc = fSyntaxPane.getSelectionMark();

        String replaceString = fe.getReplaceString();

        SyntaxTextPaneUtilities.replaceString(
                sFindString, 
                replaceString, 
                ((sFindOptions & 8) != 0),
                ((sFindOptions & 4) != 0),
                ((sFindOptions & 2) != 0),
                ((sFindOptions & 1) != 0));

        scrollTextFromBehindFindDialog(oldCaretLoc);
    }

    /**
     * Enables or disables Find Again on the static ActionManager, so the state applies to every
     * view at once.
     */
    private static void enableFindAgain()
    {
        if (sFindString != null && !sFindString.equals(""))
            ActionManager.enableFindAgainActions(true);
        else
            ActionManager.enableFindAgainActions(false);
    }

    /**
     * Seeds the find dialog with the selected text, or with null when nothing is selected, and
     * keeps the dialog's text as the shared find string.
     */
    private void invokeFind()
    {
        // Get the selected string (if any) for the initial pattern
        sFindString = fSyntaxPane.getSelectedText();

        // An empty selection becomes null so the dialog gets no initial pattern.
        if (sFindString != null && sFindString.length() == 0)
            sFindString = null;

        sFindString = FindDialog.invoke(this, sFindString, sFindOptions).getText();
    }

    // Communication between the FindTool and its client is two way.  The client
    // passes the find and replace strings and options to the FindDialog and the
    // FindDialog notifies the client of various user actions by calling methods
    // in the FindParentListener and FindClientInterface interfaces.

    public void addFindParentListener(FindParentListener l)
    {
        // Only one find listener is kept; a new one replaces the old without detaching the old
        // one's window listener.
        fFindListener = l;
        if (fFindListener instanceof Component)
        {
            // If the FindClientInterface can notify the FindDialog when it is activated
            // or deactivated then the parent should be a window, and we register
            // for WindowEvents.
            Window w = SwingUtilities.windowForComponent((Component)l);
            if (w != null)
            {
                // The window listener is created once per view and reused for later dialogs, so
                // removeFindParentListener can detach the same instance.
                if (fFindDialogListener == null)
                    fFindDialogListener = new FindDialogListener(this);
                w.addWindowListener(fFindDialogListener);

                // The first time we open the FindTool, the parent window could
                // already be active so manually slip in a call to notify
                // the parent that it is already active.
                if ((w instanceof MJDialog) && ((MJDialog)w).isActive())
                {
                    fFindDialogListener.windowActivated(null);
                }
            }
        }
    }

    public void removeFindParentListener(FindParentListener l)
    {
        if (l instanceof Component)
        {
            Window w = SwingUtilities.windowForComponent((Component)l);
            if (w != null && fFindDialogListener != null)
            {
                w.removeWindowListener(fFindDialogListener);

                // Notify that we are no longer active because the parent
                // window could potentially be gone - we don't care about further
                // notifications.
                fFindDialogListener.windowDeactivated(null);
            }
        }
        // Cleared even when the listener is not a component, so find callbacks stop reaching the
        // old dialog.
        fFindListener = null;
    }

    //FindDialogListener

    private static class FindDialogListener extends WindowAdapter
    {
        /**
         * Holds the view so the static nested class can reach the private pane field.
         */
        private final EditorView editorView;

        private FindDialogListener(EditorView editorView)
        {
            this.editorView = editorView;
        }

        /**
         * While the find window is active the pane keeps showing its selection although it does
         * not have focus, so matches stay visible.
         */
        public void windowActivated(WindowEvent e)
        {
            if (editorView.fSyntaxPane != null)
            {
                SyntaxTextPaneUtilities.setSelFocusOverride(editorView.fSyntaxPane, true);
            }
        }

        /**
         * Also called directly with a null event when the listener is removed, to switch the
         * override off.
         */
        public void windowDeactivated(WindowEvent e)
        {
            if (editorView.fSyntaxPane != null)
            {
                SyntaxTextPaneUtilities.setSelFocusOverride(editorView.fSyntaxPane, false);
            }
        }

        public void windowClosed(WindowEvent e) {}
    }

    //FindClientInterface

    public void findForward(FindEvent fe)
    {
        // The dialog's string and options become the shared values before the search, so toolbar
        // Find Again repeats this search.
        sFindString = fe.getFindString();
        sFindOptions = fe.getOptions();
        doFindAgain(false);
        enableFindAgain();
    }


    public void findBack(FindEvent fe)
    {
        sFindString = fe.getFindString();
        sFindOptions = fe.getOptions();
        doFindAgain(true);
        enableFindAgain();
    }

    public void replace(FindEvent fe)
    {
        doReplace(fe);
    }

    public void replaceAll(FindEvent fe)
    {
        replaceAllRequested(fe);
    }

    /**
     * Used by the find dialog and by dialogs opened here as their owner frame.
     */
    public Frame getParentFrame()
    {
        return MJFrame.getFrame(this);
    }

    FindParentListener getFindListener()
    {
        return fFindListener;
    }

    //**********************************************************
    //Miscellaneous utilities
    //**********************************************************

    public void bringForward()
    {
        // Without a desktop the view lives in its own frame, which is shown if hidden; on a
        // desktop the document's client is selected if it is not already.
        Desktop desktop = EditorApplication.getParentDesktop();
        Component client = fEditorDoc.getDesktopClient();
        if (desktop == null && !getParentFrame().isVisible())
            getParentFrame().setVisible(true);
        else if (desktop != null && !desktop.isClientSelected(client))
            desktop.setClientSelected(client, true);
    }

    //**********************************************************
    //Action commands
    //**********************************************************

    private void doPrint(int startPos, int endPos)
    {
        // Prints the character range; doPrint is called with the selection for print-selection and
        // with 0 to the text length for a full print.
        fSyntaxPane.printDocument(fEditorDoc.getPathname(), startPos, endPos);
    }

    private void doPageSetup()
    {
        int retval = DialogFactory.showPageSetup(
                getParentFrame(),
                sRes.getString("pagesetup.title"),
                EditorPrefsPrintPanel.createPrefsPanel());

        // A return value of 0 commits the page setup panel's changes; any other result discards
        // them.
        if (retval == 0)
            EditorPrefsPrintPanel.commitPrefsChanges(true);
    }

    private void doGoto()
    {
        try
        {
            // The dialog shows 1-based lines, so the 0-based line of the selection end is shifted
            // by one.
            int line = fSyntaxPane.getLineFromPos(fSyntaxPane.getSelectionEnd());
            MJGotoDialog lgDlg = new MJGotoDialog(getParentFrame(), line + 1);
            int newLine = lgDlg.getLineNumber();
            // -1 means the dialog was cancelled.
            if (newLine != -1)
            {
                goToLine(newLine);
                fSyntaxPane.requestFocus();
            }
        }
        catch (BadLocationException e) {}
    }

    /**
     * Moves to a 1-based line and column, counting tabs as jumps to the next tab stop. With
     * allColumns the whole line is selected with the caret at its start; otherwise the caret lands
     * at the column with no selection. Bad positions are ignored.
     */
    void goToLine(int line, int col, int tabWidth, boolean allColumns)
    {
        try
        {
            // Out-of-range lines are clamped: 0 or less becomes the first line, and past the end
            // becomes the last.
            if (line <= 0)
                line = 1;
            else
                if (line > fSyntaxPane.getNumLines())
                    line = fSyntaxPane.getNumLines();

            line = line - 1;

            // Guards the modulo below against zero; goToLine(line) passes 0, and with col 0 the
            // loop never runs anyway.
            if (tabWidth <= 0)
                tabWidth = 1;

            int startPosLine = fSyntaxPane.getLineStart(line);
            int endPosLine = fSyntaxPane.getLineEndNoEOL(line);

            int startPos = startPosLine;
            int endPos = endPosLine;

            if (!allColumns)
            {
                String lineText = fSyntaxPane.getTextStartEnd(startPosLine, endPosLine);
                int dist = 0;

                int i;
                // Stops at the line end or once the visual distance reaches col. For example tab
                // width 4, col 6 and text "\tab": the tab takes dist to 4, "a" to 5, "b" to 6, so
                // i is 3.
                for (i = 0; ((i < (endPosLine - startPosLine)) && (dist < col)); i++)
                {
                    if (lineText.charAt(i) == '\t')
                    {
                        // Rounds up to the next multiple of the tab width. For example dist 2 and
                        // width 4: 6 minus 6 % 4 is 4.
                        int nextTabStop = dist + tabWidth;
                        nextTabStop = nextTabStop - (nextTabStop % tabWidth);
                        dist = nextTabStop;
                    }
                    else
                        dist++;
                }

                // A column past the line end leaves the caret at the line end.
                if ((startPosLine + i) <= endPosLine)
                    endPos = startPosLine + i;
                else
                    endPos = endPosLine;

                startPos = endPos;
            }

            // Setting the dot at the end and moving it to the start selects the range with the
            // caret at the start; when the two are equal it only moves the caret.
            fSyntaxPane.getCaret().setDot(endPos);
            fSyntaxPane.getCaret().moveDot(startPos);
        }
        catch (BadLocationException ignore) {}
    }

    /**
     * Column 0 with allColumns false puts the caret at the start of the line.
     */
    void goToLine(int line)
    {
        goToLine(line, 0, 0, false);
    }

    /**
     * Jumps to a function defined in this file or, if none matches, appends a new definition at
     * the end. Only the first token of functionName, split at spaces and parentheses, is compared.
     * For example "foo(x)" looks for "foo", and if it is absent, "function foo(x)" is appended
     * under the comment or a dashed divider line.
     */
    void goToFunction(String functionName, String comment)
    {
        int i;
        int maxLine = fSyntaxPane.getNumLines();

        for (i = 0; i < maxLine; i++)
        {
            if (isFunctionLine(i))
            {
                String name = getFunctionName(i);

                // Built per line to compare the first token of the requested name with the name
                // found on that line.
                StringTokenizer st = new StringTokenizer(functionName, " ()");
                if (st.hasMoreTokens() && st.nextToken().equals(name))
                {
                    goToLine(i + 1);
                    break;
                }
            }
        }

        // i reaches maxLine only when the loop ended without a match.
        if (i >= maxLine)
        {
            String lineSep = System.getProperty("line.separator");

            int startPos = fSyntaxPane.getLength();
            fSyntaxPane.startBlockEdit();
            try
            {
                if (comment != null)
                    fSyntaxPane.insert(startPos, lineSep + lineSep + comment + lineSep);
                else
                    fSyntaxPane.insert(startPos, lineSep + lineSep + "%------------------------------------------------------" + lineSep);

                // The insertions are grouped as one block edit, so a single undo removes the new
                // function.
                fSyntaxPane.insert(fSyntaxPane.getLength(), "function " + functionName + lineSep);
                fSyntaxPane.select(fSyntaxPane.getLength(), fSyntaxPane.getLength());
            }
            catch (BadLocationException e) {}
            finally
            {
                fSyntaxPane.endBlockEdit();
            }
        }
    }

    /**
     * Inserts the text at the start of the pane; errors from a bad position are ignored.
     */
    void setContents(String contents)
    {
        try
        {
            fSyntaxPane.insert(0, contents);
        }
        catch (BadLocationException e) {}
    }

    /**
     * Shows or hides the breakpoint alley; repeating the current state does nothing. Showing
     * creates the command manager if needed and passes it to a new BreakpointDisplay with
     * carried-over breakpoints. Hiding disposes both, which is why a pane reload must save the
     * breakpoints first.
     */
    private void showBreakpointAlley(boolean show, Vector oldBps)
    {
        if (show && !fShowingBreakpoints)
        {
            if (fBreakpoints != null)
            {
                fBreakpoints.cleanup();
            }

            // Reuses a manager created by getCurrentFunction; otherwise one is built for the
            // current pane.
            if (fCmdManager == null)
            {
                fCmdManager = new CmdManager(fSyntaxPane);
            }

            fBreakpoints = new BreakpointDisplay(fSyntaxPane, fCmdManager, fEditorDoc.getFile(), oldBps);
            fBreakpoints.setName("BreakpointDisplay");
            fBreakpoints.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.breakpoints"));
            fLeftPanel.add(fBreakpoints, BorderLayout.WEST);
            fSyntaxPane.setLeftPanel(fLeftPanel);
            validate();
        }
        else if (!show && fShowingBreakpoints)
        {
            // The command manager is disposed with the display, since the display was built on it.
            if (fBreakpoints != null)
            {
                fLeftPanel.remove(fBreakpoints);
                fBreakpoints.cleanup();

                if (fCmdManager != null)
                {
                    fCmdManager.dispose();
                }
                fCmdManager = null;
            }

            fBreakpoints = null;
            validate();
        }
        // Recorded in both branches, so a second show or hide call is a no-op.
        fShowingBreakpoints = show;
    }

    /**
     * Creates the display once; later calls only switch whether it shows the execution arrow, and
     * the carried-over bookmarks are used only at creation.
     */
    private void setupExecutionArrowAndBookmarkAlley(boolean isMFile, Vector oldBks)
    {
        // If the Execution Arrow display doesn't exist, create it else set whether it is
        // to be used as an execution arrow display.
        if (fExecutionArrowDisplay == null)
        {
            // Both the file and the background color are set up front, since the display would
            // otherwise have no file and its color would wait for a preference change.
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane, fMatlab, isMFile, oldBks);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());

            // Set the color so it gets initialized.  Normally this would be set when
            // preferences are changed but since preferences aren't changing we must
            // do this manually.
            fExecutionArrowDisplay.setBackground(getBackgroundColor());

            fExecutionArrowDisplay.setName("ExecutionArrowDisplay");
            fExecutionArrowDisplay.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.executionArrow"));
            fLeftPanel.add(fExecutionArrowDisplay, BorderLayout.EAST);
            fSyntaxPane.setLeftPanel(fLeftPanel);
            validate();
        }
        else
            fExecutionArrowDisplay.setAsExecutionDisplay(isMFile);
    }

    /**
     * Reflows the comment on the current line when typing past the maximum comment width at the
     * end of the line, and tells the command manager which lines changed. Errors from bad
     * positions are ignored.
     */
    private void autoWrapKeyTyped()
    { 
        try
        {
            // With a selection, measure up to the selection mark; otherwise
            // up to the caret.
            int pos;

            if (fSyntaxPane.isSelectionEmpty())
                pos = fSyntaxPane.getSelectionDot();
            else
                pos = fSyntaxPane.getSelectionMark();

            int line = fSyntaxPane.getLineFromPos(pos);
            int maxLen = EditorOptions.getMaxCommentWidth();
            // The width counts visual characters from the line start to pos. For example with a
            // maximum of 75, typing the 76th column triggers the wrap.
            int curLen = fSyntaxPane.getTotalWidthInChars(fSyntaxPane.getLineStart(line), pos);	
            boolean cmdMgrNotified = false;

            // Lines at or under the limit are left alone.
            if (curLen > maxLen)
            {
                // Only wrap when typing at the end of the line.
                if (fSyntaxPane.getSelectionDot() == fSyntaxPane.getLineEndNoEOL(line))
                {
                    cmdMgrNotified = MCommentWrapper.fixLongLine(
                            line,   
                            true,
                            maxLen, 
                            fSyntaxPane);

                    // In overtype mode the following line may have changed as
                    // well, so let the command manager update both lines.
                    if (!cmdMgrNotified && !fSyntaxPane.isInsertMode() && fCmdManager != null)
                    {
                        if ((line + 1) < fSyntaxPane.getNumLines())
                        {
                            fCmdManager.updateLinesAndFire(line, line + 1);
                        }
                    }
                }
            }

            // fixLongLine returning true means the text moved onto the next line, so both lines
            // are refreshed.
            if (cmdMgrNotified)
            {
                if (fCmdManager != null)
                {
                    // Wrapping changed two lines, so inform the command manager
                    // of both.
                    fCmdManager.updateLinesAndFire(line, line + 1);
                }
            }
        }
        catch (BadLocationException ignore) {}
    }

    /**
     * Reflows the comment lines of the selection to the maximum width in one block edit, then
     * reselects the resulting lines and refreshes them in the command manager. Short lines are
     * joined with the next and long lines are split, so the line count of the range can shrink or
     * grow while the loop runs.
     */
    private void doMergeComments()
    {
        try
        {
            int startPos = fSyntaxPane.getSelectionStart();
            int endPos = fSyntaxPane.getSelectionEnd();
            int line;
            int startLine = fSyntaxPane.getLineFromPos(startPos);
            int endLine = fSyntaxPane.getLineFromPos(endPos);
            // Guards against a negative line number from getLineFromPos.
            if (startLine < 0)
            {
                startLine = 0;
            }
            // A selection ending at the start of a line does not include
            // that line.
            if (startPos != endPos)
            {
                if (endPos == fSyntaxPane.getLineStart(endLine))
                {
                    endLine = Math.max(endLine - 1, 0);
                }
            }
            // Merges and splits are grouped as one block edit, so one undo restores the original
            // comments.
            int maxLen = EditorOptions.getMaxCommentWidth();
            fSyntaxPane.startBlockEdit();
            try
            {
                // endLine is changed inside the loop, so the bound follows the lines added or
                // removed.
                for (line = startLine; line <= endLine; line++)
                {
                    int lineLen = MCommentWrapper.getLineWidthTrimWhitespace(line, fSyntaxPane);
                    // The last line is never merged, so text below the selection is not pulled in.
                    if (lineLen < maxLen && line < endLine)
                    {
                        if (MCommentWrapper.fixShortLine(line, lineLen, maxLen, fSyntaxPane))
                        {
                            // Line collapsed into previous - adjust since we're
                            // going to go one more time around.
                            endLine--;
                            line--;
                        }
                    }
                    else if (lineLen > maxLen)
                    {
                        // Only the last line of the range is split with the second argument true.
                        if (MCommentWrapper.fixLongLine(line, (line == endLine), maxLen, fSyntaxPane))
                        {
                            // A line was added, so the selection grows by one line.
                            endLine = endLine + 1;
                        }
                    }
                }
                // Select the merged lines.
                fSyntaxPane.select(fSyntaxPane.getLineStart(startLine), fSyntaxPane.getLineEndNoEOL(endLine));
                if (fCmdManager != null)
                    fCmdManager.updateLinesAndFire(startLine, endLine);
            }
            finally
            {
                fSyntaxPane.endBlockEdit();
            }
        }
        catch (BadLocationException ignore)
        {
        }
    }

    /**
     * Comments out the selected lines; static so it works on any pane passed in.
     */
    private static void doComment(SyntaxTextPane stp)
    {
        commentCode(true, stp);
    }

    private static void doUncomment(SyntaxTextPane stp)
    {
        commentCode(false, stp);
    }

    /**
     * Adds "% " to the start of each selected line, or removes a leading "%" or "% " after any
     * indentation. The edits are grouped so one undo reverts them. Afterwards a multi-line range
     * is reselected and a single line only gets its caret back.
     */
    private static void commentCode(boolean doComment, SyntaxTextPane stp)
    {
        try
        {
            ((PrintableDocument)stp.getDocument()).startEditGrouping();
            int startPos = stp.getSelectionStart();
            int endPos = stp.getSelectionEnd();
            int line;
            int startLine = stp.getLineFromPos(startPos);
            int endLine = stp.getLineFromPos(endPos);
            if (startLine < 0)
                startLine = 0;
            // A selection ending at the start of a line does not include
            // that line.
            if (startPos != endPos)
                if (endPos == stp.getLineStart(endLine))
                    endLine = Math.max(endLine - 1, 0);
            // Caret shift for the single-line case, set to minus the removed length when the
            // marker removal passes the caret column.
            int deletedChars = 0;
            try
            {
                for (line = startLine; line <= endLine; line++)
                {
                    if (doComment)
                    {
                        // Add the '% ' commment marker in front of each line
                        // between and including the start and end selected lines.
                        stp.insert(stp.getLineStart(line), "% ");
                    }
                    else
                    {
                        // Remove the comment marker '% ' or '%' from in front of
                        // each line between and including the start and end selected
                        // lines.
                        int length = 1;
                        // -1 means a blank line, which is skipped when uncommenting.
                        int firstNonSpaceChar = stp.getFirstNonWhitespace(line);
                        if (firstNonSpaceChar != -1 && stp.getCharAt(firstNonSpaceChar) == '%')
                        {
                            // The column of the original selection start is compared with this
                            // line's length.
                            int colFromPos = stp.getColFromPos(startPos);
                            if (stp.getCharAt(firstNonSpaceChar + 1) == ' ')
                                length = 2;

                            // The length is read before the delete. For example line "% x" with
                            // the caret at column 3: 3 minus 2 is less than 3, so the caret moves
                            // back by 2.
                            int startLineLength = stp.getLineLengthNoEOL(line);
                            stp.delete(firstNonSpaceChar, firstNonSpaceChar + length);
                            // If we deleted anything to the left of the cursor position
                            // then make the cursor move as well.
                            if (startLineLength - length < colFromPos)
                                deletedChars = -length;
                        }
                    }
                }
            }
            finally
            {
                ((PrintableDocument)stp.getDocument()).endEditGrouping();
            }
            // Redo the selection for ease of doing the comment/uncomment again
            // as well as a good indication that the command went through.
            // Leave the end of the selection at the start of the line or at
            // the end of the line as appropriate.
            if ((endLine - startLine) > 0)
            {
                // When lines follow the range the selection ends at the start of the next line; on
                // the last line it ends at that line's end.
                if ((stp.getNumLines() - 1) > endLine)
                    stp.select(stp.getLineStart(startLine), stp.getLineStart(endLine + 1));
                else
                    stp.select(stp.getLineStart(startLine), stp.getLineEnd(endLine));
            }
            else
                stp.select(startPos + deletedChars, startPos + deletedChars);
        }
        catch (BadLocationException ignore)
        {
        }
    }

    /*
     *  Runs until the line holding the caret, ignoring any text selection.
     */
    private void doGoUntil()
    {
        // Uses the caret line, shifted to 1-based for the breakpoint display; does nothing when no
        // breakpoint alley is shown.
        try
        {
            int pos = fSyntaxPane.getSelectionDot();
            int line = fSyntaxPane.getLineFromPos(pos);
            if (fBreakpoints != null)
            {
                // The breakpoint display receives the 1-based line number.
                fBreakpoints.goUntil(line + 1);
            }
        }
        catch (BadLocationException ignore) {}
    }

    /**
     * Toggles a bookmark on the caret line; the bookmark actions are then re-enabled or disabled
     * since the last bookmark may have been removed.
     */
    private void doToggleBookmark() {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                fExecutionArrowDisplay.toggleBookmark(line);
            }
            enableBookmarkDependentCommands();
        }
        catch (BadLocationException ignore) {}
    }

    private void doPrevBookmark()
    {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                // -1 means no earlier bookmark, and the caret stays put; otherwise the caret moves
                // to the start of that line.
                int prevLine = fExecutionArrowDisplay.prevBookmark(line);
                if (prevLine != -1)
                {
                    int linePos = fSyntaxPane.getLineStart(prevLine);
                    fSyntaxPane.select(linePos, linePos);
                }
            }
        }
        catch (BadLocationException ignore) {}
    }

    /**
     * Moves the caret to the start of the next bookmarked line after the caret line; -1 from the
     * display leaves the caret where it is.
     */
    private void doNextBookmark()
    {
        try
        {
            if (fExecutionArrowDisplay != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);
                int nextLine = fExecutionArrowDisplay.nextBookmark(line);
                if (nextLine != -1)
                {
                    int linePos = fSyntaxPane.getLineStart(nextLine);
                    fSyntaxPane.select(linePos, linePos);
                }
            }
        }
        catch (BadLocationException ignore) {}
    }

    /**
     * In debug mode the "dbcont" command is evaluated through fMatlab; otherwise the document is
     * saved and run.
     */
    private void doGo()
    {
        if (EditorApplication.getInDebugMode())
            fMatlab.eval("dbcont", (CompletionObserver) null, 1024);
        else
            fEditorDoc.saveAndExecute();
    }

    /**
     * Acts on the caret line. Plain toggling adds or clears a breakpoint. With enabling it flips
     * the enabled state, or adds a breakpoint if none exists. With conditional it adds a
     * condition, or creates a conditional breakpoint. Does nothing without a breakpoint alley.
     */
    private void doBreakpointOptions(boolean enabling, boolean conditional)
    {
        try
        {
            if (fBreakpoints != null)
            {
                int pos = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(pos);

                // enabling takes precedence if both flags are true.
                if (!enabling && !conditional)
                {
                    // Toggle breakpoints
                    if (fBreakpoints.breakpointAt(line) == true)
                    {
                        fBreakpoints.clearBreakpoint(line);
                    }
                    else
                    {
                        fBreakpoints.setBreakpoint(line, true, null);
                    }
                }
                else if (enabling)
                {
                    // Toggle the enabled state of the breakpoint
                    if (fBreakpoints.breakpointAt(line) == true)
                    {
                        fBreakpoints.toggleEnabledState(line);
                    }
                    else
                    {
                        fBreakpoints.setBreakpoint(line, true, null);
                    }
                }
                else // if (conditional)
                {
                    if (fBreakpoints.breakpointAt(line) == true)
                    {
                        fBreakpoints.addCondition(line);
                    }
                    else
                    {
                        fBreakpoints.setConditionalBreakpoint(line);
                    }
                }
            }
        }
        catch (BadLocationException ignore) {}
    }

    /*
     *  Executes the selected text.
     */
    private void doEvalSel()
    {
        try
        {
            // Sends the selected text as a command through MLExecuteServices; running out of
            // memory is reported in a dialog instead of being thrown.
            MLExecuteServices.executeCommand(fSyntaxPane.getSelectedText());
        }
        catch (OutOfMemoryError oom)
        {
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(getParentFrame(), sRes.getString("error.OutOfMemory"));
        }
    }

    /**
     * Saves first when the text is dirty or only a buffer, and runs the report only if that save
     * succeeded and a Matlab object exists.
     */
    private void doMLint()
    {
        boolean proceed = true;

        // A failed or cancelled save leaves proceed false, so no report is made on stale text.
        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
        {
            proceed = fEditorDoc.saveFile();
        }

        // The path is single-quote-escaped before it is put inside the quoted command string.
        if (proceed && (fMatlab != null) && fEditorDoc.isMFileOrUntitled())
        {
            fMatlab.eval("mlintrpt ('" + StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "')",
                         new ErrorMatlabListener());
        }
    }

    /**
     * Shows the result text as an error dialog when the execution status is 1 or 2 and the result
     * is a non-empty string; other results are ignored.
     */
    private class ErrorMatlabListener implements MatlabListener
    {
        public void matlabEvent(MatlabEvent ev)
        {
            if (((Matlab.getExecutionStatus(ev.getStatus()) == 1) ||
                    (Matlab.getExecutionStatus(ev.getStatus()) == 2)) &&
                ev.getResult() instanceof String)
            {
                String errorMsg = (String) ev.getResult();

                if (errorMsg.length() > 0)
                    DialogFactory.showErrorMessage(fSyntaxPane, errorMsg);
            }
        }
    }

    /**
     * After the same save check as doMLint, EditorPathChange receives an observer, and the
     * dependency report command is evaluated only when that observer's completed is called.
     */
    private void doDependency()
    {
        boolean proceed = true;

        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
        {
            proceed = fEditorDoc.saveFile();
        }

        if (proceed && (fMatlab != null) && fEditorDoc.isMFileOrUntitled())
        {
            // The command is built when completed runs, so it uses the document path at that
            // moment.
            CompletionObserver observer = new CompletionObserver() {
                public void completed(int status, Object result)
                {
                     fMatlab.eval("deprpt ('" +
                                  StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "'" +
                                  ", 'file')", new ErrorMatlabListener()); // open Report on File
                }
            };

            new EditorPathChange(
                    MJFrame.getFrame(this),
                    sRes.getString("msg.ToShowDependency"),
                    fEditorDoc.getPathname(),
                    fEditorDoc.getFile(), observer);
        }
    }

    /**
     * After the same save check as doMLint, sets the profiler's command text to the file name
     * without extension and opens the profiler.
     */
    private void doProfiler()
    {
        boolean proceed = true;

        if (fEditorDoc.isDirty() || fEditorDoc.isBuffer())
        {
            proceed = fEditorDoc.saveFile();
        }

        if (proceed && (fMatlab != null) && fEditorDoc.isMFileOrUntitled())
        {
            // File name for Profiler is filename only (sans ".m")
            String fileName = fEditorDoc.getFilename();
            // Cuts at the first dot. For example "foo.m" gives "foo", and "my.func.m" gives "my".
            int pos = fileName.indexOf(".");
            if (pos != -1)
                fileName = fileName.substring(0, pos);

            Profiler.setCommandText(fileName);  // set it for later invocation by apply, ok, etc.
            Profiler.invoke();
        }
    }

    /**
     * Places the caret at the start of the line stored at index i; the index must refer to the
     * current contents of fFunctionLines.
     */
    private void scrollToFunction(int i)
    {
        try
        {
            int startPos = fSyntaxPane.getLineStart(fFunctionLines.getAt(i));
            fSyntaxPane.select(startPos, startPos);
        }
        catch (BadLocationException e) {}
    }

    /**
     * Opens the selected function or command name.  If the selected text is a
     * function defined in the current file, the caret is moved to that function.
     * Otherwise, the M-file corresponding to the function or command name is opened.
     */
    private void doOpenSel()
    {
        // Rebuilt on every call so the line numbers match the current text.
        populateFunctionLines();

        for (int i = 0; i != fFunctionLines.length(); ++i)
        {
            if (getFunctionName(fFunctionLines.getAt(i)).equals(fSyntaxPane.getSelectedText()))
            {
                scrollToFunction(i);
                return;
            }
        }

        // No selected name matched a local function, so the command is handed to fMatlab; errors
        // are shown in an error dialog by DisplayResults.
        if (fMatlab != null)
        {
            String text = StringUtils.quoteSingleQuotes(fSyntaxPane.getSelectedText());
            String parent = (new File(fEditorDoc.getPathname())).getParent();

            // With no parent folder the command tries open and falls back to edit; otherwise it
            // also tries the private subfolder in between.
            if ((parent == null) || (parent.length() == 0))
                fMatlab.eval("try open('" + text + "'); catch edit('" + text + "'); end",
                             new DisplayResults(true, getParentFrame()));
            else
            {
                // For example a selection "foo" in a file whose folder is P gives P +
                // "/private/foo.m", with ".m" added only when missing.
                String privateText = StringUtils.quoteSingleQuotes(parent) + File.separator + "private" + File.separator + text;
                if (! privateText.endsWith(".m"))
                {
                    privateText = privateText + ".m";
                }
                fMatlab.eval("try, open('" + text + "'); catch, try, open('" + privateText +
                            "'); catch, edit('" + text + "'); end, end",
                            new DisplayResults(true, getParentFrame()));
            }
        }
    }

    /**
     * Shows the documentation for the selected text.
     */
    private void doHelpSel()
    {
        // Evaluates the "doc" command for the quoted selection; any output is shown as an
        // information dialog.
        if (fMatlab != null)
            fMatlab.eval("doc ('" + StringUtils.quoteSingleQuotes(fSyntaxPane.getSelectedText()) + "')",
                         new DisplayResults(false, getParentFrame()));
    }

    /**
     * Scans every line with isFunctionLine, so the buffer lists the definition lines in file
     * order.
     */
    private void populateFunctionLines()
    {
        fFunctionLines = new IntBuffer();
        int linesInPane = fSyntaxPane.getNumLines();

        for (int i = 0; i < linesInPane; i++)
        {
            if (isFunctionLine(i))
                fFunctionLines.append(i);
        }
    }

    /**
     * Shows a popup of the functions in the file under the toolbar function component. The first
     * function stays at the top and the others are sorted. fFunctionLines is rewritten in the
     * sorted order so each popup index matches its buffer index. With one function or none, a
     * single entry is shown.
     */
    private void doFunctionMenu()
    {
        Action menuActions[];
        int i;
        PopupAction pa;
        int length;
        ScrollablePopupList popup;
        Object table[][];

        populateFunctionLines();

        // Entry 0 is left out of the table so the first function in the file stays first.
        if (fFunctionLines.length() > 1)
        {
            length = fFunctionLines.length();
            table = new Object[length - 1][2];
            menuActions = new Action[length];

            for (i = 0; i < length - 1; i++)
            {
                table[i][0] = getFunctionName(fFunctionLines.getAt(i + 1));
                table[i][1] = new Integer(fFunctionLines.getAt(i + 1));
            }

            (new DDQSortAlgorithm()).sort(table, 2, 0);
            // Entry 0 is added before the sorted rows, using index 0 of fFunctionLines, which is
            // unchanged.
            pa = new PopupAction(this, getFunctionName(fFunctionLines.getAt(0)), 0);
            menuActions[0] = pa;

            for (i = 0; i < length - 1; i++)
            {
                // The sorted line goes back into fFunctionLines at i + 1, so scrollToFunction(i +
                // 1) reaches the function named by popup item i + 1.
                fFunctionLines.setAt(i + 1, ((Integer) table[i][1]).intValue());
                pa = new PopupAction(this, (String) table[i][0], i + 1);
                menuActions[i+1] = pa;
            }

            popup = new ScrollablePopupList(menuActions);
        }
        else
        {
            // Can only be at most one function.
            menuActions = new Action[1];
            // With no functions the single entry is a placeholder that PopupAction recognizes by
            // its text.
            if (fFunctionLines.length() == 1)
                menuActions[0] = new PopupAction(this, getFunctionName(fFunctionLines.getAt(0)), 0);
            else
                menuActions[0] = new PopupAction(this, sRes.getString("menuitem.Nofunctionsfound"), 0);

            popup = new ScrollablePopupList(menuActions);
        }

        // The popup is shown only when the toolbar component exists, just below it.
        Component component = fEditorDoc.getActionManager().getToolbarFunctionComponent();
        if (component != null)
            popup.showPopup(component, 0, component.getHeight());
    }

    /**
     * One popup entry; it stores an index into fFunctionLines and scrolls to that function when
     * chosen.
     */
    private static class PopupAction extends MJAbstractAction
    {
        /**
         * Index into fFunctionLines, valid only until populateFunctionLines runs again.
         */
        int fIndex;
        private final EditorView editorView;

        public PopupAction(EditorView editorView, String actionName, int index)
        {
            super(actionName);
            this.editorView = editorView;
            fIndex = index;
        }

        /**
         * The placeholder entry is recognized by comparing its name with the "no functions"
         * string; any entry returns focus to the pane.
         */
        public void actionPerformed(ActionEvent ae)
        {
            if (!getName().equals(sRes.getString("menuitem.Nofunctionsfound")))
            {
                editorView.scrollToFunction(fIndex);
            }
            editorView.fSyntaxPane.requestFocus();
        }
    }

    /**
     * True when the first word on the line is exactly the keyword. For example "functionality" is
     * a 13-character word and fails the length test, and a line past the end of the pane gives
     * false.
     */
    private boolean startsWithFunction(int lineNum) throws BadLocationException
    {
        if (lineNum < fSyntaxPane.getNumLines())
        {
            int firstNonSpacePos = fSyntaxPane.getFirstNonWhitespace(lineNum);
            if (firstNonSpacePos == -1)
                return false;

            // The word end is measured from the first non-blank character, so indentation before
            // the keyword is allowed.
            int wordEndFromPos = fSyntaxPane.getWordEndFromPos(firstNonSpacePos);

            if ((wordEndFromPos - firstNonSpacePos) == FUNCTION_MARKER.length())
            {
                String text = fSyntaxPane.getTextStartEnd(firstNonSpacePos, wordEndFromPos);
                if (text.equals(FUNCTION_MARKER))
                    return true;
            }
        }

        return false;
    }

    /**
     * A keyword line counts as a definition only when the character after the keyword is a space,
     * a dot or an opening bracket. For example "function foo" and "function [a] = f" pass, while
     * "function(" does not. A bad position yields false.
     */
    private boolean isFunctionLine(int line)
    {
        try
        {
            if (startsWithFunction(line))
            {
                int firstNonSpacePos = fSyntaxPane.getFirstNonWhitespace(line);
                // Reads the one character right after the keyword.
                String charAfterFuncKeyword = fSyntaxPane.getTextStartEnd(
                        firstNonSpacePos + FUNCTION_MARKER.length(),
                        firstNonSpacePos + FUNCTION_MARKER.length() + 1);

                if (charAfterFuncKeyword.equals(" ") ||
                    charAfterFuncKeyword.equals(".") ||
                    charAfterFuncKeyword.equals("["))
                    return true;
            }
        }
        catch (BadLocationException ignore) {}

        return false;
    }

    /**
     * Shows a finished evaluation's result as an error or information dialog, depending on the
     * flag given at creation.
     */
    private static class DisplayResults implements CompletionObserver
    {
        private boolean fErrorDialog;
        private Frame fParentFrame;

        public DisplayResults(boolean errorDialog, Frame parentFrame)
        {
            fErrorDialog = errorDialog;
            fParentFrame = parentFrame;
        }

        public void completed(int status, Object result)
        {
            // Null or empty output shows no dialog; a non-String result would throw a
            // ClassCastException here.
            if ((result == null) || (((String) result).length() == 0))
                return;

            // The dialog is shown on the event dispatch thread, either directly or by scheduling
            // it there.
            if (SwingUtilities.isEventDispatchThread())
                dispatch((String) result);
            else
                SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                dispatch((String) result);
                            }
                        });
        }

        private void dispatch(String result)
        {
            if (fErrorDialog)
                DialogFactory.showErrorMessage(fParentFrame, result);
            else
                DialogFactory.showInfoMessage(fParentFrame, result);
        }
    }

    String getCurrentFunction(int currentLine)
    {
        // Only show a function name for m-files
        if (!fEditorDoc.isMFileOrUntitled())
            return SyntaxTextPane.getContentTypeDescription(fSyntaxPane.getContentType());

        // In standalone mode, we need to instantiate the edit-time
        // parser and command manager
        if (EditorApplication.isStandalone() && (fCmdManager == null))
            fCmdManager = new CmdManager(fSyntaxPane);

        // Computed first because it also decides whether the document is a script.
        String funcName = null;
        String finalFunctionName = getFirstFunctionName();

        if (finalFunctionName == null)
            return sScriptName;

        // Walks upward from currentLine to the nearest definition line that the command manager
        // does not treat as executable.
        while (currentLine >= 0)
        {
            // The executable-line check comes first so a line that is code is not taken as a
            // definition.
            if (!fCmdManager.isExecutableLine(currentLine) && isFunctionLine(currentLine))
            {
                funcName = getFunctionName(currentLine);
                if (!funcName.equals(finalFunctionName))
                    finalFunctionName = finalFunctionName + " / " + funcName;
                break;
            }
            currentLine -= 1;
        }

        return finalFunctionName;
    }

    /**
     * Scans from the top: an executable line before any definition means a script and gives null;
     * otherwise the name of the first definition is returned. It reads fCmdManager, so a command
     * manager must exist before the call.
     */
    String getFirstFunctionName()
    {
        int i, length;

        length = fSyntaxPane.getNumLines() ;
        for (i = 0; i < length; i++)
        {
            // An executable line found first makes the file a script.
            if (fCmdManager.isExecutableLine(i))
                return null; // a script
            else if (isFunctionLine(i))
                return getFunctionName (i);
        }
        return null;
    }
}
