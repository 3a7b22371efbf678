package com.mathworks.mde.editor.codepad;

import static com.mathworks.mde.editor.EditorUtils.lookup;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mde.editor.PopupAction;
import com.mathworks.mde.editor.RedrawTimer;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.cell.BaseDocumentCellInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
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
import java.util.Arrays;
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
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.Utilities;

/**
 * Coordinates Codepad actions for the {@code SyntaxTextPane} and the
 * {@code EditorDocument}. Installs the mouse wheel listener (for increment
 * and decrement), which only acts while in Codepad mode. Also coordinates
 * the creation and disposal of the {@code LineManager}.
 * 
 * @see LineManager
 */
public class Codepad {
    private static final String TAG = "%%";
    private static final String TAG_WITHOUT_CELL_BREAK = "%%%";
    private static final String TAG_SPACE = TAG + " ";
    private static final String DESCRIPTIVE_START = "% ";
    
    public static final String ITALIC_INSERT_TEXT              = "ITALIC TEXT";
    public static final String BOLD_INSERT_TEXT                = "BOLD TEXT";
    public static final String MONO_INSERT_TEXT                = "MONOSPACED TEXT";
    public static final String HYPERLINKED_TEXT_BEGINNING      = "http://www.vendor.example ";
    public static final String HYPERLINKED_TEXT_END            = "Example Vendor";
    public static final String TITLE_AND_DESCRIPTION           = "SECTION TITLE\n% DESCRIPTIVE TEXT";
    public static final String DOCUMENT_TITLE                  = "DOCUMENT TITLE\n% INTRODUCTORY TEXT";
    public static final String PREFORMATTED_TEXT               = "PREFORMATTED\n%  TEXT";
    public static final String BULLETED_LIST                   = "ITEM1\n% * ITEM2";
    public static final String TEX_EQ                          = "e^{\\pi i} + 1 = 0";
    public static final String HTML_MARKUP                     = "<table border=1><tr><td>one</td><td>two</td></tr></table>";
    public static final String IMAGE                           = "FILENAME.PNG";
    public static final String LATEX_MARKUP                    = "\\begin{tabular}{|c|c|} \\hline\n% $n$ & $n!$ \\\\ \\hline\n" +
                                                                "% 1 & 1 \\\\\n% 2 & 2 \\\\\n% 3 & 6 \\\\ \\hline\n% \\end{tabular}";
    public static final String NUMBERED_LIST                   = "ITEM1\n% # ITEM2";
    public static final String FORCE_SNAPSHOT_TEXT             = "snapnow;";

    /**
     * Locale.US fixes '.' as the decimal point whatever the default locale is.
     */
    static final NumberFormat NUMERIC_FORMAT = NumberFormat.getNumberInstance(Locale.US);

    static {
        // Results are rounded to five decimals: 1 / 1.1 formats as "0.90909", and 0.1 + 0.2 as
        // "0.3".
        NUMERIC_FORMAT.setMaximumFractionDigits(5);
        // Without grouping, 12345.6 formats as "12345.6" rather than "12,345.6", and parsing stops
        // at a comma, so "1,2" is not read as one number.
        NUMERIC_FORMAT.setGroupingUsed(false);
    }
    
    private STPInterface fSyntaxTextPane;
    private CodepadContainer fContainer;
    private CodepadActionManager fActionManager;
    private PrefListener fPrefListener;
    private LineManager fLineManager;
    
    /* Default add/multiply increments */
    static final double DEFAULT_INC    = 1.0;
    static final double DEFAULT_MULT   = 1.1;

    private static final String CODEPAD_MODE_PREF = "CodepadModeOn";
    private static final String CODEPAD_SHOW_INTRO_DIALOG_PREF = "CodepadShowMessageBar";
    private static List<Codepad> sCodepadList = new ArrayList<Codepad>();
    
    /**
     * The menu text names the action it would take: while the mode is on, it offers to turn it
     * off.
     */
    private static final String ENABLE_CODEPAD  = lookup("menuitem.Codepad.CodepadModeOff");
    private static final String DISABLE_CODEPAD = lookup("menuitem.Codepad.CodepadModeOn");
    private static final boolean DEFAULT_CODEPAD_ON = true; // On by default
     
    // If this is the first time the pref is being accessed, it will be initialized as DEFAULT_CODEPAD_ON.
    private static boolean sCodepadOn = Prefs.getBooleanPref(CODEPAD_MODE_PREF, DEFAULT_CODEPAD_ON);

