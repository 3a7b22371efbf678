/*
 * Turns the editor into a cell-based workspace in which a line that is exactly "%%" or starts with
 * "%% " divides the file into cells. The inner LineManager keeps the list of divider lines and the
 * lines of the cell under the caret, rescanning them from document and caret listeners, and
 * drawAreas pushes both to the text pane as bold and highlighted lines. Menu, toolbar and
 * mouse-wheel input reach this class as integer codes from ActionManager observers and dispatch to
 * cell evaluation, publishing, cell navigation, number tweaking and comment-markup insertion. One
 * static flag, saved as a preference, switches the mode for every live instance held in
 * sCodepadList. Evaluation and publishing run asynchronously through sMatlab, bracketed by
 * startWaitOperation and endWaitOperation, which freeze and then restore highlighting on the event
 * thread.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.Utilities;

// handles menu/toolbar actions and moving cell selection
public class Codepad {
    /**
     * recalcTaggedLines accepts a line only if it equals TAG or starts with TAG_SPACE, so "%%" and
     * "%% Intro" are dividers but "%%x" and "  %%" are not.
     */
    private static final String TAG = "%%";
    private static final String TAG_SPACE = TAG + " ";
    /**
     * Lines starting with this prefix count as text-block lines in isInFormattedBlock, and
     * insertTextMarkup adds it to code lines that it turns into text.
     */
    private static final String DESCRIPTIVE_START = "% ";

    // default insertion text for markup options when there is no selection
    public final static String BOLD_INSERT_TEXT = "BOLD TEXT";
    /**
     * These placeholders are inserted and left selected so that the user's next keystrokes replace
     * them.
     */
    public final static String MONO_INSERT_TEXT = "MONOSPACED TEXT";
    public final static String TITLE_TEXT = "TITLE";
    public final static String DESCRIPTIVE_TEXT = "DESCRIPTIVE TEXT";
    /**
     * The embedded newline plus "%  " makes the placeholder span two preformatted lines; the first
     * line gets its "%  " from the prefix passed to insertBlockTextMarkup.
     */
    public final static String PREFORMATTED_TEXT = "PREFORMATTED\n%  TEXT";
    /**
     * The first item has no bullet because insertBulletedList supplies "% * " as the block prefix,
     * so only the second line carries its own "% * ".
     */
    public final static String BULLETED_LIST = "ITEM1\n"+ DESCRIPTIVE_START + "* " + "ITEM2";
    /**
     * insertTexEquation wraps this in "$$" markers, and only this text ends up selected.
     */
    public final static String TEX_EQ = "e^{\\pi i} + 1 = 0";
    
    /**
     * Uses the US locale with grouping off and at most five fraction digits, set in the static
     * block. The decimal separator is therefore always '.', and "1,000" does not parse as a whole
     * number. isNumeric uses it to detect numbers, and the tweak methods use it both to read
     * values and to write results.
     */
    private static NumberFormat sFmt;

    /*
     * INSTANCE DATA
     */
    private SyntaxTextPane fSyntaxTextPane;
    /**
     * Supplies the ActionManager, editor view and desktop container, and is set to null in
     * cleanup, so no action may run on this instance after cleanup.
     */
    private EditorDocument fEditorDocument;

    private PrefListener fPrefListener;  // pref listener for codepad highlighting mode
    /**
     * Created near the end of the constructor. The observers registered earlier only read it when
     * an action fires, not during construction.
     */
    private LineManager fLineManager;
    
    private MJToolBar fToolbar; // codepad mode toolbar
    
    // static data
    private static final double DEFAULT_INC = 1.0;
    /**
     * Initial texts of the two toolbar fields: the step for add and subtract and the factor for
     * multiply and divide. createTextField writes them with Double.toString, so they show as "1.0"
     * and "1.1".
     */
    private static final double DEFAULT_MULT = 1.1;
    
    // static called used for static methods
    private static Matlab sMatlab = EditorApplication.getMatlab();
    
    // menu/toolbar fields
    private MJTextField fCodepadIncField;
    /**
     * Both fields are parsed with sFmt on every use, so a typed value takes effect at once. Text
     * that cannot be parsed makes the tweak do nothing.
     */
    private MJTextField fCodepadMultField;

    /**
     * The preference key that carries the on/off mode across sessions. It is read once into
     * sCodepadOn and written on each toggle.
     */
    private static final String sCodepadModeOn = "CodepadModeOn";  // NOI18N
    
    // all live codepads, one per document
    private static List sCodepadList = new ArrayList();
    
    // menu items
    private static final String ENABLE_CODEPAD = EditorApplication.intlString("menuitem.Codepad.CodepadModeOff");
    /**
     * The text shown is the opposite of the current state: ENABLE_CODEPAD while the mode is off
     * and DISABLE_CODEPAD while it is on.
     */
    private static final String DISABLE_CODEPAD = EditorApplication.intlString("menuitem.Codepad.CodepadModeOn");

    // mode setting sync across windows, documents, and sessions.
    private static boolean sCodepadOn = Prefs.getBooleanPref(sCodepadModeOn, false);

    /**
     * Kept in a field so cleanup can remove this exact listener instance from the pane.
     */
    private MouseWheelListener fMouseWheelListener;

    static {
        // setup global static menus/toolbars and actions
        ActionManager.setCodepadModeObserver(new Observer() {
                // Registered once for all documents, so the global toggle is handled by one shared
                // observer rather than by each instance. Only code 49 is acted on; every other
                // value is ignored.
                public void update(Observable observer, Object object) {
                    switch (((Integer)object).intValue()) {
                        case 49:
                            toggleCodepadMode();
                            break;
                    }
                }});
        // Makes the initial menu text match the mode restored from preferences before any toggle
        // happens.
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);

        // This NumberFormat instance is shared by all static and instance methods that parse or
        // format numbers.
        sFmt = NumberFormat.getNumberInstance(Locale.US);
        sFmt.setMaximumFractionDigits(5);
        sFmt.setGroupingUsed(false);
        // cache the idle status text
        ResourceBundle adminBundle = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
        // sReady is declared further down with no initializer, so the value assigned here
        // persists. Adding an initializer to that declaration would overwrite this value, because
        // static initializers run in textual order.
        sReady = adminBundle.getString("status.Idle");
    }
    
    // constructor
    Codepad(SyntaxTextPane doc, EditorDocument editorDoc) {
        // Wires this instance to one document. It registers observers and preference listeners,
        // builds the toolbar, joins sCodepadList, creates the LineManager, draws the current state
        // and installs the wheel handler. cleanup undoes each of these steps.
        fEditorDocument = editorDoc;
        fSyntaxTextPane = doc;

        // create menu bar observers to enable bindings
        Observer eventObserver = new Observer() {
                // One observer serves every per-document action. The integer that the action
                // passes selects the branch, and unknown codes fall through with no effect.
                public void update(Observable observer, Object object) {
                    switch (((Integer)object).intValue()) {
                        case 50:
                            evalCurrentCell(false);
                            break;
                        case 77:
                            // The markup helpers are static and receive the pane and the manager
                            // as arguments, so this observer passes the current fields at dispatch
                            // time.
                            insertDescriptiveText(fSyntaxTextPane,fLineManager);
                            break;                            
                        case 70:
                            saveAndPublishDefault();
                            break;
                        case 51:
                            saveAndPublish("xml");
                            break;
                        case 52:
                            saveAndPublish("html");
                            break;
                        case 53:
                            saveAndPublish("doc");
                            break;
                        case 54:
                            saveAndPublish("ppt");
                            break;
                        case 83:
                            saveAndPublish("latex");
                            break;
                        case 55:
                            evalCurrentCell(true);
                            break;
                        case 56:
                            evalAll();
                            break;
                        case 57:
                            nextCell();
                            break;
                        case 58:
                            prevCell();
                            break;
                        case 59:
                            incrementNumber();
                            break;
                        case 60:
                            decrementNumber();
                            break;
                        case 61:
                            multiplyNumber();
                            break;
                        case 62:
                            divideNumber();
                            break;
                        case 63:
                            increaseAddInc();
                            break;
                        case 64:
                            decreaseAddInc();
                            break;
                        case 65:
                            increaseMultInc();
                            break;
                        case 66:
                            decreaseMultInc();
                            break;
                        case 67:
                            addCellDivider();
                            break;
                        case 68:
                            defineCellSelection();
                            break;
                        case 69:
                            showCellTitles();
                            break;
                        case 76:
                            insertCellTitle(fSyntaxTextPane,fLineManager);
                            break;
                        case 78:
                            insertBoldText(fSyntaxTextPane,fLineManager);
                            break;
                        case 79:
                            insertMonospacedText(fSyntaxTextPane,fLineManager);
                            break;
                        case 80:
                            insertBulletedList(fSyntaxTextPane,fLineManager);
                            break;
                        case 81:
                            insertPreformattedText(fSyntaxTextPane,fLineManager);
                            break;
                        case 82:
                            insertTexEquation(fSyntaxTextPane,fLineManager);
                            break;
                    }
                }
            };

        // register actions from menu bar that are bound
        fEditorDocument.getActionManager().setCodepadEvalCellObserver(eventObserver);

        // Each setter hands the same observer to a different action, and the switch above tells
        // the actions apart by their integer code.
        fEditorDocument.getActionManager().setCodepadPublishHTMLObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPublishXMLObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPublishWordObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPublishPPTObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPublishLatexObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPublishDefaultObserver(eventObserver);
        
        fEditorDocument.getActionManager().setCodepadEvalCellAdvanceObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadEvalFileObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadNextCellObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPrevCellObserver(eventObserver);
        
        fEditorDocument.getActionManager().setCodepadPlusObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadMinusObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadMultiplyObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadDivideObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseAddObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseAddObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseMultObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseMultObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadAddDividerObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadCreateCellObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadCellTitleObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadCreateTitleObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadDescriptiveTextObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadBoldTextObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadMonospacedTextObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadBulletListObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadPreformattedObserver(eventObserver);
        fEditorDocument.getActionManager().setCodepadTexEqObserver(eventObserver);

        // The initial enabled state depends on three inputs: the global mode, whether a selection
        // exists, and whether the caret sits on a number. The caret listener keeps the last two
        // current afterwards.
        fEditorDocument.getActionManager().enableCodepadActions(sCodepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        
        // register pref listener
        fPrefListener = new CodepadPrefListener();
        // Changes to these three keys arrive in CodepadPrefListener, which defers its work to the
        // event thread.
        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodepadBoldTitles");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");
        
        // add codepad toolbar
        fCodepadIncField = createTextField(DEFAULT_INC);
        // Component names and accessible names identify the two fields for accessibility tools and
        // for lookup by name.
        fCodepadIncField.setName("CodepadIncrementTextField"); // NOI18N
        fCodepadIncField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.CodepadIncrement"));
        fCodepadMultField = createTextField(DEFAULT_MULT);
        fCodepadMultField.setName("CodepadMultiplyTextField"); // NOI18N
        fCodepadMultField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("editor.acc.CodepadMultiply"));

        // The toolbar is built whether or not the mode is on, but it is only attached to the
        // container while the mode is on. showToolbar attaches and detaches it on later toggles.
        fToolbar = fEditorDocument.getActionManager().createCodepadToolbar(fCodepadIncField, fCodepadMultField); 
        if (sCodepadOn) {
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).addCodepadToolbar(fToolbar);
        }
        
        // remember all Codepads
        sCodepadList.add(this);
        
        // create cell manager
        fLineManager = new LineManager(EditorOptions.isCodepadHighlightingOn(), EditorOptions.isCodepadBoldTitlesOn());

        // draw any areas that may need to be marked
        drawAreas();
        
        // In Swing, a component with a wheel listener receives wheel events instead of its
        // scrolling parent. This handler therefore forwards every event it does not use so that
        // normal scrolling still works.
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // forward events not handled here to the parent component so it can scroll
                if (!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    // Forwarding covers three cases: the mode is off, Ctrl is not held, or Alt is
                    // held.
                    Component source = (Component)e.getSource(); 
                    Component parent = source.getParent();
                    // The point is converted into the parent's coordinates so the scroll pane gets
                    // a correctly placed event.
                    Point p = SwingUtilities.convertPoint(source, e.getPoint(), parent);
                    parent.dispatchEvent(new MouseWheelEvent(parent, MouseWheelEvent.MOUSE_WHEEL, 
                            e.getWhen(),  e.getModifiers(),
                            p.x, p.y,
                            e.getClickCount(),  e.isPopupTrigger(),
                            e.getScrollType(), e.getScrollAmount(),
                            e.getWheelRotation()));
                }
                
                // handle events when Codepad mode is enabled
                if (sCodepadOn && e.isControlDown() && !e.isAltDown()) {
                    // Consumed so that Ctrl+wheel is not also handled as a scroll or zoom
                    // elsewhere.
                    e.consume();
                    // Ctrl+Shift+wheel doubles or halves the add step in the toolbar field, while
                    // Ctrl+wheel alone adds or subtracts that step from the number at the caret.
                    if (e.isControlDown() && e.isShiftDown()) {
                        // Only a rotation of exactly +1 or -1 acts, so a fast spin that reports a
                        // larger rotation in one event changes nothing.
                        if (e.getWheelRotation() == 1)
                            decreaseAddInc();  // scroll down, subtract
                        else if (e.getWheelRotation() == -1)
                            increaseAddInc();  // scroll up, add
                    }
                    else {
                        if (e.getWheelRotation() == 1) // scroll down, subtract
                            decrementNumber();
                        else if ( e.getWheelRotation() == -1) // scroll up, add
                            incrementNumber();
                    }
                }
            }
        };
        // Added unconditionally, because the listener itself checks sCodepadOn on every event.
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
    }
    
    // destructor
    void cleanup() {
        // The order matters. Listeners come off and the instance leaves sCodepadList first, so
        // later global toggles skip it. showToolbar and fLineManager.cleanup still dereference
        // fEditorDocument and fSyntaxTextPane, so both must run before those fields are nulled.
        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);
        sCodepadList.remove(this);
        
        showToolbar(false);
        
        Prefs.removeListener(fPrefListener);
        
        fToolbar.dispose();
        fToolbar = null;

        fLineManager.cleanup();
        
        fSyntaxTextPane = null;
        fEditorDocument = null;
        fLineManager = null;
    }
    
    /*
     * CODE TO HANDLE CELL DEFINITION AND HIGHLIGHTING
     */
    // line manager listens for code modifications and enabling/disable codepad mode to manage tagged lines
    private class LineManager implements TaggedLineManager {
        /**
         * Boxed line numbers of divider lines in ascending order, because the scan goes top to
         * bottom. Lookups use indexOf, which is linear in the number of dividers.
         */
        private List fTaggedLines = new ArrayList();   // collection of tagged lines
        /**
         * Line numbers of the cell under the caret, always consecutive. An empty array means
         * nothing is highlighted.
         */
        private int[] fHighlightedLines = new int[0];
        /**
         * These two flags mirror the highlight and bold-title preferences and are changed only
         * through setShowHighlightedLines and setShowTaggedLines.
         */
        private boolean fShowHighlightedLines = true;
        private boolean fShowTaggedLines = true;
        /**
         * Both listeners are created once and attached or detached as the mode is switched, so the
         * same instances can be removed later.
         */
        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        private CodepadCaretListener fCaretListener = new CodepadCaretListener();
        /**
         * While true, recalcHighlightedLines and drawAreas leave the pane's highlight alone, so
         * the highlight that startWaitOperation set for a run is not overwritten by caret or edit
         * events.
         */
        private boolean fDisableHighlightRecalc = false;
        
        // ctor, dtor
        private LineManager(boolean highlightLines, boolean boldTitles) { 
            // Runs inside the Codepad constructor after fSyntaxTextPane has been set. That field
            // is read here through the outer instance.
            fShowHighlightedLines = highlightLines;
            fShowTaggedLines = boldTitles;
            
            // Listeners are attached only when the mode is on; otherwise codepadModeToggled
            // attaches them on the next switch to on.
            if (sCodepadOn) {
                fSyntaxTextPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fSyntaxTextPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
        }
        
        /**
         * Called unconditionally from Codepad.cleanup. Removing a Swing listener that was never
         * added has no effect, so this works in either mode.
         */
        void cleanup() {
            fSyntaxTextPane.getDocument().removeDocumentListener(fDocumentListener);
            fSyntaxTextPane.removeCaretListener(fCaretListener);
        }
        
        // private method to recalculate list of tagged lines
        private void recalcTaggedLines() {
            // When the mode is off the list is left untouched; codepadModeToggled has already
            // cleared it.
            if (sCodepadOn) {
                fTaggedLines.clear();

                int lines = fSyntaxTextPane.getNumLines();

                // scan for cell markers
                try {
                    // Worked cases: "%% Intro" and "%%" are recorded, while "%%Intro", "% %" and "
                    // %%" are not. The test does not trim the line, so leading spaces disqualify
                    // it.
                    for (int i = 0; i != lines; i++) {
                        String line = fSyntaxTextPane.getLineTextNoEOL(i);
                        if (line.startsWith(getTag()) && (line.length() == getTag().length() || line.startsWith(getTagSpace()))) {
                            fTaggedLines.add(new Integer(i));
                        }
                    }
                }
                catch (BadLocationException e) { }
            }
        }

        // take care of list of tagged lines when enabling/disabling codepad mode
        private void codepadModeToggled(boolean codepadOn) {
            // Switching on attaches the listeners, forgets the old caret offset and rebuilds both
            // lists. Switching off detaches the listeners and empties both lists. Either way
            // drawAreas clears or repaints the pane.
            if (codepadOn) {
                fSyntaxTextPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fSyntaxTextPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
            else {
                fSyntaxTextPane.getDocument().removeDocumentListener(fDocumentListener);
                fSyntaxTextPane.removeCaretListener(fCaretListener);
                
                fTaggedLines.clear();
                fHighlightedLines = new int[0];
            }
            drawAreas();
        }
        
        // disable all highlight recalculation (used when running eval/publish)
        void setDisableHighlightRecalc(boolean flag) {
            // Set to true by startWaitOperation and back to false by endWaitOperation, both on the
            // event thread.
            fDisableHighlightRecalc = flag;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        // return list of lines that need to be highlighted 
        int[] getHighlightedLines() {
            // Returns the internal array itself, not a copy, and it is replaced rather than
            // modified when recomputed.
            return fHighlightedLines;
        }

        // set new highlight lines
        void setShowHighlightedLines(boolean flag) {
            // Nothing is redrawn unless the value actually changes. Turning highlighting off
            // empties the array, and turning it on recomputes it from the caret.
            boolean oldValue = fShowHighlightedLines;
            fShowHighlightedLines = flag;
            
            if (flag != oldValue) {
                if (flag)
                    recalcHighlightedLines();
                else
                    fHighlightedLines = new int[0];

                drawAreas();
            }
        }
        
        // update highlighting for titles
        void setShowTaggedLines(boolean show) {
            // The tag list is kept in either case; this flag only decides whether drawAreas passes
            // it to setBoldLines.
            boolean oldValue = fShowTaggedLines;
            fShowTaggedLines = show;
            
            if (show != oldValue) {
                drawAreas();
            }
        }

        // accessors for preferences
        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }
        
        boolean getShowTaggedLines() {
            return fShowTaggedLines;
         }
        
        // check if current line is a tagged line
        public boolean isTaggedLine(int lineNum) {
            // indexOf compares by Integer.equals, so a fresh Integer matches the stored one by
            // value.
            if (fTaggedLines.indexOf(new Integer(lineNum)) == -1)
                return false;
            else
                return true;
        }
        
        // get number of tagged lines
        int getNumTaggedLines() {
            return fTaggedLines.size();
        }

        // find previous tagged line before current position or -1 if none visible
        public int getPrevTaggedLine(int pos) throws BadLocationException {
            int curLine = fSyntaxTextPane.getLineFromPos(pos);
            if (fTaggedLines.indexOf(new Integer(curLine)) != -1) {
                return curLine;
            }
            else {
                for (curLine = curLine - 1; curLine > 0; curLine--) {
                    if (fTaggedLines.indexOf(new Integer(curLine)) != -1) {
                        break;
                    }
                }
                if (curLine == 0 && fTaggedLines.indexOf(new Integer(curLine)) == -1)
                    curLine = -1;

                return curLine;
            }
        }
        
        // get next visible tagged line after current position or -1 if none visible
        int getNextTaggedLine(int pos) throws BadLocationException {
            int curLine = fSyntaxTextPane.getLineFromPos(pos);
            int maxLines = fSyntaxTextPane.getNumLines();
            for (curLine = curLine + 1; (curLine +1) < maxLines; curLine++) {
                if (fTaggedLines.indexOf(new Integer(curLine)) != -1) {
                    break;
                }
            }            
            
            if (curLine >= maxLines - 1 && fTaggedLines.indexOf(new Integer(curLine)) == -1)
                curLine = -1;

            return curLine;
        }
        
        // private method to recalculate highlighted lines (region between current tagged line and next tagged line)
        private void recalcHighlightedLines() {
            try {
                if (fShowHighlightedLines && sCodepadOn && !isHighlightRecalcDisabled()) {
                    int cellMarker = getPrevTaggedLine(fSyntaxTextPane.getCaretPosition());
                    int nextCellMarker = getNextTaggedLine(fSyntaxTextPane.getCaretPosition());

                    int numHighlightLines;
                    if (cellMarker == -1 && nextCellMarker == -1)
                        numHighlightLines = 0;
                    else {
                        int lines = fSyntaxTextPane.getNumLines();
                        if (cellMarker == -1) {
                            numHighlightLines = nextCellMarker;
                        }
                        else if (nextCellMarker == -1) {
                            numHighlightLines = lines - cellMarker;
                        }
                        else
                            numHighlightLines = (nextCellMarker - cellMarker);
                    }

                    // create array of lines to highlight
                    fHighlightedLines = new int[numHighlightLines];
                    if (cellMarker == -1)
                        cellMarker = 0;
                    for (int i = 0; i < numHighlightLines; i++) {
                        fHighlightedLines[i] = i + cellMarker;
                    }
                }
            }
            catch (BadLocationException e) {}
        }

        // get all visible tagged lines
        int[] getTaggedLines() {
            // Returns a fresh primitive copy, because the pane's bold-line API and callers such as
            // getTagTitles need int line numbers.
            int[] results = new int[fTaggedLines.size()];
            for (int i = 0 ; i != fTaggedLines.size(); i++) {
                results[i] = ((Integer)fTaggedLines.get(i)).intValue();
            }
            return results;
        }
        
        // private class to listen for caret events for menu bar actions
        private class CodepadCaretListener implements CaretListener {
            /**
             * fPreviousLoc is the caret offset seen at the previous update. UNSET forces the first
             * update after a reset to recompute.
             */
            private final int UNSET = -1;
            private int fPreviousLoc = UNSET;

            public void resetCaretInfo() {
                fPreviousLoc = UNSET;
            }
            
            /**
             * Fires on every caret move. The menu enabled states are refreshed each time, but the
             * highlight is only recomputed when the caret has entered a different cell.
             */
            public void caretUpdate(CaretEvent e) {
                // track selections to update menu bar
                fEditorDocument.getActionManager().enableCodepadSelectionDependentActions(!fSyntaxTextPane.isSelectionEmpty());

                // track selections to update menu bar
                fEditorDocument.getActionManager().enableCodepadValueActions(atNumericValue(fSyntaxTextPane));
                
                // The highlight is recomputed when there is no previous offset, the document is
                // empty, the previous offset lies past the end of a shortened document, or the
                // dividers around the caret differ from those around the previous offset. The
                // third case also keeps getPrevTaggedLine from being called with a stale offset.
                try {
                    int cellMarker = getPrevTaggedLine(fSyntaxTextPane.getCaretPosition());
                    int nextCellMarker = getNextTaggedLine(fSyntaxTextPane.getCaretPosition());

                    // recalculate highlighting if the caret moved into another cell
                    if ((fPreviousLoc == UNSET) ||
                            (fSyntaxTextPane.getNumLines() == 0) ||
                            (fSyntaxTextPane.getLineEnd(fSyntaxTextPane.getNumLines() - 1) < fPreviousLoc) ||
                            (cellMarker != getPrevTaggedLine(fPreviousLoc)) ||
                            (nextCellMarker != getNextTaggedLine(fPreviousLoc))) {
                        recalcHighlightedLines();
                        drawAreas();
                    }
                    
                    // Recorded after the comparison so that the next update compares against this
                    // position.
                    fPreviousLoc = fSyntaxTextPane.getCaretPosition();
                }
                catch (BadLocationException ble) { }
            }
        }

        // listen for code changes to be smart when editing to handle modifications of tagged lines that need to be redrawn
        private class CodepadDocumentListener implements DocumentListener {
            /**
             * A full rescan runs only if the inserted text spans lines, touches a divider line, or
             * leaves its line starting with "%%". Typing inside an ordinary single code line costs
             * no rescan.
             */
            public void insertUpdate(DocumentEvent e) {
                try {
                    // calculate what lines were effected by event
                    int minLine = fSyntaxTextPane.getMinLineFromDocEvent(e);
                    int maxLine = fSyntaxTextPane.getMaxLineFromDocEvent(e);
                    if (minLine != maxLine || isTaggedLine(minLine) || fSyntaxTextPane.getLineTextNoEOL(minLine).startsWith(getTag())) {
                        recalcTaggedLines();
                        recalcHighlightedLines();
                        drawAreas();
                    }
                }
                catch (BadLocationException ble) { }
            }
        
            /**
             * Uses the same test as insertUpdate. The line text is read after the removal, so
             * joining text onto a line that then starts with "%%" also triggers a rescan.
             */
            public void removeUpdate(DocumentEvent e) {
                try {
                    int minLine = fSyntaxTextPane.getMinLineFromDocEvent(e);
                    int maxLine = fSyntaxTextPane.getMaxLineFromDocEvent(e);
                    if (minLine != maxLine || isTaggedLine(minLine) || fSyntaxTextPane.getLineTextNoEOL(minLine).startsWith(getTag()))  {
                        recalcTaggedLines();
                        recalcHighlightedLines();
                        drawAreas();
                    }
                }
                catch (BadLocationException ble) { }
            }
        
            /**
             * Attribute-only changes cannot add or remove dividers, so they are ignored.
             */
            public void changedUpdate(DocumentEvent e) { }
        }
    }
    
    /*
     * POPUP MENU FOR CELLS
     */
    // popup entry that moves the caret to a cell
    private class PopupAction extends MJAbstractAction {
        /**
         * fIndex is a position among titled cells, counted the same way getCellLineStart counts
         * them, not an index into the raw divider list.
         */
        int fIndex;
        
        public PopupAction(String label, int index) {
            super(label); // NOI18N
            fIndex = index;
        }
        
        public void actionPerformed(ActionEvent e) {
            try {
                // The placeholder entry is recognised by its label and does not move the caret.
                // Focus returns to the editor in every case.
                if (!getName().equals(EditorApplication.intlString("toolbar.CodepadNoCells"))) {
                    fSyntaxTextPane.setCaretPosition(fSyntaxTextPane.getLineStart(getCellLineStart(fIndex)));
                }
                fSyntaxTextPane.requestFocus();
            }
            catch (BadLocationException e2) {
            }
        }
    }
    
    // display popup list of cells to select from
    private void showCellTitles() {
        // Builds one popup entry per titled cell, or a single "no cells" entry when there are
        // none. The popup opens below the toolbar's cell-title component and is skipped if that
        // component is absent.
        String[] options = getTagTitles();
        Action[] actions;
        if (0 != options.length) {
            actions = new Action[options.length];
            for (int i = 0; i != options.length; i++) {
                actions[i] = new PopupAction(options[i], i);
            }
        }
        else {
            actions = new Action[1];
            actions[0] = new PopupAction(EditorApplication.intlString("toolbar.CodepadNoCells"), 0);
        }

        //  use this component for the popup
        Component comp = fEditorDocument.getActionManager().getToolbarCellTitleComponent();
        if (comp != null) {
            ScrollablePopupList spl = new ScrollablePopupList(actions);
            spl.showPopup(comp, 0, comp.getHeight());
        }
    }

    // get titles of tagged lines
    private String[] getTagTitles() {
        // The title is everything after "%%", so "%% Intro" yields " Intro" with its leading
        // space. Untitled dividers are skipped, which keeps these indexes aligned with
        // getCellLineStart.
        int[] lines = fLineManager.getTaggedLines();
        List buf = new ArrayList();
        for (int i = 0; i != lines.length; i++) {
            try {
                // skip tagged lines without a title
                String cellName = fSyntaxTextPane.getLineTextNoEOL(lines[i]).substring(TAG.length());
                if (cellName.length() > 0 && !isWhitespace(cellName))
                    buf.add(cellName);
            }
            catch (BadLocationException ble) { }
        }

        return (String[])buf.toArray(new String[0]);
    }
    
    // true if the string contains only whitespace
    private static boolean isWhitespace(String cellName) {
        // An empty string counts as whitespace-only, because the loop never runs and the flag
        // stays true.
        char[] cellNameChars = cellName.toCharArray();
        boolean cellWhiteSpaceOnly = true;
        for (int i=0;i<cellNameChars.length && cellWhiteSpaceOnly;i++) {
            // ignore whitespace/tabs
            if (!Character.isWhitespace(cellNameChars[i])) {
                cellWhiteSpaceOnly = false;
            }
        }
        return cellWhiteSpaceOnly;
    }
    
    // get line of a given titled cell (0 = first titled cell, etc)
    private int getCellLineStart(int lineNum) {
        int[] lines = fLineManager.getTaggedLines();
        int taggedLine = 0;
        for (int i = 0; i != lines.length; i++) {
            try {
                // skip tagged lines without a title
                String cellName = fSyntaxTextPane.getLineTextNoEOL(lines[i]).substring(TAG.length());
                if (cellName.length() > 0 && !isWhitespace(cellName)) {
                    if (taggedLine == lineNum) {
                        return lines[i];
                    }
                    else {
                        taggedLine++;
                    }
                }
            }
            catch (BadLocationException ble) { }
        }

        return 0;
    }

    
    /*
     * CELL MOVEMENT
     */
    // scroll down to next cell if one exists
    private void nextCell() {
        // The target cell starts at the first divider below the caret line. It ends at the start
        // of the divider after that, or at the start of the last line if there is none. scroll
        // needs both ends to judge whether the whole cell fits on screen. Without a later divider
        // nothing happens.
        try {
            int nextTaggedLine = fLineManager.getNextTaggedLine(fSyntaxTextPane.getCaretPosition());
            int cellNextLineStart = -1;
            int cellNextLineEnd = -1;
            
            if (nextTaggedLine != -1 && nextTaggedLine < fSyntaxTextPane.getNumLines()) {
                cellNextLineStart = fSyntaxTextPane.getLineStart(nextTaggedLine);
                
                // verify there is a next next cell or it is the end of the document
                nextTaggedLine = fLineManager.getNextTaggedLine(cellNextLineStart);
                // If the target is the last cell, its end becomes the start of the document's
                // final line.
                if (nextTaggedLine == -1 || nextTaggedLine >= fSyntaxTextPane.getNumLines()) {
                    nextTaggedLine = fSyntaxTextPane.getNumLines() - 1;
                }
                cellNextLineEnd = fSyntaxTextPane.getLineStart(nextTaggedLine);
            }
            
            if (cellNextLineStart != -1) {
                scroll(false, cellNextLineStart, cellNextLineEnd);
            }
        }
        catch (BadLocationException ble) { }
    }
    
    // scroll up to next cell if one exists
    private void prevCell() {
        try {
            int cellLineStart = -1;
            int currentLine = fSyntaxTextPane.getCaretPosition();
            int cellMarker = fLineManager.getPrevTaggedLine(currentLine);
            
            if (cellMarker >= 0) {
                cellLineStart = fSyntaxTextPane.getLineStart(cellMarker);
                
                // The caret is exactly at the start of its own divider, so looking again from one
                // character earlier finds the cell above.
                if (cellLineStart == currentLine) {
                    // just moved, so need to move to the next previous cell while accounting for edge cases
                    cellLineStart = -1;
                    // At offset 0 there is nothing above, so cellLineStart stays -1 and nothing
                    // scrolls.
                    if (currentLine >= 1) {
                        cellMarker = fLineManager.getPrevTaggedLine(currentLine - 1);
                        if (cellMarker >= 0)
                            cellLineStart = fSyntaxTextPane.getLineStart(cellMarker);
                        else if (fSyntaxTextPane.getLineStart(0) != currentLine)
                            cellLineStart = fSyntaxTextPane.getLineStart(0);
                    }
                }
            }
            else if (fSyntaxTextPane.getLineStart(0) != currentLine) {
                // No divider is above the caret, so the move goes to the document start unless the
                // caret is already there.
                cellLineStart = fSyntaxTextPane.getLineStart(0);
            }
            
            // should be a valid line from above logic
            if (cellLineStart != -1) {
                // figure out what line that is tagged
                int nextTaggedLine = fLineManager.getNextTaggedLine(cellLineStart);
                // The end of the target cell is used only for sizing in scroll, so the start of
                // the last line stands in when no divider follows.
                if (nextTaggedLine == -1 || nextTaggedLine >= fSyntaxTextPane.getNumLines()) {
                    nextTaggedLine = fSyntaxTextPane.getNumLines() - 1;
                }
                
                // scrollUp is true here, which lets scroll align a short cell with the bottom of
                // the view.
                scroll(true, cellLineStart, fSyntaxTextPane.getLineStart(nextTaggedLine));
            }
        }
        catch (BadLocationException ble) { }
    }

    // move caret to the cell start and scroll so that the cell is visible
    private void scroll(boolean scrollUp, int cellStart, int cellEnd) {
        // By default the caret line is placed one line-height down from the top, as a percentage
        // of the view. Example: a 15px line in a 600px view gives 2, truncated from 2.5.
        int percent = (int) (100.0 * fSyntaxTextPane.getLineHeight() / fSyntaxTextPane.getExtentBounds().getHeight());
        try {
            Rectangle startRect = fSyntaxTextPane.getUI().modelToView(fSyntaxTextPane, cellStart);
            Rectangle endRect = fSyntaxTextPane.getUI().modelToView(fSyntaxTextPane, cellEnd);
            // The rectangle from the cell's start to the start of its end line approximates the
            // cell's on-screen area.
            Rectangle cellRect = new Rectangle(startRect.createUnion(endRect).getBounds());
            Rectangle visibleRect = Utilities.getEditorUI(fSyntaxTextPane).getExtentBounds(null);
            // If the whole cell is already visible, only the caret moves and the view does not
            // shift.
            if (visibleRect.contains(cellRect)) {
                fSyntaxTextPane.setDotMinScroll(cellStart);
                return;
            }
            // When scrolling up to a cell shorter than the view, the percent is chosen so the
            // cell's bottom lands near the view's bottom. Example: a 200px cell in a 600px view
            // gives (1 - 200/600) * 100 = 66 percent from the top.
            if (cellRect.height < visibleRect.height && scrollUp) {
                percent = (int) (100.0 * (1.0 - cellRect.getHeight() / visibleRect.getHeight()));
            }
        }
        catch (BadLocationException ble) { }
        // Moves the caret now. The percent positioning is posted with invokeLater so it runs after
        // the current event has finished.
        fSyntaxTextPane.setDotMinScroll(cellStart);
        // Copied into a final local so the anonymous Runnable can capture it.
        final int cursorPercent = percent;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSyntaxTextPane.setCursorPercentFromTop(cursorPercent);
            }});
    }
    
    /*
     * DRAWING AND CELL DEFINITION CODE
     */
    // redraw highlighting and tagged lines
    void drawAreas() {
        // With no dividers, both highlight and bold are cleared, but the highlight is kept while a
        // run has recalculation disabled. Bold titles are updated even during a run, because only
        // the highlight is frozen.
        if (fLineManager.getNumTaggedLines() == 0) {
            if (!fLineManager.isHighlightRecalcDisabled())
                fSyntaxTextPane.setHighlightedLines(null);
            fSyntaxTextPane.setBoldLines(null);
        }
        else {
            if (!fLineManager.isHighlightRecalcDisabled()) {
                // highlight current cell
                if (fLineManager.getShowHighlightedLines())
                    fSyntaxTextPane.setHighlightedLines(fLineManager.getHighlightedLines());
                else
                    fSyntaxTextPane.setHighlightedLines(null);
            }
            
            // bold cell titles
            if (fLineManager.getShowTaggedLines())
                fSyntaxTextPane.setBoldLines(fLineManager.getTaggedLines());
            else
                fSyntaxTextPane.setBoldLines(null);
        }
    }

    // add a cell divider at the current position
    private void addCellDivider() {        
        // The edit happens at the line holding the selection start. When that position is the
        // start of the line the divider goes above the line; otherwise it goes after the line. The
        // call is bracketed by startBlockEdit and endBlockEdit, with the end in finally.
        try {
            // get current location
            int pos = fSyntaxTextPane.getSelectionStart();
            int line = fSyntaxTextPane.getLineFromPos(pos);
            
            // insert code
            fSyntaxTextPane.startBlockEdit();
            boolean atLineStart = (pos == fSyntaxTextPane.getLineStart(line));
            addDivider(line, atLineStart, fSyntaxTextPane, null, null); 
        }
        catch (BadLocationException ble) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    // insert divider into a text block
    private static void addDivider(int line, boolean atLineStart, final SyntaxTextPane fSyntaxTextPane, String insertTitle, String insertAtCursor)
    throws BadLocationException {
        // At a line start: "%%" goes at the line start, a terminator follows it, and the caret
        // ends just after the tag, before the newline. Otherwise: the tag goes at the line's end,
        // the terminator is inserted in front of it, and the caret ends after the tag on the new
        // line. Example: "x=1" at offset 0 with no title gives "x=1\n%%" with the caret at 6.
        int pos;
        String tag;
        if (atLineStart) {
            pos = fSyntaxTextPane.getLineStart(line);
        }
        else {
            pos = fSyntaxTextPane.getLineEndNoEOL(line);
        }

        // prepare %%
        tag = TAG;
        // A title is separated from "%%" by one space, giving "%% Title", which matches TAG_SPACE
        // so the line is recognised as titled.
        if (insertTitle != null && insertTitle.length() > 0) {
            // prepare %% New Title
            tag += " " + insertTitle;
        }
        
        // This text is appended with no separator. Callers pass text that begins with a newline,
        // so it lands on lines after the divider, and the caret ends after all of it.
        if (insertAtCursor != null && insertAtCursor.length() > 0) {
            tag += insertAtCursor;
        }
        
        // insert text
        fSyntaxTextPane.insert(pos, tag);
        
        // update caret position to location just after insert
        int newPos = pos + tag.length();
        
        // finish insert
        if (atLineStart) {
            pos += tag.length();
        }
        else {
            newPos += fSyntaxTextPane.getTerminator().length();
        }
        
        // insert newline
        fSyntaxTextPane.insert(pos, fSyntaxTextPane.getTerminator());
        // move caret to appropriate position
        fSyntaxTextPane.setCaretPosition(newPos);
    }
    
    // remove divider from a text block
    private void removeDivider(int startLine) throws BadLocationException {
        // strip start marker
        String line = fSyntaxTextPane.getLineText(startLine);
        // getLineText includes the line end, so a divider with no title reads as whitespace after
        // "%%". In that case the whole line, terminator included, is deleted. A titled divider
        // loses only its first '%', turning "%% Intro" into the ordinary comment "% Intro".
        String text = line.substring(line.indexOf(TAG) + TAG.length());
        if (isWhitespace(text)) {
            fSyntaxTextPane.delete(fSyntaxTextPane.getLineStart(startLine), fSyntaxTextPane.getLineEnd(startLine));
        }
        else {
            int pos = fSyntaxTextPane.getLineStart(startLine) + line.indexOf(TAG);
            fSyntaxTextPane.delete(pos, pos + 1);
        }
    }
    
    // turn the selected lines into a single cell
    private void defineCellSelection() {
        try {
            // Turns the selected lines into one cell. A divider is added after the selection if
            // the end line is not one, every divider strictly between the two ends is removed, and
            // then the start line gets a divider. The end is handled first and the inner dividers
            // are removed bottom-up, so the line numbers still to be used above each edit stay
            // valid.
            int currentStartLine = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionStart());
            int currentEndLine = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionEnd());

            // insert code
            fSyntaxTextPane.startBlockEdit();
            
            // only insert if not already a tagged line
            if (!fLineManager.isTaggedLine(currentEndLine)) {
                // add tag if at beginning of end-tag line
                boolean atLineStart = (fSyntaxTextPane.getSelectionEnd() == fSyntaxTextPane.getLineStart(currentEndLine));
                // If the selection ends exactly at a line start, that line is not part of the
                // selection, so the divider goes above it. Otherwise it goes after the end line.
                addDivider(currentEndLine, atLineStart, fSyntaxTextPane, null, null);
            }
            
            // clean up lines between start/end tags that need to be deletes
            int prevTaggedLine = currentEndLine - 1;
            while (prevTaggedLine > currentStartLine) {
                prevTaggedLine = fLineManager.getPrevTaggedLine(fSyntaxTextPane.getLineStart(prevTaggedLine));
                if (prevTaggedLine > currentStartLine) {
                    removeDivider(prevTaggedLine);
                    prevTaggedLine--;
                }
            }
            
            // If the start line is already a divider it is kept, and only the caret moves to its
            // start.
            if (!fLineManager.isTaggedLine(currentStartLine)) {
                // add tag
                addDivider(currentStartLine, true, fSyntaxTextPane, null, null);
            }
            else {
                // move caret to cover at least the tag no matter where the user selected from
                fSyntaxTextPane.setCaretPosition(fSyntaxTextPane.getLineStart(currentStartLine));
            }
        }
        catch (BadLocationException ble) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    
    /*
     * TEXT MARKUP/EDITING
     */
    // insert cell title
    private static void insertCellTitle(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {
        // Caret on an ordinary line: a "%% TITLE" divider is added, above the line if it is blank
        // or the caret is at its start, below the line otherwise. Caret on a divider: "TITLE" is
        // inserted into it. Either way the placeholder ends up selected.
        try {
            fSyntaxTextPane.startBlockEdit();
            
            int pos = fSyntaxTextPane.getSelectionStart();
            int line = fSyntaxTextPane.getLineFromPos(pos);
            String selText = fSyntaxTextPane.getLineTextNoEOL(line);
            
            // only insert if not already a tagged line
            if (!fLineManager.isTaggedLine(line)) {
                String title = TITLE_TEXT;
                if (selText != null && !isWhitespace(selText) && pos != fSyntaxTextPane.getLineStart(line)) {
                    addDivider(line, false, fSyntaxTextPane, title, null);
                }
                else {
                    addDivider(line, true, fSyntaxTextPane, title, null);
                }

                // addDivider leaves the caret directly after the title in both placements, so
                // subtracting the title length finds where it starts.
                pos = fSyntaxTextPane.getCaretPosition() - title.length();
                fSyntaxTextPane.getCaret().setDot(pos);
                fSyntaxTextPane.getCaret().moveDot(pos + title.length());
            }
            else {
                int lineStart = fSyntaxTextPane.getLineStart(line);
                // A bare "%%" is shorter than "%% ", so a space is added first to keep the titled
                // form.
                if (selText.length() < TAG_SPACE.length()) {
                    fSyntaxTextPane.insert(lineStart + selText.length(), " ");
                }

                // The title never goes inside the "%% " marker. Example: on "%%" with the caret at
                // column 1, the line becomes "%% TITLE", and the insertion point is lineStart+3.
                pos = Math.max(pos, lineStart + TAG_SPACE.length());
                fSyntaxTextPane.insert(pos, TITLE_TEXT);
                fSyntaxTextPane.getCaret().setDot(pos );
                fSyntaxTextPane.getCaret().moveDot(pos + TITLE_TEXT.length());
            }
        }
        catch (BadLocationException ble) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    private static void insertDescriptiveText(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {
        // Descriptive text gets "% ". It is not a required block, so no blank "% " separator lines
        // are added.
        insertBlockTextMarkup(fSyntaxTextPane, fLineManager, "% ", DESCRIPTIVE_TEXT, false);
    }    
    
    private static void insertPreformattedText(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {
        // Preformatted lines use "%  ", with two spaces, and are required to be surrounded by
        // blank "% " lines.
        insertBlockTextMarkup(fSyntaxTextPane, fLineManager, "%  ", PREFORMATTED_TEXT, true);
    }
    
    private static void insertBlockTextMarkup(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager, String prefix, String insertInput, boolean preformatted) {
        // Delegates with an empty suffix; only the TeX equation supplies a closing suffix.
        insertBlockTextMarkup(fSyntaxTextPane, fLineManager, prefix, "", insertInput, preformatted); 
    }
    
    private static void insertBlockTextMarkup(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager, String prefix, String insertOptionalTextSuffix, String insertInput, boolean preRequired) {
        // When the caret is outside any text block and not on a divider, a new cell is started
        // with the block under it. Otherwise the block goes into the current text: at the caret,
        // or on new lines after or before the current line. In both cases the placeholder, and
        // only the placeholder, is selected afterwards.
        try {
            fSyntaxTextPane.startBlockEdit();
            
            // find start of first line and end of last line
            int pos = fSyntaxTextPane.getSelectionStart();
            int line = fSyntaxTextPane.getLineFromPos(pos);
            int lineStart = fSyntaxTextPane.getLineStart(line);
            String linePrefix = DESCRIPTIVE_START;
            String selText = fSyntaxTextPane.getLineTextNoEOL(line);
            String newBlockPrefix = "\n"+prefix;
            
            // isInFormattedBlock is given the divider above the caret, so it checks only the lines
            // between that divider and the caret.
            if (!isInFormattedBlock(fSyntaxTextPane,pos,fLineManager.getPrevTaggedLine(pos)) && !fLineManager.isTaggedLine(line)) {
                // not inside a text block yet: start a new cell holding the block
                String suffix = insertInput;
                String optionalTextSuffix = insertOptionalTextSuffix;
                String warnPrefix = "";
                // Required blocks get a blank "% " line both before and after. Example for
                // preformatted text: "%%\n% \n%  PREFORMATTED\n%  TEXT\n% ".
                if ( preRequired ) {
                    optionalTextSuffix += "\n"+linePrefix;
                    warnPrefix = "\n"+linePrefix;
                }
                String text = newBlockPrefix+suffix;
                
                if (selText != null && !isWhitespace(selText) && pos != fSyntaxTextPane.getLineStart(line)) {
                    addDivider(line, false, fSyntaxTextPane,null, warnPrefix+text+optionalTextSuffix);
                }
                else {
                    addDivider(line, true, fSyntaxTextPane,null, warnPrefix+text+optionalTextSuffix);
                }
                
                // The caret sits after everything addDivider inserted. Moving back over the text
                // and the suffix, then forward over the newline and prefix, reaches the
                // placeholder. Example for descriptive text at a line start: the tag is "%%\n%
                // DESCRIPTIVE TEXT", 21 characters long, so pos = start+21-19+3 = start+5, just
                // after "%%\n% ".
                pos = fSyntaxTextPane.getCaretPosition() - text.length() - optionalTextSuffix.length();
                pos = pos +  newBlockPrefix.length();
                fSyntaxTextPane.getCaret().setDot(pos );
                // The selection covers the placeholder only, excluding a closing suffix such as
                // "$$".
                fSyntaxTextPane.getCaret().moveDot(pos + text.length() - newBlockPrefix.length());
            }

            else {
                String insert = "";
                String suffix = insertOptionalTextSuffix;
                if (preRequired) {
                    // At or before the start of an ordinary line, the block goes above the line
                    // with a "% " separator on each side. Otherwise it goes after the line's end.
                    if (!fLineManager.isTaggedLine(line) && pos <= lineStart) {
                        insert = linePrefix+"\n"+prefix;
                        suffix += "\n"+linePrefix+"\n";
                        pos = fSyntaxTextPane.getLineStart(line);
                    }
                    else {
                        insert = "\n"+linePrefix+"\n"+prefix;
                        suffix += "\n"+linePrefix;
                        pos = fSyntaxTextPane.getLineEndNoEOL(line);
                    }
                }
                else {
                    // For a plain text block on a divider line, the text starts a new "% " line
                    // after the divider. On an ordinary line it is inserted at the caret, but
                    // never inside the leading "% ".
                    if (fLineManager.isTaggedLine(line)) {
                        pos = fSyntaxTextPane.getLineEndNoEOL(line);
                        insert = newBlockPrefix;
                    }
                    else {
                        pos = Math.max(pos, lineStart + linePrefix.length());
                    }
                }

                // The inserted block is insert + input + suffix, and the selection is set to the
                // input part alone.
                fSyntaxTextPane.insert(pos, insert+insertInput+suffix);
                fSyntaxTextPane.getCaret().setDot(pos + insert.length());
                fSyntaxTextPane.getCaret().moveDot(pos + insert.length() + insertInput.length());
            }
        }
        catch (BadLocationException ble) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    // insert bold text markup
    private static void insertBoldText(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {
        // The spaces outside the markers are dropped by insertTextMarkup when whitespace already
        // borders the selection.
        insertTextMarkup(" *", "* ", BOLD_INSERT_TEXT, fSyntaxTextPane, fLineManager);
    }
    
    // insert mono text markup
    private static void insertMonospacedText(SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {
        insertTextMarkup(" |", "| ", MONO_INSERT_TEXT, fSyntaxTextPane, fLineManager);
    }
    
    // insert markup to selection
    private static void insertTextMarkup(String prefix, String postfix, String insertText, SyntaxTextPane fSyntaxTextPane,TaggedLineManager fLineManager) {        
        // remember initial selection so operator knows insertion or highlighted text
        boolean selectionMade = !fSyntaxTextPane.isSelectionEmpty();

        try {
            fSyntaxTextPane.startBlockEdit();
            
            int selStart = fSyntaxTextPane.getSelectionStart();
            int selEnd = fSyntaxTextPane.getSelectionEnd();

            int selStartLine = fSyntaxTextPane.getLineFromPos(selStart);
            int selEndLine = fSyntaxTextPane.getLineFromPos(selEnd);

            // inside a text block, keep the selection start past the comment marker
            if (selectionMade) {
                // Inside a text block the selection start is moved past the "% " marker so the
                // markup never splits the comment prefix.
                if (isInFormattedBlock(fSyntaxTextPane,selStart,fLineManager.getPrevTaggedLine(selStart))) {
                    selStart = Math.max(selStart, fSyntaxTextPane.getLineStart(selStartLine) + DESCRIPTIVE_START.length());
                }
            }
            
            // strip whitespace from selection, allow one space only before possibly fixing up prefix/postfix
            while (selStart < selEnd && Character.isWhitespace(fSyntaxTextPane.getCharAt(selStart))) {
                selStart++;
                selStartLine = fSyntaxTextPane.getLineFromPos(selStart);
            }
            while (selEnd > selStart && Character.isWhitespace(fSyntaxTextPane.getCharAt(selEnd - 1))) {
                selEnd--;
                selEndLine = fSyntaxTextPane.getLineFromPos(selEnd);
            }

            // inside a text block, keep the selection end past the comment marker
            if (selectionMade) {
                if (isInFormattedBlock(fSyntaxTextPane,selEnd,fLineManager.getPrevTaggedLine(selEnd))) {
                    selEnd = Math.max(selEnd, fSyntaxTextPane.getLineStart(selEndLine) + DESCRIPTIVE_START.length());
                }
            }

            // Spaces in the markers are not doubled. Example: selecting "this" in "% make this
            // bold" gives "% make *this* bold", because both neighbours are already spaces.
            if (prefix.startsWith(" ") &&
                    selStart > 0 && Character.isWhitespace(fSyntaxTextPane.getCharAt(selStart - 1))) {
                prefix = prefix.substring(1);
            }
            if (postfix.endsWith(" ") &&
                    selEnd < fSyntaxTextPane.getLength() && Character.isWhitespace(fSyntaxTextPane.getCharAt(selEnd))) {
                postfix = postfix.substring(0, postfix.length() - 1);
            }
            
            // restore selection with new range
            fSyntaxTextPane.setSelectionStart(selStart);
            fSyntaxTextPane.setSelectionEnd(selEnd);
            
            selStartLine = fSyntaxTextPane.getLineFromPos(selStart);
            selEndLine = fSyntaxTextPane.getLineFromPos(selEnd);
            
            int prevTaggedLineStart = fLineManager.getPrevTaggedLine(selStart);
            int prevTaggedLineEnd = fLineManager.getPrevTaggedLine(selEnd);

            // The cheap path runs only if both ends lie in the same text block. A selection in
            // code or across cells goes through the branch that creates a cell and comments out
            // the lines.
            if ((prevTaggedLineStart != prevTaggedLineEnd)
            || !isInFormattedBlock(fSyntaxTextPane,selStart,prevTaggedLineStart) || !isInFormattedBlock(fSyntaxTextPane,selEnd,prevTaggedLineEnd)) {
                // wrap the selection, starting a new cell if needed, and comment out all covered lines
                if (isInFormattedBlock(fSyntaxTextPane,selStart,fLineManager.getPrevTaggedLine(selStart))) {
                    fSyntaxTextPane.setSelectionStart(selStart);
                    fSyntaxTextPane.insert(selStart, prefix);
                }
                else {
                    
                    // The new cell's text starts with "%%\n% " followed by the prefix without its
                    // leading space.
                    String text = prefix;
                    
                    if (prefix.startsWith(" ")) {
                        text = prefix.substring(1);
                    }
                    
                    text = TAG + "\n"+DESCRIPTIVE_START+text;
                    //MULTILINE SELECTION
                    String currentLine = fSyntaxTextPane.getLineTextNoEOL(selStartLine);
                    // A newline is added first when the start line has text, the selection is
                    // non-empty or starts mid-line, and the selection does not contain the whole
                    // line. This keeps the new "%%" on a line of its own.
                    if (!currentLine.equals("") && (fSyntaxTextPane.getSelectedText() != null || fSyntaxTextPane.getSelectionStart() != fSyntaxTextPane.getLineStart(selStartLine)) &&
                            (fSyntaxTextPane.getSelectedText() == null || fSyntaxTextPane.getSelectedText().indexOf(currentLine) == -1)) {
                        text = "\n" + text;
                    }
                    fSyntaxTextPane.insert(selStart, text);
                }
                
                // The selection is read back from the pane after the insertion, because the insert
                // has shifted the offsets.
                selStart = fSyntaxTextPane.getSelectionStart();
                selEnd = fSyntaxTextPane.getSelectionEnd();
                selStartLine = fSyntaxTextPane.getLineFromPos(selStart);
                selEndLine = fSyntaxTextPane.getLineFromPos(selEnd);
                
                // insert DESCRIPTIVE_START into middle lines
                int lineNum;
                // Every following covered line that is not already text gets "% ", so the whole
                // marked range becomes comment text.
                for (lineNum = selStartLine + 1; lineNum <= selEndLine; lineNum++) {
                    int lineStartPos = fSyntaxTextPane.getLineStart(lineNum);
                    if (!isInFormattedBlock(fSyntaxTextPane,lineStartPos,fLineManager.getPrevTaggedLine(lineStartPos))) {
                        fSyntaxTextPane.insert(lineStartPos, DESCRIPTIVE_START);
                    }
                }
                
                // append the postfix (and placeholder text if nothing was selected) and select the marked text
                String suffix;
                // With no selection, the placeholder is inserted before the closing marker.
                if (selectionMade) {
                    suffix = postfix;
                }
                else {
                    suffix = insertText + postfix;
                }
                // The closing marker goes at the current selection end. The new selection runs
                // from the start through the marked text, excluding that closing marker.
                int insertPos = fSyntaxTextPane.getSelectionEnd();
                fSyntaxTextPane.insert(insertPos, suffix);
                fSyntaxTextPane.getCaret().setDot(selStart);
                fSyntaxTextPane.getCaret().moveDot(insertPos + suffix.length() - postfix.length());
            }
            else {
                if (selectionMade) {
                    // The prefix is inserted first, so the closing marker's position is shifted by
                    // the prefix length.
                    fSyntaxTextPane.insert(selStart, prefix);
                    fSyntaxTextPane.insert(selEnd + prefix.length(), postfix);
                    // move caret to the end of the marked text
                    fSyntaxTextPane.getCaret().moveDot(selEnd + prefix.length());
                }
                else {
                    // With no selection, the placeholder is inserted between the markers and left
                    // selected.
                    fSyntaxTextPane.insert(selStart, prefix + insertText + postfix);
                    fSyntaxTextPane.getCaret().setDot(selStart + prefix.length());
                    fSyntaxTextPane.getCaret().moveDot(selStart + prefix.length() + insertText.length());
                }
            }
            
        }
        catch (BadLocationException ble) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    private static void insertBulletedList(SyntaxTextPane fSyntaxTextPane, TaggedLineManager fLineManager) {
        // A bulleted list is a required block, so it gets blank "% " separator lines like
        // preformatted text.
        insertBlockTextMarkup(fSyntaxTextPane, fLineManager, "% * ", BULLETED_LIST, true);
    }
    
    private static void insertTexEquation(SyntaxTextPane fSyntaxTextPane, TaggedLineManager fLineManager) {
        // Prefix "% $$" and suffix "$$" surround the equation on one line, and only the equation
        // is selected.
        insertBlockTextMarkup(fSyntaxTextPane, fLineManager, "% $$", "$$", TEX_EQ, true);
    }

    
    /*
     * MISC METHODS
     */
    // evaluate all lines
    private void evalAll() {
        // Runs the whole document text, not the saved file. Passing true to startWaitOperation
        // highlights every line while the run is in progress.
        try {
            String codeToRun = fSyntaxTextPane.getText();

            startWaitOperation(EditorApplication.intlString("codepad.status.evalAll"), true, fEditorDocument.getEditorView());
            sMatlab.evalConsoleOutput(
                    codeToRun, 
                    new ErrorEvalObserver(false, fSyntaxTextPane.getCaretPosition(), fEditorDocument.getEditorView()),
                    256);
        }
        catch (OutOfMemoryError oe) {
            // attempt to collect garbage
            System.gc();
            // After an out-of-memory error, this collects garbage and runs finalizers so the error
            // dialog itself has memory to open.
            System.runFinalization();
            DialogFactory.showErrorMessage(
                    DialogFactory.getParentFrame(fSyntaxTextPane),
                    EditorApplication.intlString("msg.Notenoughmemorytoeval")+oe.getLocalizedMessage()
                    );
        }
    }
    
    // inner class used to clear wait cursor once eval is complete
    private static class ErrorEvalObserver implements CompletionObserver {
        /**
         * fCaretLocation holds the caret offset at the moment the run started. Advancing starts
         * from that offset, so it is relative to the cell that was run even if the user has moved
         * the caret since.
         */
        private int fCaretLocation;
        private boolean fAdvance;
        private EditorView fEditorView;
        
        public ErrorEvalObserver(boolean advance, int caretLocation, EditorView editorView) {
            fAdvance = advance;
            fCaretLocation = caretLocation;
            fEditorView = editorView;
        }
        
        /**
         * UI work is posted to the event thread. endWaitOperation clears the wait state, the
         * optional advance runs next, and errors are reported last.
         */
        public void completed(int status, Object result) {
            // turn off wait cursor
            endWaitOperation(fEditorView);
            
            // advance if necessary
            if (fAdvance) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {            
                        // The view may have closed during the run, so the pane and codepad are
                        // checked before use.
                        if (fEditorView.getSyntaxTextPane() != null && fEditorView.getCodepad() != null) {
                            if (fEditorView.getSyntaxTextPane().getCaretPosition() != fCaretLocation) {
                                // reset caret to previous location
                                fEditorView.getSyntaxTextPane().setCaretPosition(Math.min(fCaretLocation, fEditorView.getSyntaxTextPane().getLength()));
                            }
                            fEditorView.getCodepad().nextCell();
                        }
                    }});
            }
            
            // report a failed evaluation
            if (Matlab.getExecutionStatus(status) != 0 &&
                    Matlab.getCodeBlockStatus(status) != 0) {
                // compute error text
                String errorText;
                // An error is shown only when both status parts are non-zero. The message is the
                // returned string if it is non-empty, otherwise one of two stock messages chosen
                // by the code-block status.
                if (result != null && result instanceof String && ((String)result).length() > 0) {
                    // used if available
                    errorText = (String)result;
                }
                else if (Matlab.getCodeBlockStatus(status) == 1) {
                    errorText = EditorApplication.intlString("error.eval");
                }
                else { 
                    errorText = EditorApplication.intlString("error.evalInvalid");
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {            
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView.getSyntaxTextPane()), errorText);
                    }});
            }
        }
    }


    /*
     * PUBLISH/EVAL ACTIONS
     */

    // get text of the current cell and run it
    private void evalCurrentCell(boolean codepadMove) {
        // Nothing runs if the cell text cannot be read. Highlighting of all lines is not
        // requested, so the current cell stays marked. Passing codepadMove makes completion move
        // to the next cell.
        String codeToRun = getDelimitedText(); 

        if (codeToRun != null) {
            startWaitOperation(EditorApplication.intlString("codepad.status.evalCell"), false, fEditorDocument.getEditorView());
            sMatlab.evalConsoleOutput(
                    codeToRun, 
                    new ErrorEvalObserver(codepadMove, fSyntaxTextPane.getCaretPosition(), fEditorDocument.getEditorView()),
                    256);
        }
    }
    
    // turn on wait cursor
    private static void startWaitOperation(final String statText, final boolean disableCodepadHighlighting, final EditorView view) {
        // Everything here is posted to the event thread. Because the event queue runs posted tasks
        // in order, this always runs before the matching endWaitOperation. Every call must be
        // paired with endWaitOperation, or highlight recalculation stays off.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // set status bar
                EditorViewContainer doc = IDEEditor.getLastActiveDocument();
                if (doc != null)
                    doc.setStatusText(statText);
                
                // turn on wait cursor for editor
                view.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // disable highlight recalculation while the operation runs
                view.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                
                // When the caller asks for it and highlighting is on, every line in the document
                // is highlighted to show that the whole file is involved in the run.
                if (disableCodepadHighlighting && view.getCodepad().fLineManager.getShowHighlightedLines())  {
                    int[] lines = new int[view.getSyntaxTextPane().getNumLines()];
                    for (int i = 0; i != lines.length; i++) {
                        lines[i] = i;
                    }
                    view.getSyntaxTextPane().setHighlightedLines(lines);
                }
            }});
    }
    
    // used to clear wait cursor once eval is complete
    private static void endWaitOperation(final EditorView view) {
        // Restores the text cursor, re-enables highlighting and redraws it for the caret, or
        // clears it if the mode was turned off during the run. The status bar text is reset even
        // if the view has closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (view.getSyntaxTextPane() != null && view.getCodepad() != null) {
                    // restore text cursor
                    view.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                    
                    // re-enable highlighting
                    view.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                    if (isCodepadEnabled()) {
                        view.getCodepad().fLineManager.recalcHighlightedLines();
                        view.getCodepad().drawAreas();
                    }
                    else {
                        view.getSyntaxTextPane().setHighlightedLines(null);
                    }
                }

                // set status bar
                EditorViewContainer doc = IDEEditor.getLastActiveDocument();
                if (doc != null)
                    doc.setStatusText(sReady);
            }});
    }

    private static String sReady;
    
    // invoke 'publish' on matlab with parameters given user current editor preferences
    private void saveAndPublishDefault() {
        // Maps the stored default-format preference to a publish type before delegating.
        saveAndPublish(EditorOptions.convertCodepadDefaultFormat(EditorOptions.getCodepadDefaultFormat()));
    }
    
    /**
     * A file that defines a function is refused before anything else. Otherwise publishing runs
     * immediately on a clean, non-buffer file. A dirty or buffer file is handed to saveFileAsync
     * together with the publish task.
     */
    private void saveAndPublish(String publishType) {
        final EditorDocument edDoc = fEditorDocument;
        final EditorView parentEditorView = fEditorDocument.getEditorView();

        // handle special case of file that defines a function
        if (parentEditorView.getFirstFunctionName() != null) {
            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(parentEditorView), EditorApplication.intlString("error.publish.functions"));
            return;
        }
        
        Runnable pubRunner = 
            new Runnable() {
            public void run() {
                // Re-checked when the task runs, after any save, because only M-files and untitled
                // documents can be published.
                if (!edDoc.isMFileOrUntitled()) {
                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(parentEditorView), EditorApplication.intlString("error.publish"));
                }
                else {
                    Boolean evalCode = new Boolean(EditorOptions.isCodepadEvalCodeOn());
                    Boolean newFigure = new Boolean(EditorOptions.isCodepadNewFigureOn());
                    Boolean showCode = new Boolean(EditorOptions.isCodepadDisplayCodeOn());
                    Boolean thumbnail = new Boolean(EditorOptions.isCodepadThumbnailOn());
                    
                    String stylesheet = null;
                    if (!EditorOptions.isCodepadDefaultStylesheetOn()) {
                        stylesheet = EditorOptions.getCodepadCustomStylesheet();
                    }
                    
                    String outputFile = null;
                    if (!EditorOptions.isCodepadDefaultOutputLocation()) {
                        outputFile = EditorOptions.getCodepadCustomOutputLocation();
                    }
                    
                    String imageFormat = EditorOptions.convertCodepadImageFileType(EditorOptions.getCodepadImageFileType());
                    Boolean windowCapture = new Boolean(EditorOptions.isCodepadScreenshotCaptureOn());
                    
                    // -1 is passed when the corresponding size restriction option is off, and
                    // likewise a null stylesheet or output file when the default option is on.
                    int maxImageHeight = -1;
                    if (EditorOptions.isCodepadRestrictHeightOn()) {
                        maxImageHeight = EditorOptions.getCodepadMaxImageHeight();
                    }
                    
                    int maxImageWidth = -1;
                    if (EditorOptions.isCodepadRestrictWidthOn()) {
                        maxImageWidth = EditorOptions.getCodepadMaxImageWidth();
                    }
                    // The arguments are positional, so this order is what mdbpublish receives.
                    // Reordering, inserting or removing an entry changes its meaning on the
                    // receiving side.
                    Object[] args = { edDoc.getPathname(), 
                            publishType,
                            evalCode,
                            newFigure,
                            showCode,
                            stylesheet,
                            outputFile,
                            imageFormat,
                            windowCapture,
                            new Integer(maxImageHeight),
                            new Integer(maxImageWidth),
                            thumbnail};
                    
                    // Publishing highlights every line, as evalAll does, for the duration of the
                    // run.
                    startWaitOperation(EditorApplication.intlString("codepad.status.publishing"), true, parentEditorView);                    
                    sMatlab.fevalConsoleOutput("mdbpublish", args, 0, new CompletionObserver() {
                        public void completed(int status, Object result) {
                            endWaitOperation(parentEditorView);
                            
                            // if file name returned
                            if (Matlab.getExecutionStatus(status) == 0 &&
                                    result != null && 
                                    result instanceof String) {
                                // If the call succeeds and returns a string, that string is passed
                                // to "open" without a completion observer.
                                Object[] args = { (String)result };
                                sMatlab.fevalConsoleOutput("open", args, 0, (CompletionObserver) null);
                            }
                        }});
                }
            }};
                
        if (!edDoc.isDirty() && !edDoc.isBuffer()) {
            pubRunner.run();
        }
        else {
            // save first, then publish
            edDoc.saveFileAsync(pubRunner, null);
        }
    }    
    
    // return text of the current cell (outer cell tags are inclusive)
    private String getDelimitedText() {
        try {
            int prevTaggedLine = fLineManager.getPrevTaggedLine(fSyntaxTextPane.getCaretPosition());
            int nextTaggedLine = fLineManager.getNextTaggedLine(fSyntaxTextPane.getCaretPosition());
            
            if (nextTaggedLine == -1)
                nextTaggedLine = fSyntaxTextPane.getNumLines() - 1;
            
            // cell tag line does not exist
            if (prevTaggedLine == -1)
                prevTaggedLine = 0;
            
            return fSyntaxTextPane.getTextStartEnd(fSyntaxTextPane.getLineStart(prevTaggedLine), fSyntaxTextPane.getLineEnd(nextTaggedLine));
        }
        catch (BadLocationException ble) {
            return null;
        }
    }

    /*
     * Code to check if selection is a numeric value or not and what is there and to see if mode is enabled or not
     */
    // check if cursor is at or of selection is a number
    static boolean atNumericValue(SyntaxTextPane fSyntaxTextPane) {
        // Tests for a number without changing the selection; used to enable and disable the
        // numeric actions.
        return numericSelection(false, fSyntaxTextPane);
    }

    // check if at a number and select it if flag set
    private static boolean numericSelection(boolean select, SyntaxTextPane fSyntaxTextPane) {
        // Grows the range to the right while the text still parses in full, then grows it to the
        // left. Example: "x = 125;" with the caret at offset 5 grows the end to 7 ("25"), then the
        // start to 4 ("125"). The leading space at 3 fails to parse, so the final range is 4 to 7.
        int start = fSyntaxTextPane.getSelectionStart();
        int end = fSyntaxTextPane.getSelectionEnd();
        int docLen = fSyntaxTextPane.getLength();
        
        try {
            // check for inclusion of numbers with end positions
            while (end < docLen && isNumeric(fSyntaxTextPane.getTextStartEnd(start, end + 1)))
                end++;
            
            // check for inclusion of numbers with start positions
            while (start > 0 && isNumeric(fSyntaxTextPane.getTextStartEnd(start - 1, end)))
                start--;

            // An empty range is rejected even if the caret sits between non-digits. The range is
            // selected only when select is true.
            if (start != end && isNumeric(fSyntaxTextPane.getTextStartEnd(start, end))) {
                if (select) {
                    fSyntaxTextPane.select(start, end);
                }
                return true;
            }
            else {
                return false;
            }
        }
        catch (BadLocationException ble) {
            return false;
        }
    }
    
    // true if the whole string parses as a number
    private static boolean isNumeric(String s) {
        // The whole string must be consumed, so "12a" fails because parsing stops at index 2. An
        // empty string fails because parse returns null.
        ParsePosition pp = new ParsePosition(0);
        Number n = sFmt.parse(s, pp);
        if (n != null && pp.getIndex() == s.length()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    // handle increment and decrement for numerics
    private void incrementNumber() {
        // The selection is first widened to the whole number under the caret, so tweakNumber
        // always replaces a complete number.
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(java.awt.event.KeyEvent.VK_ADD);
    }

    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(java.awt.event.KeyEvent.VK_SUBTRACT);
    }
    
    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(java.awt.event.KeyEvent.VK_MULTIPLY);
    }

    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane))
            tweakNumber(java.awt.event.KeyEvent.VK_DIVIDE);
    }

    // shared code to increment/decrement/multiply/divide by a number
    private void tweakNumber(int type) {
        // Parses the selected number and the relevant toolbar field, applies the operation, writes
        // the result in sFmt's format, reselects it and runs the current cell again. Example: "10"
        // with the multiply field at "1.1" computes 11.000000000000002, which is written as "11".
        // The key-code constants serve only to choose the operation.
        double currentVal = 0.0;
        double changeVal = 0.0;
        
        // get selection and convert to value
        String numStr = fSyntaxTextPane.getSelectedText();
        try {
            currentVal = sFmt.parse(numStr).doubleValue();
        }
        catch (ParseException pe) {
            return;
        }
        
        // get value to apply to selection
        try {
            if (type == java.awt.event.KeyEvent.VK_ADD || type == java.awt.event.KeyEvent.VK_SUBTRACT) {
                changeVal = sFmt.parse(fCodepadIncField.getText()).doubleValue();
            }
            else {
                changeVal = sFmt.parse(fCodepadMultField.getText()).doubleValue();
            }
            
            // calculate append value
            if (type == java.awt.event.KeyEvent.VK_ADD) {
                currentVal = currentVal + changeVal;
            }
            else if (type == java.awt.event.KeyEvent.VK_SUBTRACT) {
                currentVal = currentVal - changeVal;
            }
            else if (type == java.awt.event.KeyEvent.VK_MULTIPLY) {
                currentVal = currentVal * changeVal;
            }
            else {
                // divide
                currentVal = currentVal / changeVal;
            }
            
            // remember selection start for reselecting the new value
            int pos = fSyntaxTextPane.getSelectionStart();

            // apply value to selection
            String text = sFmt.format(currentVal);
            // The replace and reselect are bracketed as one block edit, with the end in finally so
            // that a failing replace still closes the block.
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(pos, fSyntaxTextPane.getSelectionEnd(), text);

                // reselect text
                fSyntaxTextPane.select(pos, pos + text.length());
            }
            finally {
                fSyntaxTextPane.endBlockEdit();
            }
            
            // re-evaluate the current cell
            evalCurrentCell(false);
        }
        catch (Exception e) {
            // ignore errors
        }
    }
    
    // increase increment value in generic (multiply by 2)
    private void increaseAddInc() {
        // Doubles the add step. Example: 1.0 becomes "2", and 0.25 becomes "0.5".
        try {
            double currentVal = sFmt.parse(fCodepadIncField.getText()).doubleValue();
            currentVal *= 2.0;
            
            fCodepadIncField.setText(sFmt.format(currentVal));
            fCodepadIncField.revalidate();
        }
        catch (Exception e) {
            // ignore errors
        }
    }

    // decrease increment value in generic (multiply by 1/2)
    private void decreaseAddInc() {
        try {
            // Halves the add step. Example: 1.0 becomes "0.5", then "0.25".
            double currentVal = sFmt.parse(fCodepadIncField.getText()).doubleValue();
            currentVal *= 0.5;
            
            fCodepadIncField.setText(sFmt.format(currentVal));
        }
        catch (Exception e) {
            // ignore errors
        }
    }

    // increase increment value in multiply (add 0.1)
    private void increaseMultInc() {
        try {
            // Adds 0.1 to the factor. Example: 1.1 gives 1.2000000000000002, which sFmt writes as
            // "1.2".
            double currentVal = sFmt.parse(fCodepadMultField.getText()).doubleValue();
            currentVal += 0.1;
            
            fCodepadMultField.setText(sFmt.format(currentVal));
            fCodepadMultField.revalidate();
        }
        catch (Exception e) {
            // ignore errors
        }
    }

    // decrease increment value in multiply (subtract 0.1)
    private void decreaseMultInc() {
        try {
            double currentVal = sFmt.parse(fCodepadMultField.getText()).doubleValue();
            // Subtracts 0.1 from the factor. Example: 1.1 becomes "1", because sFmt drops trailing
            // zeros.
            currentVal -= 0.1;
            
            fCodepadMultField.setText(sFmt.format(currentVal));
            fCodepadMultField.revalidate();
        }
        catch (Exception e) {
            // ignore errors
        }
    }

    
    /*
     * LOCAL UTILITIES
     */
    // return "%%" tag
    private String getTag() {
        return TAG;
    }
    
    // return "%% " tag
    private String getTagSpace() {
        return TAG_SPACE;
    }
    
    // return text field used for increment/multiply operators
    private MJTextField createTextField(double defVal) {
        // The field is fixed at 40 pixels wide, and the maximum equals the preferred size so the
        // toolbar layout cannot stretch it.
        return new MJTextField(Double.toString(defVal)) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = 40;
                return size;
            }
            
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
    }
    
    
    /*
     * STATIC UTILITIES FOR CODEPAD ENABLE/DISABLE
     */

    // toggle codepad mode for all open documents
    private static void toggleCodepadMode() {
        // toggle state
        sCodepadOn = !sCodepadOn;
        
        // update menu bar item
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        
        // The new state is saved as a preference so it carries over to the next session.
        Prefs.setBooleanPref(sCodepadModeOn, sCodepadOn);
        
        // update UI
        Iterator it = sCodepadList.iterator();
        // Every live codepad is updated, since the mode is global.
        while (it.hasNext()) {
            Codepad item = (Codepad)it.next();
            item.codepadModeToggled(sCodepadOn);
        }
    }
    
    // check if codepad mode enabled
    static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    // update actions, cell tracking and toolbar when codepad mode changes
    private void codepadModeToggled(boolean codepadOn) {
        // Action enablement, divider tracking and toolbar visibility are updated together so the
        // document's UI matches the new mode.
        fEditorDocument.getActionManager().enableCodepadActions(codepadOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled(codepadOn);
        showToolbar(codepadOn);
    }

    /*
     * NESTED TYPES
     */
    // interface class to expose tagged line management for font bolding of tagged lines
    public interface TaggedLineManager {
        /**
         * This interface exposes just the two queries that the static markup helpers need.
         */
        public boolean isTaggedLine(int lineNum);
        public int getPrevTaggedLine(int pos) throws BadLocationException;
    }
    
    /*
     * CODE THAT DEALS WITH THE TOOLBAR
     */
    // show or hide the codepad toolbar
    private void showToolbar(boolean visible) {
        // Called on every mode switch and from cleanup.
        if (visible)
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).addCodepadToolbar(fToolbar);
        else
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).removeCodepadToolbar(fToolbar);
    }
    
    // based on preference, determine default action to put on toolbar and menu for publishing
    static String getDefaultPublishLabel(boolean toolbar, boolean dirty) {        
        
        // The toolbar flag selects the "menuitem" strings and the other case selects the "tooltip"
        // strings. The dirty flag selects the save-and-publish variant. A format suffix is then
        // appended: the format name itself for HTML, XML and LaTeX, short names for Word and
        // PowerPoint, and nothing for any other value.
        String format = EditorOptions.getCodepadDefaultFormat();
        String label;
        if (toolbar) {
            if (dirty)
                    label = EditorApplication.intlString("menuitem.Codepad.SavePublishDefault");
            else
                label = EditorApplication.intlString("menuitem.Codepad.PublishDefault");
        }
        else {
            if (dirty)
                    label = EditorApplication.intlString("tooltip.Codepad.SavePublishDefault");
            else
                label = EditorApplication.intlString("tooltip.Codepad.PublishDefault");
        }
        
        if (format.equals(EditorApplication.intlString("pref.codepad.FormatHTML"))) {
            label = label + " " + format;
        }
        else if (format.equals(EditorApplication.intlString("pref.codepad.FormatWord"))) {
            label = label + " " + EditorApplication.intlString("menuitem.Codepad.WordShort");
        }
        else if (format.equals(EditorApplication.intlString("pref.codepad.FormatPPT"))) {
            label = label + " " + EditorApplication.intlString("menuitem.Codepad.PPTShort");
        }   
        else if (format.equals(EditorApplication.intlString("pref.codepad.FormatXML"))) {
            label = label + " " + format;
        }
        else if (format.equals(EditorApplication.intlString("pref.codepad.FormatLatex"))) {
            label = label + " " + format;
        }
        return label;
    }
    
    /*
     * PRIVATE UTILITIES AND CLASSES
     */
    // listen to when preferences should force redraw of interface
    private class CodepadPrefListener implements PrefListener {
        /**
         * The key is captured as final, and the work is posted to the event thread, because it
         * changes Swing state.
         */
        public void prefChanged(final PrefEvent event) {
            final String key = event.getPrefKey();
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Titles and highlighting are redrawn through LineManager, while a format
                    // change only updates the publish labels.
                    if (key.equals("EditorCodepadBoldTitles")) {
                        // highlight new values
                        setShowBoldTitles(EditorOptions.isCodepadBoldTitlesOn());
                    }
                    else if (key.equals("EditorCodepadHighVisible")) {
                        setShowHighlightedLines(EditorOptions.isCodepadHighlightingOn());
                    }
                    else if (key.equals("EditorCodepadDefaultOutputFormat")) {
                        // update publish labels
                        fEditorDocument.getActionManager().setDefaultPublishLabel(getDefaultPublishLabel(true, fEditorDocument.isDirty()), getDefaultPublishLabel(false, fEditorDocument.isDirty()));
                    }
                }});
        }
    }
    
    // utilities to update codepad highlighting due to pref changes
    private void setShowHighlightedLines(boolean value) {
        fLineManager.setShowHighlightedLines(value);
    }

    private void setShowBoldTitles(boolean value) {
        fLineManager.setShowTaggedLines(value);
    }

    // test for text block
    private static boolean isInFormattedBlock(SyntaxTextPane fSyntaxTextPane, int pos, int lastTaggedLine) {
        // True when every line from the one after lastTaggedLine through the line at pos is text.
        // A text line starts with "% ", is "%" plus a newline, or is a bare "%" at the end of the
        // document. Example: "%% Intro", "% Some text", "%", "x = 1" gives true for a pos on the
        // third line and false for a pos on the fourth. A pos on the divider itself gives false.
        try {
            int fromLine = fSyntaxTextPane.getLineFromPos(pos);
            
            if ((lastTaggedLine + 1) > fromLine) {
                return false;
            }

            int start = lastTaggedLine + 1;
            for (int line = start; line <= fromLine; line++) {

                String text = fSyntaxTextPane.getLineText(line);

                if (!text.startsWith(DESCRIPTIVE_START) && !text.equals("%\n") && !text.equals(DESCRIPTIVE_START.substring(0, DESCRIPTIVE_START.length()-1))) {
                    return false;
                }
            }

            return true;
        }
        catch (BadLocationException ble) {
            return false;
        }
    }
}
