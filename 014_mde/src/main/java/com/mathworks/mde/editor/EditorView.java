/*
 * Builds and drives one editor view: a panel that owns a syntax text pane loaded from an
 * EditorDocument, plus side panels on that pane for breakpoints, the execution arrow and
 * bookmarks, and the Codepad. The document reaches back into the view through the
 * EditorDocumentCallback created here, for dialogs, file writing, reload and save-as. The
 * ActionManager reaches the view through one shared Observer that maps action ids to the do*
 * methods. initSyntaxTextPane builds the pane at construction and rebuilds it on reload or on a
 * content-type-changing save-as, carrying caret, split and bookmarks across and tearing the old
 * pane down with cleanupSTP. Search text and options live in static fields, so every open view
 * shares them, and cleanup nulls the pane and document, which deferred tasks check for.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.editor.breakpoints.BreakpointDisplay;
import com.mathworks.mde.editor.breakpoints.DummyBreakpointDisplay;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mde.profiler.Profiler;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.mwswing.binding.KeyStrokeCollection;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.MCommentWrapper;
import com.mathworks.widgets.StateConstants;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;

final class EditorView extends MJPanel {
    /**
     * Localized label that getCurrentFunction returns for an M-file that has neither a first
     * function nor a class name.
     */
    private static final String SCRIPT_NAME = EditorUtils.lookup("statusBar.Script");
    private final EditorViewCallback fCallback;
    private final ActionManager fActionManager;
    /**
     * Set to null by cleanup; the deferred caret restore and the save-and-run tasks test it before
     * use.
     */
    private EditorDocument fEditorDoc;
    private MJPanel fCenterPanel;
    /**
     * Replaced wholesale by initSyntaxTextPane on each rebuild and nulled by cleanup, which
     * requestFocus and FindDialogListener check for.
     */
    private EditorSTPMultiView fSyntaxPane;
    /**
     * Real breakpoint gutter for documents that are not buffers; null in standalone use, for
     * non-M-files, for buffers and after cleanupBreakpointAlley.
     */
    private BreakpointDisplay fBreakpoints;
    /**
     * Placeholder gutter used instead of fBreakpoints when the document is a buffer.
     */
    private DummyBreakpointDisplay fDummyBreakpoints;
    /**
     * Gutter holding the execution arrow and bookmarks; created lazily by
     * setupExecutionArrowAndBookmarkAlley and nulled by cleanupSTP, so bookmarks to be kept must
     * be read before that cleanup.
     */
    private ExecutionArrowDisplay fExecutionArrowDisplay = null;
    /**
     * Guards showBreakpointAlley and cleanupBreakpointAlley so a gutter is added or removed at
     * most once per pane.
     */
    private boolean fShowingBreakpoints = false;
    /**
     * Static, so the last search text and its option bits are shared by every open view; the bits
     * with values 8, 4, 2 and 1 are passed to SyntaxTextPaneUtilities as separate booleans.
     */
    private static String sFindString = "";
    private static int sFindOptions = 0;
    private PrefListener fPrefListener;
    /**
     * Find dialog side of the link; set by addFindParentListener and cleared by
     * removeFindParentListener.
     */
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    private FindClientInterface fFindClient;
    /**
     * Created by showBreakpointAlley and disposed by cleanupSTP, so it stays null for panes whose
     * document is neither an M-file nor untitled.
     */
    private CmdManager fCmdManager;
    /**
     * Created only for M-files or untitled documents outside standalone use; null otherwise and
     * after cleanupSTP.
     */
    private Codepad fCodepad;
    private EditorDocumentCallback fEditorDocumentCallback;
    private CaretListener fCaretListener;
    private KeyListener fKeyListener;
    private UndoManagerListener fUndoManagerListener;
    private EditorStateManager fEditorStateManager;
    /**
     * Set when a caret restore finds this view's desktop client unselected; setActive clears it
     * and then requests focus.
     */
    private boolean fRequestFocusWhenActivated = false;

    /**
     * Throws IOException when the first read of the file fails, because initSyntaxTextPane has no
     * earlier pane to fall back on. The document callback must exist before the EditorDocument,
     * and the caret and key listeners before initSyntaxTextPane, which attaches them to the new
     * pane.
     */
    EditorView(final EditorViewCallback callback, final String filePath) throws IOException {
        super();
        if (callback == null) {
            throw new IllegalArgumentException("'callback' cannot be null");   //$NON-NLS-1$
        }
        setName("EditorView"); //$NON-NLS-1$
        fCallback = callback;
        fActionManager = new ActionManager();
        fEditorDocumentCallback = createEditorDocumentCallback();
        fEditorDoc = new EditorDocument(fEditorDocumentCallback, filePath);
        setLayout(new BorderLayout());
        setOpaque(false);
        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);
        final MJPanel panel = new MJPanel(new BorderLayout());
        panel.setOpaque(false);
        add(panel, BorderLayout.WEST);

        fCaretListener = createCaretListener();
        fKeyListener = createAutoWrapKeyListener();

        // Saved editor state is loaded only for M-files or untitled documents that are not
        // buffers; the same test guards saveEditorState, updateEditorState, clearEditorState and
        // cleanupEditorState.
        fEditorStateManager = (EditorStateManager) EditorStateManagerFactory.getInstance().getStateManager(StateConstants.Module.EDITOR);
        if (fEditorDoc.isMFileOrUntitled() && !fEditorDoc.isBuffer()) {
            fEditorStateManager.loadState(fEditorDoc.getPathname());
        }
        initSyntaxTextPane();

        // Create the first entry in the jumplist.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());

        // Both color preferences and the data-tip preference go to one listener that tells them
        // apart by key; cleanup removes it from all three.
        fPrefListener = new EditorPrefListener();
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener); //$NON-NLS-1$
        ColorPrefs.addColorListener("ColorsText", fPrefListener); //$NON-NLS-1$
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");  //$NON-NLS-1$
        // Wires every editor action id to one Observer, and the Run button, Run menu and Debug
        // menu to configuration handling.
        createActionObservers();
        fFindClient = createFindClient();
    }

    EditorDocument getEditorDocument() {
        return fEditorDoc;
    }

    /**
     * The listener remembers whether a selection existed at the previous caret event and
     * recomputes selection-dependent actions only when that changes; initialize forces the update
     * on the first event so the actions start in step with the pane.
     */
    private CaretListener createCaretListener() {
        return new CaretListener() {
            private boolean haveSelection = false;
            private boolean initialize = true;

            public void caretUpdate(CaretEvent event) {
                // Outside standalone use every caret move calls Matlab.LMKeepAlive.
                if (!EditorUtils.isStandalone())
                    Matlab.LMKeepAlive();
                if ((!fSyntaxPane.isSelectionEmpty()) != haveSelection || initialize) {
                    initialize = false;
                    haveSelection = !fSyntaxPane.isSelectionEmpty();
                    enableSelectionDependentCommands(haveSelection);
                }
            }
        };
    }

    /**
     * Wrapping runs from postKeyTyped, the SyntaxTextPaneBase.PostKeyListener hook, while the
     * three plain KeyListener methods stay empty.
     */
    private KeyListener createAutoWrapKeyListener() {
        return new SyntaxTextPaneBase.PostKeyListener() {
            public void postKeyTyped(KeyEvent e) {
                // fEditorDoc is null after cleanup; action keys and key events with an undefined
                // character never trigger wrapping.
                if (fEditorDoc != null && fEditorDoc.isMFileOrUntitled() &&
                    EditorOptions.isAutowrapComments() && !e.isActionKey() &&
                    e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                    autoWrapKeyTyped();
                }
            }

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }
        };
    }

    /**
     * Calls from the find dialog arrive here; find forward and back store the dialog's text and
     * options in the shared statics before searching, so a later Find Again in any view repeats
     * them.
     */
    private FindClientInterface createFindClient() {
        return new FindClientInterface() {
            public void addFindParentListener(FindParentListener l) {
                fFindListener = l;

                // Only a listener that is a Component has a window to watch; FindDialogListener
                // follows that window's activation.
                if (l instanceof Component) {
                    Window window = SwingUtilities.windowForComponent((Component) l);
                    if (window != null) {
                        if (fFindDialogListener == null)
                            fFindDialogListener = new FindDialogListener();
                        window.addWindowListener(fFindDialogListener);

                        // We are attaching to a previously invoked Find dialog.
                        if (window instanceof MJDialog && window.isActive()) {
                            // A dialog that is already active sends no new activation event, so
                            // the activated handler is called directly with a null event, which it
                            // does not read.
                            fFindDialogListener.windowActivated(null);
                        }
                    }
                }
            }

            public void removeFindParentListener(FindParentListener l) {
                if (l instanceof Component) {
                    Window window = SwingUtilities.windowForComponent((Component) l);
                    // Removing the window listener and forcing the deactivated handler switches
                    // the selection focus override off again; the status text is cleared too.
                    if (window != null && fFindDialogListener != null) {
                        window.removeWindowListener(fFindDialogListener);
                        fFindDialogListener.windowDeactivated(null);
                        fCallback.setStatusText("");
                    }
                }
                fFindListener = null;
            }

            public void findForward(FindEvent e) {
                sFindString = e.getFindString();
                sFindOptions = e.getOptions();
                doFindAgain(false);
                enableFindAgain();
            }

            public void findBack(FindEvent e) {
                sFindString = e.getFindString();
                sFindOptions = e.getOptions();
                doFindAgain(true);
                enableFindAgain();
            }

            public void replace(FindEvent e) {
                doReplace(e);
            }

            public void replaceAll(FindEvent e) {
                // Replace-all goes to a static method that never reads this view's selection mark,
                // so no scroll-from-behind-dialog step follows it.
                replaceAllRequested(e);
            }

            public Frame getParentFrame() {
                return EditorView.this.getParentFrame();
            }

            public void bringForward() {
                EditorView.this.bringForward();
            }
        };
    }

    /**
     * Gives EditorDocument access to this view: dirtiness, file writing, reload and save-as
     * notifications, and the dialogs whose answers the document needs. Each method forwards to a
     * view method or a DialogFactory dialog.
     */
    private EditorDocumentCallback createEditorDocumentCallback() {
        return new EditorDocumentCallback() {
            public boolean isDirty() {
                return EditorView.this.isDirty();
            }

            // Tells the breakpoint display a save-as has begun; saveAsFailed resets the flag.
            public void saveAsStarted() {
                if (fBreakpoints != null)
                    fBreakpoints.saveAsInProgress(true);
            }

            public void saveAsFailed() {
                if (fBreakpoints != null)
                    fBreakpoints.saveAsInProgress(false);
            }

            public boolean saveAsSucceeded(File oldFile, File newFile) {
                return doSaveAsSucceeded(oldFile, newFile);
            }

            public void reloadFile() {
                doReloadFile();
            }

            public boolean writeFile(boolean saveAs, File currentSaveAsFile,
                                     File saveAsSaveAsFile) {
                return doWriteFile(saveAs, currentSaveAsFile, saveAsSaveAsFile);
            }

            public void setUndoDirtyMarker() {
                getSyntaxTextPane().setUndoDirtyMarker();
            }

            // The default save name is the first function name; with no function it falls back to
            // the class name, which can itself be null.
            public String createDefaultFilename() {
                String result = getFirstFunctionName();
                if (result == null || result.length() == 0)
                    result = EditorUtils.getClassName(fSyntaxPane, fCmdManager);
                return result;
            }

            // Only a YES answer from the reload dialog reloads the file.
            public boolean shouldReload(File file) {
                return DialogFactory.showReload(
                        DialogFactory.getParentFrame(EditorView.this),
                        file.getPath()) == JOptionPane.YES_OPTION;
            }

            public void showError(String message) {
                doShowError(message);
            }

            public File shouldSaveFileAs(final String oldPath,
                                         final String defaultFileName,
                                         final String defaultDirectory) {
                return doSaveFileAs(oldPath, defaultFileName, defaultDirectory);
            }

            public int shouldSaveInCachedToolboxDirectory() {
                return DialogFactory.showToolboxCaching(
                        DialogFactory.getParentFrame(EditorView.this));
            }

            public int shouldOverwrite(File file, boolean defaultToOverwrite) {
                bringForward();
                return DialogFactory.showReadOnlyOverwrite(
                        DialogFactory.getParentFrame(EditorView.this),
                        file.getPath(),
                        defaultToOverwrite);
            }

            public boolean shouldSaveWhileDebugging(File file) {
                return DialogFactory.showSaveWhileDebug(
                        DialogFactory.getParentFrame(EditorView.this),
                        file.getName()) == JOptionPane.YES_OPTION;
            }

            public int shouldSaveDirtyFile(String filename) {
                return DialogFactory.showCloseDirty(EditorView.this, filename);
            }

            public void showRunFileAfterPathChange(final String pathname,
                                                   File file,
                                                   String filename) {
                // Intentionally empty.
            }

            // Non-blocking save dialog: the outcome arrives through the ChangeListener instead of
            // a return value.
            public void showSaveDialog(final String filename,
                                       final String initialPath,
                                       final EditorDocument.SaveAsCallback successAction,
                                       final Runnable failureAction) {
                bringForward();

                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(initialPath);
                // The M-file filter is offered only when the suggested name is an M-file.
                if (EditorUtils.isMFile(filename))
                    fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
                fileChooser.setSelectedFile(new File(initialPath, filename));
                fileChooser.setDialogTitle(EditorUtils.lookup("title.Savefileas"));
                fileChooser.showSaveDialog(DialogFactory.getParentFrame(EditorView.this),
                        new ChangeListener() {
                            public void stateChanged(final ChangeEvent e) {
                                MJFileChooserPerPlatform input = (MJFileChooserPerPlatform) e.getSource();
                                // State 0 with a selected file runs successAction later on the
                                // event thread with the chosen file; every other outcome runs
                                // failureAction, when given, on the event thread.
                                if (input.getState() == 0 &&
                                    input.getSelectedFile() != null) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            successAction.doSaveAs(fileChooser.getSelectedFile());
                                        }
                                    });
                                }
                                else if(failureAction != null)
                                    MJUtilities.runOnEventDispatchThread(failureAction);
                            }
                        });
            }
        };
    }

    /**
     * Every error dialog of this view goes through here, parented to the view's frame.
     */
    private void doShowError(final String message) {
        DialogFactory.showErrorMessage(
                DialogFactory.getParentFrame(EditorView.this),
                message);
    }

    /**
     * Blocking save-as chooser used by the document callback; returns the chosen file, possibly
     * with ".m" appended, or null when the dialog is not approved.
     */
    private File doSaveFileAs(final String oldPath,
                              final String defaultFileName,
                              final String defaultDirectory) {
        final MJFileChooser fileChooser = new MJFileChooser(defaultDirectory);
        if (EditorUtils.isMFile(defaultFileName))
            fileChooser.setFileFilter(FileExtensionFilter.getMFileFilter());
        fileChooser.setShowOverwriteDialog(true);
        fileChooser.setSelectedFile(new File(defaultDirectory, defaultFileName));
        fileChooser.setDialogTitle(EditorUtils.lookup("title.Savefileas")); //$NON-NLS-1$
        // Approval is rejected, after an error message, when the selection cannot be turned into a
        // canonical file.
        fileChooser.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection() {
                final File file = EditorUtils.convertToCanonicalFile(fileChooser.getSelectedFile());

                if (file != null) {
                    final String newPath = file.getPath();
                    // Make sure we have an ".m" on the end of the filename on platforms
                    //  where this is necessary....but not if the user just didn't pick
                    //  a new file name to save as.
                    if ( !newPath.equals(oldPath) &&
                         file.getName().indexOf(".") == -1 &&  //$NON-NLS-1$
                         shouldAddDotM()) {
                        // Example: choosing "report" for a new path gives "report.m"; "report.txt"
                        // has a dot and is left alone, and so is a name equal to the old path.
                        final String suffixedNewPath = newPath + ".m";   //$NON-NLS-1$
                        fileChooser.setSelectedFile(new File(suffixedNewPath));
                    }
                    return true;
                } else {
                    doShowError(EditorUtils.lookup("msg.SpecifyFilename"));
                    return false;
                }
            }
        });
        final int success = fileChooser.showSaveDialog(DialogFactory.getParentFrame(EditorView.this));
        // The listener is removed once the blocking dialog has returned and before the selection
        // is read.
        fileChooser.setApproveListener(null);
        if (success == MJFileChooser.APPROVE_OPTION)
            return fileChooser.getSelectedFile();
        else
            return null;
    }

    /**
     * Asks the user only when PlatformInfo.getPlatform() returns 2; for every other value the
     * suffix is added without asking.
     */
    private boolean shouldAddDotM() {
        int dialogResult;
        if (PlatformInfo.getPlatform() == 2)
            dialogResult = DialogFactory.showAddMToFilename(
                    DialogFactory.getParentFrame(EditorView.this));
        else
            dialogResult = JOptionPane.YES_OPTION;
        return dialogResult == JOptionPane.YES_OPTION;
    }

    /**
     * Creates a new pane and reads the file into it, or gives it the M content type when there is
     * no file on disk. On first load a read failure or OutOfMemoryError propagates to the
     * constructor; on a rebuild the error is shown, the old pane is kept and false is returned,
     * since nothing of it has been torn down yet. After a good read the old pane's split,
     * bookmarks and caret are copied, the old pane is cleaned up, and side panels, actions and
     * listeners are rebuilt on the new one.
     */
    private boolean initSyntaxTextPane() throws IOException {
        EditorSTPMultiView oldSyntaxPane = fSyntaxPane;
        fSyntaxPane = new EditorSTPMultiView();
        try {
            // A newly created buffer has no file on disk yet.
            if (fEditorDoc.getFile() == null || !fEditorDoc.getFile().exists()) {
                fSyntaxPane.setContentType("text/m-MATLAB"); //$NON-NLS-1$
            } else {
                fSyntaxPane.read(fEditorDoc.getFile());
            }
        } catch (IOException e) {
            if (oldSyntaxPane != null) {
                doShowError(EditorUtils.lookup("msg.ReloadError") + e.getLocalizedMessage());
                fSyntaxPane = oldSyntaxPane;
                return false;
            }
            throw e;
        } catch (OutOfMemoryError e) {
            // Garbage collection and finalization run before either the error dialog or the
            // rethrow.
            System.gc();
            System.runFinalization();
            if (oldSyntaxPane != null) {
                doShowError(EditorUtils.lookup("msg.Notenoughmemorytoreload") + e.getLocalizedMessage());
                fSyntaxPane = oldSyntaxPane;
                return false;
            } else
                throw e;
        }

        // Carry over any state from the previously displayed SyntaxTextPane
        int dotPosition = -1;
        // On first load these keep their defaults; the caret restore below runs only when there
        // was an old pane.
        Vector bookmarks = null;
        double splitLoction = -1.0d;
        int splitMode = 0;
        if (oldSyntaxPane != null) {
            // The split location is kept only when the old pane was split; a mode of 0 leaves the
            // new pane unsplit.
            if (oldSyntaxPane.getSplitScreenMode() != 0) {
                splitLoction = oldSyntaxPane.getSplitLoction();
                splitMode = oldSyntaxPane.getSplitScreenMode();
            }
            // Bookmarks must be read before cleanupSTP, which cleans up and nulls
            // fExecutionArrowDisplay; setupExecutionArrowAndBookmarkAlley then builds a fresh
            // display seeded with them.
            bookmarks = fExecutionArrowDisplay.getBookmarks();
            dotPosition = oldSyntaxPane.getSelectionDot();
            // Also disposes fCmdManager and fCodepad, which the steps below recreate for M-files.
            cleanupSTP(oldSyntaxPane);
        }
        Component newContent = fSyntaxPane.getDisplayComponent();
        // fUndoManagerListener holds whatever setUndoManagerListener last stored, so each rebuild
        // carries it to the new pane.
        fSyntaxPane.addUndoManagerListener(fUndoManagerListener);
        // The same undo limit of 200 is set on every new pane.
        fSyntaxPane.setUndoManagerLimit(200);
        fActionManager.createSyntaxTextPaneActions(fSyntaxPane,
                fSyntaxPane.getSplitScreenMenu(),
                fSyntaxPane.getSplitScreenMenu(),
                fSyntaxPane.getSplitScreenActions()
                );

        fActionManager.createContextMenu(getSyntaxTextPane().getContextMenu());

        // The M-file test decides the breakpoint gutter, the execution-display role and the
        // Codepad; the execution-arrow gutter itself is created for every file type.
        boolean isMFile = fEditorDoc.isMFileOrUntitled();
        if (isMFile)
            showBreakpointAlley();
        setupExecutionArrowAndBookmarkAlley(!EditorUtils.isStandalone() && isMFile, bookmarks);
        enableBookmarkDependentCommands();
        if (isMFile && !EditorUtils.isStandalone())
            createCodepad();
        // Action states are reset after the side panels exist, since they depend on bookmarks and
        // on the pane's selection.
        setInitialCommandStates();
        updateDataTipsEnabled();
        updateFilenameProperty();
        fSyntaxPane.addCaretListener(fCaretListener);
        fSyntaxPane.addKeyListener(fKeyListener);
        fCenterPanel.add(newContent, BorderLayout.CENTER);
        fCenterPanel.revalidate();
        // A location of -1 means no split was carried over.
        if (splitLoction >= 0.0d && splitMode != 0)
            fSyntaxPane.setSplitLocation(splitMode, splitLoction);

        // The caret is restored only when the old position still fits the new text; a caret at 500
        // is dropped when the reloaded text is 300 characters long.
        if (oldSyntaxPane != null && dotPosition <= fSyntaxPane.getLength()) {
            final int initialCaret = dotPosition;
            // Deferred to the event queue, where the view may already be cleaned up, hence the
            // null checks; focus is taken only if this view's desktop client is selected,
            // otherwise setActive takes it later.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Could've been closed, etc., before we were invoked.
                    if (fSyntaxPane != null && fEditorDoc != null) {
                        Desktop desktop = EditorApplication.getParentDesktop();
                        if (desktop.isClientSelected(fCallback.getDesktopClient())) {
                            requestFocus();
                        } else {
                            fRequestFocusWhenActivated = true;
                        }
                        fSyntaxPane.select(initialCaret, initialCaret);
                    }
                }
            });
        }
        return true;
    }

    private void updateFilenameProperty() {
        // Buffers give the pane a null filename; every other document passes its full pathname.
        fSyntaxPane.setFilename(fEditorDoc.isBuffer() ? null : fEditorDoc.getPathname());
    }

    /**
     * Reload requested by EditorDocument. On success the callback re-reads state from the new
     * pane; on failure the kept old pane is given an undo dirty marker.
     */
    private void doReloadFile() {
        try {
            if (initSyntaxTextPane())
                fCallback.initFromSyntaxTextPane();
            else
                fSyntaxPane.setUndoDirtyMarker();
        } catch (IOException e) {
            // ignore the exception. exception handling is done in initSyntaxTextPane
        }
    }

    /**
     * One Observer serves every editor action: the ActionManager passes the action's id as an
     * Integer and the chain below maps it to a do* method, while an id matching none is ignored.
     */
    private void createActionObservers() {
        Observer editorActionObserver = new Observer() {
            public void update(Observable o, Object arg) {
                int id = ((Integer) arg).intValue();
                if (id == EditorAction.FIND_SELECTION.getId())
                    doFindSel(false);
                else if (id == EditorAction.FIND_SELECTION_BACK.getId())
                    doFindSel(true);
                else if (id == EditorAction.GOTO.getId())
                    doGoto();
                else if (id == EditorAction.EVALUATE_SELECTION.getId())
                    doEvalSel();
                else if (id == EditorAction.OPEN_SELECTION.getId())
                    doOpenSel();
                else if (id == EditorAction.PRINT_SELECTION.getId())
                    doPrint(fSyntaxPane.getSelectionStart(), fSyntaxPane.getSelectionEnd());
                else if (id == EditorAction.HELP_ON_SELECTION.getId())
                    doHelpSel();
                else if (id == EditorAction.MERGE_COMMENTS.getId())
                    doMergeComments();
                else if (id == EditorAction.FUNCTION_MENU.getId())
                    doFunctionMenu();
                else if (id == EditorAction.TOGGLE_BOOKMARK.getId())
                    doToggleBookmark();
                else if (id == EditorAction.NEXT_BOOKMARK.getId())
                    doNextBookmark();
                else if (id == EditorAction.PREVIOUS_BOOKMARK.getId())
                    doPrevBookmark();
                else if (id == EditorAction.GO_UNTIL.getId())
                    doGoUntil();
                else if (id == EditorAction.TOGGLE_BREAKPOINT.getId())
                    doBreakpointOptions(false, false);
                else if (id == EditorAction.ENABLE_BREAKPOINT.getId())
                    doBreakpointOptions(true, false);
                else if (id == EditorAction.CONDITIONAL_BREAKPOINT.getId())
                    doBreakpointOptions(false, true);
                else if (id == EditorAction.PRINT.getId())
                    doPrint(0, fSyntaxPane.getLength());
                else if (id == EditorAction.PAGE_SETUP.getId())
                    doPageSetup();
                else if (id == EditorAction.GO.getId())
                    doGoDefaultConfiguration();
                else if (id == EditorAction.MLINT.getId())
                    doMLint();
                else if (id == EditorAction.PROFILER.getId())
                    doProfiler();
                else if (id == EditorAction.DEPENDENCY_REPORT.getId())
                    doDependency();
                else if (id == EditorAction.SAVE.getId())
                    fEditorDoc.saveFileAsync(null, null);
                else if (id == EditorAction.SAVE_AS.getId())
                    fEditorDoc.saveFileAsAsync(null, null);
            }
        };
        // The same observer is registered for each action, so adding an action needs both a setter
        // call here and a branch above.
        fActionManager.setFindSelObserver(editorActionObserver);
        fActionManager.setFindSelBackObserver(editorActionObserver);
        fActionManager.setGotoObserver(editorActionObserver);
        fActionManager.setEvalSelObserver(editorActionObserver);
        fActionManager.setOpenSelObserver(editorActionObserver);
        fActionManager.setPrintSelObserver(editorActionObserver);
        fActionManager.setHelpSelObserver(editorActionObserver);
        fActionManager.setMergeCommentsObserver(editorActionObserver);
        fActionManager.setToggleBookmarkObserver(editorActionObserver);
        fActionManager.setNextBookmarkObserver(editorActionObserver);
        fActionManager.setPrevBookmarkObserver(editorActionObserver);
        fActionManager.setFunctionMenuObserver(editorActionObserver);
        fActionManager.setGoUntilObserver(editorActionObserver);
        fActionManager.setToggleBreakpointObserver(editorActionObserver);
        fActionManager.setEnableBreakpointObserver(editorActionObserver);
        fActionManager.setConditionBreakpointObserver(editorActionObserver);
        fActionManager.setPrintObserver(editorActionObserver);
        fActionManager.setPageSetupObserver(editorActionObserver);
        fActionManager.setGoObserver(editorActionObserver);
        fActionManager.setMLintObserver(editorActionObserver);
        fActionManager.setDependencyObserver(editorActionObserver);
        fActionManager.setProfilerObserver(editorActionObserver);
        fActionManager.setSaveObserver(editorActionObserver);
        fActionManager.setSaveAsObserver(editorActionObserver);
        // Choosing a configuration from a Run popup runs it through doGo, while the plain Run
        // action goes through doGoDefaultConfiguration.
        final ConfigurationSelectionListener configurationListener =
                new ConfigurationSelectionListener() {
                    public void configurationSelected(Configuration configuration) {
                        doGo(configuration);
                    }
                };
        final ConfigurationPopupMenuCustomizer popupMenuCustomizer =
                new ConfigurationPopupMenuCustomizer(fEditorDoc,
                                                     configurationListener);
        fActionManager.setRunButtonPopupMenuCustomizer(popupMenuCustomizer);
        fActionManager.setRunMenuPopupMenuCustomizer(popupMenuCustomizer);

        // Labels are recomputed each time the Debug menu opens, so they follow debug mode,
        // dirtiness and the most recently run configuration.
        fActionManager.setDebugMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
                fActionManager.updateGoActionName(getRunMenuItemString());
                fActionManager.updateRunConfigurationsMenuActionName(
                        MessageFormat.format(
                                EditorUtils.lookup("menuitem.Debug.RunConfigurations"),
                                fEditorDoc.getFilename()));
            }
        });

        // The tooltip text is likewise recomputed on every request.
        fActionManager.getRunButton().setToolTipProvider(new ToolTipProvider() {
            public String getToolTipText() {
                return getRunButtonToolTipText();
            }

            public String getToolTipText(MouseEvent event) {
                return getToolTipText();
            }
        });
    }

    boolean isDirty() {
        // Dirtiness is read from the syntax pane, not from the document.
        return getSyntaxTextPane().isDirty();
    }

    BreakpointDisplay getBreakpointDisplay() {
        return fBreakpoints;
    }

    /**
     * Decides whether the current pane can stay after a save-as. It stays when both files are
     * M-files or buffers, or when neither is and both names map to the same content type; then
     * only the breakpoint gutter is rebuilt for the new file and file-dependent state is
     * refreshed. Otherwise, for example an M-file saved under a name of another content type, the
     * pane is rebuilt from the file, and false is returned if that read fails.
     */
    private boolean doSaveAsSucceeded(final File oldFile, final File newFile) {
        boolean success = true;
        final boolean oldIsMFileOrBuffer = EditorUtils.isMFileOrBuffer(oldFile);
        final boolean newIsMFileOrBuffer = EditorUtils.isMFileOrBuffer(newFile);
        if ((oldIsMFileOrBuffer && newIsMFileOrBuffer) ||
                (!oldIsMFileOrBuffer && !newIsMFileOrBuffer &&
                        oldFile != null && newFile != null &&
                        EditorSyntaxTextPane.getContentTypeFromFilename(oldFile.getName()).equals(
                        EditorSyntaxTextPane.getContentTypeFromFilename(newFile.getName()))
                )) {
            if (fEditorDoc.isMFileOrUntitled()) {
                // The gutter is recreated because BreakpointDisplay is constructed with the
                // document's file.
                cleanupBreakpointAlley(fSyntaxPane);
                showBreakpointAlley();
            }
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            setInitialCommandStates();
            updateFilenameProperty();
        } else {
            try {
                success = initSyntaxTextPane();
                if (success)
                    fCallback.initFromSyntaxTextPane();
                requestFocus();
            } catch (IOException e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Called with the pane's new dirty state. Going clean pauses and restarts fCmdManager and lets
     * breakpoints listen to MATLAB again; going dirty stops that listening and forwards the change
     * to the document.
     */
    void fileDirtied(boolean dirty) {
        if (fCmdManager != null && !dirty) {
            fCmdManager.pause();
            fCmdManager.restart();
        }
        if (fBreakpoints != null)
            fBreakpoints.listenToMatlab(!dirty);
        if (dirty)
            fEditorDoc.fileDirtyEvent();
    }

    /**
     * Writes the pane to the current file, or to the save-as file during save-as. Returns false on
     * any IOException from opening, writing or closing, and reports a missing file only for a
     * plain save. A successful plain save updates the document's timestamp, tells MATLAB about the
     * file and settles the undo markers.
     */
    private boolean doWriteFile(boolean fileDoingSaveAs,
                                File currentFileName,
                                File fileDoingSaveAsFileName) {
        boolean wasDirty = getSyntaxTextPane().isDirty();
        boolean success = true;
        OutputStream outStream = null;
        boolean fileExisted = false;
        try {
            if (!fileDoingSaveAs) {
                fileExisted = FileUtils.fileExists(currentFileName);
                // Appending a terminator edits the text, so it counts as a change that needs the
                // clean marker below.
                wasDirty |= handleEndFileWithNewLine();
            }
            File fileToUse = fileDoingSaveAs ? fileDoingSaveAsFileName : currentFileName;
            outStream = new FileOutputStream(fileToUse);
            fSyntaxPane.write(outStream);
            MLFileUtils.resetFileType(fileToUse);
        }

        catch (IOException ioe) {
            success = false;
            if (ioe instanceof FileNotFoundException) {
                // Only report the error here when not doing "save as".
                if (!fileDoingSaveAs)
                    doShowError(MessageFormat.format(EditorUtils.lookup("error.writingfile"),
                            ioe.getMessage()));
            } else {
                // Other I/O errors are only printed; the caller still sees false.
                ioe.printStackTrace();
            }
        }
        finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            }
        }

        // Don't change the date if we are doing "save as".
        if (success && !fileDoingSaveAs) {
            fEditorDoc.setTimeLastModified();
            // If MATLAB is running, and this is an M-file, then let it know if
            // this a new file or if it has been updated.
            if (EditorUtils.isMatlabAvailable() && EditorUtils.isMFile(currentFileName.getName())) {
                // fileExisted tells callFSChange whether the file was new; a save with no pending
                // edits also calls clearFunctionFullPath for the file.
                MatlabPath.callFSChange(MFilePathUtil.getFullPathname(currentFileName.getPath()),
                        fileExisted);
                if (wasDirty == false)
                    MatlabPath.clearFunctionFullPath(
                            MFilePathUtil.getFullPathname(currentFileName.getPath()));
            }

            // After saving edits the undo clean marker is set; saving an unchanged pane runs
            // fileDirtied(false) directly instead.
            if (wasDirty)
                fSyntaxPane.setUndoCleanMarker();
            else
                fileDirtied(false);
        }

        // Let the caller know whether we succeeded or failed.
        return success;
    }

    /**
     * Appends the pane's terminator when auto-terminate is on and the text does not already end
     * with it, and returns true only if it inserted. With a newline terminator, text ending in "1"
     * gets one added and text ending in a newline is left as is. Text shorter than the terminator,
     * empty text included, skips the check and gets one.
     */
    private boolean handleEndFileWithNewLine() {
        // Add newlines to the end of the file if desired.
        boolean shouldAddNewline = EditorOptions.isAutoTerminateLastLine();
        final int textLength = fSyntaxPane.getLength();
        final String terminator = fSyntaxPane.getTerminator();
        if (shouldAddNewline && textLength >= terminator.length()) {
            try {
                String text = fSyntaxPane.getText(
                        textLength - terminator.length(), terminator.length());
                if (text.equals(terminator))
                    shouldAddNewline = false;
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        boolean needToUndoChange = false;
        if (shouldAddNewline) {
            try {
                final int selectionDot = fSyntaxPane.getSelectionDot();
                final int selectionMark = fSyntaxPane.getSelectionMark();
                fSyntaxPane.insert(textLength, terminator);
                // Inserting at the end can move a caret that sat there; the old mark and dot are
                // then put back so the caret and selection stay as they were.
                if (fSyntaxPane.getSelectionDot() != selectionDot) {
                    fSyntaxPane.getCaret().setDot(selectionMark);
                    if (selectionDot != selectionMark) {
                        fSyntaxPane.getCaret().moveDot(selectionDot);
                    }
                }
                needToUndoChange = true;
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        return needToUndoChange;
    }

    /**
     * Stored so initSyntaxTextPane can attach it to panes built later.
     */
    void setUndoManagerListener(UndoManagerListener undoManagerListener) {
        fUndoManagerListener = undoManagerListener;
        fSyntaxPane.addUndoManagerListener(fUndoManagerListener);
    }

    ActionManager getActionManager() {
        return fActionManager;
    }

    /**
     * Forwards docking changes to an attached find dialog; nothing happens when none is attached.
     */
    void setIsDockedInDesktop(boolean b) {
        if (fFindListener != null) {
            if (b) {
                fFindListener.docked(fFindClient);
            } else {
                fFindListener.undocked(fFindClient);
            }
        }
    }

    /**
     * One listener for three preferences: either color key recolors the execution-arrow gutter
     * when it exists, and the data-tip key refreshes data tips.
     */
    private class EditorPrefListener implements PrefListener {
        public void prefChanged(PrefEvent ev) {
            String prefKey = ev.getPrefKey();
            if ((prefKey.equals("ColorsBackground") || //$NON-NLS-1$
                 prefKey.equals("ColorsText")) && //$NON-NLS-1$
                fExecutionArrowDisplay != null) {
                fExecutionArrowDisplay.setColors(
                    ColorPrefs.getBackgroundColor(),
                    ColorPrefs.getTextColor());
            } else if (prefKey.equals("EditorEnableDataTips")) { //$NON-NLS-1$
                updateDataTipsEnabled();
            }
        }
    }

    /**
     * Data tips are on when the option is set or while debugging; in standalone use or for
     * non-M-files the pane is left unchanged.
     */
    void updateDataTipsEnabled() {
        if (!EditorUtils.isStandalone() && fEditorDoc.isMFileOrUntitled()) {
            fSyntaxPane.setDataTipsEnabled(
                EditorOptions.getDataTips() || EditorApplication.getInDebugMode());
        }
    }

    Codepad getCodepad() {
        return fCodepad;
    }

    /**
     * CodepadContainer hands the Codepad callbacks into this view; the Codepad is bound to the
     * current pane and document, so initSyntaxTextPane calls this again after each rebuild.
     */
    private void createCodepad() {
        final CodepadContainer container = new CodepadContainer() {
            public JComponent getComponent() {
                return EditorView.this;
            }

            public STPInterface getSyntaxTextPane() {
                return EditorView.this.getSyntaxTextPane();
            }

            public Codepad getCodepad() {
                return EditorView.this.getCodepad();
            }

            public void saveAndRun(Runnable runner) {
                EditorView.this.saveAndRun(runner);
            }

            public boolean isFunction() {
                return EditorView.this.isFunction();
            }

            public boolean isClass() {
                return EditorView.this.isClass();
            }

            public void goToLine(int lineNo) {
                EditorView.this.goToLine(lineNo);
            }

            public void updatePublishLabel() {
                getActionManager().setDefaultPublishLabel(isDirty());
            }

            public void setStatusText(String text) {
                fCallback.setStatusText(text);
            }
        };
        fCodepad = new Codepad(fSyntaxPane, fEditorDoc, fActionManager, container,fCallback.getCodepadToolbarContainer());
    }

    void saveEditorState() {
        if (fEditorDoc.isMFileOrUntitled() && !fEditorDoc.isBuffer() ) {
            fEditorStateManager.saveState(fSyntaxPane);
        }
    }

    void updateEditorState() {
        if (fEditorDoc.isMFileOrUntitled() && !fEditorDoc.isBuffer()) {
            fEditorStateManager.updateState(fSyntaxPane);
        }
    }

    void clearEditorState() {
        if (fEditorDoc.isMFileOrUntitled() && !fEditorDoc.isBuffer())
            fEditorStateManager.clearState(fEditorDoc.getPathname());
    }

    void cleanupEditorState() {
        if (fEditorDoc.isMFileOrUntitled() && !fEditorDoc.isBuffer() )
            fEditorStateManager.cleanup(fSyntaxPane);
    }

    /**
     * Final teardown: preference and find listeners go first, then the pane and its side panels,
     * and the fields are nulled so pending invokeLater tasks and FindDialogListener see the view
     * as gone. Only code that checks for null, such as requestFocus, copes with calls after this.
     */
    void cleanup() {
        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener); //$NON-NLS-1$
        ColorPrefs.removeColorListener("ColorsText", fPrefListener); //$NON-NLS-1$
        fPrefListener = null;
        removeFindListener();
        fActionManager.cleanup();
        cleanupSTP(fSyntaxPane);
        fSyntaxPane = null;
        fEditorDoc = null;
        fKeyListener = null;
        fCaretListener = null;
        fFindClient = null;
    }

    /**
     * Tears down one pane: breakpoint gutter, CmdManager, Codepad and execution-arrow gutter go
     * first, then the listeners are removed and the pane leaves the center panel and is cleaned
     * up. During a rebuild the given pane is the old one, while the side-panel fields are the
     * view's own.
     */
    private void cleanupSTP(SyntaxTextPaneMultiView syntaxPane) {
        cleanupBreakpointAlley(syntaxPane);
        if (fCmdManager != null) {
            fCmdManager.dispose();
            fCmdManager = null;
        }
        if (fCodepad != null) {
            fCodepad.cleanup();
            fCodepad = null;
        }
        // The execution-display role is switched off and the gutter cleaned up and nulled, so the
        // next setup creates a new gutter for the next pane.
        setupExecutionArrowAndBookmarkAlley(false, null);
        fExecutionArrowDisplay.cleanup();
        fExecutionArrowDisplay = null;
        syntaxPane.removeCaretListener(fCaretListener);
        syntaxPane.removeKeyListener(fKeyListener);
        syntaxPane.removeUndoManagerListener(fUndoManagerListener);
        fCenterPanel.remove(syntaxPane.getDisplayComponent());
        syntaxPane.cleanup();
    }

    /**
     * The find listener is always told about closing, but the shared find registration is dropped
     * only once no documents remain open.
     */
    private void removeFindListener() {
        if (fFindListener != null) {
            fFindListener.closing(fFindClient);
        }
        if (IDEEditor.getNumOpenDocuments() == 0) {
            FindDialog.unregisterDynamicComponent("EditorView"); //$NON-NLS-1$
        }
    }

    @Override
    public void requestFocus() {
        // Can be called before the syntax pane is created or after cleanup.
        // A view that is not showing does not take the focus.
        if (fSyntaxPane != null && isShowing()) {
            fSyntaxPane.requestFocus();
        }
    }

    STPInterface getSyntaxTextPane() {
        return fSyntaxPane;
    }

    /**
     * Resets every action's enabled state for the current pane and document; called after each
     * pane rebuild and after a save-as that keeps the pane. Toggle breakpoint also needs a file,
     * so a document without one cannot set breakpoints.
     */
    private void setInitialCommandStates() {
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();
        fActionManager.enableMFileDependentActions(fEditorDoc.isMFileOrUntitled());
        fActionManager.enableToggleBreakpointAction(
            fEditorDoc.isMFileOrUntitled() &&
            fEditorDoc.getFile() != null);
        if (!EditorUtils.isStandalone()) {
            fActionManager.enableCodepadMFileActions(
                    Codepad.isCodepadEnabled(), fEditorDoc.isMFileOrUntitled(),
                    !fSyntaxPane.isSelectionEmpty(), Codepad.atNumericValue(fSyntaxPane));
        }
    }

    /**
     * Bookmarks count as present when nextBookmark(0) returns anything but -1; without a gutter
     * the answer is false.
     */
    private boolean haveBookmarks() {
        boolean haveBookmarks = false;
        if (fExecutionArrowDisplay != null && fExecutionArrowDisplay.nextBookmark(0) != -1)
            haveBookmarks = true;
        return haveBookmarks;
    }

    private void enableBookmarkDependentCommands() {
        boolean haveBookmarks = haveBookmarks();
        fActionManager.enableBookmarkDependentCommands(haveBookmarks);
    }

    /**
     * Merge comments also needs an M-file or untitled document.
     */
    private void enableSelectionDependentCommands(boolean haveSelection) {
        fActionManager.enableSelectionDependentActions(haveSelection);
        fActionManager.enableMergeCommentsAction(fEditorDoc.isMFileOrUntitled() && haveSelection);
    }

    /**
     * Repeats the stored search through SyntaxTextPaneUtilities, passing the option bits 4, 2 and
     * 1 as booleans in that order, the same order every search call here uses. An empty or null
     * search string does nothing.
     */
    void doFindAgain(boolean backwards) {
        if (sFindString == null || sFindString.equals("")) { //$NON-NLS-1$
            return;
        }
        // The mark is taken before searching so scrollTextFromBehindFindDialog can tell whether
        // the selection moved.
        final int initialSelectionMark = fSyntaxPane.getSelectionMark();

        SyntaxTextPaneUtilities.findString(sFindString,
                backwards,
                (sFindOptions & 4) != 0,
                (sFindOptions & 2) != 0,
                (sFindOptions & 1) != 0);

        scrollTextFromBehindFindDialog(initialSelectionMark);
    }

    /**
     * Makes the selection the new search text even when it is empty, which then disables Find
     * Again. The find dialog is updated only when the text differs from the previous search
     * string.
     */
    private void doFindSel(boolean backwards) {
        final String prevSearchString = sFindString;
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString == null || sFindString.equals("")) { //$NON-NLS-1$
        } else {
            final int initialSelectionMark = fSyntaxPane.getSelectionMark();

            SyntaxTextPaneUtilities.findString(sFindString,
                    backwards,
                    (sFindOptions & 4) != 0,
                    (sFindOptions & 2) != 0,
                    (sFindOptions & 1) != 0);

            scrollTextFromBehindFindDialog(initialSelectionMark);
        }
        enableFindAgain();
        if (fFindListener != null &&
                (prevSearchString == null || !prevSearchString.equals(sFindString))) {
            fFindListener.setSearchString(sFindString);
        }
    }

    /**
     * Acts only when the selection start differs from the mark taken before the search;
     * scrollSelToView then gets the find window's bounds on a later event.
     */
    private void scrollTextFromBehindFindDialog(final int initialSelectionMark) {
        if (fSyntaxPane.getSelectionStart() != initialSelectionMark) {
            if (fFindListener != null && fFindListener instanceof Component) {
                final Window w = SwingUtilities.windowForComponent((Component) fFindListener);
                if (w != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SyntaxTextPaneUtilities.scrollSelToView(fSyntaxPane, w.getBounds());
                        }
                    });
                }
            }
        }
    }

    /**
     * Registers this view's find client under the fixed key "EditorView" with a title naming the
     * current file; setActive calls this on each activation, and removeFindListener unregisters
     * the same key.
     */
    void addFindListener() {
        FindFiles.setEditorFilename(fEditorDoc.getPathname());
        Object[] replacementArgs = new Object[]{fEditorDoc.getFilename()};
        String findTitle = MessageFormat.format(EditorUtils.lookup("find.editorcurrentfile"), //$NON-NLS-1$
                replacementArgs);
        String[] titles = new String[]{findTitle};
        FindDialog.registerDynamicComponent("EditorView", fFindClient, titles, 1, EditorUtils.lookup("find.title")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Static because it reads only the shared find state and the event.
     */
    private static void replaceAllRequested(FindEvent e) {
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();
        String replaceString = e.getReplaceString();
        SyntaxTextPaneUtilities.replaceAll(sFindString,
                replaceString,
                (sFindOptions & 4) != 0,
                (sFindOptions & 2) != 0,
                (sFindOptions & 1) != 0);
    }

    /**
     * Replace passes bit 8 as an extra leading boolean before the usual 4, 2 and 1 bits, then
     * scrolls like a find.
     */
    private void doReplace(FindEvent e) {
        sFindString = e.getFindString();
        sFindOptions = e.getOptions();
        String replaceString = e.getReplaceString();
        final int initialSelectionMark = fSyntaxPane.getSelectionMark();
        SyntaxTextPaneUtilities.replaceString(sFindString,
                replaceString,
                (sFindOptions & 8) != 0,
                (sFindOptions & 4) != 0,
                (sFindOptions & 2) != 0,
                (sFindOptions & 1) != 0);
        scrollTextFromBehindFindDialog(initialSelectionMark);
    }

    /**
     * Find Again actions are switched through a static ActionManager call, so their state is
     * shared by all views, like the search text.
     */
    private static void enableFindAgain() {
        if (sFindString == null || sFindString.equals("")) //$NON-NLS-1$
            ActionManager.enableFindAgainActions(false);
        else
            ActionManager.enableFindAgainActions(true);
    }

    /**
     * An empty selection is passed as null to seed the dialog; the text the dialog's result
     * returns replaces the shared search string.
     */
    void invokeFind() {
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null && sFindString.length() == 0)
            sFindString = null;
        sFindString = FindDialog.invoke(fFindClient, sFindString, sFindOptions).getText();
    }

    void invokeFindFiles() {
        String string = fSyntaxPane.getSelectedText();
        // Treat an empty selection as no selection.
        if (string != null && string.length() == 0)
            string = null;
        FindFiles.invoke(string);
    }

    /**
     * Switches the pane's selection focus override on while the find window is active and off when
     * it is deactivated.
     */
    private class FindDialogListener extends WindowAdapter {
        public void windowActivated(WindowEvent e) {
            if (fSyntaxPane != null) // Can happen if we've been cleaned up.
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, true);
        }

        public void windowDeactivated(WindowEvent e) {
            if (fSyntaxPane != null) // Can happen if we've been cleaned up.
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, false);
        }
    }

    public Frame getParentFrame() {
        return DialogFactory.getParentFrame(EditorView.this);
    }

    /**
     * A desktop client that is not showing is selected; otherwise its frame is restored from
     * iconified, made visible and brought to the front. A null frame skips both frame steps.
     */
    private void bringForward() {
        final Desktop desktop = EditorApplication.getParentDesktop();
        final Component client = fCallback.getDesktopClient();
        if (!desktop.isClientShowing(client)) {
            desktop.setClientSelected(client, true);
        } else {
            final Frame frame = getParentFrame();
            final int state = frame != null ? frame.getState() : -1;
            if (state == Frame.ICONIFIED) {
                frame.setState(Frame.NORMAL);
            }
            if (frame != null && !frame.isVisible()) {
                frame.setVisible(true);
            }
            desktop.toFront(client);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Actual actions to perform
    // ////////////////////////////////////////////////////////////////////////
    private void doPrint(final int start, final int end) {
        // Prints the characters from start to end; the PRINT action passes the whole text and
        // PRINT_SELECTION the selection.
        fSyntaxPane.printDocument(fEditorDoc.getPathname(), start, end);
    }

    private void doPageSetup() {
        // Page setup preferences are committed only when the dialog returns 0.
        if (0 == DialogFactory.showPageSetup(getParentFrame(),
                EditorUtils.lookup("pagesetup.title"), //$NON-NLS-1$
                EditorPrefsPrintPanel.createPrefsPanel())) {
            EditorPrefsPrintPanel.commitPrefsChanges(true);
        }
    }

    private int[] getCellTaggedLines() {
        // Without a Codepad there are no cell lines.
        if (fCodepad != null)
            return fCodepad.getTaggedLines();
        return new int[0];
    }

    /**
     * Titles are fetched with the lines as given, then each entry of cellLines is raised by one in
     * place to match the one-based numbers the goto dialog uses; tags at 0 and 9 become 1 and 10.
     * Requires fCodepad to be set.
     */
    private Object[] getCellTitles(int[] cellLines) {
        Object[] result = fCodepad.getTagTitles(cellLines);
        for (int i = 0; i != cellLines.length; ++i) {
            cellLines[i]++;
        }
        return result;
    }

    /**
     * Fills both output arrays from zero-based function lines: functionLines gets the one-based
     * number and functionNames the name read at the zero-based line, so all three arrays must have
     * the same length.
     */
    private void getFunctionNameLineInfo(String[] functionNames,
                                         int[] functionLines,
                                         int[] functionPositions) {
        for (int i = 0; i != functionPositions.length; ++i) {
            functionLines[i] = functionPositions[i] + 1;
            functionNames[i] = EditorUtils.getFunctionName(fSyntaxPane, functionLines[i] - 1);
        }
    }

    /**
     * Gathers cell and function targets, opens the goto dialog at the one-based line of the
     * selection end, and jumps when the dialog returns anything but -1.
     */
    private void doGoto() {
        try {
            int[] cellTaggedLines = new int[0];
            Object[] cellTitles = new String[0];
            if (fCodepad != null) {
                cellTaggedLines = getCellTaggedLines();
                if (cellTaggedLines.length > 0) {
                    cellTitles = getCellTitles(cellTaggedLines);
                }
            }
            int[] functionLinePositions = getFunctionLinePositions();
            String[] functionNames = new String[functionLinePositions.length];
            int[] functionLines = new int[functionLinePositions.length];
            getFunctionNameLineInfo(functionNames, functionLines, functionLinePositions);
            final int currLine = fSyntaxPane.getLineFromPos(fSyntaxPane.getSelectionEnd()) + 1;
            int newLine = DialogFactory.showGotoDialog(
                    DialogFactory.getParentFrame(this), currLine, functionNames, functionLines,
                    cellTitles, cellTaggedLines,
                    new String(fEditorDoc.getPathname()));
            if (newLine != -1) {
                goToLine(newLine);
                fSyntaxPane.requestFocus();
            }
        } catch (BadLocationException e) {
            // Should never happen
        }
    }

    /**
     * Moves to a one-based line and, unless the whole line is to be selected, to a display column
     * where a tab advances to the next multiple of the tab width. Example with tab width 4, a line
     * holding a tab then "ab", and column 6: the tab counts to 4, "a" to 5 and "b" to 6, so the
     * caret lands after "b". A column past the line end stops at the line end.
     */
    void goToLine(int line, int column, boolean selectWholeLine) {
        try {
            // If user typed in something that is not within the range of
            // lines, use the first or last line.
            if (line <= 0) {
                line = 1;
            } else if (line > fSyntaxPane.getNumLines()) {
                line = fSyntaxPane.getNumLines();
            }

            // Converted to the zero-based index that the pane's line methods use.
            line--;

            int tabWidth = EditorOptions.getSpacesPerTab();
            int selStart = fSyntaxPane.getLineStart(line);
            int selEnd = fSyntaxPane.getLineEndNoEOL(line);
            if (!selectWholeLine) {
                String lineText = fSyntaxPane.getTextStartEnd(selStart, selEnd);
                int totalCount = 0;
                int i = 0;
                while (i < (selEnd - selStart) && totalCount < column) {
                    if (lineText.charAt(i) == '\t') {
                        totalCount += tabWidth - (totalCount % tabWidth);
                    } else {
                        totalCount++;
                    }
                    i++;
                }
                if ((selStart + i) <= selEnd)
                    selEnd = selStart + i;
                selStart = selEnd;
            }
            // Whole-line mode passes the line's end and start, without its end-of-line; column
            // mode passes the same offset twice, leaving a plain caret.
            fSyntaxPane.selectAndCenterIfNotVisible(selEnd, selStart);
        } catch (BadLocationException e) {
            // Should never happen
        }
    }

    void goToLine(int newLine) {
        goToLine(newLine, 0, false);
    }

    /**
     * Looks for a function whose name equals the first token of the signature split on spaces and
     * parentheses, so "foo(a, b)" is compared as "foo". If none matches, a separator comment and a
     * new function line with the signature are appended in one block edit, with the caret left at
     * the end.
     */
    void goToFunction(String functionSignature, String initialContent) {
        int[] functionPositions = getFunctionLinePositions();
        boolean found = false;
        for (int i = 0; i != functionPositions.length; ++i) {
            int line = functionPositions[i];
            String functionName = EditorUtils.getFunctionName(fSyntaxPane, line);

            StringTokenizer tokens = new StringTokenizer(functionSignature, " ()"); //$NON-NLS-1$

            if (tokens.hasMoreTokens()) {
                String currentToken = tokens.nextToken();
                if (currentToken.equals(functionName)) {
                    goToLine(line + 1);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            int endOfDoc = fSyntaxPane.getLength();
            // Both inserts run between startBlockEdit and endBlockEdit, and the finally ends the
            // block even if an insert fails.
            fSyntaxPane.startBlockEdit();
            try {
                fSyntaxPane.insert(endOfDoc, getCommentPrefix(initialContent));
                fSyntaxPane.insert(fSyntaxPane.getLength(),
                        "function " + functionSignature + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                fSyntaxPane.select(fSyntaxPane.getLength(), fSyntaxPane.getLength());
            } catch (BadLocationException e) {
                // Should never happen
            } finally {
                fSyntaxPane.endBlockEdit();
            }
        }
    }

    /**
     * Caller text, when given, is placed after two newlines; otherwise a default dashed comment
     * line is used.
     */
    private String getCommentPrefix(String userText) {
        if (userText != null)
            return "\n\n" + userText + "\n";  //$NON-NLS-1$//$NON-NLS-2$
        else
            return "\n\n%------------------------------------------------------\n"; //$NON-NLS-1$
    }

    void setContents(String text) {
        try {
            // Inserts at offset 0, ahead of any text already in the pane.
            fSyntaxPane.insert(0, text);
        } catch (BadLocationException e) { // ...ignore
            // should not happen
        }
    }

    /**
     * Creates the CmdManager if needed, in standalone use too, then adds a gutter once: a
     * DummyBreakpointDisplay for buffers and a BreakpointDisplay bound to the file otherwise.
     * Standalone use gets no gutter.
     */
    private void showBreakpointAlley() {
        if (fCmdManager == null)
            fCmdManager = new CmdManager(fSyntaxPane);
        if (!fShowingBreakpoints && !EditorUtils.isStandalone()) {
            if (fBreakpoints != null) {
                fBreakpoints.cleanup();
            }
            if (fEditorDoc.isBuffer()) {
                fDummyBreakpoints = new DummyBreakpointDisplay(fSyntaxPane);
                fSyntaxPane.addToLeftPanel(fDummyBreakpoints, BorderLayout.WEST);
            } else {
                fBreakpoints = new BreakpointDisplay(fSyntaxPane, fCmdManager, fEditorDoc.getFile());
                fSyntaxPane.addToLeftPanel(fBreakpoints, BorderLayout.WEST);
            }
            validate();
            fShowingBreakpoints = true;
        }
    }

    /**
     * Reverses showBreakpointAlley on the given pane; only the real display needs its own cleanup,
     * the dummy is just removed.
     */
    private void cleanupBreakpointAlley(SyntaxTextPaneMultiView syntaxPane) {
        if (fShowingBreakpoints) {
            if (fBreakpoints != null) {
                syntaxPane.removeFromLeftPanel(fBreakpoints);
                fBreakpoints.cleanup();
                fBreakpoints = null;
            } else if (fDummyBreakpoints != null) {
                syntaxPane.removeFromLeftPanel(fDummyBreakpoints);
                fDummyBreakpoints = null;
            }
            validate();
            fShowingBreakpoints = false;
        }
    }

    /**
     * The first call builds the gutter on the current pane with the given bookmarks and current
     * colors; later calls only switch its execution-display role and ignore bookmarkVector.
     * cleanupSTP nulls the field, so a rebuilt pane gets a fresh gutter.
     */
    private void setupExecutionArrowAndBookmarkAlley(boolean isExecutionDisplay, Vector bookmarkVector ) {
        if (fExecutionArrowDisplay == null) {
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane,
                    isExecutionDisplay, bookmarkVector);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            fSyntaxPane.addToLeftPanel(fExecutionArrowDisplay, BorderLayout.EAST);
            fExecutionArrowDisplay.setColors(
                ColorPrefs.getBackgroundColor(),
                ColorPrefs.getTextColor());
            validate();
        } else {
            fExecutionArrowDisplay.setAsExecutionDisplay(isExecutionDisplay);
        }
    }

    /**
     * Wraps the current comment line while typing. The position is the dot, or the mark when there
     * is a selection, and the line's width from its start to that position is compared with the
     * maximum comment width.
     */
    private void autoWrapKeyTyped() {
        try {
            // First, find the location of the caret.
            int pos;
            if (fSyntaxPane.isSelectionEmpty())
                pos = fSyntaxPane.getSelectionDot();
            else
                pos = fSyntaxPane.getSelectionMark();
            int lineNum = fSyntaxPane.getLineFromPos(pos);

            // Get the maximum line count for comments.
            int maxCount = EditorOptions.getMaxCommentWidth();

            // Figure out how long the current line is, up to the caret position.
            int lineCount = fSyntaxPane.getTotalWidthInChars(
                fSyntaxPane.getLineStart(lineNum), pos);

            // If we're past the max comment width, but before the end of the
            //  line, then don't do anything.  The user is trying to correct
            //  a line that is too long, but not at the end.  Otherwise, if
            //  the user has hit a space, see if we should fix the line.
            boolean modifiedLine = false;
            // With a maximum of 75, typing the 76th character at the end of a line lets
            // MCommentWrapper split it; the same overflow in mid-line is left alone.
            if (lineCount > maxCount &&
                fSyntaxPane.getSelectionDot() == fSyntaxPane.getLineEndNoEOL(lineNum)) {
                modifiedLine = MCommentWrapper.fixLongLine(lineNum, true, maxCount, fSyntaxPane);

                // When nothing was split and the pane is not in insert mode, lines lineNum to
                // lineNum + 1 are refreshed, if that next line exists.
                if (!modifiedLine && !fSyntaxPane.isInsertMode()) {
                    // Only flush the lines that we touched.
                    int lastLine = lineNum + 1;
                    if (fCmdManager != null && lastLine < fSyntaxPane.getNumLines())
                        fCmdManager.updateLinesAndFire(lineNum, lastLine);
                }
            }

            // A split line is refreshed together with the line after it.
            if (modifiedLine) {
                if (fCmdManager != null)
                    fCmdManager.updateLinesAndFire(lineNum, lineNum + 1);
            }
        } catch (BadLocationException e) {
            // Should never happen
        }
    }

    /**
     * Rewraps every selected comment line to the maximum width in one block edit, merging short
     * lines with the next and splitting long ones, then selects the resulting lines and calls
     * updateLinesAndFire for them.
     */
    private void doMergeComments() {
        try {
            // Get the beginning of the selection, and the end of the selection.
            int startPos = fSyntaxPane.getSelectionStart();
            int endPos = fSyntaxPane.getSelectionEnd();

            // Get the start and end lines.
            int startLine = fSyntaxPane.getLineFromPos(startPos);
            int endLine = fSyntaxPane.getLineFromPos(endPos);

            if (startLine < 0)
                startLine = 0;

            // If they have made a multi-comment selection, and the end position
            //  is at the beginning of the line, then decrement the "last line"
            //  -- otherwise if they select to the beginning of the next line,
            //  after the last comment line, then it will indent that line too.
            if (startPos != endPos && endPos == fSyntaxPane.getLineStart(endLine))
                endLine = Math.max(endLine - 1, 0);

            // Get the max count.
            int maxCount = EditorOptions.getMaxCommentWidth();

            // endBlockEdit sits in a finally so a failed edit does not leave the block open.
            fSyntaxPane.startBlockEdit();
            try {
                // Now, go through all the lines, and wrap or merge them.
                for (int i = startLine; i <= endLine; i++) {
                    int lineCount = MCommentWrapper.getLineWidthTrimWhitespace(i, fSyntaxPane);
                    // The range's last line is never merged, since no line after it lies inside
                    // the range.
                    if (lineCount < maxCount && i < endLine) {
                        if (MCommentWrapper.fixShortLine(i, lineCount, maxCount, fSyntaxPane)) {
                            // Since we combined this line up with the next, then
                            //  we need to decrement the "endLine".
                            endLine--;
                            // and re-do this line
                            i--;
                        }
                    } else if (lineCount > maxCount) {
                        // A split adds a line, so the range grows by one to keep covering the same
                        // text; the second argument is true only on the range's last line.
                        if (MCommentWrapper.fixLongLine(i, i == endLine, maxCount, fSyntaxPane)) {
                            endLine++;
                        }
                    }
                }

                // Now that we are done changing everything, set the new
                //  selection.
                fSyntaxPane.select(
                        fSyntaxPane.getLineStart(startLine),
                        fSyntaxPane.getLineEndNoEOL(endLine));

                if (fCmdManager != null) {
                    fCmdManager.updateLinesAndFire(startLine, endLine);
                }
            }

            finally {
                fSyntaxPane.endBlockEdit();
            }
        } catch (BadLocationException e) {
            // Should never happen
        }
    }

    /**
     * Passes a one-based line to goUntil; nothing happens without a breakpoint gutter.
     */
    private void doGoUntil() {
        try {
            final int selectionDot = fSyntaxPane.getSelectionDot();
            final int lineNo = fSyntaxPane.getLineFromPos(selectionDot);
            if (fBreakpoints != null)
                fBreakpoints.goUntil(lineNo + 1);
        } catch (BadLocationException e) {
            // ...ignore.
        }
    }

    /**
     * Toggles the bookmark on the caret's zero-based line, then recomputes bookmark-dependent
     * actions, since the first bookmark may have been added or the last removed.
     */
    private void doToggleBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int selectionDot = fSyntaxPane.getSelectionDot();
                final int lineNo = fSyntaxPane.getLineFromPos(selectionDot);
                fExecutionArrowDisplay.toggleBookmark(lineNo);
            }
            enableBookmarkDependentCommands();
        } catch (BadLocationException e) {
            // ...ignore.
        }
    }

    /**
     * Moves the caret to the start of the previous bookmarked line; -1 means there is none and the
     * caret stays.
     */
    private void doPrevBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int selectionDot = fSyntaxPane.getSelectionDot();
                final int lineNo = fSyntaxPane.getLineFromPos(selectionDot);
                final int prevBookmarkLine = fExecutionArrowDisplay.prevBookmark(lineNo);
                if (prevBookmarkLine != -1) {
                    int lineStart = fSyntaxPane.getLineStart(prevBookmarkLine);
                    fSyntaxPane.select(lineStart, lineStart);
                }
            }
        } catch (BadLocationException e) {
            // ...ignore.
        }
    }

    /**
     * Same as doPrevBookmark but moving to the next bookmarked line.
     */
    private void doNextBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int selectionDot = fSyntaxPane.getSelectionDot();
                final int lineNo = fSyntaxPane.getLineFromPos(selectionDot);
                final int nextBookmarkLine = fExecutionArrowDisplay.nextBookmark(lineNo);
                if (nextBookmarkLine != -1) {
                    int lineStart = fSyntaxPane.getLineStart(nextBookmarkLine);
                    fSyntaxPane.select(lineStart, lineStart);
                }
            }
        } catch (BadLocationException e) {
            // ...ignore.
        }
    }

    // Executes the "Run" button or menu item in the editor.
    private void doGoDefaultConfiguration() {
        // A document without a file passes a null configuration to doGo.
        Configuration defaultConfiguration = null;
        if(fEditorDoc.getFile() != null)
            defaultConfiguration = ConfigurationManager.getInstance()
                    .getMostRecentlyRunConfigurationForFileOrDefault(fEditorDoc.getFile());
        doGo(defaultConfiguration);
    }

    // In debug mode this continues execution, otherwise it saves the file
    // and runs the given configuration.
    private void doGo(Configuration configuration) {
        // In debug mode "dbcont" is sent to the console with the argument 1024; otherwise the file
        // is saved and the configuration run.
        if (EditorApplication.getInDebugMode()) {
            MLExecuteServices.consoleEval("dbcont",  //$NON-NLS-1$
                                          1024);
        }
        else {
            EditorSaveRunAndPublishUtils.saveFileAndExecuteConfiguration(fEditorDoc,
                    fEditorDocumentCallback, configuration, this);
        }
    }

    /**
     * Three modes from two flags: with both false, breakpoints on the caret line are cleared or
     * one is set; onlyEnable toggles their enabled state or sets an enabled one; onlyCondition
     * adds a condition or sets a conditional breakpoint. Lines are zero-based here.
     */
    private void doBreakpointOptions(boolean onlyEnable, boolean onlyCondition) {
        try {
            if (fBreakpoints != null) {
                final int selectionDot = fSyntaxPane.getSelectionDot();
                final int lineNo = fSyntaxPane.getLineFromPos(selectionDot);

                if (onlyEnable || onlyCondition) {
                    if (onlyEnable) {
                        if (fBreakpoints.breakpointsExistOnLine(lineNo))
                            fBreakpoints.toggleEnabledState(lineNo);
                        else
                            fBreakpoints.setBreakpoint(lineNo, true, null);
                    } else {
                        if (fBreakpoints.breakpointsExistOnLine(lineNo))
                            fBreakpoints.addCondition(lineNo);
                        else
                            fBreakpoints.setConditionalBreakpoint(lineNo);
                    }
                } else if (fBreakpoints.breakpointsExistOnLine(lineNo))
                    fBreakpoints.clearBreakpoint(lineNo);
                else
                    fBreakpoints.setBreakpoint(lineNo, true, null);
            }
        } catch (BadLocationException ex) {
            ;
        }
    }

    /**
     * Sends the selected text to MATLAB for execution; an OutOfMemoryError leads to garbage
     * collection and an error dialog instead of propagating.
     */
    private void doEvalSel() {
        try {
            MLExecuteServices.executeCommand(fSyntaxPane.getSelectedText());
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            doShowError(EditorUtils.lookup("error.OutOfMemory"));
        }
    }

    /**
     * After saving, runs mlintrpt on the document with the active lint configuration file, both
     * paths passed through quoteSingleQuotes because they are spliced into single-quoted command
     * arguments.
     */
    private void doMLint() {
        saveAndRun(new Runnable() {
            public void run() {
                if (EditorUtils.isMatlabAvailable() &&
                        fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    final String currentConfigFilePath =
                            MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
                    EditorUtils.getMatlab().eval(
                            "mlintrpt ('" +   //$NON-NLS-1$
                            StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "','file','" +   //$NON-NLS-1$
                            StringUtils.quoteSingleQuotes(currentConfigFilePath) + "')",   //$NON-NLS-1$
                            new ErrorMatlabListener());
                }
            }
        });
    }

    /**
     * After saving, constructs an EditorPathChange for the file with a completion observer; the
     * deprpt command is evaluated only when that observer's completed method is called.
     */
    private void doDependency() {
        saveAndRun(new Runnable() {
            public void run() {
                if (EditorUtils.isMatlabAvailable() && fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    CompletionObserver completionObserver =
                        new CompletionObserver() {
                            public void completed(int arg0, Object arg1) {
                                EditorUtils.getMatlab().eval("deprpt ('" + StringUtils.quoteSingleQuotes(fEditorDoc.getPathname()) + "', 'file')", new ErrorMatlabListener());  //$NON-NLS-1$//$NON-NLS-2$
                            }
                        };
                    new EditorPathChange(
                            DialogFactory.getParentFrame(EditorView.this),
                            EditorUtils.lookup("msg.ToShowDependency"),  //$NON-NLS-1$
                            fEditorDoc.getPathname(),
                            fEditorDoc.getFile(), completionObserver, "ml_env_ed"); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * Runs the task at once when the pane is clean and the document is not a buffer; otherwise it
     * is handed to saveFileAsync instead of running here, so buffers always go through a save.
     */
    void saveAndRun(Runnable runnable) {
        if (!isDirty() && !fEditorDoc.isBuffer()) {
            runnable.run();
        } else {
            fEditorDoc.saveFileAsync(runnable, null);
        }
    }

    /**
     * Shows the string result as an error when the execution status is 1 or 2 and the string is
     * not empty.
     */
    private class ErrorMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            if ((Matlab.getExecutionStatus(event.getStatus()) == 1
                    || Matlab.getExecutionStatus(event.getStatus()) == 2)
                    && event.getResult() instanceof String) {
                String result = (String) event.getResult();
                if (result.length() > 0) {
                    doShowError(result);
                }
            }
        }
    }

    /**
     * Puts the file name without extension into the profiler's command text and opens the
     * profiler; the name is cut at the first dot, so "solve.m" gives "solve".
     */
    private void doProfiler() {
        saveAndRun(new Runnable() {
            public void run() {
                if (EditorUtils.isMatlabAvailable() && fEditorDoc != null && fEditorDoc.isMFileOrUntitled()) {
                    String filename = fEditorDoc.getFilename();
                    int index = filename.indexOf("."); //$NON-NLS-1$
                    if (index != -1) {
                        filename = filename.substring(0, index);
                    }
                    Profiler.setCommandText(filename);
                    Profiler.invoke();
                }
            }
        });
    }

    /**
     * startPos is used as a zero-based line index, and the caret goes to that line's start.
     */
    private void scrollToFunction(final int startPos) {
        try {
            final int lineNumber = fSyntaxPane.getLineStart(startPos);
            fSyntaxPane.select(lineNumber, lineNumber);
        } catch (BadLocationException e) {
            // Should never happen.
        }
    }

    /**
     * Strips leading and trailing newline characters, then rejects text with a newline still
     * inside: a newline, "foo", a newline becomes "foo", while "a", a newline, "b" shows the error
     * for errorMessageKey when parent is set and yields null. Null input comes back as null.
     */
    private static String checkForNewlines(String input,
                                           Component parent,
                                           String errorMessageKey) {
        if (input == null) {
            return input;
        } else {
            // strip off leading empty lines
            while (input.startsWith("\n")) //$NON-NLS-1$
                input = input.substring(input.indexOf("\n") + 1); //$NON-NLS-1$

            // strip off trailing empty lines
            while (input.endsWith("\n")) //$NON-NLS-1$
                input = input.substring(0, input.lastIndexOf("\n")); //$NON-NLS-1$

            if (input.indexOf("\n") != -1) { //$NON-NLS-1$
                if (parent != null)
                    DialogFactory.showErrorMessage(parent,
                            EditorUtils.lookup(errorMessageKey));
                return null;
            } else {
                return input;
            }
        }
    }

    /**
     * Uses the selection, or the word around the caret when nothing is selected, then applies
     * checkForNewlines; null means nothing usable was found.
     */
    private static String getSelectionFromCaretLoc(STPInterface editor, String msg, Component parent) {
        String input = editor.getSelectedText();
        if (input == null || input.length() == 0) {
            try {
                final int caretPos = editor.getCaretPosition();
                input = editor.getTextStartEnd(
                    editor.getWordStartFromPos(caretPos),
                    editor.getWordEndFromPos(caretPos));
                if (input == null || input.length() == 0)
                    return null;
            } catch (BadLocationException e) {
                // Should never happen.
                return null;
            }
        }
        return checkForNewlines(input, parent, msg);
    }

    /**
     * Opens the selected name: first as a function in this file by scrolling to it, otherwise by
     * asking MATLAB to open it, then the private-folder file, then to edit it.
     */
    private void doOpenSel() {
        String selectedFcnName = getSelectionFromCaretLoc(fSyntaxPane,
                "error.selectionNewlineErrorOpen", getParentFrame()); //$NON-NLS-1$
        if (selectedFcnName == null)
            return; // don't want to chain error, so just return

        // Always add a jumplist item before doing goto.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());

        // First, try to find the function within this file.
        int[] functionLinePositions = getFunctionLinePositions();
        for (int i = 0; i != functionLinePositions.length; ++i) {
            String functionName = EditorUtils.getFunctionName(fSyntaxPane, functionLinePositions[i]);
            if (functionName.equals(selectedFcnName)) { // scroll to it
                scrollToFunction(functionLinePositions[i]);
                return;
            }
        }
        // If we couldn't find it there, then send a message to MATLAB.
        if (EditorUtils.isMatlabAvailable()) {
            // Both values are quoted because they are spliced into a MATLAB command string.
            final String function = StringUtils.quoteSingleQuotes(selectedFcnName);
            final String directory = StringUtils.quoteSingleQuotes(
                    new File(fEditorDoc.getPathname()).getParent());
            String privateFile;

            // Without a parent directory only open, then edit, is tried.
            if (directory == null || directory.length() == 0) {
                EditorUtils.getMatlab().eval(
                        "try open('" + function + "'); catch edit('" + function + "'); end",  //$NON-NLS-1$//$NON-NLS-2$
                        EditorUtils.getShowErrorDialogCompletionObserver(getParentFrame()));
            } else {
                // A directory whose path ends in "private" uses the function there, otherwise its
                // private subfolder, and ".m" is added if missing; directory /work and function
                // foo give /work/private/foo.m.
                if (directory.endsWith("private")) { //$NON-NLS-1$
                    privateFile = directory + File.separator + function;
                } else {
                    privateFile = directory + File.separator + "private" + File.separator + function; //$NON-NLS-1$
                }
                if (!privateFile.endsWith(".m")) //$NON-NLS-1$
                    privateFile = privateFile + ".m"; //$NON-NLS-1$

                EditorUtils.getMatlab().eval("try, open('" + function + "'); " //$NON-NLS-1$ //$NON-NLS-2$
                        + "catch, try, open('" + privateFile + "'); " //$NON-NLS-1$ //$NON-NLS-2$
                        + "catch, edit('" + function + "'); " //$NON-NLS-1$ //$NON-NLS-2$
                        + "end, end", EditorUtils.getShowErrorDialogCompletionObserver(getParentFrame()));  //$NON-NLS-1$
            }
        }
    }

    /**
     * Passes the first key binding of Help on Selection to the help popup when it is a single
     * stroke, and null otherwise.
     */
    private void doHelpSel() {
        KeyStroke ks = null;
        Collection keyBindings = EditorAction.HELP_ON_SELECTION.getKeyBindings();
        if (!keyBindings.isEmpty()) {
            KeyStrokeCollection ksc = (KeyStrokeCollection) keyBindings.iterator().next();
            if (!ksc.isMultiStroke()) {
                ks = (KeyStroke) ksc.getKeyStrokes().iterator().next();
            }
        }
        HelpPopup.showHelp(fSyntaxPane.getActiveTextComponent(), ks);
    }

    // Return the lines of all functions, or an empty array if the current
    // file is not an M-File.
    private int[] getFunctionLinePositions() {
        if (!fEditorDoc.isMFileOrUntitled())
            return new int[0];

        // Scans forward for "function" and keeps a hit only when CmdManager reports a function
        // position on that hit's line, storing the zero-based line of the first position. The
        // cursor steps one past each hit so the next find starts after it, and lines come out in
        // document order.
        LinkedList functionPositionList = new LinkedList();
        FinderFactory.StringFwdFinder functionFinder =
                new FinderFactory.StringFwdFinder("function", true);   //$NON-NLS-1$
        try {
            int cursor = 0;
            while (cursor != -1 && cursor < fSyntaxPane.getLength()) {
                cursor = ((BaseDocument) (fSyntaxPane.getDocument())).find(
                        functionFinder, cursor, fSyntaxPane.getLength());
                if (cursor != -1) {
                    final int[] functionPositions =
                            fCmdManager.getFunctionPositions(
                                    cursor, fSyntaxPane.getLineEndFromPos(cursor), true);
                    if (functionPositions != null && functionPositions.length > 0)
                        functionPositionList.add(new Integer(
                                fSyntaxPane.getLineFromPos(functionPositions[0])));
                    ++cursor;
                }
            }
        } catch (BadLocationException e) {
            // The trace is printed only when the netbeans.debug.exceptions system property is
            // true; lines found before the error are still returned.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { //$NON-NLS-1$
                e.printStackTrace();
            }
        }

        int[] functionPositionArray = new int[functionPositionList.size()];
        for (int i = 0; i != functionPositionArray.length; ++i) {
            functionPositionArray[i] = ((Integer) functionPositionList.get(i)).intValue();
        }

        return functionPositionArray;
    }

    /**
     * Builds the function popup with the first function on top and the rest sorted by name:
     * functions main, zeta and alpha in document order give main, alpha, zeta. One function gives
     * a single entry and none gives a placeholder entry.
     */
    private void doFunctionMenu() {
        ScrollablePopupList fcnPopupMenu;
        int[] functionLinePositions = getFunctionLinePositions();
        if (functionLinePositions.length > 1) { // more than one function, (plus main method)
            int nFcns = functionLinePositions.length;
            Object[][] tempArray = new Object[nFcns - 1][2];
            Action[] fcnMenuItems = new Action[nFcns];

            // Temporary table of function names and line numbers,
            // except the first function
            for (int i = 0; i < nFcns - 1; i++) {
                tempArray[i][0] = EditorUtils.getFunctionName(fSyntaxPane, functionLinePositions[i + 1]);
                tempArray[i][1] = new Integer(functionLinePositions[i + 1]);
            }
            // sort the table by function name
            new DDQSortAlgorithm().sort(tempArray, 2, 0);

            // extract the first function name and line number
            String firstFcnName = EditorUtils.getFunctionName(fSyntaxPane, functionLinePositions[0]);
            Integer firstFcnLine = new Integer(functionLinePositions[0]);

            // put the first function first
            fcnMenuItems[0] = new PopupAction(firstFcnName, firstFcnLine.intValue());
            // then copy the rest into the array of menu items
            for (int i = 0; i < nFcns - 1; i++) {
                fcnMenuItems[i + 1] = new PopupAction((String) tempArray[i][0],
                        ((Integer) tempArray[i][1]).intValue());
            }
            fcnPopupMenu = new ScrollablePopupList(fcnMenuItems);

        } else { // one or zero functions
            Action[] fcnMenuItems = new Action[1];
            if (functionLinePositions.length == 1) {
                String firstFcnName = EditorUtils.getFunctionName(fSyntaxPane, functionLinePositions[0]);
                fcnMenuItems[0] = new PopupAction(firstFcnName, functionLinePositions[0]);
            } else {
                fcnMenuItems[0] = new PopupAction(EditorUtils.lookup("menuitem.Nofunctionsfound"), 0); //$NON-NLS-1$
            }
            fcnPopupMenu = new ScrollablePopupList(fcnMenuItems);
        }

        // Show the popup below the function toolbar button.
        final Component comp = fActionManager.getToolbarFunctionComponent();
        // No popup is shown when the toolbar has no function component.
        if (comp != null)
            fcnPopupMenu.showPopup(comp, 0, comp.getHeight());
    }

    /**
     * Menu entry that scrolls to its zero-based line; the placeholder is recognised by its label
     * and only returns focus to the pane.
     */
    private class PopupAction extends MJAbstractAction {
        int fFunctionLine;

        public PopupAction(String name, int functionLine) {
            super(name);
            fFunctionLine = functionLine;
        }

        public void actionPerformed(ActionEvent e) {
            if (!getName().equals(EditorUtils.lookup("menuitem.Nofunctionsfound"))) {  //$NON-NLS-1$
                scrollToFunction(fFunctionLine);
            }
            fSyntaxPane.requestFocus();
        }
    }

    // Name of the function at the given position; a subfunction is shown after the main
    // function, separated by '/'.
    String getCurrentFunction(int from) {
        // Non-M-files report their content type description, and files without a first function
        // report the class name or the script label.
        if (!fEditorDoc.isMFileOrUntitled()) {
            return EditorSyntaxTextPane.getContentTypeDescription(fSyntaxPane.getContentType());
        }
        String mainMethod = getFirstFunctionName();
        if (mainMethod == null) {
            String className = EditorUtils.getClassName(fSyntaxPane, fCmdManager);
            if (className == null) {
                return SCRIPT_NAME;
            } else {
                return className;
            }
        }

        try {
            // Searches backward from the position and stops at the first hit that CmdManager
            // confirms as a function, stepping one character before each unconfirmed hit. With
            // main function "solve" and the position inside subfunction "step", the result is
            // "solve / step"; inside "solve" itself it is just "solve".
            FinderFactory.StringBwdFinder functionFinder = new FinderFactory.StringBwdFinder("function", true);  //$NON-NLS-1$
            while (from != -1 && from >= 0) {
                from = ((BaseDocument) (fSyntaxPane.getDocument())).find(
                        functionFinder, from, 0);
                if (from != -1) {
                    final int[] functionIndices = fCmdManager.getFunctionPositions(
                            from, fSyntaxPane.getLineEndFromPos(from), false);
                    if (functionIndices != null && functionIndices.length > 0) {     // Actually found a function
                        final String lastFunction = EditorUtils.getFunctionName(
                                fSyntaxPane, fSyntaxPane.getLineFromPos(functionIndices[0]));
                        if (lastFunction.equals(mainMethod)) {
                            return mainMethod;
                        } else {
                            return mainMethod + " / " + lastFunction; //$NON-NLS-1$
                        }
                    }
                    --from;
                }
            }
            return mainMethod;
        } catch (BadLocationException e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { //$NON-NLS-1$
                e.printStackTrace();
            }
            return mainMethod;
        }
    }

    /**
     * Walks lines from the top: the first function line gives the name, but an executable line
     * seen before it makes the file a script and returns null. Uses fCmdManager, which is only set
     * for M-files or untitled documents.
     */
    String getFirstFunctionName() {
        final int numLines = fSyntaxPane.getNumLines();

        try {
            for (int i = 0; i < numLines; ++i) {
                // Once we see an executable line before any function line,
                // the file has no function name.
                if (fCmdManager.isExecutableLine(i)) {
                    return null;
                }
                if (fCmdManager.isFunctionLine(i, false)) {
                    return EditorUtils.getFunctionName(fSyntaxPane, i);
                }
            }
        } catch (BadLocationException e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { //$NON-NLS-1$
                e.printStackTrace();
            }
        }

        return null;
    }

    boolean isScript() {
        // A script is anything that is neither a function file nor a class.
        return !isFunction() && !isClass();
    }

    boolean isFunction() {
        return getFirstFunctionName() != null;
    }

    boolean isClass() {
        return EditorUtils.getClassName(fSyntaxPane, fCmdManager) != null;
    }

    /**
     * Called when this view becomes active: re-registers the find client and takes any focus
     * deferred by the caret restore in initSyntaxTextPane.
     */
    void setActive() {
        addFindListener();
        if (fRequestFocusWhenActivated) {
            fRequestFocusWhenActivated = false;
            requestFocus();
        }
    }

    /**
     * Run label by priority: debug mode shows Continue, a buffer Save and Run, a dirty file Save
     * and Run with the configuration name, and a clean file Run with it. The configuration is the
     * one most recently run for the file, or the default.
     */
    private String getRunMenuItemString() {
        String result = ""; //$NON-NLS-1$
        if (EditorApplication.getInDebugMode())
            result = EditorUtils.lookup("menuitem.Debug.Continue"); //$NON-NLS-1$
        else if (fEditorDoc.isBuffer())
            result = EditorUtils.lookup("menuitem.Debug.SaveandRun"); //$NON-NLS-1$
        else if (isDirty())
            result = MessageFormat.format(EditorUtils.lookup("menuitem.Debug.SaveandRunDynamic"), //$NON-NLS-1$
                    ConfigurationManager.getInstance().getMostRecentlyRunConfigurationForFileOrDefault(fEditorDoc.getFile()).getName());
        else
            result =  MessageFormat.format(EditorUtils.lookup("menuitem.Debug.Run"), //$NON-NLS-1$
                    ConfigurationManager.getInstance().getMostRecentlyRunConfigurationForFileOrDefault(fEditorDoc.getFile()).getName());
        return result;
    }

    /**
     * Same priority and configuration lookup as the Run menu label, using the tooltip strings.
     */
    private String getRunButtonToolTipText() {
        String result = ""; //$NON-NLS-1$
        if (EditorApplication.getInDebugMode())
            result = EditorUtils.lookup("tooltip.Continue"); //$NON-NLS-1$
        else if (fEditorDoc.isBuffer())
            result = EditorUtils.lookup("tooltip.SaveAndRun"); //$NON-NLS-1$
        else if (isDirty())
            result = MessageFormat.format(EditorUtils.lookup("tooltip.SaveAndRunDynamic"), //$NON-NLS-1$
                    ConfigurationManager.getInstance().
                            getMostRecentlyRunConfigurationForFileOrDefault(fEditorDoc.getFile()).getName());
        else
            result =  MessageFormat.format(EditorUtils.lookup("tooltip.Run"), //$NON-NLS-1$
                    ConfigurationManager.getInstance().
                            getMostRecentlyRunConfigurationForFileOrDefault(fEditorDoc.getFile()).getName());
        return result;
    }
}