    static {
        // Need to prime this
        CodepadActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);   
    }
    
    /**
     * Records the ranges of code that are being evaluated by MATLAB in order
     * to determine whether the document is all done "evaluating". A range is
     * added to this list before an eval call, and removed after the
     * evaluation has completed.
     */
    private List<int[]> fEvalRangeQueue = new LinkedList<int[]>();
    /** Mouse wheel listener to control increment and decrement */
    private MouseWheelListener fMouseWheelListener;
    private Component fHyperlinkDemoComp;  

    private static final String SELECTION_MARK = "$%^";
    
    public static final String CODEPAD_PROPERTY = "Codepad";

    public interface TaggedLineManager {
        /**
         * Gets the beginning of the code cell containing the given position.
         * 
         * @param position
         *            Position in the document
         * @return the line number of the beginning of the cell
         */
        int getPrevCellStart(int position);

        /**
         * Gets the beginning of the code cell following the code cell
         * containing the given position.
         * 
         * @param position
         *            Position in the document
         * @return -1 if there is no next cell; otherwise, the line number
         *         representing the beginning of the next code cell
         */
        int getNextCellStart(int position);

        /**
         * Returns true if the line number given is a line that starts a cell.
         * 
         * @param line
         *            Line number to check
         * @param excludeCellsWithoutTitles
         *            True to only count cell starts that have titles
         */
        boolean isCellStart(int line, boolean excludeCellsWithoutTitles);

        /**
         * Returns true if the line number given is the last line of a cell.
         * 
         * @param line
         *            Line number to check
         * @return true if the line number indicates a line that ends a cell
         */
        boolean isCellEnd(int line);

        /**
         * Gets a two element array with the first element set to the line
         * beginning of the cell and the second being the line ending of the
         * cell.
         * 
         * @return The range of lines in the current cell
         */
        int[] getLineRange();

        /**
         * Gets the number of cells in the document.
         * 
         * @return The number of cells in the document
         */
        int getNumCells();
    }

    /**
     * Creates an instance of a codepad object for the class given the
     * arguments.
     * 
     * @param textPane
     *            Interface to the wrapped SyntaxTextPane object used to retrieve
     *            lines and line positions
     * @param actionManager
     *            Action manager used to enable and disable actions depending
     *            on the settings in Codepad mode and the current state of the
     *            caret and document.
     * @param container
     *            Container which the Codepad object uses to refresh and
     *            update
     */
    public Codepad(final STPInterface textPane, CodepadActionManager actionManager,
            CodepadContainer container) {
        assert (container != null) : "container should not be null";
        assert (actionManager != null) : "actionManager should not be null";
        assert (textPane != null) : "textPane should not be null";

        fContainer = container;
        fSyntaxTextPane = textPane;
        fActionManager = actionManager;

        // Dispatches on the action ID carried by the ActionEvent; IDs not listed are ignored.
        Observer actionObserver = new Observer() {
            public void update(Observable observer, Object actionArg) {
                ActionEvent aevt = (ActionEvent) actionArg;
                final int id = aevt.getID();

                if (id == CodepadAction.CODEPAD_EVALUATE_CELL.getId()) {
                    evalCurrentCell(false);
                } else if (id == CodepadAction.CODEPAD_EVALUATE_CELL_ADVANCE.getId()) {
                    evalCurrentCell(true);
                } else if (id == CodepadAction.CODEPAD_EVALUATE_FILE.getId()) {
                    evalAll();
                } else if (id == CodepadAction.CODEPAD_NEXT_CELL.getId()) {
                    nextCell();
                } else if (id == CodepadAction.CODEPAD_PREVIOUS_CELL.getId()) {
                    prevCell();
                } else if (id == CodepadAction.CODEPAD_PLUS.getId()) {
                    incrementNumber();
                } else if (id == CodepadAction.CODEPAD_MINUS.getId()) {
                    decrementNumber();
                } else if (id == CodepadAction.CODEPAD_MULTIPLY.getId()) {
                    multiplyNumber();
                } else if (id == CodepadAction.CODEPAD_DIVIDE.getId()) {
                    divideNumber();
                } else if (id == CodepadAction.CODEPAD_INCREASE_ADD.getId()) {
                    fActionManager.increaseAddInc();
                } else if (id == CodepadAction.CODEPAD_DECREASE_ADD.getId()) {
                    fActionManager.decreaseAddInc();
                } else if (id == CodepadAction.CODEPAD_INCREASE_MULT.getId()) {
                    fActionManager.increaseMultInc();
                } else if (id == CodepadAction.CODEPAD_DECREASE_MULT.getId()) {
                    fActionManager.decreaseMultInc();
                } else if (id == CodepadAction.CODEPAD_ADD_DIVIDER.getId()) {
                    addCellDivider(fSyntaxTextPane);
                } else if (id == CodepadAction.CODEPAD_CREATE_CELL.getId()) {
                    defineCellSelection(fSyntaxTextPane, fLineManager);
                } else if (id == CodepadAction.CODEPAD_SHOW_CELL_TITLES.getId()) {
                    showCellTitles((Component) aevt.getSource());
                } else if (id == CodepadAction.CODEPAD_CREATE_TITLE.getId()) {
                    insertCellTitle(fSyntaxTextPane, fLineManager);
                } else if (id == CodepadAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.getId()) {
                    insertSectionTitleWithoutCell(fSyntaxTextPane);
                } else if (id == CodepadAction.CODEPAD_DOCUMENT_TITLE.getId()) {
                    insertDocumentTitle(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_FORCE_SNAPSHOT.getId()) {
                    insertForceSnapshot(fSyntaxTextPane);
                } else if ( id == CodepadAction.CODEPAD_HYPERLINK.getId()) {
                    insertHyperlink(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_BOLD_TEXT.getId()) {
                    insertBoldText(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_ITALIC_TEXT.getId()) {
                    insertItalicText(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_MONO_TEXT.getId()) {
                    insertMonospacedText(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_BULLET_LIST.getId()) {
                    insertBulletedList(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_PREFORMATTED.getId()) {
                    insertPreformattedText(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_TEX_EQUATION.getId()) {
                    insertTexEquation(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_HTML_MARKUP.getId()) {
                    insertHtmlMarkup(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_IMAGE.getId()) {
                    insertImage(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_LATEX_MARKUP.getId()) {
                    insertLatexMarkup(fSyntaxTextPane, fLineManager);
                } else if ( id == CodepadAction.CODEPAD_NUMBERED_LIST.getId()) {
                    insertNumberedList(fSyntaxTextPane, fLineManager);
                } else if (id == CodepadAction.CODEPAD_DEMO.getId()) {
                    showCellModeDemos((Component) aevt.getSource());
                }
            }
        };

        fActionManager.observeCodepadActions(actionObserver);

        // Initialize the correct enabling of mode.
        fActionManager.enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));

        fPrefListener = new CodepadPrefListener();

        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");

        // Registered before the line manager draws, because drawAreas finds this instance in
        // sCodepadList by its text pane to show the message bar.
        sCodepadList.add(this);

        // Get the object that will maintain highlights, draw dividers, and keep
        // track of cells
        fLineManager = getLineManager(fSyntaxTextPane, fActionManager);

        // Draw the initial highlights and dividers
        drawAreas(fLineManager, fSyntaxTextPane);

        // Add mouse wheel behaviour
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Wheel events go to the nearest component with a wheel listener and do not bubble
                // up. Any event this listener does not use is therefore re-dispatched to the
                // parent, in the parent's coordinates, so ordinary scrolling keeps working.
                if (!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    final Component c = (Component) e.getSource();
                    final Component parent = c.getParent();

                    final Point point = SwingUtilities.convertPoint(c, e.getPoint(), parent);

                    // Forward the event on to the parent
                    parent.dispatchEvent(new MouseWheelEvent(parent, MouseEvent.MOUSE_WHEEL,
                            e.getWhen(), e.getModifiers(), point.x, point.y, e.getClickCount(),
                            e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(),
                            e.getWheelRotation()));
                }

                // Ctrl without Alt in Codepad mode: the event is consumed. With Shift it changes
                // the add increment; otherwise it steps the number at the caret. Only rotations of
                // exactly +1 or -1 act; a rotation reported as 2 or more does nothing.
                if (sCodepadOn && e.isControlDown() && !e.isAltDown()) {
                    e.consume();
                    if (e.isControlDown() && e.isShiftDown()) {
                        if (e.getWheelRotation() == 1) {
                            // Scrolling down
                            fActionManager.decreaseAddInc();
                        } else if (e.getWheelRotation() == -1) {
                            // Scrolling up
                            fActionManager.increaseAddInc();
                        }
                    } else {
                        if (e.getWheelRotation() == 1) {
                            // Scrolling down
                            decrementNumber();
                        } else if (e.getWheelRotation() == -1) {
                            // Scrolling up
                            incrementNumber();
                        }
                    }
                }
            }
        };
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
    }

    public void cleanup() {
        // Removes the message bar while fContainer is still set.
        updateCellModeMessage(false);
        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);
        // Once out of sCodepadList, this instance no longer receives mode toggles or message bar
        // updates.
        sCodepadList.remove(this);
        Prefs.removeListener(fPrefListener);
        // The following is necessary to drop pointer to LineManager from the
        // document
        fLineManager.cleanup();
        // After these fields are cleared, any later call on this instance fails; getActionManager
        // asserts on this.
        fSyntaxTextPane = null;
        fLineManager = null;
        fContainer = null;
        fActionManager = null;
    }

    public static void toggleCodepadMode() {
        // The mode is one static flag for all editors. It is saved as a preference, and every
        // registered instance updates its actions and drawing.
        sCodepadOn = !sCodepadOn;
        CodepadActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        Prefs.setBooleanPref(CODEPAD_MODE_PREF, sCodepadOn);
        for (Iterator i = sCodepadList.iterator(); i.hasNext();) {
            Codepad codepad = (Codepad) i.next();

            codepad.codepadModeToggled();
        }
    }

    /**
     * Returns true if codepad is enabled.
     * 
     * @return Returns true if codepad is enabled
     */
    public static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    /**
     * Evaluates cell depending on the value of {@code incrementCaret}. Shifts
     * the caret to the next cell after evaluating the current if the value of
     * {@code incrementCaret} is true.
     * 
     * @param incrementCaret
     */
    private void evalCurrentCell(boolean incrementCaret) {
        // Get the text of the current cell
        String code = getDelimitedText(fLineManager, fSyntaxTextPane);

        // code is null when there is no current cell or its text could not be read; nothing is
        // evaluated then and the queue is left untouched.
        if (code != null) {
            // Try and display immediate feedback to get a sense and control for
            // slow cells
            startWaitOperation(lookup("codepad.status.evalCell"), fContainer, fLineManager
                    .getLineRange(), incrementCaret, fEvalRangeQueue);
            // The wait state is set up before the evaluation is issued, which keeps the queue add
            // ahead of the removal posted on completion.
            EditorUtils.getMatlab().evalConsoleOutput(code, new ErrorEvalObserver(fContainer, fEvalRangeQueue),
                    256);
        }
    }

    /**
     * Updates the status bar with the text given and updates the
     * cursor to give a sense that the cell is in the process of evaluating.
     * 
     * @param statusText
     *            Operation being performed
     * @param container
     *            Container whose status bar will be updated with the given text
     * @param lineRange
     *            Considered to be of length at least two.
     * @param advance
     *            True if the editor should change the position of the caret to
     *            the next cell
     * @param evalRangeQueue
     *            Queue of evaluation ranges used to determine the order in
     *            which to show the cursor as busy or not
     */
    private static void startWaitOperation(final String statusText, final CodepadContainer container,
            final int[] lineRange, final boolean advance, final List<int[]> evalRangeQueue) {
        // All of this runs later on the event dispatch thread, and the range is queued there too.
        // endWaitOperation also posts through invokeLater, and this runnable is posted before the
        // evaluation is issued, so the add always runs before the matching removal.
        SwingUtilities.invokeLater(new Runnable() {
            // make changes on EDT
            public void run() {
                // Only the first outstanding evaluation switches to the busy cursor, freezes
                // highlight recalculation and highlights its range. Later ones wait in the queue
                // and get highlighted when endWaitOperation reaches them.
                if (evalRangeQueue.isEmpty()) {
                    container.setStatusText(statusText);
                    container.getSyntaxTextPane().setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    container.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                    container.getCodepad().fLineManager.forceHighlightedLinesChange(lineRange);

                }

                if (advance) {
                    try {
                        if (lineRange[1] < container.getSyntaxTextPane().getNumLines() - 1)
                            scrollDownToShowCell(lineRange[1] + 1, container.getSyntaxTextPane(),
                                    container.getCodepad().fLineManager);
                    } catch (BadLocationException e) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                            e.printStackTrace();
                        }
                    }
                }
                // Queued last so that the emptiness test above sees the state before this
                // evaluation. The queue is first in, first out: endWaitOperation always removes
                // index 0.
                evalRangeQueue.add(lineRange);
            }
        });
    }

    /**
     * On the event dispatch thread, ends the wait operation for the oldest
     * evaluation range.
     * 
     * @param container
     *            Container whose status bar is cleared
     */
    private static void endWaitOperation(final CodepadContainer container,
            final List evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Each completion removes the head entry, pairing one removal with each add made
                // by startWaitOperation.
                evalRangeQueue.remove(0);
                boolean clear = evalRangeQueue.isEmpty();
                // When nothing is pending, the busy state ends. The text cursor comes back,
                // highlight recalculation is allowed again, and the highlight is redrawn for the
                // caret's cell, or cleared if Codepad mode was turned off in the meantime.
                if (clear) {
                    if (container.getSyntaxTextPane() != null) {
                        container.getSyntaxTextPane().setCursor(
                                Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                        container.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                        if (isCodepadEnabled()) {
                            drawAreas(container.getCodepad().fLineManager, container
                                    .getSyntaxTextPane());
                        } else {
                            container.getSyntaxTextPane().setHighlightedLines(null);
                        }
                    }
                    container.setStatusText(null);
                } else {
                    // Evaluations are still pending, so the highlight moves to the oldest one and
                    // always shows a range being evaluated.
                    if (container.getCodepad() != null) {
                        container.getCodepad().fLineManager
                                .forceHighlightedLinesChange((int[]) evalRangeQueue.get(0));
                    }
                }
            }
        });
    }

    CodepadActionManager getActionManager() {
        assert fActionManager != null : "ActionManager requested after having been cleaned up";
        return fActionManager;
    }

    /**
     * CompletionObserver that displays an error dialog box if an error
     * condition is returned by the evaluation.
     */
    private static class ErrorEvalObserver implements CompletionObserver {
        private final CodepadContainer iContainer;
        private final boolean iCompleteFile;
        private final List iEvalRangeQueue;

        private ErrorEvalObserver(CodepadContainer container, List evalRangeQueue) {
            this(container, evalRangeQueue, false);
        }

        private ErrorEvalObserver(CodepadContainer container, List evalRangeQueue,
                boolean completeFile) {
            iContainer = container;
            iCompleteFile = completeFile;
            iEvalRangeQueue = evalRangeQueue;
        }

        public void completed(int cbID, Object object) {
            // Called for every completion, success or not, so each add made in startWaitOperation
            // gets its removal.
            endWaitOperation(iContainer, iEvalRangeQueue);

            if (Matlab.getCodeBlockStatus(cbID) != 0) {
                final String text;
                // Text returned by the evaluation takes priority. Otherwise status 1 selects the
                // plain error message and any other non-zero status the invalid one, each in a
                // file or a cell version.
                if (object != null && object instanceof String
                        && ((String) object).length() > 0) {
                    text = (String) object;
                } else {
                    if (Matlab.getCodeBlockStatus(cbID) == 1) {
                        if (iCompleteFile) {
                            text = lookup("error.evalFile");
                        } else {
                            text = lookup("error.eval");
                        }
                    } else {
                        if (iCompleteFile) {
                            text = lookup("error.evalInvalidFile");
                        } else {
                            text = lookup("error.evalInvalid");
                        }
                    }
                }
                // Switch over to EDT for the dialog
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DialogFactory.showErrorMessage(iContainer.getSyntaxTextPane()
                                .getComponentForDialog(), text);
                    }
                });
            }
        }
    }

    /**
     * Updates the actions and the drawn areas depending on whether Codepad
     * mode is on or not.
     */
    private void codepadModeToggled() {
        // Enable actions
        fActionManager.enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(),
                atNumericValue(fSyntaxTextPane));

        // Update the listeners and redraw for the new mode
        fLineManager.codepadModeToggled();

        if (!sCodepadOn) {
            updateCellModeMessage(false);
        }
    }

    static void drawAreas(LineManager lineManager, STPInterface textPane) {
        // While an evaluation runs, the highlight stays on the evaluated range and is not
        // recalculated; titles and dividers still redraw.
        if (!lineManager.isHighlightRecalcDisabled()) {
            // The highlighted area is currently showing
            if (lineManager.getShowHighlightedLines()) {
                // The message bar appears only when a cell is highlighted, Codepad mode is on, and
                // the bar has not been closed before.
                int[] lines = lineManager.getHighlightedLines();
                textPane.setHighlightedLines(lines);

                // Show the message bar if its pref is still enabled
                if (lines.length > 0 && isCodepadEnabled()
                        && Prefs.getBooleanPref(CODEPAD_SHOW_INTRO_DIALOG_PREF, true)) {
                    // If it is enabled, find this codepad and make sure it
                    // shows the message bar
                    for (Iterator iter = sCodepadList.iterator(); iter.hasNext();) {
                        Codepad codepad = (Codepad) iter.next();

                        // Only the instance that owns this text pane gets the bar; the list is
                        // searched because this method is static.
                        if (codepad.fSyntaxTextPane == textPane) {
                            codepad.updateCellModeMessage(true);
                            break;
                        }
                    }
                }
            } else {
                textPane.setHighlightedLines(null);
            }
        }

        textPane.setBoldLines(lineManager.getLinesWithTitles());

        if (lineManager.getShowCellDividers()) {
            // Start and end lines alternate in this array. Each end, at an odd index, moves down
            // one line so its divider is drawn above the following line: {0, 4, 5, 9} becomes {0,
            // 5, 5, 10}.
            int[] lines = lineManager.getAllCellStartsAndEnds();
            // The lines must be offset by one to draw above
            for (int i = 1; i < lines.length; i += 2) {
                lines[i]++;
            }
            textPane.setDrawAboveLines(lines);
        } else {
            textPane.setDrawAboveLines(null);
        }
    }

    private void updateCellModeMessage(boolean enabled) {
        final JComponent component = fContainer.getComponent();

        // The bar is built only once and removed only if present, so repeated calls with the same
        // value do nothing.
        if (enabled && fHyperlinkDemoComp == null) {
            HyperlinkLabel.HyperlinkItem[] hyperlinks = new HyperlinkLabel.HyperlinkItem[3];

            hyperlinks[0] = new HyperlinkLabel.HyperlinkItem(lookup("Codepad.DemoMessage.RapidCodeIteration"),
                    new DemoAction(component, DemoAction.RAPID_ITERATION), "RapidIterationLink",
                    "Rapid iteration demo hyperlink");
            hyperlinks[1] = new HyperlinkLabel.HyperlinkItem(lookup("Codepad.DemoMessage.Publishing"),
                    new DemoAction(component, DemoAction.PUBLISH), "PublishLink",
                    "Publish demo hyperlink");
            hyperlinks[2] = new HyperlinkLabel.HyperlinkItem(lookup("Codepad.DemoMessage.Help"),
                    new DemoAction(component, DemoAction.DOCUMENTATION), "DocumentationLink",
                    "Documentation hyperlink");

            HyperlinkLabel panel = new HyperlinkLabel(lookup("Codepad.DemoMessage"), hyperlinks);

            CloseableMessageBar bar = new CloseableMessageBar(panel,
                    CommonIcon.INFO.getIcon(), new DemoPanelClosedListener());

            // Place the panel on the north component of the container
            fHyperlinkDemoComp = bar.getBar();

            component.add(fHyperlinkDemoComp, BorderLayout.NORTH);
            component.revalidate();
        } else if (!enabled && fHyperlinkDemoComp != null) {
            component.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            component.revalidate();
        }
    }

    /**
     * Sets the preference for showing the message bar to false. All editor
     * codepad messages have to be removed.
     */
    private static class DemoPanelClosedListener implements ActionListener {
        /**
         * Once the preference is cleared, drawAreas does not add the bar again.
         */
        public void actionPerformed(ActionEvent e) {
            // Clear the pref so that the message bar will not be displayed
            // again.
            Prefs.setBooleanPref(CODEPAD_SHOW_INTRO_DIALOG_PREF, false);

            // Remove all the hyperlink message bars from all of the editors
            for (Iterator iter = sCodepadList.iterator(); iter.hasNext();) {
                Codepad codepad = (Codepad) iter.next();

                codepad.updateCellModeMessage(false);
            }
        }
    }

    /**
     * Inserts a divider at the line of the selection start: at the beginning
     * of the line if the selection start is within the line's initial
     * whitespace, otherwise after the line.
     * 
     * @param textPane
     *            Text pane used for extracting data and positions
     */
    private static void addCellDivider(STPInterface textPane) {
        try {
            int selectionStart = textPane.getSelectionStart();
            int line = textPane.getLineFromPos(selectionStart);
            textPane.startBlockEdit();
            BaseDocument doc = (BaseDocument) textPane.getDocument();

            // A caret in the line's leading whitespace puts the divider above the line, otherwise
            // below it.
            boolean atBeginning = DocumentUtils.isWithinInitialWhitespace(doc, selectionStart);

            addDivider(line, atBeginning, textPane, null, null);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Insert {@code startTag} at the beginning of the line {@code line} if
     * {@code atBeginning} is true; otherwise, add it at the end. The inserted
     * lines following the first get the initial whitespace of the first.
     * 
     * @param line
     *            Line at which to add the tag
     * @param atBeginning
     *            Sets the caret and line tag at the beginning if true; false
     *            sets it at the end
     * @param textPane
     *            Text pane used to extract data and positions
     * @param preText
     *            Text to insert after the tag, separated by a space
     * @param postText
     *            Text to append after that
     * @param startTag
     *            Tag to insert
     * @throws BadLocationException
     *             if an invalid location is passed to the textPane
     */
    private static void addLineBeginning(int line, boolean atBeginning, STPInterface textPane,
            String preText, String postText, String startTag) throws BadLocationException {
        // Worked example, with "\n" as terminator and the line "x = 1" starting at offset 10. At
        // the end: the tag goes in at 15 and the terminator in front of it, also at 15, giving "x
        // = 1\n%%"; the caret first goes to 16 and finishes at 18, after the tag. At the
        // beginning: the tag goes in at 10 and the terminator after it at 12, giving "%%\nx = 1";
        // the caret finishes at 12.
        int insertionPoint;
        int caretToMove;
        if (atBeginning) {
            insertionPoint = textPane.getLineStart(line);
            caretToMove = insertionPoint;
        } else {
            insertionPoint = textPane.getLineEndNoEOL(line);
            // Start of the new line, past the terminator that will be inserted in front of the
            // tag.
            caretToMove = insertionPoint + textPane.getTerminator().length();
        }

        String insertion;
        if (preText != null && preText.length() > 0) {
            insertion = startTag + " " + preText;
        } else {
            insertion = startTag;
        }
        if (postText != null && postText.length() > 0) {
            insertion += postText;
        }

        // Insert the tag
        textPane.insert(insertionPoint, insertion);

        int newCaretPos = insertionPoint + insertion.length();

        if (atBeginning) {
            // Make sure that the caret does not go into the whitespace to be
            // auto indented
            insertionPoint += insertion.length();
        } else {
            // Make space for the next line
            newCaretPos += textPane.getTerminator().length();
        }

        // Exactly one terminator is added, so the tag ends up on a line of its own on either side.
        textPane.insert(insertionPoint, textPane.getTerminator());

        // Kept as a Position so it moves with the indentation inserted below; a plain offset would
        // fall short by the added whitespace.
        Position newCaretPosition = textPane.getDocument().createPosition(newCaretPos);

        // Smart indent works on the caret's line, so the caret is first put on the tag's line.
        textPane.setCaretPosition(caretToMove);

        // Do a smart indent here in order to get the match of the balances
        textPane.getSmartIndentAction().actionPerformed(
                new ActionEvent(textPane.getActiveTextComponent(), 0, null));

        // Now look for the initial white space and add to the lines in between.
        String whiteSpace = DocumentUtils.getInitialWhitespaceOnLine(
                (BaseDocument) textPane.getDocument(), caretToMove);

        // The lines after the first come from line breaks inside preText or postText. Each one,
        // through the line holding the final caret, gets the same indentation as the tag line.
        if (whiteSpace.length() > 0) {
            int firstLine = textPane.getLineFromPos(caretToMove);
            int lastLine = textPane.getLineFromPos(newCaretPosition.getOffset());
            // Insert the white space on each following line up to the last
            for (int i = firstLine; i < lastLine; i++) {
                textPane.insert(textPane.getLineStart(i + 1), whiteSpace);
            }
        }

        textPane.setCaretPosition(newCaretPosition.getOffset());
    }

    /**
     * Wrapper to call addLineBeginning with Codepad tags (e.g., "%%")
     * 
     * @param line
     *            Line at which to add the tag
     * @param atBeginning
     *            Sets the caret and line tag at the beginning if true; false
     *            sets it at the end
     * @param textPane
     *            Text pane used to extract data and positions
     * @param preText
     *            Text to insert after the %%, separated by a space
     * @param postText
     *            Text to append after that
     * @throws BadLocationException
     *             if an invalid location is passed to the textPane
     */
    private static void addDivider(int line, boolean atBeginning, STPInterface textPane,
            String preText, String postText) throws BadLocationException {
        addLineBeginning(line, atBeginning, textPane, preText, postText, TAG);
    }

    /**
     * Marks a range of lines as a code cell by inserting "%%" at the beginning
     * and end of the range.
     * 
     * @param textPane
     *            Text pane used for extracting data and positions
     * @param lineManager
     *            Line manager used for calculating cell ranges and line
     *            numbers that begin cells
     */
    private static void defineCellSelection(STPInterface textPane, TaggedLineManager lineManager) {
        try {
            int firstLine = textPane.getLineFromPos(textPane.getSelectionStart());

            int lastLine = textPane.getLineFromPos(textPane.getSelectionEnd());

            boolean isFirstLineDivider = lineManager.isCellStart(firstLine, false);
            boolean isFirstLineDividerWithoutTitles = isFirstLineDivider
                    && !lineManager.isCellStart(firstLine, true);
            boolean isLastLineDivider = lineManager.isCellEnd(lastLine);
            textPane.startBlockEdit();

            // Special defect case
            boolean needToAddDividerAfter = isFirstLineDividerWithoutTitles
                    && lineManager.getNumCells() == 1;

            // The closing divider is inserted before the opening one, so firstLine still names the
            // same line when the second insertion is made.
            if (!isLastLineDivider || needToAddDividerAfter) {
                // A selection ending at column 0 of lastLine covers none of that line, so the
                // divider goes above it rather than after it.
                if (textPane.getSelectionEnd() == textPane.getLineStart(lastLine)) {
                    addDivider(lastLine, true, textPane, null, null);
                } else {
                    addDivider(lastLine, false, textPane, null, null);
                }
            }
            // needToAddDividerAfter forces the opening divider too, even on a line that already
            // starts a cell. Otherwise an existing divider is reused and only the caret moves.
            if (!isFirstLineDivider || needToAddDividerAfter) {
                addDivider(firstLine, true, textPane, null, null);
            } else {
                // move the caret to the end of this line
                textPane.setCaretPosition(textPane.getLineEndNoEOL(firstLine));
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Inserts a section title and description marked by "$%^" at the divider
     * preceding the current cell, or adds a new divider with them.
     */
    private static void insertCellTitle(STPInterface textPane, TaggedLineManager lineManager) {
        try {
            textPane.startBlockEdit();

            int selStart = textPane.getSelectionStart();
            int lineIdx = textPane.getLineFromPos(selStart);

            // we have to check if the line begins with a '%%' and not just
            // that it is a cell start because we want to know if the section
            // title will do the correct thing here.
            if (lineManager.isCellStart(lineIdx, true)) {
                // A titled cell start takes the title on its existing divider line. Example: for "
                // %%x" starting at offset 100, selPos is 102; a space is inserted at 104 and the
                // marked title at max(selStart, 105).
                String lineText = textPane.getLineTextNoEOL(lineIdx);
                int selPos = textPane.getLineStart(lineIdx) + lineText.indexOf(TAG);
                if (lineText.indexOf(TAG_SPACE) == -1) {
                    textPane.insert(selPos + TAG.length(), " ");
                }
                // A caret already past "%% " inserts the title there; otherwise it goes right
                // after "%% ".
                int insertPos = Math.max(selStart, selPos + TAG_SPACE.length());
                textPane.insert(insertPos, SELECTION_MARK + TITLE_AND_DESCRIPTION + SELECTION_MARK);
                selectMarkedTextAndSmartIndent(textPane, insertPos);
            } else {
                // If the selection starts within the initial whitespace, insert
                // the new cell tag with the description at the beginning of the
                // line; otherwise insert it after the line
                boolean selIsBegin = DocumentUtils.isWithinInitialWhitespace(
                        (BaseDocument) textPane.getDocument(), selStart);

                addDivider(lineIdx, selIsBegin, textPane, SELECTION_MARK + TITLE_AND_DESCRIPTION
                        + SELECTION_MARK, null);

                // The marks bracket the title and description, so afterwards the placeholder is
                // selected and typing replaces it.
                selectMarkedText(textPane, selStart);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Insert "%%%" with a section title at the current line without
     * starting a new cell.
     * 
     * @param textPane
     */
    private static void insertSectionTitleWithoutCell(STPInterface textPane) {
        try {
            textPane.startBlockEdit();
            int selStart = textPane.getSelectionStart();
            int lineNum = textPane.getLineFromPos(selStart);
            String lineText = textPane.getLineTextNoEOL(lineNum);

            // If the line is blank or the selection starts at the line start,
            // insert at the beginning of the line; otherwise after the line
            boolean atBeginning = lineText == null || isWhitespace(lineText) || selStart == textPane
                    .getLineStart(lineNum);
            // "%%%" gives a title without starting a new cell. A blank line or a caret at the line
            // start puts it above the line, otherwise below it.
            addLineBeginning(lineNum, atBeginning, textPane, SELECTION_MARK + TITLE_AND_DESCRIPTION
                    + SELECTION_MARK, null, TAG_WITHOUT_CELL_BREAK);

            selectMarkedText(textPane, selStart);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Inserts "%% $%^DOCUMENT TITLE\n% INTRODUCTORY TEXT$%^\n" at the
     * beginning of the document without disturbing existing cell structure.
     * 
     * @param textPane
     */
    private static void insertDocumentTitle(STPInterface textPane, TaggedLineManager lineManager) {
        try {
            textPane.startBlockEdit();

            // DOCUMENT_TITLE holds one line break. With its trailing "\n" the title takes lines 0
            // and 1, and the old content starts at line 2.
            String titleText = TAG_SPACE + SELECTION_MARK + DOCUMENT_TITLE + SELECTION_MARK + "\n";
            textPane.insert(0, titleText);

            // Offset 2 lies inside the new "%% " line, so this asks where the cell after the title
            // starts.
            int nextCellStart = lineManager.getNextCellStart(TAG.length());
            boolean addDivider = (nextCellStart == -1) ? true : false;

            // Old content before the next divider would otherwise join the title's cell. If any of
            // lines 2 up to that divider holds non-whitespace, a divider is added; with no
            // following cell it is always added.
            if (!addDivider) {
                // Look for content on the first cell
                for (int i = 2; i < nextCellStart && !addDivider; i++) {
                    String line = textPane.getLineText(i);

                    if (!isWhitespace(line))
                        addDivider = true;
                }
            }
            // Separate the title from the following content so it does not
            // become part of the first cell
            if (addDivider) {
                // Right after the title's trailing "\n", which makes "%%" line 2.
                textPane.insert(0 + titleText.length(), TAG + "\n");
            }
            selectMarkedText(textPane, 0);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Inserts a preformatted text block with {@code PREFORMATTED_TEXT}
     * between the markers.
     * 
     * @param textPane
     * @param lineManager
     */
    private static void insertPreformattedText(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, "%  ", PREFORMATTED_TEXT);
    }

    /**
     * Inserts a range of lines of text as a block. The text string is
     * inserted, marked by <code>$%^</code> at the beginning and end.
     * 
     * @param textPane
     * @param lineManager
     * @param header
     *            characters to place at beginning of block
     * @param text
     *            The text of the block to insert including multiple lines for
     *            multiple insertions
     */
    private static void insertBlockTextMarkup(STPInterface textPane,
            TaggedLineManager lineManager, String header, String text) {
        insertBlockTextMarkup(textPane, lineManager, header, "", text);
    }

    /**
     * Inserts a range of lines of text as a block. A mark
     * "$%^" is placed around the <code>text</code> string inserted.
     * 
     * @param textPane
     * @param lineManager
     * @param startChar
     *            characters to place at beginning of block
     * @param endChar
     *            characters to place at end of block
     * @param text
     *            The text of the block to insert including multiple lines for
     *            multiple insertions in which case the start/end chars are
     *            only at the beginning/end
     */
    private static void insertBlockTextMarkup(STPInterface textPane, TaggedLineManager lineManager,
            String startChar, String endChar, String text) {
        try {
            // The marks surround only the body, not startChar or endChar, so only the placeholder
            // body ends up selected.
            text = SELECTION_MARK + text + SELECTION_MARK;
            textPane.startBlockEdit();

            int begin = textPane.getSelectionStart();
            int lineNum = textPane.getLineFromPos(begin);

            int selStart;
            // Outside of existing block markup and not on a titled cell line,
            // start a new cell holding the block.
            if (!isInFormattedBlock(textPane, begin, lineManager.getPrevCellStart(begin))
                    && !lineManager.isCellStart(lineNum, true)) {
                boolean selStartIsWhitespace = DocumentUtils.isWithinInitialWhitespace(
                        ((BaseDocument) textPane.getDocument()), begin);

                // A new cell: the divider, a "% " line, the block, then another "% " line. For a
                // bulleted list the lines are "%%", "% ", "% * ITEM1", "% * ITEM2", "% ".
                addDivider(lineNum, selStartIsWhitespace, textPane, null, "\n" + DESCRIPTIVE_START + "\n"
                        + startChar + text + endChar + "\n" + DESCRIPTIVE_START);
                selStart = begin;
            } else {
                String lastInsertion = "";

                boolean selStartIsWhitespace = DocumentUtils.isWithinInitialWhitespace(
                        ((BaseDocument) textPane.getDocument()), begin);

                // In the leading whitespace of a line that is not a title: the block is inserted
                // at the line start with a trailing "\n", which pushes the existing line down.
                if (!lineManager.isCellStart(lineNum, true) && selStartIsWhitespace) {
                    selStart = textPane.getLineStart(lineNum);
                    lastInsertion = "\n";
                } else {
                    // Otherwise a new line opens after the current line's text and the block goes
                    // there. "\n" is one character, hence lineEnd + 1.
                    int lineEnd = textPane.getLineEndNoEOL(lineNum);
                    // Insert after the line text
                    textPane.insert(lineEnd, "\n");
                    selStart = lineEnd + 1;
                }

                lineNum = textPane.getLineFromPos(selStart) - 1;
                assert (lineNum >= 0) : "There will be a previous line because we "
                        + "either inserted one above" + "or we are NOT on a tag line and " + 
                        "therefore we know that a previous tag line exists.";
                // The indentation comes from the line just above the insertion point, and
                // getExpandedText applies it to every line of the block.
                String whitespace = DocumentUtils.getInitialWhitespaceOnLine(
                        (BaseDocument) textPane.getDocument(), textPane.getLineStart(lineNum));

                textPane.insert(selStart, getExpandedText(DESCRIPTIVE_START + "\n" + startChar + text
                        + endChar + "\n" + DESCRIPTIVE_START, whitespace) + lastInsertion);
            }
            selectMarkedText(textPane, selStart);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    private static void selectMarkedTextAndSmartIndent(STPInterface textPane, int offset)
            throws BadLocationException {
        selectMarkedText(textPane, offset);

        textPane.getSmartIndentAction().actionPerformed(
                new ActionEvent(textPane.getActiveTextComponent(), 0, null));
    }

    /**
     * Selects the text between the two selection marks found from the start
     * search offset and removes the marks.
     * 
     * @param textPane
     *            Text pane used to select the text
     * @param startPos
     *            Beginning offset position ignoring any mark ("$%^") positions
     *            less than it
     * @throws BadLocationException
     *             if there is no selection mark
     */
    private static void selectMarkedText(STPInterface textPane, int startPos)
            throws BadLocationException {
        BaseDocument document = (BaseDocument) textPane.getDocument();
        FinderFactory.StringFwdFinder finder = new FinderFactory.StringFwdFinder(SELECTION_MARK, false);

        // The first two marks at or after startPos must be the pair just inserted; a "$%^" already
        // in that range would be matched instead.
        int firstMark = document.find(finder, startPos, document.getLength());
        assert (firstMark != -1) : "Did not find first instance of marker";
        // Searching from firstMark + 1 skips the mark just found.
        int lastMark = document.find(finder, firstMark + 1, document.getLength());
        assert (lastMark != -1) : "Did not find second instance of marker";

        // This will automatically get deleted when the user types text
        textPane.select(firstMark, lastMark);

        // Delete these marks after
        textPane.delete(lastMark, lastMark + SELECTION_MARK.length());
        // The later mark is deleted first, so firstMark still points at the first one. The
        // selection shifts with each deletion and ends up covering exactly the text between the
        // marks.
        textPane.delete(firstMark, firstMark + SELECTION_MARK.length());
    }

    /**
     * Expands the String text by indenting every row to match the white space
     * given.
     * 
     * @param text
     * @param whiteSpace
     * @return whiteSpace added to every line in text
     */
    private static String getExpandedText(String text, String whiteSpace) {
        // "a\nb" with "  " gives "  a\n  b". split drops trailing empty strings, so a trailing
        // "\n" in text is lost.
        String[] lines = text.split("\n");
        String expandedString = "";
        for (int i = 0; i != lines.length; i++) {
            expandedString += whiteSpace + lines[i];
            if (i != lines.length - 1)
                expandedString += "\n";
        }
        return expandedString;
    }

    /**
     * Insert a force snapshot command after the current line.
     * 
     * @param textPane
     */
    private static void insertForceSnapshot(STPInterface textPane) {
        int selStart = textPane.getCaretPosition();
        try {
            selStart = textPane.getLineEndNoEOL(textPane.getLineFromPos(selStart));
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        try {
            textPane.startBlockEdit();

            // The first mark sits before the line break, so the selection, and the smart indent
            // applied to it, covers the new line holding FORCE_SNAPSHOT_TEXT. If the line lookup
            // failed, the insertion happens at the caret.
            textPane.insert(selStart, SELECTION_MARK + "\n"
                    + FORCE_SNAPSHOT_TEXT + SELECTION_MARK);

            selectMarkedTextAndSmartIndent(textPane, selStart);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    /**
     * Inserts hyperlink markup around the selected text, or a placeholder
     * link if there is no selection.
     * 
     * @param textPane
     * @param lineManager
     */
    private static void insertHyperlink(STPInterface textPane, TaggedLineManager lineManager) {
        insertTextMarkup(" <", " <" + HYPERLINKED_TEXT_BEGINNING, "> ",
                HYPERLINKED_TEXT_BEGINNING + HYPERLINKED_TEXT_END, textPane, lineManager);
    }

    private static void insertItalicText(STPInterface textPane, TaggedLineManager lineManager) {
        insertTextMarkup(" _", "_ ", ITALIC_INSERT_TEXT, textPane, lineManager);
    }

    private static void insertBoldText(STPInterface textPane, TaggedLineManager lineManager) {
        insertTextMarkup(" *", "* ", BOLD_INSERT_TEXT, textPane, lineManager);
    }

    private static void insertMonospacedText(STPInterface textPane, TaggedLineManager lineManager) {
        insertTextMarkup(" |", "| ", MONO_INSERT_TEXT, textPane, lineManager);
    }

    /**
     * Surrounds the selected text, or {@code selectionPlaceHolder} if there is
     * no selection, with <code>startChar</code> and <code>endChar</code>.
     * 
     * @param startChar
     * @param endChar
     * @param selectionPlaceHolder
     * @param textPane
     * @param lineManager
     */
    private static void insertTextMarkup(String startChar, String endChar,
            String selectionPlaceHolder, STPInterface textPane, TaggedLineManager lineManager) {
        insertTextMarkup(startChar, startChar, endChar, selectionPlaceHolder, textPane, lineManager);
    }

    /**
     * Surrounds the selected text, or {@code selectionPlaceHolder} if there is
     * no selection, with the start and end markers, and selects it.
     * 
     * @param lineStartChar
     *            start marker used when there is no selection
     * @param inlineStartChar
     *            start marker used when there is a selection
     * @param inlineEndChar
     * @param selectionPlaceHolder
     * @param textPane
     * @param lineManager
     */
    private static void insertTextMarkup(String lineStartChar, String inlineStartChar,
            String inlineEndChar, String selectionPlaceHolder, STPInterface textPane,
            TaggedLineManager lineManager) {
        // With a selection, its text is wrapped; without one, the placeholder goes between the
        // markers. The two start markers differ only for hyperlinks, where the selected text
        // follows the link target prefix.
        boolean haveSelection = !textPane.isSelectionEmpty();
        if (haveSelection) {
            inlineStartChar += SELECTION_MARK;
        } else {
            inlineStartChar = lineStartChar + SELECTION_MARK;
        }
        // The marks sit just inside the markers, so that selectMarkedText afterwards selects the
        // wrapped text or the placeholder.
        String endOfLine = SELECTION_MARK + inlineEndChar;
        try {
            textPane.startBlockEdit();

            int selStart = textPane.getSelectionStart();
            int selEnd = textPane.getSelectionEnd();
            int lineNum = textPane.getLineFromPos(selStart);

            // Inside a formatted block the start moves at least past the "% " after the line's
            // first non-whitespace, but never past the line's end.
            int prevCellStart = lineManager.getPrevCellStart(selStart);

            // Adjust the start of the block locations depending on how much
            // leading and trailing whitespace exists.
            if (isInFormattedBlock(textPane, selStart, prevCellStart)) {
                // If whitespace up to the first non whitespace char is less
                // then the first non whitespace and not beyond on this line,
                // then move the begin position to that point.
                selStart = Math.max(selStart, Math.min(textPane.getFirstNonWhitespace(lineNum)
                        + DESCRIPTIVE_START.length(), textPane.getLineEndNoEOL(lineNum)));
            }

            // Leading and trailing whitespace of the selection stays outside the markers: a
            // selection of "  foo " is narrowed to "foo".
            while (selStart < selEnd && Character.isWhitespace(textPane.getCharAt(selStart))) {
                selStart++;
            }

            // But only do it for selection ends
            while (selEnd > selStart && Character.isWhitespace(textPane.getCharAt(selEnd - 1))) {
                selEnd--;
            }

            // Try to move the end point to after the first non whitespace
            // character on the line if it is before that including possibly the
            // first one. If it is beyond the first non whitespace character,
            // then the end point should stay at that point.
            if (isInFormattedBlock(textPane, selEnd, lineManager.getPrevCellStart(selEnd))) {
                selEnd = Math.max(selEnd, textPane.getFirstNonWhitespace(lineNum)
                        + DESCRIPTIVE_START.length());
            }

            // Drop the leading/trailing space of the markers if whitespace
            // already exists next to them.
            if (inlineStartChar.startsWith(" ") && selStart > 0
                    && Character.isWhitespace(textPane.getCharAt(selStart - 1))) {
                // A marker's outer space is dropped where whitespace already borders it, so no
                // double space appears.
                inlineStartChar = inlineStartChar.substring(1);
            }
            if (endOfLine.endsWith(" ") && selEnd < textPane.getLength()
                    && Character.isWhitespace(textPane.getCharAt(selEnd))) {
                endOfLine = endOfLine.substring(0, endOfLine.length() - 1);
            }

            textPane.setSelectionStart(selStart);
            textPane.setSelectionEnd(selEnd);

            lineNum = textPane.getLineFromPos(selStart);

            // if the beginning and ending are in the same formatted block
            // then position the markers in line.
            int firstLineIndex = selStart;

            int prevCell1 = lineManager.getPrevCellStart(selStart);
            int prevCell2 = lineManager.getPrevCellStart(selEnd);

            // If inline text markup is possible
            if (prevCell1 == prevCell2
                    && isInFormattedBlock(textPane, firstLineIndex, prevCell1)
                    && isInFormattedBlock(textPane, selEnd, prevCell2)) {
                // Both ends lie in the same cell and inside its descriptive lines, so the markers
                // go inline.
                if (haveSelection) {
                    textPane.insert(firstLineIndex, inlineStartChar);
                    // The end offset moves right by the length of the start marker just inserted
                    // before it.
                    textPane.insert(selEnd + inlineStartChar.length(), endOfLine);
                } else {
                    textPane.insert(firstLineIndex, inlineStartChar + selectionPlaceHolder
                            + endOfLine);
                }
            } else {
                // Otherwise descriptive lines are built. Inside a block only the start marker is
                // added; outside one, a divider and a "% " line come first.
                if (isInFormattedBlock(textPane, firstLineIndex, lineManager
                        .getPrevCellStart(firstLineIndex))) {
                    textPane.setSelectionStart(firstLineIndex);

                    textPane.insert(firstLineIndex, inlineStartChar);
                } else {
                    if (inlineStartChar.startsWith(" ")) {
                        inlineStartChar = inlineStartChar.substring(1);
                    }

                    String string = TAG + "\n" + DESCRIPTIVE_START + inlineStartChar;
                    String lineStartingText = textPane.getLineTextNoEOL(lineNum);
                    // Add new line if possible and need to
                    if (!lineStartingText.equals("")
                            && (textPane.getSelectedText() != null || textPane
                                    .getSelectionStart() != textPane.getLineStart(lineNum))
                            && (textPane.getSelectedText() == null || textPane.getSelectedText()
                                    .indexOf(lineStartingText) == -1)) {
                        // A line break is added first when the line has text, the selection does
                        // not start at the line's beginning, and the selection does not contain
                        // the whole line. This keeps the new comment line from sharing a line with
                        // existing text.
                        textPane.insert(firstLineIndex, "\n");
                        selStart++;
                    }
                    EditorViewUtils.insertAndSmartIndent(textPane, string, selStart);
                }
                // Now add the descriptive marking to the following selected lines
                int start = textPane.getLineFromPos(textPane.getSelectionStart()) + 1;
                int stop = textPane.getLineFromPos(textPane.getSelectionEnd());

                // Each further selected line outside a block gets "% " before its first
                // non-whitespace, so the selection becomes one descriptive paragraph.
                for (int i = start; i <= stop; i++) {
                    int beginPosition = Math.max(textPane.getLineStart(i), textPane
                            .getFirstNonWhitespace(i));

                    int prevCellStartAtLine = lineManager.getPrevCellStart(beginPosition);
                    if (!isInFormattedBlock(textPane, beginPosition, prevCellStartAtLine)) {
                        textPane.insert(beginPosition, DESCRIPTIVE_START);
                    }
                }
                // The end marker goes at the current selection end, which has moved with the
                // insertions above.
                textPane.insert(textPane.getSelectionEnd(), haveSelection ? endOfLine
                        : (selectionPlaceHolder + endOfLine));
            }
            selectMarkedText(textPane, firstLineIndex);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            textPane.endBlockEdit();
        }
    }

    private static void insertBulletedList(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START + "* ", BULLETED_LIST);
    }

    private static void insertTexEquation(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START + "$$", "$$",
                TEX_EQ);
    }

    private static void insertHtmlMarkup(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START + "<html>\n" 
                + DESCRIPTIVE_START, "\n" + DESCRIPTIVE_START + "</html>", HTML_MARKUP);
    }

    private static void insertImage(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START + "<<", ">>", IMAGE);
    }

    private static void insertLatexMarkup(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START
                + "<latex>\n" + DESCRIPTIVE_START, "\n" + DESCRIPTIVE_START + "</latex>", LATEX_MARKUP);
    }

    private static void insertNumberedList(STPInterface textPane, TaggedLineManager lineManager) {
        insertBlockTextMarkup(textPane, lineManager, DESCRIPTIVE_START + "# ", NUMBERED_LIST);
    } 

    private void evalAll() {
        try {
            String command = fSyntaxTextPane.getText();

            // The whole document is one range, highlighted entirely while it runs, and errors use
            // the file messages.
            startWaitOperation(lookup("codepad.status.evalAll"), fContainer, new int[] { 0,
                    fSyntaxTextPane.getNumLines() - 1 }, false, fEvalRangeQueue);

            EditorUtils.getMatlab().evalConsoleOutput(command,
                    new ErrorEvalObserver(fContainer, fEvalRangeQueue, true),
                    256);
        } catch (OutOfMemoryError e) {
            // After running out of memory, a collection is requested before the dialog is built.
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(fSyntaxTextPane
                    .getComponentForDialog()), lookup("msg.Notenoughmemorytoeval")
                    + e.getLocalizedMessage());
        }
    }

    private void nextCell() {
        try {
            int startEndLines = fLineManager.getNextCellStart(fSyntaxTextPane.getCaretPosition());
            scrollDownToShowCell(startEndLines, fSyntaxTextPane, fLineManager);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Scrolls to show the cell beginning at the line {@code lineNum} and
     * moves the caret to its start.
     * 
     * @param lineNum
     *            Line where the cell starts
     * @param syntaxTextPane
     *            Component used to scroll the caret to another position
     * @param lineManager
     *            Used to get information about the start and end of cells
     * @throws BadLocationException
     *             If the line position passed to {@code syntaxTextPane} is
     *             invalid
     */
    private static void scrollDownToShowCell(int lineNum, STPInterface syntaxTextPane,
            LineManager lineManager) throws BadLocationException {
        // A missing cell (-1) or a line past the document does nothing. The range shown runs to
        // the next cell's start, or to the last line when there is none.
        if (lineNum != -1 && lineNum < syntaxTextPane.getNumLines()) {
            int lineStart = DocumentUtils.getLineStartAfterWhitespace(
                    ((BaseDocument) syntaxTextPane.getDocument()), lineNum);
            int linePosOfCellEnd = lineManager.getNextCellStart(lineStart);
            if (linePosOfCellEnd == -1 || linePosOfCellEnd >= syntaxTextPane.getNumLines()) {
                linePosOfCellEnd = syntaxTextPane.getNumLines() - 1;
            }
            scroll(false, lineStart, syntaxTextPane.getLineStart(linePosOfCellEnd),
                    syntaxTextPane);
        }
    }

    private void prevCell() {
        try {
            int caretPos = fSyntaxTextPane.getCaretPosition();
            int linePos;
            int currentCellStart = fLineManager.getPrevCellStart(caretPos) ;
            
            if (currentCellStart >= 0) {   
                linePos = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) 
                        fSyntaxTextPane.getDocument(), currentCellStart);
                
                // If prev cell is equal to startrow, then go to cell before that
                if (linePos == caretPos) {
                    // The caret already sits at the cell's first non-whitespace, so the target is
                    // the cell before it, found from one character back. With no earlier cell the
                    // document start is used, unless the caret is already there.
                    linePos = -1;
                    if (caretPos >= 1) {
                        int cellBefore = fLineManager.getPrevCellStart(caretPos - 1);
                        if (cellBefore >= 0) {
                            linePos = DocumentUtils.getLineStartAfterWhitespace(
                                    (BaseDocument) fSyntaxTextPane.getDocument(), cellBefore);
                        } else if (fSyntaxTextPane.getLineStart(0) != caretPos) {
                            linePos = DocumentUtils.getLineStartAfterWhitespace(
                                    (BaseDocument) fSyntaxTextPane.getDocument(), 0);
                        }
                    }
                }
            // If we don't have a cell we are in before the caret, go to beginning of document
            } else if (fSyntaxTextPane.getLineStart(0) != caretPos) {
                linePos = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane
                        .getDocument(), 0);
            
            // Otherwise we're at the start of the document, have no other place to go to
            } else {
                linePos = -1;
            }
            
            if (linePos != -1) {
                // getNextCellStart returns a line; the end of the shown range falls back to the
                // last line, as in scrollDownToShowCell.
                int linePosOfCellEnd = fLineManager.getNextCellStart(linePos);
                
                if (linePosOfCellEnd == -1
                        || linePosOfCellEnd >= fSyntaxTextPane.getNumLines()) {
                    linePosOfCellEnd = fSyntaxTextPane.getNumLines() - 1;
                }
                
                scroll(true, linePos, fSyntaxTextPane.getLineStart(linePosOfCellEnd), fSyntaxTextPane);
            }  
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }     

    /**
     * Moves the caret to {@code caretPos} and scrolls so that the range up to
     * {@code caretPos2} is visible if possible.
     * 
     * @param contextualShift
     *            Determines if the cell should be positioned so that it ends
     *            at the bottom of the view
     * @param caretPos
     *            Start of the range to show
     * @param caretPos2
     *            End of the range to show
     * @param syntaxTextPane
     *            Code that is scrolled to be viewable
     */
    private static void scroll(boolean contextualShift, int caretPos, int caretPos2,
            final STPInterface syntaxTextPane) {
        // Default scroll percent is the top of the next cell
        int scrollPercent = (int) (100.0 * syntaxTextPane.getLineHeight()
                / syntaxTextPane.getExtentBounds().getHeight());

        // The default percent is one line height of the view: a 15 px line in a 300 px view gives
        // 5.
        try {
            Rectangle prevCellStart = syntaxTextPane.modelToView(caretPos);
            Rectangle nextCellStart = syntaxTextPane.modelToView(caretPos2);
            Rectangle cellRect = new Rectangle(prevCellStart.createUnion(nextCellStart).getBounds());

            // A cell that is already fully visible only moves the caret. With contextualShift and
            // a cell shorter than the view, the percent puts the cell's bottom at the view's
            // bottom: a 120 px cell in a 300 px view gives 60.
            Rectangle visibleRect = syntaxTextPane.getExtentBounds();

            // The cell fits inside entirely within view, so shift the caret
            if (visibleRect.contains(cellRect)) {
                // Move the caret
                syntaxTextPane.setCaretPosition(caretPos);
                JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());
                return;
            } else if (cellRect.height < visibleRect.height && contextualShift) {
                // The cell fits in view, but not as top scrolled context
                scrollPercent = (int) (100 * (1 - (cellRect.getHeight() / visibleRect.getHeight())));
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }

        syntaxTextPane.setCaretPosition(caretPos);
        JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());
        // The percent is applied later, after the caret move has been laid out and drawn.
        final int percent = scrollPercent;
        // Has to take place after the editor lines are drawn.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                syntaxTextPane.setCursorPercentFromTop(percent);
            }
        });
    }

    /**
     * Shows a popup list of the Codepad demos.
     * 
     * @param textPane
     *            Used to calculate where to place the popup list
     */
    private static void showCellModeDemos(Component textPane) {
        // Creates a list showing the different demos
        Action[] demoActions = new Action[3];

        // The DemoAction type constants double as array indices, so they must stay 0, 1 and 2.
        demoActions[DemoAction.RAPID_ITERATION] = new DemoAction(textPane,
                DemoAction.RAPID_ITERATION);
        demoActions[DemoAction.PUBLISH] = new DemoAction(textPane, DemoAction.PUBLISH);
        demoActions[DemoAction.DOCUMENTATION] = new DemoAction(textPane, DemoAction.DOCUMENTATION);

        ScrollablePopupList popup = new ScrollablePopupList(demoActions);

        // Underneath the button text area
        popup.showPopup(textPane, 0, textPane.getHeight());
    }

    /**
     * Does not call the listener on the event dispatching thread.
     */
    private static class DemoAction extends MJAbstractAction implements CompletionObserver {

        private final Component iErrorComp;
        private final int iType;
        static final int RAPID_ITERATION = 0;
        static final int PUBLISH = 1;
        static final int DOCUMENTATION = 2;

        DemoAction(Component errorComponent, int type) {
            assert (type == RAPID_ITERATION || type == PUBLISH || type == DOCUMENTATION);
            iType = type;
           
            if (iType == RAPID_ITERATION) 
                setName(lookup("toolbar.CodepadDemoRapidIteration"));
            else if (iType == PUBLISH) 
                setName(lookup("toolbar.CodepadDemoPublish"));
            else 
                setName(lookup("toolbar.CodepadDemoDoc"));
            
            if (iType == RAPID_ITERATION || iType == PUBLISH)     
                setButtonOnlyIcon(new ImageIcon(
                        DemoAction.class.getResource("/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            else
                setButtonOnlyIcon(CommonIcon.HELP.getIcon());

            iErrorComp = errorComponent;
        }

        public void actionPerformed(ActionEvent e) {
            if (iType == RAPID_ITERATION) {
                EditorUtils.getMatlab().evalConsoleOutput("playbackdemo('RapidCodeIterationUsingCells_viewlet_swf')",
                        this);
            } else if (iType == PUBLISH) {
                EditorUtils.getMatlab().evalConsoleOutput("playbackdemo('PublishingfromtheEditor_viewlet_swf')",
                        this);
            } else {
                MLHelpServices.displayTopic(MLHelpServices
                        .getMapfileName("matlab", "matlab_env"), "matlabenvironment_cellmodeintro");
            }
        }

        /**
         * Could do invokeLater here instead
         * 
         * @see com.mathworks.jmi.CompletionObserver#completed(int,
         *      java.lang.Object)
         */
        public void completed(int executionID, Object result) {
            // The error dialog shows only for a failed run that returned text.
            if ((Matlab.getExecutionStatus(executionID) != 0)
                    && (result instanceof String)) {
                DialogFactory.showErrorMessage(iErrorComp, (String) result);
            }
        }
    }

    /**
     * Shows the titles of the cells in a popup menu.
     * 
     * @param textPane Component used to display the popup action list
     */
    private void showCellTitles(Component textPane){
        int[] startLines = getExplicitCellStartLines();
        
        // This may return objects that are duplicates
        Object[] displayedCells = getCellTitles(startLines);
        
        PopupCallback callback = new PopupCallback();
        Action[] actions;
        // With no titled cells, a single placeholder entry shows the default label.
        if (displayedCells.length == 0) {
            actions = new Action[1];
            actions[0] = new PopupAction(callback);
        } else {
            // Titles and startLines are matched by index, one title per start line.
            actions = new Action[displayedCells.length];
            for (int i = 0; i < displayedCells.length; i++) {
                actions[i] = new PopupAction(callback, 
                        displayedCells[i].toString(), startLines[i]);
            }
        }
        new ScrollablePopupList(actions).showPopup(textPane, 0, textPane.getHeight());    
    }
    
    
    /**
     * Goes to the line number in the container
     */
    private class PopupCallback implements PopupAction.Callback {  
        public void gotoLine(final int line) {
            // Lines here are zero-based; goToLine receives one more.
            fContainer.goToLine(line + 1);
        }
        
        public void requestFocusInPane() {
            fSyntaxTextPane.requestFocus();
        }
        
        public String getDefaultLabel()  {
            return lookup("toolbar.CodepadNoCells");
        }
    }
    
    /**
     * Gets the line numbers of the cell starts that have titles.
     *
     * @return Line numbers of the titled cell starts
     */
    public int[] getExplicitCellStartLines() {
        return fLineManager.getLinesWithTitles();
    }
    
    
    
    /**
     * Collects into an array a list of objects that represent the titles of the cells. If a line
     * starts with <code>"%%"</code> followed by a space and text, the text after it is put in the
     * array; otherwise an indexed untitled cell object is used.
     * 
     * @param startLineNumbers Line number that correspond to the objects representing the cells
     * @return An array of objects that describe the beginning of each cell
     */
    public Object[] getCellTitles(int[] startLineNumbers) {
        List cellTitles = new ArrayList();
        // Untitled entries are numbered from 1 among themselves; titled ones do not count.
        int index = 1;
        for (int i = 0; i != startLineNumbers.length; i++) {
            try {
                String lineText = fSyntaxTextPane.getLineText(startLineNumbers[i]).trim();
                /* If this is a cell start line, and it has a string after it, use it */
                boolean emptyCells = true;
                // "  %% Setup  " trims to "Setup". A bare "%%", a "%% " with nothing after it, or
                // a "%%%" line gets an untitled entry instead.
                if (lineText.startsWith(TAG_SPACE)) {
                    lineText = lineText.substring(TAG.length()).trim();
                    
                    if (lineText.length() > 0) {
                        emptyCells = false;
                        cellTitles.add(lineText);
                    }
                }
                if (emptyCells) {
                    cellTitles.add(getUntitledCellObject(index++));
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        return cellTitles.toArray();
    }
    
    /**
     * Gets a new instance of a cell object for an untitled cell with the index given.
     * @param index Index of this untitled cell
     * @return Untitled cell object
     */
    private static Object getUntitledCellObject(int index) {
        String currentCellText = MessageFormat.format(lookup("codepad.untitledName"), 
                new Object[] {Integer.valueOf(index)});
        return new UntitledCellObject(currentCellText, index);
    }
    
    /**
     * Used to maintain identity for all the cells but not make it too long in terms of the cell
     * lengths.
     */
    private static class UntitledCellObject implements Comparable {

        private String iName;
        private int iIndex;

        UntitledCellObject(String name, int index) {
            iName = name;
            iIndex = index;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return iName;
        }

        /**
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object o) {
            if (o instanceof String) {
                return toString().compareTo((String) o);
            } 
            if (o instanceof UntitledCellObject) {
                // Against a String the display names are compared; against another untitled cell,
                // the indexes.
                return iIndex - ((UntitledCellObject) o).iIndex;
            }
            return 0;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (obj instanceof UntitledCellObject) {
                return iName.equals(((UntitledCellObject) obj).iName)
                        && iIndex == ((UntitledCellObject) obj).iIndex;
            }
            return super.equals(obj);
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // Hashing on the name alone stays consistent with equals, which requires equal names.
            return iName.hashCode();
        }
    }
    
    /**
     * Returns whether a string is entirely consisted of whitespace. 
     * @param text Text to check
     * @return true if the string contains only whitespace; false otherwise
     */
    private static boolean isWhitespace(String text) {
       return StringUtils.isWhitespace(text);
    }

    /**
     * Gets the code text of the current cell to evaluate as a string.
     * 
     * @param lineManager
     * @param pane
     * @return String text of the current cell. May be null if there is no cell or a bad location
     * is provided by the {@code TextPane}
     */
    private static String getDelimitedText(TaggedLineManager lineManager, STPInterface pane) {
        try {
            int[] lineRange = lineManager.getLineRange();

            // From the first character of the first line to the end of the last line, without its
            // terminator.
            return lineRange != null ? pane.getTextStartEnd(pane.getLineStart(lineRange[0]), 
                pane.getLineEndNoEOL(lineRange[1])) : null; 
        } catch (BadLocationException e) {
            Log.logException(e);
            return null;
        }
    }
    

    /**
     * Returns true if the caret or selection is at a valid numeric value.
     *
     * @param pane Text component with caret -- should only be called by the text pane listener for
     * efficiency
     * @return true if there is an unambiguous number at the caret
     */
    public static boolean atNumericValue(STPInterface pane) {
        // Checks for a number without changing the selection.
        return numericSelection(false, pane);
    }

    /**
     * Finds the number around the selection and, if {@code set} is true,
     * selects it.
     * 
     * @param set Determines if the numeric value is selected or not
     * @param textPane
     * @return true if a number was found
     */
    private static boolean numericSelection(boolean set, STPInterface textPane) {
        int begin = textPane.getSelectionStart();
        int end = textPane.getSelectionEnd();
        int docLength = textPane.getLength();

        try {
            // Worked example: in "x = 12.5;" with the caret between 1 and 2, the end grows over
            // "2", "2." and "2.5" and stops at ";", then the start grows to take in "1", giving
            // "12.5". A minus sign just left of the digits parses with them and is taken in too.
            while (end < docLength && isNumeric(textPane.getTextStartEnd(begin, end + 1))) {
                end++;
            }
            while (begin > 0 && isNumeric(textPane.getTextStartEnd(begin - 1, end))) {
                begin--;
            }

            // There was no number at this location
            if (begin == end)
                return false;

            // begin == end means nothing numeric touches the caret. A lone "." is rejected here
            // even though isNumeric lets it through while growing.
            String selection = textPane.getTextStartEnd(begin, end);

            // if it's just a dot, then it's not a number
            if (selection.equals(".") || !isNumeric(selection))
                return false;

            // The selection changes only when set is true; atNumericValue passes false and leaves
            // it alone.
            if (set) {
                textPane.select(begin, end);
            }
        } catch (BadLocationException e) {
            // return false because the selected range is out of bounds
            return false;
        }

        return true;
    }

    /**
     * Expects the exact string to match a numeric value.
     * 
     * @param str
     *            Should have no leading or trailing whitespace
     * @return True if the string is a numeric value
     */
    private static boolean isNumeric(String str) {
        // Accepted so that a number can grow through its decimal point one character at a time, as
        // in "2", "2.", "2.5".
        if (str.equals("."))
            return true;

        ParsePosition pp = new ParsePosition(0);
        // The whole string must be consumed: "12a" parses as 12 but stops at index 2, so it is
        // rejected.
        return NUMERIC_FORMAT.parse(str, pp) != null && pp.getIndex() == str.length();
    }

    private void incrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }

    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }

    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }

    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }

    /**
     * This should be called after a selection of the number at which to
     * increment or decrement by the increment value, or multiply or divide
     * by the multiply value.
     * 
     * @param op
     *            Key code of the operation to perform
     */
    private void tweakNumber(int op) {
        // The caller has just selected the number through numericSelection.
        String selection = fSyntaxTextPane.getSelectedText();

        double value;
        try {
            value = NUMERIC_FORMAT.parse(selection).doubleValue();
        } catch (ParseException e1) {
            return;
        }

        try {
            double operand;
            // KeyEvent codes serve only as operation tags here.
            if (op == KeyEvent.VK_ADD || op == KeyEvent.VK_SUBTRACT) {
                // increment/decrement
                operand = fActionManager.getIncrementValue();
            } else {
                // multiplication/division
                operand = fActionManager.getMultiplyValue();
            }

            
            if (op == KeyEvent.VK_ADD || op == KeyEvent.VK_SUBTRACT) {
                if (op == KeyEvent.VK_ADD) {
                    value = value + operand;
                } else {
                    value = value - operand;
                }
            } else {
                if (op == KeyEvent.VK_MULTIPLY) {
                    value = value * operand;
                } else {
                    value = value / operand;
                }
            }            
            
            int selectionAt = fSyntaxTextPane.getSelectionStart();
            // With increment 1, "9" becomes "10"; with multiplier 1.1, "10" becomes "11". A whole
            // value prints without ".0".
            String newSelectionText = NUMERIC_FORMAT.format(value);
            
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(selectionAt, fSyntaxTextPane.getSelectionEnd(), newSelectionText);            
                // The new text is reselected, so repeated steps act on the updated number even
                // when its length changed.
                fSyntaxTextPane.select(selectionAt, selectionAt + newSelectionText.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }
            
            // Evaluate the current cell since the value changed
            evalCurrentCell(false);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Sets whether the code cell range is highlighted.
     * @param enabled
     */
    private void setShowHighlightedLines(boolean enabled) {
        fLineManager.setShowHighlightedLines(enabled);
    }

    /**
     * Sets whether the code cell beginnings are drawn as a solid line above the
     * actual begin line.
     * 
     * @param enabled
     */
    private void setShowCellDividers(boolean enabled) {
        fLineManager.setShowCellDividers(enabled);
    }

    /**
     * Gets true if every line after {@code linePosOfPrevCell} up to the line of
     * {@code caretPosition} is marked by "% " or is "%".
     * 
     * @param textPane
     * @param caretPosition
     * @param linePosOfPrevCell
     */
    private static boolean isInFormattedBlock(STPInterface textPane, int caretPosition,
            int linePosOfPrevCell) {
        try {
            // True only if every line after the cell's start line, through the caret's line,
            // starts with "% " or is exactly "%" once trimmed. A caret on the start line itself
            // gives false; a negative start makes the scan begin at line 0.
            int lineNum = textPane.getLineFromPos(caretPosition);
            // Test here because the next cell start could be bigger
            if (linePosOfPrevCell + 1 > lineNum)
                return false;

            for (int line = linePosOfPrevCell + 1; line <= lineNum; line++) {
                String lineText = textPane.getLineText(line).trim();
                // Trimming turns "% " into "%", so the bare "%" test, which replaceAll derives
                // from DESCRIPTIVE_START, is what accepts empty descriptive lines.
                if (!lineText.startsWith(DESCRIPTIVE_START) && !lineText.equals(DESCRIPTIVE_START.replaceAll("%\\s*", "%")))
                    return false;
            }
        } catch (BadLocationException e) {
            Log.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Gets an instance of the line manager used for highlighting the lines given the text pane and
     * the action manager.
     * 
     * @param textPane
     * @param actionManager
     * @return Instance of a line manager
     */
    private static LineManager getLineManager(STPInterface textPane,
            CodepadActionManager actionManager) {
        // The initial highlight and divider flags come from the current options; preference
        // changes update them later.
        return new LineManager(textPane, actionManager, CodepadOptions.isCodepadHighlightingOn(),
                CodepadOptions.isCodeDividersOn());
    }

    /**
     * Gets a line manager without an action manager.
     * 
     * @param textPane
     * @return line manager object
     */
    private static TaggedLineManager getLineManager(STPInterface textPane) {
        return getLineManager(textPane, null);
    }

    /**
     * LineManager keeps track of lines and caret location. If in Codepad mode,
     * then it will cause redraw calls and update the enabled actions.
     * <p>
     * LineManager uses an internal timer for redraws, so cleanup should be
     * called to stop it and remove the listeners.
     */
    private static class LineManager implements TaggedLineManager {
        private boolean fShowHighlightedLines;
        private boolean fShowCellDividers;

        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        
        private CodepadCaretListener fCaretListener = new CodepadCaretListener();

        private boolean fDisableHighlightRecalc;

        private STPInterface fPane;
        private CodepadActionManager fActionManager;
        private BaseDocumentCellInfo fCellInfo;
        /**
         * Coalesces redraws: restart pushes a pending redraw back, and fire runs it at once.
         */
        private final RedrawTimer fUpdateTimer = new RedrawTimer(new ActionListener() {
            public void actionPerformed(ActionEvent ignore) {
                doRedraw();
            }
        });

        /**
         * Constructs an instance of a line manager with flags that indicate
         * whether highlighting or cell dividers should be used.
         * 
         * @param textPane
         *            Codepad version of the text pane
         * @param actionManager
         *            Manager used for enabling codepad actions; may be null
         * @param showHighlightedLines
         *            True if Codepad text is to be highlighted
         * @param showCellDividers
         *            True if cell dividers are to be drawn
         */
        private LineManager(STPInterface textPane, CodepadActionManager actionManager,
                boolean showHighlightedLines, boolean showCellDividers) {
            fPane = textPane;
            fActionManager = actionManager;
            fShowHighlightedLines = showHighlightedLines;
            fShowCellDividers = showCellDividers;

            // Begin listening only if Codepad is on
            if (sCodepadOn) {
                // Listeners and cell info exist only while Codepad mode is on; codepadModeToggled
                // adds or removes them later.
                codepadTurnedOn();
            }
        }

        void cleanup() {
            // Also stops the timer, so no redraw runs after fPane is cleared.
            codepadTurnedOff();
            fPane = null;
            fActionManager = null;
        }

        /**
         * Redraws because there is a code cell change in progress; highlight
         * the lines as necessary and draw the cell dividers.
         */
        private void doRedraw() {
            drawAreas(this, fPane);

            if (sCodepadOn) {
                assert fCellInfo != null : "Should have a valid cell info object";
                // Remembers the caret's cell, which isCellSameAsLast in the caret listener
                // compares against.
                fCellInfo.storeCurrentCell(fPane.getCaretPosition());
            }
        }

        private void codepadTurnedOn() {
            fPane.getDocument().addDocumentListener(fDocumentListener);
            fPane.addCaretListener(fCaretListener);
            // Each time the mode is turned on, a fresh cell info is created; it is dropped again
            // when the mode is turned off.
            fCellInfo = new BaseDocumentCellInfo((BaseDocument) fPane.getDocument());
        }

        private void codepadTurnedOff() {
            fUpdateTimer.stop();
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
            fCellInfo = null;
        }

        private void codepadModeToggled() {
            if (sCodepadOn) {
                codepadTurnedOn();
            } else {
                codepadTurnedOff();
            }
            drawAreas(this, fPane);
        }

        /**
         * Sets a boolean that determines if the highlight recalculation should
         * take place. It is used while code is being evaluated so that the
         * highlighted lines stay on the evaluated range. The
         * responsibility is on the caller to change back this value at some
         * point.
         */
        void setDisableHighlightRecalc(boolean disabled) {
            fDisableHighlightRecalc = disabled;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        /**
         * Gets the currently highlighted lines as an array according to the
         * current cell caret. May return line numbers of length zero if the
         * caret is not currently within a cell.
         * @return Currently highlighted lines
         */
        int[] getHighlightedLines() {
            if (!sCodepadOn) {
                // Covers case where highlighted lines refresh is suspended as
                // the
                // codepad is turned off
                return new int[0];
            }

            assertCodepadOn();

            // A document with only the implicit cell gets no highlight.
            int[] rangeIn = fCellInfo.isOneImplicitCell() ? null : getLineRange();
            return (rangeIn != null) ? createLinesFromRange(rangeIn[0], rangeIn[1]) : new int[0];
        }

        /**
         * Sets the flag to highlight or not the currently highlighted lines and
         * redraws if it changed.
         */
        void setShowHighlightedLines(boolean showHighlightedLines) {
            boolean prevShowHighlightedLines = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            updateAreasIfChanged(prevShowHighlightedLines, showHighlightedLines);
        }

        /**
         * Changes the state of whether to show/hide the cell dividers
         */
        void setShowCellDividers(boolean showCellDividers) {
            boolean prevShowCellDividers = fShowCellDividers;
            fShowCellDividers = showCellDividers;
            updateAreasIfChanged(prevShowCellDividers, showCellDividers);
        }

        /**
         * Only redraws if there is a change in mode
         * 
         * @param prevMode
         * @param newMode
         */
        private void updateAreasIfChanged(boolean prevMode, boolean newMode) {
            if (prevMode != newMode) {
                drawAreas(this, fPane);
            }
        }

        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }

        boolean getShowCellDividers() {
            return fShowCellDividers;
        }

        /**
         * Determines if the line number represents a cell start.
         */
        public boolean isCellStart(int lineNum, boolean excludeCellsWithoutTitles) {
            assertCodepadOn();
            int[] lineNums = excludeCellsWithoutTitles ? getLinesWithTitles() : getCellStartLines();
            // binarySearch relies on the cell-info arrays being sorted in ascending line order.
            int lineNumsIndex = Arrays.binarySearch(lineNums, lineNum);
            return lineNumsIndex >= 0;
        }

        /**
         * Determines if the line number represents a cell end.
         */
        public boolean isCellEnd(int lineNum) {
            assertCodepadOn();

            // The line is turned into an offset to find its cell; it is an end only if it is that
            // cell's last line.
            int beginPosition = Utilities.getRowStartFromLineOffset(fCellInfo
                    .getDocument(), lineNum);
                
            int[] startEnd = fCellInfo.getStartAndEndOfCell(beginPosition);    
            
            return startEnd != null && startEnd[1] == lineNum; 
        }

        /**
         * Gets the beginning of the code cell containing the position
         * {@code linePos}.
         * 
         * @param linePos
         *            Position in the document
         * @return the line number of the beginning of the cell
         */
        public int getPrevCellStart(int linePos) {
            assertCodepadOn();
            return fCellInfo.getPrevCellStartLine(linePos);
        }

        /**
         * Gets the beginning of the code cell following the code cell
         * containing the position {@code linePos}.
         * 
         * @param linePos
         *            Position in the document
         * @return -1 if there is no next cell; otherwise, the line number
         *         representing the beginning of the next code cell
         */
        public int getNextCellStart(int linePos) {
            assertCodepadOn();
            return fCellInfo.getNextCellStartLine(linePos);
        }

        private void assertCodepadOn() {
            assert (sCodepadOn) : "Should only be called if Codepad is on.";
            assert (fCellInfo != null) : "Should have a valid cell info object";
        }

        public int getNumCells() {
            return getCellStartLines().length;
        }

        /**
         * Gets the starting lines of every cell in the document or zero length
         * if {@code !sCodepadOn}.
         * 
         * @return starting lines of every cell in the document or zero length
         *         if {@code !sCodepadOn}
         */
        int[] getCellStartLines() {
            return sCodepadOn ? fCellInfo.getAllCellStarts() : new int[0];
        }

        /**
         * Gets the start and end lines of all the cells, or zero length if
         * {@code !sCodepadOn}.
         * 
         * @return set of lines with dividers
         */
        int[] getAllCellStartsAndEnds() {
            return sCodepadOn ? fCellInfo.getAllCellStartsAndEnds() : new int[0];
        }

        int[] getLinesWithTitles() {
            return sCodepadOn ? fCellInfo.getTitleLines() : new int[0];
        }

        /**
         * Forces the highlighted lines to the indicated range, limited to
         * the lines of the document.
         * 
         * @param lineRange
         */
        void forceHighlightedLinesChange(final int[] lineRange) {
            if (lineRange != null && getShowHighlightedLines()) {
                // Clamps to the last line: the range {0, 20} in a 10-line document highlights
                // lines 0 through 9. Nothing changes while highlighting is hidden.
                int startLine = Math.min(lineRange[0], fPane.getNumLines() - 1);
                int endLine = Math.min(lineRange[1], fPane.getNumLines() - 1);
                fPane.setHighlightedLines(createLinesFromRange(startLine, endLine));
            }
        }

        private static int[] createLinesFromRange(int lineBegin, int lineEnd) {
            // {3, 5} gives {3, 4, 5}. lineEnd must be at least lineBegin - 1, which gives an empty
            // array.
            int[] currentLines = new int[lineEnd - lineBegin + 1];
            for (int i = 0; i < currentLines.length; i++) {
                currentLines[i] = i + lineBegin;
            }
            return currentLines;
        }

        /**
         * @return two element array with the begin and end of the current cell.
         */
        public int[] getLineRange() {
            assertCodepadOn();
            return fCellInfo.getStartAndEndOfCell(fPane.getCaretPosition());
        }

        /**
         * Installed when Codepad mode is turned on.
         */
        private class CodepadDocumentListener implements DocumentListener {

            /**
             * Redraws at once if a line was inserted; otherwise restarts the
             * redraw timer.
             */
            public void insertUpdate(DocumentEvent e) {
                // An insert containing a line break shifts line numbers, so it redraws at once.
                // Other edits restart the timer, so a run of typing produces one redraw.
                if (e instanceof BaseDocumentEvent && ((BaseDocumentEvent) e).getText().contains("\n")) {
                    fUpdateTimer.fire(); 
                } else {
                    fUpdateTimer.restart();
                }
            }

            /**
             * Turns on the check to update the lines
             */
            public void removeUpdate(DocumentEvent e) {
                fUpdateTimer.restart(); 
            }

            /**
             * Doesn't do anything, because these are just style changes and don't affect text
             * positions
             */
            public void changedUpdate(DocumentEvent e) {
                
            }
        }

        /**
         * Updates the enabled actions and redraws when the caret changes cell
         */
        private class CodepadCaretListener implements CaretListener {

            /**
             * Computes if an updated area is necessary for the highlighted text.
             * 
             * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
             */
            public void caretUpdate(CaretEvent evt) {
                // Enable actions depending on position and selection
                if (fActionManager != null) {
                    // fActionManager may be null when the line manager was made without one.
                    fActionManager.enableCodepadSelectionDependentActions(!fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(atNumericValue(fPane));
                }

                assertCodepadOn();

                // Redraws only when the caret has moved into another cell; moves within a cell
                // cost no redraw.
                if (!fCellInfo.isCellSameAsLast(fPane.getCaretPosition())) {
                    // Force redraw because the caret has moved to a new cell
                    fUpdateTimer.fire();
                }
            }
        }
    }

    /**
     * Changes the presentation of the lines for Codepad mode if the
     * preference changes.
     */
    private class CodepadPrefListener implements PrefListener {
        public void prefChanged(final PrefEvent e) {
            // Preference changes may arrive on another thread, so drawing updates are moved to the
            // event dispatch thread. Only the divider and highlight keys change anything.
            final String key = e.getPrefKey();
            // Changes to preferences should occur on the event dispatching
            // thread
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (key.equals("EditorCodeBlockDividers")) {
                        setShowCellDividers(CodepadOptions.isCodeDividersOn());
                    } else if (key.equals("EditorCodepadHighVisible")) {
                        setShowHighlightedLines(CodepadOptions.isCodepadHighlightingOn());
                    }
                }
            });
        }
    }
}
