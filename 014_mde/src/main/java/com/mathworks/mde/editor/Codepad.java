/*
 * Implements cell mode for one editor pane: lines that start a "%%" cell are tracked, the cell
 * around the caret is highlighted, and cells or whole files are sent to the engine from
 * EditorUtils.getMatlab() for evaluation or publishing. Each instance subscribes an Observer to
 * the ActionManager and dispatches action ids to its own methods. An inner LineManager listens to
 * document and caret changes, recomputes the tagged lines and the highlighted range, and pushes
 * them to the pane through drawAreas. State shared by all instances lives in statics: the
 * cell-mode flag mirrored in preferences, the registry of live instances, and the number format
 * used to find and rewrite numbers under the caret. Evaluations are queued by startWaitOperation
 * and dequeued by endWaitOperation, both on the Swing event thread, and cleanup must be called
 * when the editor goes away.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.JumpList;

/**
 * Encapsulates Cell Mode logic.  This class has knowledge
 * of the {@link com.mathworks.widgets.text.STPInterface}, 
 * {@link EditorDocument}, {@link ActionManager}, 
 * {@link CodepadContainer}, and {@link CodepadToolbarContainer}
 * objects.
 *
 * @see ActionManager
 * @see CodepadContainer
 * @see CodepadToolbarContainer
 */
public class Codepad 
{    
    // cell markers
    private static final String TAG = "%%";
    /**
     * Written by insertSectionTitleWithoutCell in place of TAG through addLineBeginning; every
     * other insert of a cell header in this class uses TAG.
     */
    private static final String TAG_WITHOUT_CELL_BREAK = "%%%";  
    /**
     * Minimum width of a titled tag line: insertCellTitle pads a bare "%%" with a space and never
     * inserts a title before offset 3 of the line, and insertDocumentTitle uses it as the title's
     * prefix.
     */
    private static final String TAG_SPACE = TAG + " ";
    /**
     * Marker that opens a description line under a cell title; its length of 2 is used to keep
     * inserted markup and selections from starting inside the marker.
     */
    private static final String DESCRIPTIVE_START = "% ";

  // ---- text insert strings ----
  public static final String ITALIC_INSERT_TEXT = "ITALIC TEXT";
  public static final String BOLD_INSERT_TEXT = "BOLD TEXT";
  public static final String MONO_INSERT_TEXT = "MONOSPACED TEXT";
  public static final String HYPERLINKED_TEXT_BEGINNING = "http://www.vendor.example ";
  public static final String HYPERLINKED_TEXT_END = "Example Vendor";
  /**
   * The embedded newline plus "% " makes the inserted title span two lines, title and description,
   * and insertCellTitle selects the whole string, marker included, so typing replaces both.
   */
  public static final String TITLE_AND_DESCRIPTION = "SECTION TITLE\n% DESCRIPTIVE TEXT";
	public static final String DOCUMENT_TITLE = "DOCUMENT TITLE\n% INTRODUCTORY TEXT";
	/**
	 * Two spaces after "%" rather than one; insertPreformattedText uses the same "%  " prefix for
	 * the first line of the block.
	 */
	public static final String PREFORMATTED_TEXT = "PREFORMATTED" + "\n%  " + "TEXT";
  public static final String BULLETED_LIST = "ITEM1\n% * ITEM2";
  public static final String TEX_EQ = "e^{\\pi i} + 1 = 0";
	public static final String HTML_MARKUP = "<table border=1><tr><td>one</td><td>two</td></tr></table>";
    public static final String IMAGE = "FILENAME.PNG"; 
	/**
	 * Placeholder for insertLatexMarkup; each internal newline is followed by "% " so the table
	 * stays inside the comment block.
	 */
	public static final String LATEX_MARKUP = "\\begin{tabular}{|r|r}\n" + "% " + 
    					                          "\\hline $n$&$n!$\\\\ \\\\hline 1&1\\\\ 2&2\\\\ 3&6\\\\ \\\\hline\n" +
												  "% \\end{tabular}";	
  
	public static final String NUMBERED_LIST = "ITEM1\n% # ITEM2";

	/**
	 * Inserted on a line of its own by insertForceSnapshot and then re-indented.
	 */
	public static final String FORCE_SNAPSHOT_TEXT = "publishSnapshot;";

    /**
     * Configured once in the static initializer for US digits, at most five fraction digits and no
     * grouping. It both recognizes numbers under the caret and parses and re-formats values
     * changed by tweakNumber, so 1.1 times 1.1 is written back as 1.21.
     */
    private static final NumberFormat NUMERIC_FORMAT;
    private STPInterface fSyntaxTextPane;
    private EditorDocument fEditorDocument;
    private CodepadContainer fContainer;
    private CodepadToolbarContainer fToolbarContainer;
    private ActionManager fActionManager;
    private PrefListener fPrefListener;
    private LineManager fLineManager; 
    private MJToolBar fToolbar;
    /**
     * Toolbar field holding the amount added or subtracted by incrementNumber and decrementNumber;
     * its text is parsed afresh on each use, so edits by the user apply immediately.
     */
    private MJTextField fCodepadIncField;
    /**
     * Toolbar field holding the factor used by multiplyNumber and divideNumber, parsed the same
     * way on each use.
     */
    private MJTextField fCodepadMultField;
    /**
     * Starting values of the two fields; Double.toString turns them into "1.0" and "1.1".
     */
    private static final double DEFAULT_INC = 1;
    private static final double DEFAULT_MULT = 1.1;
    private static final String sCodepadModeOn = "CodepadModeOn";
    /**
     * Preference key controlling the cell mode message bar: drawAreas shows the bar only while it
     * is true, defaulting to true, and closing the bar stores false.
     */
    private static final String sCodepadShowIntroDialog = "CodepadShowMessageBar";
    /**
     * Every constructed Codepad registers itself here and cleanup removes it; toggleCodepadMode,
     * drawAreas and DemoPanelClosedListener walk it to reach every open editor.
     */
    private static List<Codepad> sCodepadList = new ArrayList<Codepad>();  // our instances
    private static final String ENABLE_CODEPAD = EditorUtils.lookup("menuitem.Codepad.CodepadModeOff");
    private static final String DISABLE_CODEPAD = EditorUtils.lookup("menuitem.Codepad.CodepadModeOn");
    private static final boolean DEFAULT_CODEPAD_ON = true;
    /**
     * Global cell mode flag, read from preferences once at class load and flipped only by
     * toggleCodepadMode; LineManager also reads it to decide whether to track tags at all.
     */
    private static boolean sCodepadOn = Prefs.getBooleanPref(sCodepadModeOn, DEFAULT_CODEPAD_ON);
    private MouseWheelListener fMouseWheelListener;
    /**
     * Line ranges of evaluations and publishes still running, oldest first. Entries are added and
     * removed only inside invokeLater runnables, so changes happen on the event thread in posting
     * order; the head is the range kept highlighted, and a non-empty queue means the wait cursor
     * is showing.
     */
    private List<int[]> fEvalRangeQueue = new LinkedList<int[]>();
    /**
     * Message bar added to the container's component; null whenever the bar is not shown, which is
     * how updateCellModeMessage avoids adding it twice.
     */
    private Component fHyperlinkDemoComp;

    // package-private constructor
    Codepad(STPInterface sPane, 
            EditorDocument editorDoc, 
            ActionManager actionManager, 
            CodepadContainer container, 
            CodepadToolbarContainer toolbarContainer)
    {
        // The collaborators are stored first because the observer and the wheel listener created
        // below call instance methods that read them.
        fToolbarContainer = toolbarContainer;
        fContainer = container;
        fEditorDocument = editorDoc;
        fSyntaxTextPane = sPane;
        fActionManager = actionManager;
        // Receives action ids from the ActionManager and compares them against each EditorAction
        // id in turn; the argument must be an Integer or the cast fails, and an id matching none
        // of the branches is ignored.
        Observer mo = new Observer() {
            public void update(Observable o, Object i) {
                // Codepad mode update
                int id = ((Integer) i).intValue();
                if (id == EditorAction.CODEPAD_EVALUATE_CELL.getId()) {
                    evalCurrentCell(false);
                } else if (id == EditorAction.CODEPAD_EVALUATE_CELL_ADVANCE.getId()) {
                    evalCurrentCell(true);
                } else if (id == EditorAction.CODEPAD_EVALUATE_FILE.getId()) {
                    evalAll();
                } else if (id == EditorAction.CODEPAD_NEXT_CELL.getId()) {
                    nextCell();
                } else if (id == EditorAction.CODEPAD_PREVIOUS_CELL.getId()) {
                    prevCell();
                } else if (id == EditorAction.CODEPAD_PUBLISH_DEFAULT.getId()) {
                    saveAndPublishDefault();
                } else if (id == EditorAction.CODEPAD_PUBLISH_HTML.getId()) {
                    saveAndPublish("html");
                } else if (id == EditorAction.CODEPAD_PUBLISH_XML.getId()) {
                    saveAndPublish("xml");
                } else if (id == EditorAction.CODEPAD_PUBLISH_WORD.getId()) {
                    saveAndPublish("doc");
                } else if (id == EditorAction.CODEPAD_PUBLISH_PPT.getId()) {
                    saveAndPublish("ppt");
                } else if (id == EditorAction.CODEPAD_PUBLISH_LATEX.getId()) {
                    saveAndPublish("latex");
                }else if (id == EditorAction.CODEPAD_PLUS.getId()) {
                    incrementNumber();
                } else if (id == EditorAction.CODEPAD_MINUS.getId()) {
                    decrementNumber();
                } else if (id == EditorAction.CODEPAD_MULTIPLY.getId()) {
                    multiplyNumber();
                } else if (id == EditorAction.CODEPAD_DIVIDE.getId()) {
                    divideNumber();
                } else if (id == EditorAction.CODEPAD_INCREASE_ADD.getId()) {
                    increaseAddInc();
                } else if (id == EditorAction.CODEPAD_DECREASE_ADD.getId()) {
                    decreaseAddInc();
                } else if (id == EditorAction.CODEPAD_INCREASE_MULT.getId()) {
                    increaseMultInc();
                } else if (id == EditorAction.CODEPAD_DECREASE_MULT.getId()) {
                    decreaseMultInc();
                } else if (id == EditorAction.CODEPAD_ADD_DIVIDER.getId()) {
                    addCellDivider();
                } else if (id == EditorAction.CODEPAD_CREATE_CELL.getId()) {
                    defineCellSelection();
                } else if (id == EditorAction.CODEPAD_SHOW_CELL_TITLES.getId()) {
                    showCellTitles();
                } else if (id == EditorAction.CODEPAD_CREATE_TITLE.getId()) {
                    insertCellTitle(fSyntaxTextPane, fLineManager);
                } else if (id == EditorAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.getId()) {
                    insertSectionTitleWithoutCell(fSyntaxTextPane);                    
                } else if (id == EditorAction.CODEPAD_DOCUMENT_TITLE.getId()) {
                    insertDocumentTitle(fSyntaxTextPane, fLineManager);
                } else if (id == EditorAction.CODEPAD_FORCE_SNAPSHOT.getId()) {
                    insertForceSnapshot(fSyntaxTextPane);
                }else if (id == EditorAction.CODEPAD_HYPERLINK.getId()) {
                    insertHyperlink(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_BOLD_TEXT.getId()) {
                    insertBoldText(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_ITALIC_TEXT.getId()) {
                    insertItalicText(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_MONO_TEXT.getId()) {
                    insertMonospacedText(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_BULLET_LIST.getId()) {
                    insertBulletedList(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_PREFORMATTED.getId()) {
                    insertPreformattedText(fSyntaxTextPane, fLineManager);
                }else if (id == EditorAction.CODEPAD_TEX_EQUATION.getId()) {
                    insertTexEquation(fSyntaxTextPane, fLineManager);
                }
                else if (id == EditorAction.CODEPAD_HTML_MARKUP.getId()) {
                    insertHtmlMarkup(fSyntaxTextPane, fLineManager);
                }
                else if (id == EditorAction.CODEPAD_IMAGE.getId()) {
                    insertImage(fSyntaxTextPane, fLineManager);
                }                
                else if (id == EditorAction.CODEPAD_LATEX_MARKUP.getId()) {
                    insertLatexMarkup(fSyntaxTextPane, fLineManager);
                }
                else if (id == EditorAction.CODEPAD_NUMBERED_LIST.getId()) {
                    insertNumberedList(fSyntaxTextPane, fLineManager);
                }
            else if (id == EditorAction.CODEPAD_DEMO.getId()) {
                    showCellModeDemos();
                }
            }
         };
        // make all our actions observers of the action manager
        fActionManager.observeCodepadActions(mo);
        // Initial enable state: cell-mode actions follow the global flag, selection-dependent ones
        // need a non-empty selection, and value actions need a number under the caret; the caret
        // listener in LineManager keeps the latter two current.
        fActionManager.enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));

        // prefs listener
        fPrefListener = new CodepadPrefListener();
        // Only these four keys are watched; CodepadPrefListener maps each to a refresh, and
        // cleanup removes the listener.
        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodepadBoldTitlesVer2");
        Prefs.addListener(fPrefListener, "EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");

        // Create the toolbar

        fCodepadIncField = createTextField(DEFAULT_INC);
        fCodepadIncField.setName("CodepadIncrementTextField");
        fCodepadIncField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadIncrement"));
        fCodepadMultField = createTextField(DEFAULT_MULT);
        fCodepadMultField.setName("CodepadMultiplyTextField");
        fCodepadMultField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.CodepadMultiply"));
        // The toolbar is always built with both fields but attached below only while cell mode is
        // on; showToolbar adds or removes it on later toggles.
        fToolbar = fActionManager.createCodepadToolbar(fCodepadIncField, fCodepadMultField);

        // Add the toolbar
        if (sCodepadOn) {
            fToolbarContainer.addCodepadToolbar(fToolbar);
        }

        // Registration must come before drawAreas below, because drawAreas finds the instance
        // owning a pane by searching this list when it decides to show the message bar.
        sCodepadList.add(this);     // add ourselves to the global (to all Codepads)

        // initialize views
        fLineManager = getLineManager(fSyntaxTextPane, fActionManager);

        // fLineManager must be assigned before this call, since drawAreas reads tags and
        // highlighting from it; drawing once here makes existing cells visible without waiting for
        // an edit.
        drawAreas(fLineManager, fSyntaxTextPane);

        // Add mouse wheel listener so we can "wheel" numbers when the Ctrl key is down.
        // Wheel events not used for that are passed on to the parent of the syntax text pane.
        fMouseWheelListener = new MouseWheelListener() {
            // Treats each wheel event as exactly one of two things, forwarded to the pane's parent
            // or consumed to change a number; the two tests below are negations of each other.
            public void mouseWheelMoved(MouseWheelEvent mwe) {
                // Not a number-wheel gesture (cell mode off, Ctrl up, or Alt down): a copy of the
                // event is re-targeted at the parent with the point converted into the parent's
                // coordinates, so ordinary scrolling of the enclosing view keeps working.
                if(!sCodepadOn || !mwe.isControlDown() || mwe.isAltDown()) {
                    Component target = (Component) mwe.getSource();     // syntax text pane
                    Component parent = target.getParent();
                    Point p = SwingUtilities.convertPoint(target, mwe.getPoint(), parent);
                    parent.dispatchEvent(new MouseWheelEvent(parent, MouseEvent.MOUSE_WHEEL,
                            mwe.getWhen(), mwe.getModifiers(), p.x, p.y,
                            mwe.getClickCount(), mwe.isPopupTrigger(), mwe.getScrollType(),
                            mwe.getScrollAmount(), mwe.getWheelRotation()));
                }

                if (sCodepadOn && mwe.isControlDown() && !mwe.isAltDown()) {
                    mwe.consume();

                    // If Ctrl-Shift, then we tweak the increment not the active number
                    if(mwe.isControlDown() && mwe.isShiftDown())  {
                        // Only a rotation of exactly one notch acts. With Ctrl-Shift, wheel down
                        // halves the increment field and wheel up doubles it; with Ctrl alone,
                        // wheel down subtracts the increment from the number under the caret and
                        // wheel up adds it.
                        if (mwe.getWheelRotation() == 1) {
                            decreaseAddInc();
                        } else if (mwe.getWheelRotation() == -1) {
                            increaseAddInc();
                        }
                    } else {
                        if (mwe.getWheelRotation() == 1) {
                            decrementNumber();
                        } else if (mwe.getWheelRotation() == -1) {
                            incrementNumber();
                        }
                    }
                }
            }
        };
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
    }

    /**
     * Undoes the constructor: the message bar is removed while fContainer is still set, the wheel
     * listener and registry entry go, the toolbar is detached before it is disposed, and
     * LineManager drops its document and caret listeners. The fields are nulled afterwards, so
     * this instance must not be used again.
     */
    void cleanup() {
	updateCellModeMessage(false);
        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);
        sCodepadList.remove(this);
        showToolbar(false);
        // Remove listeners
        Prefs.removeListener(fPrefListener);
        fToolbar.dispose();
        fToolbar = null;
        fLineManager.cleanup();
        fSyntaxTextPane = null;
        fEditorDocument = null;
        fLineManager = null;
        fContainer = null;
        fToolbarContainer = null;
        fActionManager = null;
    }

    /**
     * Completion callback for cell and file evaluation. It shares the owner's range queue so it
     * can end the wait, and iCompleteFile only chooses between the per-cell and whole-file message
     * keys.
     */
    private static class ErrorEvalObserver implements CompletionObserver {
        private final CodepadContainer iContainer;
        private final boolean iCompleteFile;
        private final List iEvalRangeQueue;
        public ErrorEvalObserver(CodepadContainer container, List evalRangeQueue)
        {
            this(container, evalRangeQueue, false);
        }
        public ErrorEvalObserver(CodepadContainer container, List evalRangeQueue, boolean completeFile)
        {
            iContainer = container;
            iCompleteFile = completeFile;
            iEvalRangeQueue = evalRangeQueue;
        }
        public void completed(int execFlags, final Object returnObject)
        {
            // Called before the status check so that every completion, failed or not, removes one
            // queue entry added by startWaitOperation.
            endWaitOperation(iContainer, iEvalRangeQueue);
            // Non-zero block status means an error. A non-empty String result is shown as is;
            // otherwise status 1 picks the eval message and any other status the invalid message,
            // so status 2 with a null result while running a whole file shows
            // error.evalInvalidFile.
            if (Matlab.getCodeBlockStatus(execFlags) != 0)
            {
                final String msg;
                if ((returnObject != null) && (returnObject instanceof String) && (((String) returnObject).length() > 0))
                {
                    msg = (String) returnObject;
                }
                else if (Matlab.getCodeBlockStatus(execFlags) == 1)
                {
                    if (iCompleteFile)
                    {
                        msg = EditorUtils.lookup("error.evalFile");
                    }
                    else
                    {
                        msg = EditorUtils.lookup("error.eval");
                    }
                }
                else
                {
                    if (iCompleteFile)
                    {
                        msg = EditorUtils.lookup("error.evalInvalidFile");
                    }
                    else
                    {
                        msg = EditorUtils.lookup("error.evalInvalid");
                    }
                }

                // The dialog is posted with invokeLater so it is created on the Swing event
                // thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        DialogFactory.showErrorMessage(iContainer.getSyntaxTextPane().getComponentForDialog(), msg);
                    }
                });
            }
        }
    }

    /**
     * The stored default format preference is converted into a publish type string before the
     * normal publish path runs.
     */
    private void saveAndPublishDefault() {
        saveAndPublish(EditorOptions.convertCodepadDefaultFormat(EditorOptions.getCodepadDefaultFormat()));
    }

    private void saveAndPublish(String type) {
        // With code evaluation on, publishing is refused for a class, and for a function unless
        // function publishing is enabled; && binds tighter than ||, so the class test stands on
        // its own.
        if (EditorOptions.isCodepadEvalCodeOn() && 
            (fContainer.isFunction() && !EditorOptions.isFunctionPublishingEnabled() || fContainer.isClass())) {
            DialogFactory.showCannotPublishAndExecute(fSyntaxTextPane.getComponentForDialog(),
                                                      fContainer.isFunction());
        }else {
            // Final copies for the runnable, which runs later through saveAndRun; they keep the
            // document and container reachable even if cleanup nulls the fields in the meantime.
            final EditorDocument edDoc = fEditorDocument;
            final CodepadContainer parentContainer = fContainer;
            final String publishType = type;
            // Kick off the save and publish
            Runnable runnable = new Runnable() {
                public void run()  {
                    // Only M files or untitled documents are published; anything else gets an
                    // error dialog and nothing is queued.
                    if (!edDoc.isMFileOrUntitled()) {
                        // Only MATLAB files can be published
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(parentContainer.getComponent()),
                                       EditorUtils.lookup("error.publish"));
                    } else {
                        // The observer receives fEvalRangeQueue itself, so its wait entry is
                        // ordered with the editor's cell evaluations in the same queue.
                        CompletionObserver observer = new PublishCompletionObserver(edDoc.getPathname(), parentContainer, publishType, fEvalRangeQueue);

                        // With both function publishing and code evaluation on, the observer is
                        // handed to EditorPathChange instead of being run here; otherwise it runs
                        // directly, and the flags and null passed are not read by
                        // PublishCompletionObserver.completed.
                        if (EditorOptions.isFunctionPublishingEnabled() && EditorOptions.isCodepadEvalCodeOn()) {
                            new EditorPathChange(DialogFactory.getParentFrame(parentContainer.getComponent()), 
                                                 EditorUtils.lookup("msg.ToPublish"),
                                                 edDoc.getPathname(), edDoc.getFile(),
                                                 observer,
                                                 "ml_env_ed");
                        } else {
                            observer.completed(1, null);
                        }
                    }
                }
            };
            // The runnable is handed to the container's saveAndRun rather than run here.
            fContainer.saveAndRun(runnable);
        }
    }

    /**
     * Flips the global flag, relabels the menu item, stores the new value, then calls
     * codepadModeToggled on each registered instance. When the mode turns on, the label becomes
     * DISABLE_CODEPAD, looked up from the ModeOn key, and the reverse when it turns off.
     */
    static void toggleCodepadMode() {
        // Update the global
        sCodepadOn = !sCodepadOn;
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        // Persist the setting
        Prefs.setBooleanPref(sCodepadModeOn, sCodepadOn);
        // Update the state for all Codepad objects (for all editors)
        for (Iterator i=sCodepadList.iterator(); i.hasNext(); ) {
            Codepad codepad = (Codepad) i.next();
            codepad.codepadModeToggled(sCodepadOn);
        }
    }
    static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    /**
     * Evaluates the cell around the caret; advanceToNext only makes startWaitOperation scroll to
     * the following cell.
     */
    private void evalCurrentCell(boolean advanceToNext) {
        // Text from the start of the cell's first line to the end of its last line without the
        // terminator; null when the range can't be read, in which case nothing is queued or run.
        String delimitedText = getDelimitedText(fLineManager, fSyntaxTextPane);
        if (delimitedText != null) {
            try {
                int[] lineRange = fLineManager.getLineRange();
                // The wait entry is posted before the evaluation starts, so its runnable is queued
                // ahead of the one endWaitOperation posts on completion and the entry is present
                // when the head is removed.
                startWaitOperation(EditorUtils.lookup("codepad.status.evalCell"), fContainer, lineRange, advanceToNext, fEvalRangeQueue);
                EditorUtils.getMatlab().evalConsoleOutput(delimitedText,
                        new ErrorEvalObserver(fContainer, fEvalRangeQueue), 256);
            } catch (BadLocationException e) {
                if (Boolean.getBoolean("netbeans.debug.exceptions")) e.printStackTrace(); //NOI18N
            }
        }
    }

    /**
     * Start waiting, and queue the range of lines being evaluated.
     */
    private static void startWaitOperation(final String actionString, final CodepadContainer container, 
                                    final int[] lineRange, final boolean advance, final List<int[]> evalRangeQueue) {
        // All work runs later on the event thread. Only the first pending job sets the status text
        // and wait cursor, freezes highlight recalculation and highlights its own range; later
        // jobs just join the queue and are highlighted when they reach its head.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (evalRangeQueue.isEmpty()) {
                    container.setStatusText(actionString);
                    container.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    container.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                    container.getCodepad().fLineManager.forceHighlightedLinesChange(lineRange);
                }
                if (advance) {
                    try {
                        // If possible, scroll down to show next cell (before evaluation is done)
                        if (lineRange[1] < (container.getSyntaxTextPane().getNumLines()-1)) {
                            scrollDownToShowCell(lineRange[1]+1, container.getSyntaxTextPane(), container.getCodepad().fLineManager);
                        }
                    } catch (BadLocationException e) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) e.printStackTrace(); //NOI18N
                    }
                }
                // Queue the range being evaluated
                evalRangeQueue.add(lineRange);
            }
        });
    }

    /**
     * The wait operation is complete. It sets the cursor back to the text cursor,
     * since it was most likely set to a wait cursor when the operation started.
     */
    private static void endWaitOperation(final CodepadContainer container, final List evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Since you can queue up multiple operations, make sure we're really
                // done waiting
                evalRangeQueue.remove(0);
                // Last job done: the text cursor returns, highlighting is unfrozen and recomputed
                // from the caret, or cleared entirely when cell mode was switched off meanwhile;
                // the status text is cleared even when the pane is gone.
                if (evalRangeQueue.isEmpty()) {
                    if (container.getSyntaxTextPane() != null) {
                        // It is possible that the editor was closed before the operation was done
                        container.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                        // Re-enable highlight recalculation
                        container.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                        if (isCodepadEnabled()) {
                            // Highlighting may have changed during evaluation,
                            // so recalculate it -- but only if cell mode is enabled
                            if (container.getCodepad().fLineManager.recalcHighlightedLines()) {
                                // recalcHighlightedLines returns false only when the range is
                                // unchanged, and then no redraw is needed.
                                drawAreas(container.getCodepad().fLineManager, container.getSyntaxTextPane());
                            }
                        } else {
                            // Cell mode is not enabled, so make sure we clear out everything
                            container.getSyntaxTextPane().setHighlightedLines(null);
                        }
                    }
                    container.setStatusText(null);
                } else {
                    // The remaining operations are waiting for drawing
                    // Also, there is the possibility that the codepad is
                    // null, if the editor was closed before the operation was done.
                    if (container.getCodepad() != null) {
                        // Jobs remain: the new head's range is highlighted, so the highlight walks
                        // through the queued ranges as each job finishes.
                        container.getCodepad().fLineManager.forceHighlightedLinesChange((int[]) evalRangeQueue.get(0));
                    }
                }
            }
        });
    }

    /**
     * Called for every instance when the global mode flips: actions are re-enabled, LineManager
     * attaches or detaches its listeners and redraws, and the toolbar follows the mode.
     */
    private void codepadModeToggled(boolean codepadEnabled) {
        // Enable or disable our actions accordingly and draw areas
        fActionManager.enableCodepadActions(codepadEnabled, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled(codepadEnabled);
        // Update the toolbar
        showToolbar(codepadEnabled);
        // The message bar is only removed here; after the mode turns on, drawAreas decides whether
        // to show it again.
        if (!codepadEnabled) {
	    updateCellModeMessage(false);
        }
    }
    private void showToolbar(boolean show) {
        if (show) {
            fToolbarContainer.addCodepadToolbar(fToolbar);
        } else {
            fToolbarContainer.removeCodepadToolbar(fToolbar);
        }
    }
    /**
     * Pushes LineManager's state to the pane: highlighted cell lines, bold tag lines and divider
     * lines above tags. While recalculation is frozen for an evaluation, the highlight is left
     * untouched so the evaluated range stays visible.
     */
    static void drawAreas(LineManager lineInfo, STPInterface pane) {
        // Box the area around the cells -- but don't box cell we are currently evaluating unless explicitly requested
        if (lineInfo.getNumTaggedLines() == 0) {
            // With no tags every decoration is cleared, except a highlight that is currently
            // frozen.
            if (!lineInfo.isHighlightRecalcDisabled()) {
                pane.setHighlightedLines(null);
            }
            pane.setBoldLines(null);
            pane.setDrawAboveLines(null);
            return;
        }

        if (!lineInfo.isHighlightRecalcDisabled()) {
            if (lineInfo.getShowHighlightedLines()) {
                int[] highlightLines = lineInfo.getHighlightedLines();
                pane.setHighlightedLines(highlightLines);
                // Setting a non-empty highlight is what shows the message bar, and only while cell
                // mode is on and the preference still allows it.
                if (highlightLines != null && highlightLines.length > 0 && 
                    isCodepadEnabled() && Prefs.getBooleanPref(sCodepadShowIntroDialog, true)) {
                    for (Iterator i=sCodepadList.iterator(); i.hasNext();) {
                        Codepad codepad = (Codepad) i.next();
                        // The owning Codepad is found by identity of its pane, and only the first
                        // match is updated.
                        if (codepad.fSyntaxTextPane == pane) { //NOPMD - comparing references deliberately
                            codepad.updateCellModeMessage(true);
                            break;
                        }
                    }
                }            
            } else {
                pane.setHighlightedLines(null);
            }
        }

        // Bold the tagged lines
        if (lineInfo.getShowTaggedLines()) {
            // Bold and divider decorations both use the tagged line numbers and are switched by
            // separate preferences.
            pane.setBoldLines(lineInfo.getTaggedLines());
        } else {
            pane.setBoldLines(null);
        }

        // Draw a line above tagged lines
        if (lineInfo.getShowCellDividers()) {
            pane.setDrawAboveLines(lineInfo.getTaggedLines());
        } else {
            pane.setDrawAboveLines(null);
        }
    }

    /**
     * Adds the bar on show only when none exists and removes it on hide only when one exists, so
     * repeated calls change nothing; revalidate makes the container lay out the change.
     */
    private void updateCellModeMessage(boolean show) {
        JComponent foundationComp = fContainer.getComponent();
        if (show && fHyperlinkDemoComp == null) {
            HyperlinkLabel.HyperlinkItem[] tipItems = {
                new HyperlinkLabel.HyperlinkItem(EditorUtils.lookup("Codepad.DemoMessage.RapidCodeIteration"),
                                                 new DemoAction(foundationComp, DemoAction.RAPID_ITERATION),
                                                 "RapidIterationLink",
                                                 "Rapid iteration demo hyperlink"),
                new HyperlinkLabel.HyperlinkItem(EditorUtils.lookup("Codepad.DemoMessage.Publishing"),
                                                 new DemoAction(foundationComp, DemoAction.PUBLISH),
                                                 "PublishLink",
                                                 "Publish demo hyperlink"),
                new HyperlinkLabel.HyperlinkItem(EditorUtils.lookup("Codepad.DemoMessage.Help"),
                                                 new DemoAction(foundationComp, DemoAction.DOCUMENTATION),
                                                 "DocumentationLink",
                                                 "Documentation hyperlink")};
            HyperlinkLabel label = new HyperlinkLabel(EditorUtils.lookup("Codepad.DemoMessage"), tipItems);
            // The bar holds a label with three links, each bound to a DemoAction, plus a close
            // listener that hides it in every editor.
            fHyperlinkDemoComp = new CloseableMessageBar(label,
                                                         new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/icon_info_16.gif")),
                                                         new DemoPanelClosedListener()).getBar();
            foundationComp.add(fHyperlinkDemoComp, BorderLayout.NORTH);
            foundationComp.revalidate();
        } else if (!show && fHyperlinkDemoComp != null) {
            foundationComp.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            foundationComp.revalidate();
        }
    }
    
    private static class DemoPanelClosedListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Storing false first keeps drawAreas from showing the bar again; then every
            // registered editor hides its own bar.
            Prefs.setBooleanPref(sCodepadShowIntroDialog, false);
            for (Iterator i=sCodepadList.iterator(); i.hasNext(); ) {
                Codepad codepad = (Codepad) i.next();
                codepad.updateCellModeMessage(false);
            }
        }
    }
    /**
     * Adds a "%%" line next to the caret's line inside one block edit; endBlockEdit sits in
     * finally so the block is closed even when a location is bad.
     */
    private void addCellDivider() {
        try {
            // If caret is at the beginning of a line, add divider above
            // Otherwise, add divider below
            int selStart = fSyntaxTextPane.getSelectionStart();
            int line = fSyntaxTextPane.getLineFromPos(selStart);
            fSyntaxTextPane.startBlockEdit();
            // A caret at column 0 puts the divider above the line; anywhere else puts it below.
            if (selStart == fSyntaxTextPane.getLineStart(line)) {
                addDivider(line, true, fSyntaxTextPane, null, null);
            } else {
                addDivider(line, false, fSyntaxTextPane, null, null);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    /**
     * Adds a line beginning (e.g. "%%") at the given line start or end. 
     * Note that preLine text, if not empty, is preceded by a space.
     */
    private static void addLineBeginning(int line, boolean atLineStart, 
                                         STPInterface pane, String preLine, String postLine, String tag) throws BadLocationException {
        // Inserts the tag, then the terminator at startPos: at a line start startPos first moves
        // past the tag so the tag ends up alone above, while at a line end the terminator lands
        // before the tag and pushes it onto a new line below. With line "x = 1" and TAG, the start
        // case gives "%%" then "x = 1", the end case "x = 1" then "%%", and in both the caret sits
        // right after "%%".
        int startPos = atLineStart ? pane.getLineStart(line) : pane.getLineEndNoEOL(line);

        // Append the optional text to the tag
        if (preLine != null && preLine.length() > 0) {
            // Only preLine gets a separating space; postLine is appended directly, so callers that
            // need a line break put it in postLine themselves.
            tag += " " + preLine;
        }
        if (postLine != null && postLine.length() > 0) {
            tag += postLine;
        }
        pane.insert(startPos, tag);

        // position caret (after the inserted text)
        int caretPos;
        if (atLineStart) {
            caretPos = startPos + tag.length();
            startPos += tag.length();
        } else {
            caretPos = startPos + tag.length() + pane.getTerminator().length();
        }
        pane.insert(startPos, pane.getTerminator());

        // Now set the caret position
        pane.setCaretPosition(caretPos);
    }

    /**
     * Adds a divider (e.g. "%%") at the given line start or end. 
     */
    private static void addDivider(int line, boolean atLineStart, 
                                   STPInterface pane, String preInsert, String postInsert) throws BadLocationException {

        // Thin wrapper that fixes the tag to TAG.
        addLineBeginning(line, atLineStart, pane, preInsert, postInsert, TAG);
    }

    /**
     * Removes a divider (e.g. "%%") on the given line. 
     */
    private void removeDivider(int line) throws BadLocationException {
        // Empty line - remove from preceding cell, and remove line
        String lineString = fSyntaxTextPane.getLineText(line);
        // When nothing but whitespace follows the "%%", the whole line including its terminator is
        // deleted; otherwise only the first "%" is removed, turning "%% Title" into "% Title".
        if (isWhitespace(lineString.substring(lineString.indexOf(TAG) + TAG.length()))) {
            fSyntaxTextPane.delete(fSyntaxTextPane.getLineStart(line),fSyntaxTextPane.getLineEnd(line));
        } else {
            int tagStart = fSyntaxTextPane.getLineStart(line) + lineString.indexOf(TAG);
            fSyntaxTextPane.delete(tagStart, tagStart+1);
        }
    }

    /**
     * Define a new cell for the selected lines.
     */
    private void defineCellSelection() {   
        // Makes the selected lines one cell: a divider after the selection, removal of dividers
        // strictly inside it, and a divider on the first selected line.
        try {
            int startPos = fSyntaxTextPane.getSelectionStart();
            int selStartLine = fSyntaxTextPane.getLineFromPos(startPos);
            int taggedLine = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionEnd());
            fSyntaxTextPane.startBlockEdit();
            // A selection ending at column 0 of a line excludes that line, so the divider goes
            // above it; otherwise it goes below the last selected line.
            if (!fLineManager.isTaggedLine(taggedLine)) {
                // For last line, add tag on its own line if at line start, else on the next line
                if (fSyntaxTextPane.getSelectionEnd() == fSyntaxTextPane.getLineStart(taggedLine))
                    addDivider(taggedLine, true, fSyntaxTextPane, null, null);
                else
                    addDivider(taggedLine, false, fSyntaxTextPane, null, null);
            }

            // Delete existing cell dividers in the selection
            int i = taggedLine - 1;
            while (i > selStartLine) {
                i = fLineManager.getPrevTaggedLine(fSyntaxTextPane.getLineStart(i));
                if (i > selStartLine) {
                    removeDivider(i);
                    i--;
                }
            }

            // Add cell divider as first line, if doesn't exist
            if (!fLineManager.isTaggedLine(selStartLine)) {
                // If the first line already starts a cell, only the caret moves there.
                addDivider(selStartLine, true, fSyntaxTextPane, null, null);
            } else {
                fSyntaxTextPane.setCaretPosition(fSyntaxTextPane.getLineStart(selStartLine));
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    /**
     * Inserts TITLE_AND_DESCRIPTION as a cell title and leaves it selected. An untagged line gets
     * a new divider carrying the title, above the line when it is blank or the caret is at its
     * start, else below; a tagged line gets the title inserted into its existing tag.
     */
    private static void insertCellTitle(STPInterface pane, TaggedLineManager lineInfo) {
        try {
            pane.startBlockEdit();
            String insertString = TITLE_AND_DESCRIPTION;
            int pos = pane.getSelectionStart();
            int line = pane.getLineFromPos(pos);
            String lineString = pane.getLineTextNoEOL(line);
            // Not yet a tagged line: add a new divider with the title
            if (!lineInfo.isTaggedLine(line)) {
                if (lineString == null || isWhitespace(lineString) || 
                    pos == pane.getLineStart(line)) {
                    // Either empty or we're at the start of the line
                    addDivider(line, true, pane, insertString, null);
                } else {
                    addDivider(line, false, pane, insertString, null);
                }
                // addLineBeginning leaves the caret right after the title text, so stepping back
                // by its length selects exactly the inserted title and description.
                pos = pane.getCaretPosition() - insertString.length();
                pane.getCaret().setDot(pos);
                pane.getCaret().moveDot(pos + insertString.length());
            } else {
                // There is a cell divider already -- add the title text on first line
                int lineStart = pane.getLineStart(line);
                // A bare "%%" is padded to "%% " so the title never touches the marker; inserting
                // no earlier than offset 3 of the line keeps it after the space, while a caret
                // further right inserts at the caret.
                if (lineString.length() < TAG_SPACE.length()) {
                    // No padding
                    pane.insert(lineStart + lineString.length(), " ");
                }
                pos = Math.max(pos, lineStart+TAG_SPACE.length());
                pane.insert(pos,insertString);
                pane.getCaret().setDot(pos);
                pane.getCaret().moveDot(pos + insertString.length());
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Same placement rule as for an untagged line in insertCellTitle, but the line begins with
     * TAG_WITHOUT_CELL_BREAK and an existing tag on the line is not checked.
     */
    private static void insertSectionTitleWithoutCell(STPInterface pane) {
        try {
            pane.startBlockEdit();
            String insertString = TITLE_AND_DESCRIPTION;
            int pos = pane.getSelectionStart();
            int line = pane.getLineFromPos(pos);
            String lineString = pane.getLineTextNoEOL(line);
            boolean atLineStart = lineString == null || isWhitespace(lineString) || pos == pane.getLineStart(line);
            addLineBeginning(line, atLineStart, pane, insertString, null, TAG_WITHOUT_CELL_BREAK);
            pos = pane.getCaretPosition() - insertString.length();
            pane.getCaret().setDot(pos);
            pane.getCaret().moveDot(pos + insertString.length());
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            pane.endBlockEdit();
        }
    }

    private static void insertDocumentTitle(STPInterface pane, TaggedLineManager lineInfo) {
      try {
        pane.startBlockEdit();
        // Always insert at the top of the file
        int pos = 0;
        String preown = TAG_SPACE;
        String insertString = preown + DOCUMENT_TITLE + "\n";
        pane.insert(pos,insertString);
        // DOCUMENT_TITLE is 34 characters, so textPos is 37, the end of the introduction line just
        // before its newline; selecting 3 to 37 at the end covers title and introduction.
        int textPos = preown.length()+DOCUMENT_TITLE.length();
        pos += textPos;
        // If there is no later cell, or non-blank text comes before it,
        // add a cell divider also
        boolean addDivider = true;
        int lineCount = 2;
        int nextCell = lineInfo.getNextTaggedLine(TAG.length());
        if (nextCell == -1) {
          addDivider = true;
        } else {
          addDivider = false;
          for (int i=lineCount; i<nextCell  && !addDivider; i++) {
            String lineString = pane.getLineText(i);
            addDivider = !isWhitespace(lineString);
          }
        }
        if (addDivider) {
          insertString = TAG + "\n";
          pane.insert(pos+1, insertString);
        }
        // After the insertion, select the title text
        pane.select(preown.length(), textPos);
      } catch (BadLocationException e) {
        Log.logException(e);
      } finally {
        pane.endBlockEdit();
      }  
    }
    
    /**
     * Preformatted lines start with "%  " so they keep a leading space after the marker.
     */
    private static void insertPreformattedText(STPInterface pane, TaggedLineManager lineInfo) {
      String insertString =  PREFORMATTED_TEXT;
      insertBlockTextMarkup(pane, lineInfo, "%  ", insertString, true);
    }
    
    /**
     * Overload with no closing text after the placeholder.
     */
    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineInfo, String preown, String insertString, boolean preserveMarker) {
      insertBlockTextMarkup(pane, lineInfo, preown, "", insertString, preserveMarker);
    }
    
    /**
     * Inserts a block of publishing markup (lists, equations, images, HTML or LaTeX) and selects
     * the placeholder text. Inside a description block or on a tag line the block is added to that
     * cell; elsewhere a new cell is started with a divider. preserveMarker surrounds the block
     * with blank "% " lines so it stays part of the description.
     */
    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineInfo, String preown, String postown, String insertString, boolean preserveMarker) {
      try {
        pane.startBlockEdit();
        int pos = pane.getSelectionStart();
        int line = pane.getLineFromPos(pos);
        int posStart = pane.getLineStart(line);
        String newline = "\n";
        String preinsert = DESCRIPTIVE_START;
        String curText = pane.getLineTextNoEOL(line);
        String preown2 = newline + preown;
        // The block test starts at the nearest tag at or above the caret; a caret on the tag line
        // itself is caught by isTaggedLine instead.
        if (isInFormattedBlock(pane,pos,lineInfo.getPrevTaggedLine(pos)) || lineInfo.isTaggedLine(line)) {
          // If in block OR tagged line, just append to end of line/block
          String preserve = "";
          int insertPos = 0;
          if (preserveMarker) {
            // Text after new line prepends "% " marker (for preformatted text)
            if (lineInfo.isTaggedLine(line) || pos > posStart) {
              // Not at start of line -- so always on new line and leave blank line between
              insertPos = pane.getLineEndNoEOL(line);
              // After the line: for a bulleted list at the end of the tag line "%% Intro", the
              // text "\n% \n% * ITEM1\n% * ITEM2\n% " is appended, giving a blank marker line, the
              // list, and a fresh "% " line for more text.
              preserve = newline + preinsert + newline + preown;
              postown = postown + "\n" + preinsert;
            } else {
              // At column 0 the block goes in place, with "% \n" before and "\n% \n" after, so the
              // line that was there follows a blank marker line.
              insertPos = pane.getLineStart(line); // At start of line, so insert in place
              preserve = preinsert + "\n" + preown;
              postown = postown + "\n" + preinsert + "\n";
            }
          } else if (lineInfo.isTaggedLine(line)) {
            insertPos = pane.getLineEndNoEOL(line);
            preserve = preown2;
          } else {
            insertPos = Math.max(pos, posStart+preinsert.length());
          }
          // The selection skips preserve and covers only insertString, so typing replaces the
          // placeholder and keeps the markers.
          pane.insert(insertPos, preserve + insertString + postown);
          // Select text portion to be replaced by the user typing
          pane.getCaret().setDot(insertPos + preserve.length());
          pane.getCaret().moveDot(insertPos + preserve.length() + insertString.length());
        } else  {   
          // New section title, make sure additional lines preceded with "% "
          String preserve = "";
          // Outside a block the markup becomes the postLine of a new divider; for a bulleted list
          // on an empty line the result is "%%", "% ", "% * ITEM1", "% * ITEM2" and "% " on five
          // lines.
          if (preserveMarker) {
            postown = postown + newline + preinsert;
            preserve = newline + preinsert;
          }
          String markup = preown2 + insertString;
          // A caret in the middle of a non-blank line puts the new cell below that line instead of
          // splitting it.
          if (curText != null && !isWhitespace(curText) && pos != pane.getLineStart(line)) {
            // We're in the middle of a line -- insert after a line break
            addDivider(line, false, pane, null, preserve + markup + postown);
          } else
            addDivider(line, true, pane, null, preserve + markup + postown);
          // Select text portion to be replaced by the user typing
          pos = pane.getCaretPosition()-markup.length()-postown.length()+preown2.length();
          // The caret ends just after postown, so stepping back over postown and markup and
          // forward over preown2 lands on the start of insertString; the selection then spans
          // insertString exactly.
          pane.getCaret().setDot(pos);
          pane.getCaret().moveDot(pos + markup.length() - preown2.length());
        }
      } catch (BadLocationException e) {
        Log.logException(e);
      } finally {
        pane.endBlockEdit();
      }
    }

    /**
     * Adds FORCE_SNAPSHOT_TEXT as a new line after the caret's line, selects it and runs smart
     * indent so it lines up with the surrounding code.
     */
    private static void insertForceSnapshot(STPInterface pane) {

        int pos = pane.getCaretPosition();
        int line;
        int insertPos;

        // The leading newline makes the command its own line when inserted at the end of the
        // current one.
        String insertString = "\n" + FORCE_SNAPSHOT_TEXT ;

        try {

            line = pane.getLineFromPos(pos);
            insertPos = pane.getLineEndNoEOL(line);

        } catch (BadLocationException e) {
            // If the caret's line can't be resolved, the text goes in at the caret itself.
            insertPos = pos;
            Log.logException(e);
        }


        try {
            pane.startBlockEdit();
            pane.insert(insertPos, insertString);
            pane.select(insertPos, insertPos+insertString.length());
            // Smart indent acts on the selection just made, which is why the inserted text is
            // selected first.
            pane.getSmartIndentAction().actionPerformed(new ActionEvent(pane.getActiveTextComponent(), 0, null));

        } catch(BadLocationException e) {
            Log.logException(e);
        } finally {
            pane.endBlockEdit();
        }
    }

    /**
     * With nothing selected, HYPERLINKED_TEXT_BEGINNING followed by HYPERLINKED_TEXT_END is
     * inserted between " <" and "> "; with a selection, the opening mark also carries
     * HYPERLINKED_TEXT_BEGINNING, so the selected text follows it as the label.
     */
    private static void insertHyperlink(final STPInterface pane, final TaggedLineManager lineInfo) {
        insertTextMarkup(" <", " <" + HYPERLINKED_TEXT_BEGINNING, "> ", HYPERLINKED_TEXT_BEGINNING + HYPERLINKED_TEXT_END, pane, lineInfo);
    }    
    /**
     * Italic, bold and monospaced markup differ only in the wrapping character; the same mark
     * opens and closes, each with a space on its outer side.
     */
    private static void insertItalicText(final STPInterface pane, final TaggedLineManager lineInfo) {
        insertTextMarkup(" _", "_ ", ITALIC_INSERT_TEXT, pane, lineInfo);
    }
    private static void insertBoldText(final STPInterface pane, final TaggedLineManager lineInfo) {
        insertTextMarkup(" *", "* ", BOLD_INSERT_TEXT, pane, lineInfo);
    }
    private static void insertMonospacedText(final STPInterface pane, final TaggedLineManager lineInfo) {
        insertTextMarkup(" |", "| ", MONO_INSERT_TEXT, pane, lineInfo);
    }
    /**
     * Wraps the selection, or a placeholder when nothing is selected, in inline markup. Selection
     * ends are trimmed, the outer spaces of the marks are dropped where whitespace already
     * separates them, and markup outside a description block gets a new "%%" cell and "% "
     * prefixes so every touched line stays a comment.
     */
    private static void insertTextMarkup(String beginMark, String replaceMark, String end, String text, final STPInterface pane, final TaggedLineManager lineInfo) {
      boolean textSelected = !pane.isSelectionEmpty();
      try {
        pane.startBlockEdit();
        // Format selected text, or if nothing is selected, then insert the text
        int start = pane.getSelectionStart();
        int endEOF = pane.getSelectionEnd();
        int line = pane.getLineFromPos(start);
        int selLine = pane.getLineFromPos(endEOF);
        // A selection uses replaceMark, and inside a description block its start is kept at or
        // after the "% " marker.
        if (textSelected) {
          // Replace the beginning characters if the selection is in a formatted block
          beginMark = replaceMark;
          if (isInFormattedBlock(pane,start,lineInfo.getPrevTaggedLine(start))) {
            // Don't start before the "% " marker
            start = Math.max(start,pane.getLineStart(line) + DESCRIPTIVE_START.length());
          }
        }

        // Trim whitespace
        while (start < endEOF) {
          // Leading and trailing whitespace are left outside the marks, and selLine follows the
          // end as it moves back across line breaks.
          if (Character.isWhitespace(pane.getCharAt(start))) {
            start++;
          } else
            break;
        }        
        while (endEOF > start) {
          if (Character.isWhitespace(pane.getCharAt(endEOF-1))) {
            endEOF--;
            selLine = pane.getLineFromPos(endEOF);
          } else
            break;
        }
        // Inside a description block, the end is kept from falling inside the "% " marker of its
        // line.
        if (textSelected && isInFormattedBlock(pane,endEOF,lineInfo.getPrevTaggedLine(endEOF))) {
          // In formatted text block, so don't add %%, just replace selection with markup
          endEOF = Math.max(endEOF,pane.getLineStart(selLine) + DESCRIPTIVE_START.length());
        }
        // Trim marker and end insert text for external startstop tags
        if (beginMark.startsWith(" ") && start > 0 && Character.isWhitespace(pane.getCharAt(start-1)))
          beginMark = beginMark.substring(1);
        // Marks keep their outer space only where no whitespace is already there: bolding "word"
        // in "% a word here" gives "% a *word* here" rather than doubled spaces.
        if (end.endsWith(" ") && endEOF < pane.getLength() && Character.isWhitespace(pane.getCharAt(endEOF)))
          end = end.substring(0,end.length()-1);

        // Set selection to trimmed text
        pane.setSelectionStart(start); pane.setSelectionEnd(endEOF);

        // The selection is set to the trimmed range first so it can be read back after insertions
        // shift it.
        line = pane.getLineFromPos(start);

        // Determine if inside formatted text block for beginning and end tags
        int startPrevTag = lineInfo.getPrevTaggedLine(start);
        int endPrevTag = lineInfo.getPrevTaggedLine(endEOF);
        // Both ends in the same description block: only the marks are inserted. Otherwise the
        // start decides between adding to a block and opening a new cell, and the lines spanned
        // are prefixed with "% ".
        if (startPrevTag == endPrevTag &&
            isInFormattedBlock(pane,start,startPrevTag) && isInFormattedBlock(pane,endEOF,endPrevTag)) {
          if (textSelected) {
            // Insert starts and end tags around selection
            pane.insert(start, beginMark);
            // The end mark goes after the selection end, shifted by the length of the begin mark
            // just inserted.
            pane.insert(endEOF + beginMark.length(), end);
            pane.getCaret().moveDot(endEOF + beginMark.length());
          } else {
            // Nothing selected, simply insert all markup/text
            pane.insert(start, beginMark + text + end);
            // Select text portion to be replaced by the user typing
            pane.getCaret().setDot(start + beginMark.length());
            // The placeholder is selected so typing replaces it while the marks stay.
            pane.getCaret().moveDot(start + beginMark.length() + text.length());
          }
        } else {
          String insertString;
          if (isInFormattedBlock(pane,start,lineInfo.getPrevTaggedLine(start))) {
            // Just insert the markup at the beginning and end of line
            pane.setSelectionStart(start);
            pane.insert(start, beginMark);
          } else  {
            // New section, make sure additional lines preceded with "% "
            if (beginMark.startsWith(" "))
              beginMark = beginMark.substring(1);
            // A new cell starts with "%%" and a "% " description line; the mark loses its leading
            // space because it now follows the marker.
            insertString = TAG + "\n" + DESCRIPTIVE_START + beginMark; // Start with %%
            String curText = pane.getLineTextNoEOL(line);
            // A newline is prepended when the current line has text and the insertion point is not
            // a bare caret at column 0, unless the selection already contains the whole line text,
            // so existing text is not pulled into the new cell's first line.
            if (!curText.equals("") && 
                (pane.getSelectedText() != null || pane.getSelectionStart() != pane.getLineStart(line)) && 
                ( pane.getSelectedText() == null || pane.getSelectedText().indexOf(curText) == -1)) {  // Support for mixed formatting
              // We're in the middle of a line -- insert after a line break
              insertString = "\n" + insertString;
            } 
            pane.insert(start, insertString);
          }

          // Re-read after the insertion, which may have moved the selection.
          start = pane.getSelectionStart();
          endEOF = pane.getSelectionEnd();
          // Insert "% " at line starts so description lines are marked
          int startLine = pane.getLineFromPos(start);
          int endLine = pane.getLineFromPos(endEOF);
          // Each selected line after the first that is not already in a description block gets "%
          // " at its start, so multi-line selections stay commented.
          for (int i=startLine+1; i<=endLine; i++) {
            int posStart = pane.getLineStart(i);
            if (!isInFormattedBlock(pane,posStart,lineInfo.getPrevTaggedLine(posStart))) {
              pane.insert(posStart,DESCRIPTIVE_START);
            }
          }
          
          // Replace selection after insert with user-replacable text
          insertString = end;
          // The closing mark, preceded by the placeholder when nothing was selected, goes at the
          // selection end; the selection then runs from the selection start up to the closing
          // mark.
          if (!textSelected) {
            // Insert text to replace
            insertString = text + insertString;
          }
          int pos = pane.getSelectionEnd();
          pane.insert(pos,insertString);

          // Set selection to user replacement text
          pane.getCaret().setDot(start);
          pane.getCaret().moveDot(pos+insertString.length()-end.length());
        }
      } catch (BadLocationException e) {
      Log.logException(e);
      } finally {
        pane.endBlockEdit();
      }
    }
    /**
     * Overload for marks that are the same whether or not text is selected.
     */
    private static void insertTextMarkup(String beginMark, String end, String text, STPInterface pane, TaggedLineManager lineInfo) {
      insertTextMarkup(beginMark, beginMark, end, text, pane, lineInfo);
}
    /**
     * Bulleted items use "% * "; the first item's prefix comes from here and the second is already
     * inside BULLETED_LIST.
     */
    private static void insertBulletedList(STPInterface pane, TaggedLineManager lineInfo) {
           String insertString =  BULLETED_LIST ;
           String prepend = "% * ";
           insertBlockTextMarkup(pane, lineInfo, prepend, insertString, true);
    }          
    
    /**
     * Display equation on its own line between "$$" marks, written as "% $$" followed by TEX_EQ
     * and "$$".
     */
    private static void insertTexEquation(STPInterface pane, TaggedLineManager lineInfo) {
        String insertString =  TEX_EQ;
        String prepend = "% $$";
        String end = "$$";
        insertBlockTextMarkup(pane, lineInfo, prepend, end, insertString, true);
    }
    
    /**
     * HTML goes on its own lines between a "% <html>" line and a "% </html>" line.
     */
    private static void insertHtmlMarkup(STPInterface pane, TaggedLineManager lineInfo) {
        String insertString =  HTML_MARKUP ;
        String prepend = "% <html>\n% ";
        String end = "\n% </html>";
        insertBlockTextMarkup(pane, lineInfo, prepend, end, insertString, true);
    }
    
    /**
     * Image reference written as "% <<FILENAME.PNG>>".
     */
    private static void insertImage(STPInterface pane, TaggedLineManager lineInfo) {
        String insertString =  IMAGE ;
        String prepend = "% <<";
        String end = ">>";
        insertBlockTextMarkup(pane, lineInfo, prepend, end, insertString, true);
    }
        
    /**
     * Same layout as the HTML markup, with latex tags.
     */
    private static void insertLatexMarkup(STPInterface pane, TaggedLineManager lineInfo) {
        String insertString =  LATEX_MARKUP ;
        String prepend = "% <latex>\n% ";
        String end = "\n% </latex>";
        insertBlockTextMarkup(pane, lineInfo, prepend, end, insertString, true);
    }
    /**
     * Numbered items use "% # ".
     */
    private static void insertNumberedList(STPInterface pane, TaggedLineManager lineInfo) {
           String insertString =  NUMBERED_LIST ;
           String prepend = "% # ";
           insertBlockTextMarkup(pane, lineInfo, prepend, insertString, true);
    }          
    /**
     * Evaluates the whole text with range {0, last line} queued, so the entire file is highlighted
     * while it runs, and with iCompleteFile set so failures use the file-level messages.
     */
    private void evalAll() {
        try {
            // get the text of the whole file
            final String codeString = fSyntaxTextPane.getText();
            startWaitOperation(EditorUtils.lookup("codepad.status.evalAll"), fContainer, new int[] {0, fSyntaxTextPane.getNumLines()-1}, false, fEvalRangeQueue);
            EditorUtils.getMatlab().evalConsoleOutput(codeString,
                    new ErrorEvalObserver(fContainer, fEvalRangeQueue, true), 256);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError thrown inside the try is reported in a dialog after asking the
            // runtime to collect garbage and run finalizers.
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fSyntaxTextPane.getComponentForDialog()),
                               EditorUtils.lookup("msg.Notenoughmemorytoeval")+ e.getLocalizedMessage());
        }
    }
    /**
     * getNextTaggedLine returns -1 when no tag follows the caret's line, and scrollDownToShowCell
     * then does nothing.
     */
    private void nextCell() {
        try {
            scrollDownToShowCell(fLineManager.getNextTaggedLine(fSyntaxTextPane.getCaretPosition()), fSyntaxTextPane, fLineManager);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Moves the caret to the start of taggedLine and scrolls so its cell, up to the next tag or
     * the last line, is visible; -1 or a line past the end leaves everything alone.
     */
    private static void scrollDownToShowCell(int taggedLine, STPInterface pane, LineManager lineInfo) throws BadLocationException {
        int startPos = -1, endPos = -1;
        if (taggedLine != -1) {  // No tags
            if (taggedLine < pane.getNumLines()) {
                startPos = pane.getLineStart(taggedLine);
                int nextTaggedLine = lineInfo.getNextTaggedLine(startPos);
                // Without a later tag the cell is taken to end at the last line.
                if (nextTaggedLine == -1 || nextTaggedLine >= pane.getNumLines())
                    nextTaggedLine = pane.getNumLines()-1;
                endPos = pane.getLineStart(nextTaggedLine);
            }
        }
        if (startPos != -1){
            scroll(false,startPos, endPos,pane);
        }
    }
    private void prevCell() {
        // Set caret to start of the cell, or prev cell if caret is on the tagged line
        try {
            int posptr = fSyntaxTextPane.getCaretPosition();
            int taggedLine = fLineManager.getPrevTaggedLine(posptr);
            int startPos = -1;
            if (taggedLine >= 0)  {             // Not at 1st line
                startPos = fSyntaxTextPane.getLineStart(taggedLine);
                if (startPos == posptr) { // Already at the cell start, so go to the previous cell
                    startPos = -1;
                    if (posptr >= 1) {  // Not at 1st line
                        int testLine = fLineManager.getPrevTaggedLine(posptr-1);
                        if (testLine >= 0) {
                            startPos = fSyntaxTextPane.getLineStart(testLine);
                        } else if (fSyntaxTextPane.getLineStart(0) != posptr) {
                            startPos = fSyntaxTextPane.getLineStart(0);
                        }
                    }
                }
            } else {
                if (fSyntaxTextPane.getLineStart(0) != posptr) {
                    startPos = fSyntaxTextPane.getLineStart(0);
                }
            }

            // The cell shown spans from startPos to the start of the next tag, or of the last
            // line.
            if (startPos != -1) {
                // Move the caret and scroll to show the cell up to the next cell
                int nextTaggedLine = fLineManager.getNextTaggedLine(startPos);
                if (nextTaggedLine == -1 || nextTaggedLine >= fSyntaxTextPane.getNumLines())
                    nextTaggedLine = fSyntaxTextPane.getNumLines()-1;                
                int endPos = fSyntaxTextPane.getLineStart(nextTaggedLine);
                scroll(true, startPos, endPos, fSyntaxTextPane);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Moves the caret to startPos and, unless the range from startPos to endPos is already
     * visible, positions the caret line within the view. By default that line goes one line height
     * below the top: a 15-pixel line in a 600-pixel view gives 2 percent.
     */
    private static void scroll(boolean showFromTop,final int startPos, final int endPos, final STPInterface pane) {
      int percentToCursor = (int)(100*pane.getLineHeight()/pane.getExtentBounds().getHeight());
      try {
        Rectangle topView = pane.modelToView(startPos);
        Rectangle bottomView = pane.modelToView(endPos);
        Rectangle newView = new Rectangle(topView.createUnion(bottomView).getBounds());
        Rectangle extentBounds = pane.getExtentBounds();
        // Range already visible: only the caret moves, and the jump list records the new place.
        if (extentBounds.contains(newView)){
          pane.setCaretPosition(startPos);
          JumpList.checkAddEntry(pane.getActiveTextComponent());
          return;
        }
        // When showing from the top and the cell fits, the caret line is placed so the cell ends
        // at the bottom of the view; a 150-pixel cell in a 600-pixel view gives 75 percent.
        if (newView.height < extentBounds.height && showFromTop)
          percentToCursor = (int)(100*(1-newView.getHeight()/extentBounds.getHeight()));
      } catch (BadLocationException e) {
        Log.logException(e);
      }
      pane.setCaretPosition(startPos);
      JumpList.checkAddEntry(pane.getActiveTextComponent());
      final int finalPercent = percentToCursor;
      // The view position is applied later on the event thread, after the caret move above.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          pane.setCursorPercentFromTop(finalPercent);
        }
      });
    }

    /**
     * Popup below the toolbar's demo button listing the same three demos as the message bar.
     */
    private void showCellModeDemos() {
        Component anchor = fActionManager.getToolbarCodepadDemoComponent();
        Action[] items = {
            new DemoAction(anchor,DemoAction.RAPID_ITERATION),
            new DemoAction(anchor,DemoAction.PUBLISH),
            new DemoAction(anchor,DemoAction.DOCUMENTATION)
        };
        new ScrollablePopupList(items).showPopup(anchor, 0, anchor.getHeight());
    }
    
    /**
     * Menu and link action for one of three demos. The type picks the name and icon; running it
     * sends a playbackdemo command for the two video types, with this object as completion
     * observer, or opens a help topic for the documentation type.
     */
    private static class DemoAction extends MJAbstractAction implements CompletionObserver {
        private final Component iErrorComp;
        private final int iType;
        static final int RAPID_ITERATION = 0;
        static final int PUBLISH = 1;
        static final int DOCUMENTATION = 2;

        public DemoAction(Component errorComp, int type) {
            assert type == RAPID_ITERATION || type == PUBLISH || type == DOCUMENTATION;
            iType = type;
            if (iType == RAPID_ITERATION) {
                this.setName(EditorUtils.lookup("toolbar.CodepadDemoRapidIteration"));
            } else if (iType == PUBLISH){
                this.setName(EditorUtils.lookup("toolbar.CodepadDemoPublish"));
            } else { 
                this.setName(EditorUtils.lookup("toolbar.CodepadDemoDoc"));
            }
            if (iType == RAPID_ITERATION || iType == PUBLISH) {
                this.setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            } else {
                this.setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/help.gif")));
            }
            iErrorComp = errorComp;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (iType == RAPID_ITERATION) {
                EditorUtils.getMatlab().evalConsoleOutput("playbackdemo('RapidCodeIterationUsingCells_viewlet_swf')", this);
            } else if (iType == PUBLISH) {
                EditorUtils.getMatlab().evalConsoleOutput("playbackdemo('PublishingfromtheEditor_viewlet_swf')", this);
            } else {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), "matlabenvironment_cellmodeintro");
            }
        }

        /**
         * Only a failed run that returned a String is reported, in a dialog over iErrorComp.
         */
        public void completed(int fcnId, Object returnObject) {
            if (Matlab.getExecutionStatus(fcnId) != 0 && returnObject instanceof String) {
                DialogFactory.showErrorMessage(iErrorComp, (String) returnObject);
            }
        }
    }

    /**
     * Shows a popup of cell titles under the toolbar's title button; with no cells it shows a
     * single placeholder item, and with no button nothing is shown.
     */
    private void showCellTitles() {
        Object[] cells = getTagTitles(fLineManager.getTaggedLines());
        Action[] items;
        if (cells.length == 0) {
            items = new Action[] { new PopupAction(EditorUtils.lookup("toolbar.CodepadNoCells"),0) };
        } else {
            items = new Action[cells.length];
            for (int i=0; i<cells.length; i++) {
                items[i] = new PopupAction(cells[i].toString(),i);
            }
        }
        Component anchor = fActionManager.getToolbarCellTitleComponent();
        if (anchor != null) {
            new ScrollablePopupList(items).showPopup(anchor, 0, anchor.getHeight());
        }
    }

    /**
     * Popup item that jumps to the cell at fIndex; the placeholder item is recognized by its name
     * and does nothing.
     */
    private class PopupAction extends MJAbstractAction {
        int fIndex;
        public PopupAction(String name, int cellIndex) {
            super(name);
            fIndex = cellIndex;
        }

        public void actionPerformed(ActionEvent e) {

            if (!this.getName().equals(EditorUtils.lookup("toolbar.CodepadNoCells"))) {
                // Tagged lines are zero-based, and goToLine is passed one more than the line.
                fContainer.goToLine(getCellLineStart(fIndex)+1);
                fSyntaxTextPane.requestFocus();
            }
        }
    }

    int[] getTaggedLines() {
        return fLineManager.getTaggedLines();
    }
    /**
     * Builds one title per tagged line: the text after "%%" trimmed, or a numbered untitled object
     * when blank. Tags "%% Setup", "%%" and "%%   " give "Setup" and untitled objects numbered 1
     * and 2; a line that can't be read is logged and gets no entry.
     */
    Object[] getTagTitles(int[] taggedLines) {
        List<Object> titles = new ArrayList<Object>();
        int untitledCount = 1;
        for (int i=0; i != taggedLines.length; i++) {
            try {
                String title = fSyntaxTextPane.getLineTextNoEOL(taggedLines[i]).substring(TAG.length());
                if (title.length() > 0 && !isWhitespace(title)) {
                    titles.add(title.trim());
                } else {
                    titles.add(getUntitledCellObject(untitledCount++));
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        return titles.toArray();
    }
    /**
     * The display name is the codepad.untitledName resource formatted with the count.
     */
    private static Object getUntitledCellObject(int count) {
        String name = MessageFormat.format(EditorUtils.lookup("codepad.untitledName"), new Object[] { Integer.valueOf(count) });
        return new UntitledCellObject(name,count);
    }
    /**
     * Represents a blank cell title in title lists; it compares to Strings by display name and to
     * other untitled entries by number, so entry 10 orders after entry 9 rather than between 1 and
     * 2 as text would.
     */
    private static class UntitledCellObject implements Comparable {
        private String iName;   // Translatable name of object 
        private int iIndex;     // index within unnamed cells - used for sorting properly
        public UntitledCellObject(String name, int index) {
            iName = name;
            iIndex = index;
        }
        public String toString() {
            return iName;
        }

        /**
         * Anything other than a String or an UntitledCellObject compares as equal.
         */
        public int compareTo(Object o) {
            if (o instanceof String)
                return toString().compareTo((String) o);
            else if (o instanceof UntitledCellObject)
                return iIndex - ((UntitledCellObject) o).iIndex;
            else
                return 0;
        }
        
        /**
         * Equal only to another untitled entry with the same name and number; hashCode uses the
         * name alone, which equal entries share.
         */
        public boolean equals(Object o) {
            if (o instanceof UntitledCellObject) {
                return iName.equals(((UntitledCellObject)o).iName) && iIndex ==  ((UntitledCellObject)o).iIndex;
            } else
                return super.equals(o);
        }
        
        public int hashCode() {
            return iName.hashCode();
        }
    }
    private static boolean isWhitespace(String str) {
        return StringUtils.isWhitespace(str);
    }
    private int getCellLineStart(int cellIndex) {
        int[] taggedLines = fLineManager.getTaggedLines();
        if (cellIndex < taggedLines.length)
            return taggedLines[cellIndex];

        return 0; // Default, in case cell does not exist
    }

    /**
     * Reads the text of the caret's cell from getLineRange; null on a bad location.
     */
    private static String getDelimitedText(TaggedLineManager lineInfo, STPInterface pane) {
        try {
            int[] lines = lineInfo.getLineRange();
            return pane.getTextStartEnd(pane.getLineStart(lines[0]), pane.getLineEndNoEOL(lines[1]));
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Reports whether a number surrounds the caret or selection, without changing the selection.
     */
    static boolean atNumericValue(final STPInterface pane) {
        return numericSelection(false, pane);
    }
    /**
     * Grows the range to the right while the text still parses as a number, then to the left. In
     * "x = 12.5;" with the caret between 1 and 2, the end moves past "2", "." and "5" and stops at
     * ";", and the start takes in "1" and stops at the space, giving "12.5". With trim set that
     * range is selected.
     */
    private static boolean numericSelection(boolean trim, final STPInterface pane) {
        int startPos = pane.getSelectionStart();
        int endPos = pane.getSelectionEnd();
        int length = pane.getLength();
        try {
          // Expand selection if numeric
          while (endPos < length && isNumeric(pane.getTextStartEnd(startPos, endPos+1))) {
            endPos++;
          }
          while (startPos > 0 && isNumeric(pane.getTextStartEnd(startPos-1, endPos))) {
            startPos--;
          }
          // No numeric value at the selection
          if (startPos == endPos) {
            // Nothing numeric found, e.g. the caret between two letters.
            return false;
          }
          String curSel = pane.getTextStartEnd(startPos, endPos);
          // A lone "." passes isNumeric but is not a value.
          if (curSel.equals(".") || !isNumeric(curSel)) {
            return false;
          }  else {
            if (trim) {
              pane.select(startPos, endPos);
            }
            return true;
          }
        } catch (BadLocationException e) {
          return false;
        }
    }

    private static boolean isNumeric(String number) {
      // Allow nothing for entry until the number is entered
      if (number.equals(".")) return true;

      // True only when the format consumes the whole string: "12.5" passes, while "12a" fails
      // because parsing stops at index 2 of 3.
      ParsePosition currentPos = new ParsePosition(0);
      if (NUMERIC_FORMAT.parse(number, currentPos) != null && currentPos.getIndex() == number.length()) {
        return true;
      }

      return false;
    }

    /**
     * Each of the four operations first selects the number under the caret and does nothing when
     * there is none.
     */
    private void incrementNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_ADD);
    }
    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_SUBTRACT);
    }
    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_MULTIPLY);
    }
    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_DIVIDE);
    }

    /**
     * Applies op to the selected number, using the increment field for add and subtract and the
     * multiplier field otherwise, writes the result back in NUMERIC_FORMAT, reselects it and
     * re-evaluates the current cell. With "2.5" selected and increment "1.0", add writes "3.5";
     * with "2" and multiplier "1.1", multiply writes "2.2".
     */
    private void tweakNumber(int op) {
        String origText = fSyntaxTextPane.getSelectedText();
        double origVal;
        try {
            origVal = NUMERIC_FORMAT.parse(origText).doubleValue();
        } catch (ParseException e) {
            // Shouldn't occur, so do nothing
            return;
        }
        double deltaVal;
        try {
            if (op == KeyEvent.VK_ADD || op == KeyEvent.VK_SUBTRACT) {
                // Unparseable field text throws ParseException into the catch below, so the number
                // is left untouched.
                deltaVal = NUMERIC_FORMAT.parse(fCodepadIncField.getText()).doubleValue();
            }  else {
                deltaVal = NUMERIC_FORMAT.parse(fCodepadMultField.getText()).doubleValue();
            }
            // Now apply the operation
            double newVal;
            if (op == KeyEvent.VK_ADD || op == KeyEvent.VK_SUBTRACT) {
                if (op == KeyEvent.VK_ADD) 
                    newVal = origVal + deltaVal;
                else
                    newVal = origVal - deltaVal; 
            } else {
                if (op == KeyEvent.VK_MULTIPLY) 
                    newVal = origVal * deltaVal;
                else
                    newVal = origVal / deltaVal;
            }

            // Update text
            int start = fSyntaxTextPane.getSelectionStart();
            // At most five fraction digits survive, so 10 divided by 3 is written as 3.33333.
            String newText = NUMERIC_FORMAT.format(newVal);
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(start, 
                                    fSyntaxTextPane.getSelectionEnd(),
                                    newText);
                fSyntaxTextPane.select(start, start + newText.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }
            // Every tweak re-runs the cell containing the caret.
            evalCurrentCell(false);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Doubles the increment: 1 becomes 2, then 4.
     */
    private void increaseAddInc() {
        try {
            double delta = NUMERIC_FORMAT.parse(fCodepadIncField.getText()).doubleValue() * 2;
            fCodepadIncField.setText(NUMERIC_FORMAT.format(delta));
            fCodepadIncField.revalidate();
        } catch (Exception e) {
            // Do nothing
        }
    }
    /**
     * Halves the increment: 1 becomes 0.5, then 0.25; after enough halvings the five-digit format
     * writes 0, and doubling 0 leaves 0.
     */
    private void decreaseAddInc() {
        try {
            double delta = NUMERIC_FORMAT.parse(fCodepadIncField.getText()).doubleValue() / 2;
            fCodepadIncField.setText(NUMERIC_FORMAT.format(delta));
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * The multiplier moves in steps of 0.1: 1.1 becomes 1.2.
     */
    private void increaseMultInc() {
        try {
            double delta = NUMERIC_FORMAT.parse(fCodepadMultField.getText()).doubleValue() + 0.1;
            fCodepadMultField.setText(NUMERIC_FORMAT.format(delta));
            fCodepadMultField.revalidate();
        } catch (Exception e) {
            // Do nothing
        }
    }
    /**
     * Steps down by 0.1: 1.1 becomes 1.
     */
    private void decreaseMultInc() {
        try {
            double delta = NUMERIC_FORMAT.parse(fCodepadMultField.getText()).doubleValue() - 0.1;
            fCodepadMultField.setText(NUMERIC_FORMAT.format(delta));
            fCodepadMultField.revalidate();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Toolbar field showing Double.toString of the default, e.g. "1.0" for 1; preferred and
     * maximum width are pinned to 40 pixels so the toolbar layout cannot stretch it.
     */
    private MJTextField createTextField(double defaultText) {
        return new MJTextField(Double.toString(defaultText)) {
           public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = 40; // fix the width
                return dim;
            }
            public Dimension getMaximumSize() {
                return getPreferredSize(); // fix the width/height here.
            }
        };
    }

    /**
     * The three preference handlers forward to LineManager, which redraws only if the value
     * changed.
     */
    private void setShowHighlightedLines(boolean show) {
        fLineManager.setShowHighlightedLines(show);
    }

    private void setShowBoldTitles(boolean show) {
        fLineManager.setShowTaggedLines(show);
    }

    private void setShowCellDividers(boolean show) {
        fLineManager.setShowCellDividers(show);
    }
    private static boolean isInFormattedBlock(STPInterface pane, int pos, int taggedLine) {
      try {
        int line = pane.getLineFromPos(pos);
        if (taggedLine + 1 > line) {
          return false; // No preceding tags; this line is not in a block
        }
        for (int i=taggedLine + 1; i<=line; i++) {
          String lineText = pane.getLineText(i);
          if (!lineText.startsWith("% ") && !lineText.equals("%\n") && !lineText.equals("%")) {
            return false;
          }
        }
        return true;
      } catch (BadLocationException e) {
      return false;
      }
    }

    /**
     * Creates the manager with the current highlighting, bold-title and divider options.
     */
    private static LineManager getLineManager(STPInterface pane,
                                              ActionManager am) {                               
        LineManager lineInfo = new LineManager(pane,
                                               am,
                                               EditorOptions.isCodepadHighlightingOn(),
                                               EditorOptions.isCodepadBoldTitlesOn(), 
                                               EditorOptions.isCodeDividersOn());
        return lineInfo;
    }
    private static TaggedLineManager getLineManager(STPInterface pane) {
        return getLineManager(pane, null);
    }

    /**
     * Per-pane cell bookkeeping: the line numbers of tags, the highlighted line range for the
     * caret's cell and three display switches. It listens to the document and caret only while
     * cell mode is on, and reports changes through drawAreas.
     */
    private static class LineManager implements TaggedLineManager {
        /**
         * Integer line numbers, filled in the order of the token offsets returned by MTokenUtils
         * and searched with indexOf.
         */
        private List fTaggedLines = new ArrayList();
        /**
         * Consecutive line numbers of the highlighted cell, or empty; recalcHighlightedLines
         * compares only its first and last entries.
         */
        private int [] fHighlightedLines = new int[0];
        private boolean fShowHighlightedLines, fShowTaggedLines, fShowCellDividers;
        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        private CodepadCaretListener fCaretListener = new CodepadCaretListener();
        private boolean fDisableHighlightRecalc = false;
        private STPInterface fPane;
        private ActionManager fActionManager;
        private LineManager(final STPInterface pane,
                    final ActionManager am,
                     boolean showHighlightedLines, 
                     boolean showTaggedLines, 
                     boolean showCellDividers) {
            fPane = pane;
            fActionManager = am;
            fShowHighlightedLines = showHighlightedLines; 
            fShowTaggedLines = showTaggedLines; 
            fShowCellDividers = showCellDividers;
            // Listeners are attached only in cell mode; otherwise codepadModeToggled attaches them
            // when the mode turns on.
            if (sCodepadOn) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                // Resetting forces the first caret event to recompute the highlight.
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
        }
        /**
         * Removes both listeners, then drops the pane and ActionManager references.
         */
        void cleanup() {
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
            fPane = null;
            fActionManager = null;
        }

        /**
         * Rebuilds the tag list from scratch: each token offset from
         * MTokenUtils.getCPadTokenStartOffsets becomes its line number. An empty document leaves
         * the list empty, and with cell mode off the list is left untouched.
         */
        private void recalcTaggedLines() {
            if (sCodepadOn) {
                fTaggedLines.clear();
                if (fPane.getNumLines() > 0) {
                    try {
                        List taggedLines = MTokenUtils.getCPadTokenStartOffsets((BaseDocument)fPane.getDocument());
                        if (taggedLines != null) {
                            Iterator i = taggedLines.iterator();
                            while (i.hasNext()) {
                                fTaggedLines.add(Integer.valueOf(fPane.getLineFromPos(((Integer) i.next()).intValue())));
                            }
                        }
                    } catch (BadLocationException e) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) e.printStackTrace(); //NOI18N
                    }
                }
            }
        }

        /**
         * On enable, listeners are attached and tags and highlight rebuilt; on disable, listeners
         * are removed and tags and highlight emptied; either way the pane is redrawn.
         */
        private void codepadModeToggled(boolean codepadEnabled) {
            if (codepadEnabled) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            } else {
                fPane.getDocument().removeDocumentListener(fDocumentListener);
                fPane.removeCaretListener(fCaretListener);
                fTaggedLines.clear();
                // An empty array rather than null, since recalcHighlightedLines reads its length.
                setHighlightedLines(new int[0]);
            }
            // Refresh the views
            drawAreas(this, fPane);
        }
        void setDisableHighlightRecalc(boolean disable) {
            // If true, highlighted lines stay the same during evaluation
            // rather than changing range based on position of caret, which may
            // now be in a different cell.
            fDisableHighlightRecalc = disable;
        }
        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }
        int [] getHighlightedLines() {
            return fHighlightedLines;
        }
        void setHighlightedLines(int [] highlightedLines) {
            fHighlightedLines = highlightedLines;
        }
        /**
         * Acts only on a real change: turning on recomputes the range, turning off empties it,
         * then the pane is redrawn.
         */
        void setShowHighlightedLines(boolean showHighlightedLines) {
            boolean oldValue = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            if (showHighlightedLines != oldValue) {
                if (showHighlightedLines)
                    recalcHighlightedLines();
                else
                    setHighlightedLines(new int[0]);
                drawAreas(this, fPane);
            }
        }

        void setShowTaggedLines(boolean showTaggedLines) {
            boolean oldValue = fShowTaggedLines;
            fShowTaggedLines = showTaggedLines;
            updateAreasIfChanged(oldValue,showTaggedLines);
        }
        void setShowCellDividers(boolean showCellDividers) {
            boolean oldValue = fShowCellDividers;
            fShowCellDividers = showCellDividers;
            updateAreasIfChanged(oldValue,showCellDividers);
        }
        
        /**
         * Update the area highlighting if there was a change in the cell area highlight triggering
         * preference.
         */
        private void updateAreasIfChanged(boolean oldValue, boolean newValue) {
            // Bold titles and dividers need no recalculation, only a redraw when the value
            // changed.
            if (oldValue != newValue) {
                drawAreas(this, fPane);
            }
        }
        
        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }
        boolean getShowTaggedLines() {
            return fShowTaggedLines;
        }
        boolean getShowCellDividers() {
            return fShowCellDividers;
        }
        /**
         * Linear search of the tag list.
         */
        public boolean isTaggedLine(int line) {
            return fTaggedLines.indexOf(Integer.valueOf(line)) != -1;
        }
        int getNumTaggedLines() {
            return fTaggedLines.size();
        }
        public int getPrevTaggedLine(int pos) throws BadLocationException {
            int line = fPane.getLineFromPos(pos);
            int previousTaggedLine = line;
            if (fTaggedLines.indexOf(Integer.valueOf(line)) == -1) {
                // The line is not tagged, so find the most recent tagged line above this one
                previousTaggedLine--;
                while (previousTaggedLine > 0 && fTaggedLines.indexOf(Integer.valueOf(previousTaggedLine)) == -1) {
                    previousTaggedLine--;
                }
                if (previousTaggedLine == 0 && fTaggedLines.indexOf(Integer.valueOf(previousTaggedLine)) == -1) {
                    // Didn't find a tagged line
                    previousTaggedLine = -1;
                }
            }
            return previousTaggedLine;
        }
        public int getNextTaggedLine(int pos) throws BadLocationException {
            int line = fPane.getLineFromPos(pos);
            int nextTaggedLine = line;
            int numLines = fPane.getNumLines();
            nextTaggedLine++;
            while (nextTaggedLine+1 < numLines && fTaggedLines.indexOf(Integer.valueOf(nextTaggedLine)) == -1) {
                nextTaggedLine++;
            }
            if (nextTaggedLine >= numLines-1 && 
                fTaggedLines.indexOf(Integer.valueOf(nextTaggedLine)) == -1) {
                // Didn't find a tagged line
                nextTaggedLine = -1;
            }
            return nextTaggedLine;
        }
        /**
         * Copies the list into a new array in list order, so callers can't change the manager's
         * list.
         */
        int[] getTaggedLines() {
            int [] taggedLines = new int[fTaggedLines.size()];
            for (int i=0; i != fTaggedLines.size(); i++)
                taggedLines[i] = ((Integer) fTaggedLines.get(i)).intValue();
            return taggedLines;
        }

        /**
         * Keeps action enablement in step with the caret and recomputes the highlight only when
         * the caret crosses into a different cell.
         */
        private class CodepadCaretListener implements CaretListener {
            /**
             * fPreviousLoc holds the last caret offset seen; UNSET forces a recompute on the next
             * event.
             */
            private final int UNSET = -1;
            private int fPreviousLoc = UNSET;
            public void resetCaretInfo() {
                fPreviousLoc = UNSET;
            }
            public void caretUpdate(CaretEvent caretEvent) {
                // Null when no ActionManager was supplied; enablement is then skipped and only
                // highlighting is updated.
                if (fActionManager != null) {
                    fActionManager.enableCodepadSelectionDependentActions(!fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(atNumericValue(fPane));
                }
                try {
                    int prevTaggedLine = getPrevTaggedLine(fPane.getCaretPosition());
                    int nextTaggedLine = getNextTaggedLine(fPane.getCaretPosition());

                    // Recompute when there is no previous position, the document is empty, the
                    // previous offset now lies past the end after a deletion, or the tag above or
                    // below differs. The length test comes before the lookups on fPreviousLoc, so
                    // an offset past the end is never looked up.
                    if (fPreviousLoc == UNSET || 
                        fPane.getNumLines() == 0 || 
                        fPane.getLineEnd(fPane.getNumLines()-1) < fPreviousLoc || 
                        prevTaggedLine != getPrevTaggedLine(fPreviousLoc) ||
                        nextTaggedLine != getNextTaggedLine(fPreviousLoc))
                    {
                        if (recalcHighlightedLines())
                        drawAreas(LineManager.this, fPane);
                    }
                    // Stored after every event, whether or not anything was redrawn.
                    fPreviousLoc = fPane.getCaretPosition();
                } catch (BadLocationException e)
                {
                    Log.logException(e);
                }
            }
        }

        /**
         * Sets the highlight to the caret's cell and returns whether the caller should redraw,
         * false only when the range is unchanged. When highlighting or cell mode is off, or
         * recalculation is frozen, nothing changes and true is returned.
         */
        private boolean recalcHighlightedLines() {
            try {
                if (!fShowHighlightedLines || !sCodepadOn || isHighlightRecalcDisabled()) {
                    return true;
                }
                int prevTaggedLine = getPrevTaggedLine(fPane.getCaretPosition());
                int nextTaggedLine = getNextTaggedLine(fPane.getCaretPosition());

                // Don't recalc if the values haven't changed
                if (fHighlightedLines.length > 0) {
                    // Unchanged means the first line equals the tag above and the last equals the
                    // line before the next tag, or the last line of the file when there is no next
                    // tag.
                    if (prevTaggedLine == fHighlightedLines[0] &&
                        (nextTaggedLine-1 == fHighlightedLines[fHighlightedLines.length-1] ||
                         (nextTaggedLine == -1 && fHighlightedLines[fHighlightedLines.length-1] == fPane.getNumLines()-1))) {
                        return false;
                    }
                }
                int length = 0;
                if (prevTaggedLine != -1 || nextTaggedLine != -1)  {
                    int maxLines = fPane.getNumLines(); 
                    if (prevTaggedLine == -1) {
                        length = nextTaggedLine;
                    } else if (nextTaggedLine == -1) {
                        length = maxLines - prevTaggedLine;
                    } else {
                        length = nextTaggedLine - prevTaggedLine;
                    }
                }
                int [] highlightedLines = new int[length];
                if (prevTaggedLine == -1)
                    prevTaggedLine = 0;
                for (int i=0; i < length; i++) {
                    highlightedLines[i] = i + prevTaggedLine;
                }
                setHighlightedLines(highlightedLines);
            } catch (BadLocationException e) {
                Log.logException(e);
            }
            return true;
        }

        private void forceHighlightedLinesChange(int[] lineRange) {
            if (lineRange == null || !getShowHighlightedLines()) return;
            // This updates the area immediately to show the newly evaluated area,
            // as if the user has selected the area (which usually happens through the caret listener)
            int startLine = Math.min(lineRange[0], fPane.getNumLines()-1);
            int endLine = Math.min(lineRange[1], fPane.getNumLines()-1);
            int [] highlightedLines = new int[endLine - startLine + 1];
            for (int i=0; i != highlightedLines.length; i++) {
                highlightedLines[i] = i + startLine;
            }
            setHighlightedLines(highlightedLines);
            fPane.setHighlightedLines(highlightedLines);
        }
        public int[] getLineRange() throws BadLocationException {
            int prevTaggedLine = getPrevTaggedLine(fPane.getCaretPosition());
            int nextTaggedLine = getNextTaggedLine(fPane.getCaretPosition())-1;
            if (nextTaggedLine < 0)
                nextTaggedLine = fPane.getNumLines()-1;
            if (prevTaggedLine == -1)
                prevTaggedLine = 0;
            return new int[] {prevTaggedLine, nextTaggedLine};
        }
	
	// This document listener will recalculate highlighted lines
        // whenever the text is changed.
        private class CodepadDocumentListener implements DocumentListener {

            /**
             * Every insertion or removal rescans all tags before recomputing the highlight, so the
             * highlight is based on the updated tag list.
             */
            public void insertUpdate(DocumentEvent de) {
                recalcTaggedLines();
                if (recalcHighlightedLines())
                    drawAreas(LineManager.this, fPane);
            }

            public void removeUpdate(DocumentEvent de) {
                recalcTaggedLines();
                if (recalcHighlightedLines())
                    drawAreas(LineManager.this, fPane);
            }

            /**
             * Swing reports attribute-only changes here; they don't move text, so tags are left
             * alone.
             */
            public void changedUpdate(DocumentEvent de) {

            }
        }
    }

    /**
     * Preference events are handled later on the event thread, and each branch re-reads the option
     * through EditorOptions rather than taking a value from the event.
     */
    private class CodepadPrefListener implements PrefListener {
        public void prefChanged(final PrefEvent pe) {
            final String key = pe.getPrefKey();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (key.equals("EditorCodepadBoldTitlesVer2")) {
                            setShowBoldTitles(EditorOptions.isCodepadBoldTitlesOn());
                        } else if (key.equals("EditorCodeBlockDividers")) {
                            setShowCellDividers(EditorOptions.isCodeDividersOn());
                        } else if (key.equals("EditorCodepadHighVisible")) {
                            setShowHighlightedLines(EditorOptions.isCodepadHighlightingOn());
                        } else if (key.equals("EditorCodepadDefaultOutputFormat")) {
                            // The default output format only affects the container's publish
                            // label.
                            fContainer.updatePublishLabel();
                        }
                    }
                });
        }
    }


    /**
     * When completed is called, gathers the publish options, queues a whole-file wait entry, calls
     * mdbpublish and, on success, opens what it returns.
     */
    private static class PublishCompletionObserver implements CompletionObserver {
	private final String iPathname;
	private final CodepadContainer iContainer;
        private final String iPublishType;
	private final List iLineRange;

	public PublishCompletionObserver(String pathname, CodepadContainer container, 
                                     String publishType, List lineRange) {
	    iPathname = pathname;
	    iContainer = container;
            iPublishType = publishType;
	    iLineRange = lineRange;
	}

	public void completed(int execFlags, final Object returnObject) {
            // Get publish options
	    Boolean evaluateCode = EditorOptions.isCodepadEvalCodeOn();
	    Boolean newFigure = EditorOptions.isCodepadNewFigureOn();
	    Boolean displayCode = EditorOptions.isCodepadDisplayCodeOn();
	    Boolean createThumbnail = EditorOptions.isCodepadThumbnailOn();
	    // A null stylesheet or output directory means the default is in use; the three limits
	    // below are -1 when their restriction option is off.
	    String stylesheetURL = (EditorOptions.isCodepadDefaultStylesheetOn()) ? null : EditorOptions.getCodepadCustomStylesheet();
	    String outputDirectory = (EditorOptions.isCodepadDefaultOutputLocation()) ? null : EditorOptions.getCodepadCustomOutputLocation();  
	    String imageFormat = EditorOptions.getCodepadImageFileType();    
	    Boolean includeDisplayInOutput = EditorOptions.isCodepadScreenshotCaptureOn();
	    int maxHeight = EditorOptions.isCodepadRestrictHeightOn() ?
		EditorOptions.getCodepadMaxImageHeight() : -1;
	    int maxWidth = EditorOptions.isCodepadRestrictWidthOn() ?
		EditorOptions.getCodepadMaxImageWidth() : -1;    
	    int outputLimit = EditorOptions.isCodepadRestrictOutputOn() ? 
		EditorOptions.getCodepadMaxOutputLines() : -1;

            // Combine the publish arguments all in one vector
	    Object[] args = new Object[] { iPathname, iPublishType, evaluateCode, newFigure, 
					   displayCode, stylesheetURL, outputDirectory,
					   imageFormat, includeDisplayInOutput, 
					   Integer.valueOf(maxHeight), Integer.valueOf(maxWidth),
					   createThumbnail, Integer.valueOf(outputLimit) }; 
            // The whole file is highlighted while publishing, and the entry joins the editor's
            // queue behind any running cell evaluations.
            startWaitOperation(EditorUtils.lookup("codepad.status.publishing"), 
                               iContainer,
                               new int[] {0, iContainer.getSyntaxTextPane().getNumLines()-1},
                               false, iLineRange);
	    // Arguments are positional, in the order built above, and no outputs are requested.
	    EditorUtils.getMatlab().fevalConsoleOutput("mdbpublish", args, 0, new CompletionObserver() {
                    public void completed(int execFlags, final Object returnObject) {
                        endWaitOperation(iContainer, iLineRange);
                        // The wait ends on every completion; only a successful run that returned a
                        // String passes it to open.
                        if (Matlab.getExecutionStatus(execFlags) == 0 &&
                            returnObject != null && returnObject instanceof String) {
                            // Open the published document
                            Object[] args = { (String)returnObject };
                            EditorUtils.getMatlab().fevalConsoleOutput("open", args, 0, (CompletionObserver) null);
                        } 
                    }
                });

	}    
    }
    /**
     * Declares console evaluation calls with the same shapes as those this class makes through
     * EditorUtils.getMatlab().
     */
    public interface CodepadMatlab {
        void evalConsoleOutput(String codeString, CompletionObserver observer, int i);
        void evalConsoleOutput(String codeString, CompletionObserver observer);
        void fevalConsoleOutput(String functionName, Object[] args, int nargout, CompletionObserver observer);
    }
    /**
     * The part of LineManager that the static insert helpers need, so they take any source of tag
     * lines.
     */
    public interface TaggedLineManager {
        int getPrevTaggedLine(int pos) throws BadLocationException;
        int getNextTaggedLine(int pos) throws BadLocationException;
        boolean isTaggedLine(int line);
        int [] getLineRange() throws BadLocationException;
    }
    static {
        // Toggle cell mode for all editors when the mode action fires
        ActionManager.setCodepadModeObserver(new Observer() {
            // Registered once at class load for every editor; only the CODEPAD_MODE id toggles the
            // global mode.
            public void update(Observable o, Object i) {
                // Codepad mode update
                int id = ((Integer) i).intValue();
                if (id == EditorAction.CODEPAD_MODE.getId()) {
                    toggleCodepadMode();
                }
            }
        });
        // The menu label starts out matching the stored mode.
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        // define numeric format
        NUMERIC_FORMAT = NumberFormat.getNumberInstance(Locale.US);
        // Five fraction digits bound how precisely tweaked values are written, and turning
        // grouping off keeps separators out of the code, so 12345.6 is written as "12345.6" rather
        // than "12,345.6".
        NUMERIC_FORMAT.setMaximumFractionDigits(5);
        NUMERIC_FORMAT.setGroupingUsed(false);
    }
}
