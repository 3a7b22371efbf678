/*
 * Adds cell-based editing to one editor pane: lines beginning with the %% tag split the text into
 * cells, the cell around the caret is shaded and divider lines are bolded, and numbered actions
 * routed through one Observer evaluate cells, move between them, publish, tweak numbers or insert
 * comment markup. A static on/off flag shared by every instance is saved as a preference and
 * flipped by toggleCodepadMode, which notifies each Codepad kept in sCodepadList. The inner
 * LineManager owns the list of divider lines and refreshes it from document and caret listeners,
 * and drawAreas pushes its results to the pane. Evaluation and publishing run asynchronously
 * through sMatlab; startWaitOperation freezes the shading until the completion observer calls
 * endWaitOperation. Instances are released with cleanup, which detaches listeners and leaves the
 * shared list.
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
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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

public class Codepad  {
    /**
     * A line counts as a cell divider only when it is exactly this tag or begins with TAG_SPACE,
     * as checked in recalcTaggedLines; lines such as %%x or %%% do not qualify.
     */
    private static final String TAG = "%%";
    private static final String TAG_SPACE = "%% ";
    /**
     * Line prefix that isInFormattedBlock accepts, along with a lone %, as part of a formatted
     * comment block; the insertion helpers add it so that new lines stay inside the block.
     */
    private static final String DESCRIPTIVE_START = "% ";
    /**
     * Placeholder words inserted between the inline delimiters when nothing is selected, then left
     * selected so that typing replaces them.
     */
    public static final String BOLD_INSERT_TEXT = "BOLD TEXT";
    public static final String MONO_INSERT_TEXT = "MONOSPACED TEXT";
    public static final String TITLE_TEXT = "TITLE";
    public static final String DESCRIPTIVE_TEXT = "DESCRIPTIVE TEXT";
    /**
     * The multi-line placeholders carry the prefix for their second line inside the string,
     * because insertBlockTextMarkup adds a prefix only before the first line; the list therefore
     * ends up as the lines % * ITEM1 and % * ITEM2.
     */
    public static final String PREFORMATTED_TEXT = "PREFORMATTED\n%  TEXT";
    public static final String BULLETED_LIST = "ITEM1\n% * ITEM2";
    public static final String TEX_EQ = "e^{\\pi i} + 1 = 0";

    /**
     * Shared parser and formatter for the numeric tweaks: at most five fraction digits and no
     * grouping, so 2.0/3 is written back as 0.66667 and 12345 as 12345 with no separator.
     */
    private static DecimalFormat sFmt;

    /**
     * Pane and document this instance serves; cleanup sets both to null, so methods that use them
     * must not run on an instance after cleanup.
     */
    private SyntaxTextPane fSyntaxTextPane;
    private EditorDocument fEditorDocument;
    private PrefListener fPrefListener;
    private LineManager fLineManager;
    private MJToolBar fToolbar;
    /**
     * Evaluation and publishing go through this one static interface, obtained once at class load.
     */
    private static Matlab sMatlab = EditorApplication.getMatlab();
    /**
     * Toolbar fields whose text is parsed with sFmt at each use, so a value typed by the user
     * takes effect on the next add or subtract (increment field) or multiply or divide (multiply
     * field).
     */
    private MJTextField fCodepadIncField;
    private MJTextField fCodepadMultField;
    /**
     * Starting operands; createTextField shows them through Double.toString, as 1.0 and 1.1.
     */
    private static final double DEFAULT_INC = 1.0;
    private static final double DEFAULT_MULT = 1.1;

    private static final String sCodepadModeOn = "CodepadModeOn";
    /**
     * Holds every Codepad from construction until cleanup, so toggleCodepadMode can tell each open
     * pane that the global mode changed.
     */
    private static List sCodepadList = new ArrayList();
    /**
     * Label used while the mode is off; DISABLE_CODEPAD is used while it is on, as chosen in the
     * static block and in toggleCodepadMode.
     */
    private static final String ENABLE_CODEPAD =
        EditorApplication.intlString("menuitem.Codepad.CodepadModeOff");
    private static final String DISABLE_CODEPAD =
        EditorApplication.intlString("menuitem.Codepad.CodepadModeOn");
    /**
     * Global on/off state shared by all instances, loaded from the preference when the class is
     * first used and changed only by toggleCodepadMode, which also writes it back.
     */
    private static boolean sCodepadOn = 
        Prefs.getBooleanPref(sCodepadModeOn, false);
    private MouseWheelListener fMouseWheelListener;
    /**
     * Idle status text put back on the editor by endWaitOperation.
     */
    private static String sReady;

    static {
        // The mode toggle is global, so its observer is registered once per class load rather than
        // per instance; id 49 is the only one it handles, and other ids are ignored.
        ActionManager.setCodepadModeObserver(new Observer() {
            public void update(Observable obs, Object obj) {
                switch (((Integer)obj).intValue()) {
                  case 49:
                      toggleCodepadMode();
                      break;
                }
            }
        });

        // Sets the menu label to match the saved mode before any pane exists.
        ActionManager.setCodepadEnableText(sCodepadOn 
                                           ? DISABLE_CODEPAD
                                           : ENABLE_CODEPAD);

        // Create a number format specifier to REALLY trim the decimal
        // precision
        sFmt = new DecimalFormat();
        sFmt.setMaximumFractionDigits(5);
        // Grouping is off so that numbers written back into code carry no separators.
        sFmt.setGroupingUsed(false);

        // Loads the idle status string from the desktop resource bundle; a missing bundle or key
        // would make this static initializer fail.
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.mathworks.mde.desk.resources.RES_Desktop");
        sReady = rb.getString("status.Idle");
    }

    /**
     * Wires this pane into the action, preference and toolbar machinery, then builds the
     * LineManager and paints the first shading. drawAreas reads fLineManager, so it has to come
     * after the LineManager is created; the wheel listener is attached last and is removed again
     * in cleanup.
     */
    Codepad(SyntaxTextPane syntaxTextPane, EditorDocument doc) {
        fEditorDocument = doc;
        fSyntaxTextPane = syntaxTextPane;

        // One Observer serves every per-pane action: ActionManager passes the action's Integer id,
        // the switch picks the operation, and unlisted ids are ignored. fLineManager is read when
        // an action fires, not when this observer is built, so its later assignment in the
        // constructor is seen.
        Observer codepadViewObserver = new Observer() {
            public void update(Observable o, Object kind) {
                switch (((Integer)kind).intValue()) {
                  case 50:
                      evalCurrentCell(false);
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
                      insertCellTitle(fSyntaxTextPane, fLineManager);
                      break;
                  case 77:
                      insertDescriptiveText(fSyntaxTextPane, fLineManager);
                      break;
                  case 78:
                      insertBoldText(fSyntaxTextPane, fLineManager);
                      break;
                  case 79:
                      insertMonospacedText(fSyntaxTextPane, fLineManager);
                      break;
                  case 80:
                      insertBulletedList(fSyntaxTextPane, fLineManager);
                      break;
                  case 81:
                      insertPreformattedText(fSyntaxTextPane, fLineManager);
                      break;
                  case 82:
                      insertTexEquation(fSyntaxTextPane, fLineManager);
                      break;
                  case 52:
                      saveAndPublish("html");
                      break;
                  case 51:
                      saveAndPublish("xml");
                      break;
                  case 53:
                      saveAndPublish("doc");
                      break;
                  case 54:
                      saveAndPublish("ppt");
                      break;
                  case 70:
                      saveAndPublishDefault();
                      break;
                  case 83:
                      saveAndPublish("latex");
                      break;
                }
            }
        };

        // The same observer instance is handed to every action slot, so the id passed in, not the
        // slot, decides what runs.
        fEditorDocument.getActionManager().setCodepadEvalCellObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishHTMLObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishXMLObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishWordObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishPPTObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishLatexObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPublishDefaultObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadEvalCellAdvanceObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadEvalFileObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadNextCellObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPrevCellObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPlusObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadMinusObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadMultiplyObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadDivideObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseAddObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseAddObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseMultObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseMultObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadAddDividerObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadCreateCellObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadCellTitleObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadCreateTitleObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadDescriptiveTextObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadBoldTextObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadMonospacedTextObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadBulletListObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadPreformattedObserver(
                codepadViewObserver);
        fEditorDocument.getActionManager().setCodepadTexEqObserver(
                codepadViewObserver);

        // Initial enablement depends on the mode flag, on whether text is selected (for the
        // selection-only actions) and on whether the caret touches a number (for the value
        // actions); CodepadCaretListener keeps the last two current afterwards.
        fEditorDocument.getActionManager().enableCodepadActions(sCodepadOn, 
                !fSyntaxTextPane.isSelectionEmpty(), 
                atNumericValue(fSyntaxTextPane));

        // Watches the three preferences whose changes CodepadPrefListener applies to this pane.
        fPrefListener = new CodepadPrefListener();
        
        Prefs.addListener(fPrefListener, 
                          "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, 
                          "EditorCodepadBoldTitles");
        Prefs.addListener(fPrefListener, 
                "EditorCodepadDefaultOutputFormat");

        // Both toolbar fields start from the default operands; tweakNumber reads the increment
        // field for add and subtract and the multiply field for multiply and divide.
        fCodepadIncField = createTextField(DEFAULT_INC);
        fCodepadIncField.setName("CodepadIncrementTextField");
        fCodepadIncField.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("editor.acc.CodepadIncrement"));

        fCodepadMultField = createTextField(DEFAULT_MULT);
        fCodepadMultField.setName("CodepadMultiplyTextField");
        fCodepadMultField.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("editor.acc.CodepadMultiply"));

        // The toolbar is built even when the mode is off, and it is attached to the container only
        // while the mode is on; showToolbar adds or removes it on later toggles.
        fToolbar = fEditorDocument.getActionManager().createCodepadToolbar(
                fCodepadIncField, fCodepadMultField);
        if(sCodepadOn)
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).
                addCodepadToolbar(fToolbar);

        // Registering here lets toggleCodepadMode reach this pane; cleanup removes it again.
        sCodepadList.add(this);

        // Takes the current highlighting and bold-title preferences; the LineManager constructor
        // attaches the document and caret listeners only if the mode is already on.
        fLineManager = new LineManager(EditorOptions.isCodepadHighlightingOn(), 
            EditorOptions.isCodepadBoldTitlesOn());

        drawAreas();

        // Ctrl plus the wheel edits numbers while the mode is on; any other wheel event is passed
        // on so that ordinary scrolling still works.
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // A copy of the event, with its point converted to the parent's coordinates and
                // its time, modifiers and scroll amounts kept, is dispatched to the parent
                // component, which handles the scroll. This condition is the exact negation of the
                // next one, so each event takes one of the two branches.
                if(!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    Component source = (Component)e.getSource();
                    Component dispatcher = source.getParent();
                    Point dispatchedPoint = SwingUtilities.convertPoint(
                            source, e.getPoint(), dispatcher);
                    dispatcher.dispatchEvent( 
                            new MouseWheelEvent(dispatcher, 
                                                MouseEvent.MOUSE_WHEEL, 
                                                e.getWhen(),
                                                e.getModifiers(),
                                                dispatchedPoint.x, 
                                                dispatchedPoint.y, 
                                                e.getClickCount(),
                                                e.isPopupTrigger(), 
                                                e.getScrollType(), 
                                                e.getScrollAmount(), 
                                                e.getWheelRotation()));
                }
                // The event is consumed so that the pane does not also scroll. With Shift held,
                // the step in the increment field is halved or doubled; otherwise the number at
                // the caret is decreased or increased. A rotation of +1 (toward the user) lowers
                // and -1 raises, and a larger rotation in one event changes nothing.
                if(sCodepadOn && e.isControlDown() && !e.isAltDown()){
                    e.consume();
                    if (e.isControlDown() && e.isShiftDown()) {
                        if (e.getWheelRotation() == +1) {
                            decreaseAddInc();
                        } else if (e.getWheelRotation() == -1) {
                            increaseAddInc();
                        }
                    } else {
                        if (e.getWheelRotation() == +1) {
                            decrementNumber(); 
                        } else if (e.getWheelRotation() == -1) {
                            incrementNumber(); 
                        }
                    }
                }
            }};
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
        
    }

    /**
     * Undoes the constructor, and the order matters. showToolbar still needs fEditorDocument and
     * fLineManager.cleanup still needs fSyntaxTextPane, so both run before those fields are set to
     * null. Leaving sCodepadList early stops later toggles from reaching a half-released pane.
     */
    void cleanup() {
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

    /**
     * Flips the shared flag, updates the menu label and saves the flag, then calls
     * codepadModeToggled on each registered pane so that their listeners, shading and toolbars
     * follow.
     */
    private static void toggleCodepadMode() {
        sCodepadOn = !sCodepadOn;
        ActionManager.setCodepadEnableText(
                sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        Prefs.setBooleanPref(sCodepadModeOn, sCodepadOn);
        for (Iterator it = sCodepadList.iterator(); it.hasNext();) {
            Codepad codepad = (Codepad)it.next();
            codepad.codepadModeToggled(sCodepadOn);            
        }
    }

    /**
     * Package-level read of the shared mode flag, also checked by endWaitOperation.
     */
    static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    /**
     * Evaluates the text of the cell holding the caret; when getDelimitedText fails it returns
     * null and nothing runs. The caret offset is captured now so that ErrorEvalObserver can
     * advance from it when advance is true, even if the user moves the caret during the run.
     */
    private void evalCurrentCell(boolean advance) {
        String contents = getDelimitedText();
        if (contents != null) {
            startWaitOperation(EditorApplication.intlString("codepad.status.evalCell"), false, fEditorDocument.getEditorView());
            sMatlab.evalConsoleOutput(contents, 
                                      new ErrorEvalObserver(advance,
                                                            fSyntaxTextPane.getCaretPosition(),
                                                            fEditorDocument.getEditorView()),
                                      256);
        }
    }

    private static void startWaitOperation(final String msg, 
                                           final boolean showProgress, 
                                           final EditorView editorView) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                EditorViewContainer editor = IDEEditor.getLastActiveDocument();
                if (editor != null) {
                    editor.setStatusText(msg);
                }
                editorView.getSyntaxTextPane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // While this flag is set, recalcHighlightedLines does nothing and drawAreas leaves
                // the pane's shading alone, so caret and document events cannot replace the
                // all-lines shading.
                editorView.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                if (showProgress &&
                    editorView.getCodepad().fLineManager.getShowHighlightedLines()) {
                    int[] hilited = new int[editorView.getSyntaxTextPane().getNumLines()];
                    for (int i = 0; i != hilited.length; ++i)
                        hilited[i] = i;
                    editorView.getSyntaxTextPane().setHighlightedLines(hilited);
                }
            }
        });
    }

    /**
     * Reverses startWaitOperation on the Swing thread. Because recalculation was frozen, the
     * shading is recomputed from the current caret when the mode is still on, or cleared when the
     * mode was switched off in the meantime.
     */
    private static void endWaitOperation(final EditorView editorView) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                editorView.getSyntaxTextPane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                EditorViewContainer editor = IDEEditor.getLastActiveDocument();
                if (editor != null) {
                    editor.setStatusText(sReady);
                }
                editorView.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                if(isCodepadEnabled()) {
                    editorView.getCodepad().fLineManager.recalcHighlightedLines();
                    editorView.getCodepad().drawAreas();
                } else {
                    editorView.getSyntaxTextPane().setHighlightedLines(null);
                }
            }
        });
    }

    /**
     * Completion handler for cell and file evaluation; it keeps the caret offset from when the run
     * started and the view to update.
     */
    private static class ErrorEvalObserver implements CompletionObserver {
        private int fCaretLocation;
        private boolean fAdvance;
        private EditorView fEditorView;

        public ErrorEvalObserver(boolean advance, 
                                 int caretLocation,
                                 EditorView editorView) {
            fAdvance = advance;
            fCaretLocation = caretLocation;
            fEditorView = editorView;
        }

        /**
         * Ends the wait state, optionally moves to the next cell, and reports a failure in a
         * dialog; all of the UI work here is queued with invokeLater.
         */
        public void completed(int id, final Object result) {
            endWaitOperation(fEditorView);

            if(fAdvance) {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        // Puts the caret back at the recorded offset before advancing, clamped to
                        // the current length, so an offset of 500 in a text now 450 characters
                        // long lands at 450; nextCell then steps on from the cell that was
                        // evaluated.
                        if(fEditorView.getSyntaxTextPane().getCaretPosition() != 
                           fCaretLocation)
                            fEditorView.getSyntaxTextPane().setCaretPosition(
                                  Math.min(fCaretLocation, 
                                  fEditorView.getSyntaxTextPane().getLength()));
                        fEditorView.getCodepad().nextCell();       
                    }
                });
            }
            // A dialog appears only when both status values are non-zero.
            if(Matlab.getExecutionStatus(id) != 0) {
                if(Matlab.getCodeBlockStatus(id) != 0) {
                    final String errorMessage;
                    // Uses the returned text when it is a non-empty String; otherwise the message
                    // depends on the code block status, with 1 giving error.eval and any other
                    // non-zero value giving error.evalInvalid.
                    if(result != null && result instanceof String && 
                        ((String)result).length() > 0)
                        errorMessage = (String)result;
                    else if(Matlab.getCodeBlockStatus(id) == 1)
                        errorMessage = EditorApplication.
                            intlString("error.eval");
                    else
                        errorMessage = EditorApplication.
                            intlString("error.evalInvalid");

                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            DialogFactory.showErrorMessage(
                                    fEditorView.getSyntaxTextPane(), 
                                    errorMessage);
                        }
                    });
                }
            }
        }
    }

    /**
     * Maps the default-format preference to a format name and publishes with it.
     */
    private void saveAndPublishDefault() {
        saveAndPublish(EditorOptions.convertCodepadDefaultFormat(
                    EditorOptions.getCodepadDefaultFormat()));
    }

    /**
     * Saves first when the document is dirty or an unsaved buffer, then passes the publishing
     * options to mdbpublish with all lines shaded while it runs. If saveFile returns false,
     * nothing is published and no message is shown here.
     */
    private void saveAndPublish(String format) {
        boolean saveOk = true;
        final EditorDocument doc = fEditorDocument;
        final EditorView parentEditorView = doc.getEditorView();

        if(doc.isDirty() || doc.isBuffer()) {
            saveOk = doc.saveFile();
            // This check runs only after a save; a clean, already-saved file skips both the save
            // and the check.
            if(saveOk && (!doc.isMFileOrUntitled())) {
                DialogFactory.showErrorMessage(parentEditorView, 
                        EditorApplication.intlString("error.publish"));
                saveOk = false;
            }
        }
        if(saveOk) {
            Boolean evalCode = 
                new Boolean(EditorOptions.isCodepadEvalCodeOn());
            Boolean newFigure = 
                new Boolean(EditorOptions.isCodepadNewFigureOn());
            Boolean displayCode = 
                new Boolean(EditorOptions.isCodepadDisplayCodeOn());

            Boolean thumbnail = 
                new Boolean(EditorOptions.isCodepadThumbnailOn());

            // null is sent when the default option is on and the custom value otherwise;
            // outputLocation below follows the same rule.
            String stylesheet = null;
            if(!EditorOptions.isCodepadDefaultStylesheetOn())
                stylesheet = EditorOptions.getCodepadCustomStylesheet();

            String outputLocation = null;
            if(!EditorOptions.isCodepadDefaultOutputLocation())
                outputLocation = EditorOptions.getCodepadCustomOutputLocation();

            String imageFormat = EditorOptions.convertCodepadImageFileType(
                    EditorOptions.getCodepadImageFileType());

            Boolean screenshot = 
                new Boolean(EditorOptions.isCodepadScreenshotCaptureOn());

            // -1 is sent when the matching size restriction is off, and the configured limit
            // otherwise.
            int maxHeight = -1;
            if(EditorOptions.isCodepadRestrictHeightOn())
                maxHeight = EditorOptions.getCodepadMaxImageHeight();

            int maxWidth = -1;
            if(EditorOptions.isCodepadRestrictWidthOn())
                maxWidth = EditorOptions.getCodepadMaxImageWidth();

            // Positional arguments for mdbpublish, so their order must match the parameters it
            // expects; Boolean and Integer wrappers are used because the array holds Objects.
            Object[] marshalledArgs = new Object[] { 
                doc.getPathname(), format, evalCode, newFigure, displayCode, 
                stylesheet, outputLocation, imageFormat, screenshot, 
                new Integer(maxHeight), new Integer(maxWidth), thumbnail };
            startWaitOperation(EditorApplication.intlString("codepad.status.publishing"), true, parentEditorView);
            sMatlab.fevalConsoleOutput("mdbpublish", 
                    marshalledArgs, 0, 
                    new CompletionObserver() {
                public void completed(int id, Object result) {
                    endWaitOperation(parentEditorView);
                    // On success a String result is passed to the open function; a failure or any
                    // other result type ends the work here.
                    if(Matlab.getExecutionStatus(id) == 0 
						&& result != null 
						&& result instanceof String) {
						//wrap the String result in Object[] to pass to Matlab
						Object[] marshalledArgs = new Object[] { (String)result };
						sMatlab.fevalConsoleOutput("open", marshalledArgs, 0,(CompletionObserver)null);
					}
                }
            });
        }
    }

    /**
     * Per-pane response to the global toggle: it refreshes action enablement, attaches or detaches
     * the LineManager listeners, and shows or hides the toolbar.
     */
    private void codepadModeToggled(boolean on) {
        fEditorDocument.getActionManager().enableCodepadActions(
                on, !fSyntaxTextPane.isSelectionEmpty(), 
                atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled(on);
        showToolbar(on);
    }

    /**
     * The desktop client is cast to EditorViewContainer, which holds the toolbar slot.
     */
    private void showToolbar(boolean show) {
        if (show) {
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).
                addCodepadToolbar(fToolbar);
        } else {
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).
                removeCodepadToolbar(fToolbar);
        }
    }

    /**
     * Pushes LineManager state to the pane: shaded lines for the caret's cell and bold divider
     * lines, each cleared when its preference is off or when there are no dividers at all.
     */
    void drawAreas() {
        if(fLineManager.getNumTaggedLines() == 0) {
            // While recalculation is frozen by startWaitOperation, the shading is left as it is so
            // that the all-lines progress shading survives redraws; bold lines are still updated.
            if (!fLineManager.isHighlightRecalcDisabled()) {
                fSyntaxTextPane.setHighlightedLines(null);
            }
            fSyntaxTextPane.setBoldLines(null);
            return;
        }
        if (!fLineManager.isHighlightRecalcDisabled()) {
            if (fLineManager.getShowHighlightedLines())
                fSyntaxTextPane.setHighlightedLines(
                   fLineManager.getHighlightedLines());
            else
                fSyntaxTextPane.setHighlightedLines(null);
        }

        if (fLineManager.getShowTaggedLines())
            fSyntaxTextPane.setBoldLines(
                    fLineManager.getTaggedLines());
        else
            fSyntaxTextPane.setBoldLines(null);
    }

    /**
     * Inserts a %% divider at the line of the selection start: before the line when the selection
     * starts at its first column, otherwise after the line's end.
     */
    private void addCellDivider() {
        try {
            int startDot = fSyntaxTextPane.getSelectionStart();
            int startLine = fSyntaxTextPane.getLineFromPos(startDot);

            // Edits are bracketed by startBlockEdit and endBlockEdit, and the finally clause
            // closes the block even after a BadLocationException.
            fSyntaxTextPane.startBlockEdit();

            if (startDot == fSyntaxTextPane.getLineStart(startLine))
                addDivider(startLine, true, fSyntaxTextPane, null, null);
            else 
                addDivider(startLine, false, fSyntaxTextPane, null, null);
        } catch (BadLocationException e) {
            // ignore
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    /**
     * Inserts TAG, an optional space-separated title and any followingText as a new line, and
     * leaves the caret right after that text. With atStart, the string and then a terminator go at
     * the line start, pushing the line down; otherwise they go at the line end with the terminator
     * in front. For example, the line a = 1 with atStart false and title T becomes a = 1 followed
     * by the line %% T, with the caret after T.
     */
    private static void addDivider(int line, 
                                   boolean atStart,
                                   SyntaxTextPane pane, 
                                   String title,
                                   String followingText) 
            throws BadLocationException {
        int location = -1;
        if (atStart) {
            location = pane.getLineStart(line);
        } else {
            location = pane.getLineEndNoEOL(line);
        }

        String dividerString = TAG;
        if (title != null && title.length() > 0) {
            dividerString += " " + title;
        }
        if (followingText != null && followingText.length() > 0) {
            dividerString += followingText;
        }

        pane.insert(location, dividerString);
        int newDot = location + dividerString.length();
        // At the line start the terminator goes after the string, so location moves past the
        // string; at the line end it goes before the string, so the caret target moves past the
        // terminator instead.
        if (atStart) {
            location += dividerString.length();
        } else {
            newDot += pane.getTerminator().length();
        }
        pane.insert(location, pane.getTerminator());
        pane.setCaretPosition(newDot);
    }

    /**
     * If only whitespace follows the first %%, the whole line including its line end is deleted;
     * otherwise one character is deleted at the tag, so %% Title becomes the plain comment % Title
     * and its text is kept.
     */
    private void removeDivider(int line) throws BadLocationException {
        String lineText = fSyntaxTextPane.getLineText(line);
        if(isWhitespace(lineText.substring(
                                lineText.indexOf(TAG) + TAG.length())))
            fSyntaxTextPane.delete(fSyntaxTextPane.getLineStart(line), 
                    fSyntaxTextPane.getLineEnd(line));
        else {
            int start = fSyntaxTextPane.getLineStart(line) + 
                lineText.indexOf(TAG);
            fSyntaxTextPane.delete( start, start + 1);
        }
    }

    /**
     * Turns the selection into one cell in three steps: a divider after the end line (unless that
     * line is already one), removal of dividers strictly between, then a divider before the start
     * line (unless that line is already one). The end is handled first and the middle from bottom
     * to top, so each insertion or deletion shifts only lines already handled. The start divider
     * goes before the whole start line even when the selection begins mid-line.
     */
    private void defineCellSelection() {
        int startDot;
        int endDot;
        int startLine;
        int endLine;
        try {
            startDot = fSyntaxTextPane.getSelectionStart();
            endDot = fSyntaxTextPane.getSelectionEnd();
            startLine = fSyntaxTextPane.getLineFromPos(startDot);
            endLine = fSyntaxTextPane.getLineFromPos(endDot);

            fSyntaxTextPane.startBlockEdit();

            if(!fLineManager.isTaggedLine(endLine)) {
                if (endDot == fSyntaxTextPane.getLineStart(endLine))
                    addDivider(endLine, true, fSyntaxTextPane, null, null);
                else 
                    addDivider(endLine, false, fSyntaxTextPane, null, null);
            }

            // Steps to the nearest divider at or above line i; while it lies below startLine it is
            // removed and the search continues above it. The loop ends once the found line is at
            // or above startLine, or when no divider remains and -1 comes back.
            for(int i = endLine-1; i > startLine; ) {
                i = fLineManager.getPrevTaggedLine(
                        fSyntaxTextPane.getLineStart(i));
                if(i > startLine) {
                    removeDivider(i);
                    i--;
                }
            }
            // When the start line is already a divider, only the caret moves, to the start of that
            // line.
            if(!fLineManager.isTaggedLine(startLine))
                addDivider(startLine, true, fSyntaxTextPane, null, null);
            else
                fSyntaxTextPane.setCaretPosition(
                        fSyntaxTextPane.getLineStart(startLine));
        } catch (BadLocationException e) {
            // ignore
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    /**
     * Adds a title. On an ordinary line a new %% TITLE divider is added, after the line when the
     * caret sits inside non-blank text and before it otherwise; on a divider line, TITLE is
     * inserted into it. In both cases TITLE ends up selected.
     */
    private static void insertCellTitle(final SyntaxTextPane pane,
                                        final TaggedLineManager lineManager) {
        int startDot;
        int startLine;
        try {
            pane.startBlockEdit();

            startDot = pane.getSelectionStart();
            startLine = pane.getLineFromPos(startDot);

            String curLine = pane.getLineTextNoEOL(startLine);

            if(!lineManager.isTaggedLine(startLine)) {
                String contents = TITLE_TEXT;                
                if (curLine != null && !isWhitespace(curLine) && 
                               startDot != pane.getLineStart(startLine))
                    addDivider(startLine, false, pane, contents, null);
                else 
                    addDivider(startLine, true, pane, contents, null);
                // addDivider left the caret just after the title, so stepping back by its length
                // gives the offset where TITLE starts.
                final int insertDot = pane.getCaretPosition() - contents.length();

                 // Select the inserted title
                pane.getCaret().setDot(insertDot);
                pane.getCaret().moveDot(insertDot +contents.length());
            } else { // Just add the text to the current cell
                int lineStart = pane.getLineStart(startLine);
                // A bare %% is shorter than TAG_SPACE, so a space is appended before the title
                // goes in.
                if(curLine.length() < TAG_SPACE.length()) {
                    pane.insert(lineStart+curLine.length(), " ");
                }
                // Keeps the title from landing inside the tag: on a bare %% line with the caret at
                // its start, after the space is appended insertDot is lineStart+3, giving %%
                // TITLE.
                final int insertDot = Math.max(startDot, 
                        lineStart+TAG_SPACE.length());
                pane.insert(insertDot, TITLE_TEXT);

                 // Select the inserted title
                pane.getCaret().setDot(insertDot);
                pane.getCaret().moveDot(insertDot +TITLE_TEXT.length());
            }
        } catch (BadLocationException be) {
            // ignore
        } finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Inserts a single descriptive comment line, or starts a new cell with it when the caret is in
     * ordinary code.
     */
    private static void insertDescriptiveText (final SyntaxTextPane pane,
                                               final TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, DESCRIPTIVE_START, DESCRIPTIVE_TEXT, false);
    }

    /**
     * The preformatted prefix has two spaces after %, and the block is framed by blank % lines.
     */
    private static void insertPreformattedText(final SyntaxTextPane pane,
                                               final TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "%  ",  PREFORMATTED_TEXT, true);
    }
    
    /**
     * Overload that adds nothing after the inserted text.
     */
    private static void insertBlockTextMarkup (final SyntaxTextPane pane,
                                               final TaggedLineManager lineManager,
                                               final String prefix,
                               			       final String text,
                                               final boolean preformatted) {
        insertBlockTextMarkup(pane, lineManager, prefix, "",  text, preformatted);
    }
    
    /**
     * Inserts a block such as descriptive text, a list or an equation. On an ordinary line outside
     * a block it starts a new cell holding the block; inside a block or on a divider line it adds
     * to the current cell. prefix starts the first inserted line, prepend is appended after the
     * text, and preformatted blocks get a % line before and after. In all cases the text
     * placeholder ends up selected.
     */
    private static void insertBlockTextMarkup (final SyntaxTextPane pane,
                                               final TaggedLineManager lineManager,
                                               final String prefix,
                                               final String prepend,
                               			       final String text,
                                               final boolean preformatted) {
        int startDot;
        int startLine;
        try {
            pane.startBlockEdit();

            startDot = pane.getSelectionStart();
            startLine = pane.getLineFromPos(startDot);
            int lineStart = pane.getLineStart(startLine);
            //We need to always have an opening % block for each line
            String descriptiveStart = DESCRIPTIVE_START;
            String curLine = pane.getLineTextNoEOL(startLine);
            // Every inserted block starts on a new line with its prefix.
            String decoratedPrefix = "\n" + prefix;
            // A new cell is started only when the caret is neither inside a formatted block nor on
            // a divider line.
            if(!isInFormattedBlock(pane, startDot, lineManager.getPrevTaggedLine(startDot)) &&
                    !lineManager.isTaggedLine(startLine)) {
                //The current line is an ordinary line, so start a new cell
                //holding the text
                String tail = prepend;
                String head = "";
                //If this is a preformatted block then we need to make sure we are an
                //empty comment before the inserted text and an empty comment after
                //the inserted text
                if(preformatted) {
                    // For the list, the lines added after the divider are %, then % * ITEM1 and %
                    // * ITEM2, then a closing %. For the equation the middle line is % $$e^{\pi i}
                    // + 1 = 0$$, because prepend is placed in the tail.
                    tail = prepend + "\n" + descriptiveStart;
                    head = "\n" + descriptiveStart;
                }
                String decoratedText = decoratedPrefix + text;
                if (curLine != null && !isWhitespace(curLine) &&
                        startDot != pane.getLineStart(startLine))
                    addDivider(startLine, false, pane, null, head + decoratedText + tail);
                else
                    addDivider(startLine, true, pane, null, head + decoratedText + tail);
                // The caret sits just after head, decoratedText and tail, so subtracting the text
                // and tail lengths and adding back the prefix length lands on the first character
                // of text; the selection then spans exactly the length of text.
                final int insertDot = pane.getCaretPosition() - decoratedText.length()
                        - tail.length() + decoratedPrefix.length();
                 // Select the inserted text
                pane.getCaret().setDot(insertDot);
                pane.getCaret().moveDot(insertDot + decoratedText.length() - decoratedPrefix.length());
            } else {
                //We are inside a formatted block or on a tagged line, so add
                //the text to the current cell
                String head = "";
                String tail = prepend;
                int insertDot;
                if(preformatted) {
                    // In a preformatted insert with the caret at the start of an ordinary line,
                    // the block goes above the line, framed by % lines, and the current line is
                    // pushed below it; otherwise the block is added after the end of the current
                    // line.
                    if(!lineManager.isTaggedLine(startLine) && startDot <= lineStart) {
                        insertDot = pane.getLineStart(startLine);
                        head = descriptiveStart + "\n" + prefix;
                        tail = prepend + "\n" + descriptiveStart + "\n";
                    } else {
                        insertDot = pane.getLineEndNoEOL(startLine);
                        head = "\n" + descriptiveStart + "\n" + prefix;
                        tail = prepend + "\n" + descriptiveStart;
                    }
                } else if (lineManager.isTaggedLine(startLine)) {
                    // On a divider line, plain text goes onto a new % line just under it.
                    head = decoratedPrefix; 
                    insertDot = pane.getLineEndNoEOL(startLine);
                } else 
                   insertDot = Math.max(startDot, 
                        lineStart + descriptiveStart.length());
                // Plain text inside a block is inserted at the caret but never before the %
                // prefix, so with the caret at the first column it goes in two characters later.
                // The selection covers only text and skips head.
                pane.insert(insertDot, head + text + tail);

                 // Select the inserted text
                pane.getCaret().setDot(insertDot + head.length()); 
                pane.getCaret().moveDot(insertDot + head.length() + text.length());
            }
        } catch (BadLocationException be) {
            // ignore
        } finally {
            pane.endBlockEdit();
        }
    }

    private static void insertBoldText (final SyntaxTextPane pane,
                                        final TaggedLineManager lineManager) {
        insertTextMarkup (" *",  "* ",  BOLD_INSERT_TEXT, pane, lineManager);
    }

    private static void insertMonospacedText (final SyntaxTextPane pane,
                                              final TaggedLineManager lineManager) {
        insertTextMarkup ( " |",  "| ",  MONO_INSERT_TEXT, pane, lineManager);
    }
    
    /**
     * Wraps the selection, or a placeholder when nothing is selected, in inline delimiters such as
     * *...* or |...|. The selection ends are trimmed of whitespace, and a delimiter's outer space
     * is dropped when the neighbouring character is already whitespace. Inside one formatted block
     * the delimiters go in place; otherwise a new cell and % prefixes are added so that the marked
     * text lies in a comment block.
     */
    private static void insertTextMarkup(String preTag, String postTag, String curTag,
                                  SyntaxTextPane pane, TaggedLineManager lineManager) {
        int startDot;
        int endDot;
        int startLine;
        int endLine;
        //if we have no text selected then we need to add markup surrounding the text
        //placeholder passed in
        boolean noSelection = pane.isSelectionEmpty() ? true : false;
        try {
            pane.startBlockEdit();
            startDot = pane.getSelectionStart();
            endDot = pane.getSelectionEnd();
            startLine = pane.getLineFromPos(startDot);
            endLine = pane.getLineFromPos(endDot);
            //We need to know if we are at the beginning of a cell so we can add an 
            //opening tag which doesn't break up the selected text
            if(!noSelection &&
                isInFormattedBlock(pane, startDot, lineManager.getPrevTaggedLine(startDot))) {
                // With a selection inside a formatted block, the start is moved past the % prefix
                // so that the delimiter is not placed inside it; the end gets the same treatment
                // below.
                startDot = Math.max(startDot, pane.getLineStart(startLine) + DESCRIPTIVE_START.length());
            }
            //If we start and end with whitespace we don't want to include it for the tag
            while (startDot < endDot && Character.isWhitespace(pane.getCharAt(startDot))) {
                // For example, a selection of two spaces, foo and a space shrinks to foo, and an
                // all-whitespace selection collapses to an empty range.
                startDot++;
                startLine = pane.getLineFromPos(startDot);
            }
            while (endDot > startDot && Character.isWhitespace(pane.getCharAt(endDot - 1))) {
                endDot--;
                endLine = pane.getLineFromPos(endDot);
            }
            if(!noSelection &&
                isInFormattedBlock(pane, endDot, lineManager.getPrevTaggedLine(endDot))) {
                endDot = Math.max(endDot, pane.getLineStart(endLine) + DESCRIPTIVE_START.length());
            }
            //Drop the leading or trailing space of a tag when the text next
            //to it is already whitespace
            if(preTag.startsWith(" ") && startDot > 0 && 
               Character.isWhitespace(pane.getCharAt(startDot - 1))) {
                // For example, bold at the end of % hello, just before the line end, keeps the
                // leading space of ' *' because o precedes it, but drops the trailing space of '*
                // ' because a line end follows, which gives % hello *BOLD TEXT*.
                preTag = preTag.substring(1);
            }
            if(postTag.endsWith(" ") && endDot < pane.getLength() && 
               Character.isWhitespace(pane.getCharAt(endDot))) {
                postTag = postTag.substring(0, postTag.length() - 1);
            }
            
            // The trimmed range becomes the selection, so later reads of the selection see it.
            pane.setSelectionStart(startDot);
            pane.setSelectionEnd(endDot);
            startLine = pane.getLineFromPos(startDot);
            endLine = pane.getLineFromPos(endDot);
            // Markup goes in place only if both ends sit in the same cell and both are inside a
            // formatted block; any other case takes the first branch, which builds the block.
            int prevTaggedStartLine = lineManager.getPrevTaggedLine(startDot);
            int prevTaggedEndLine = lineManager.getPrevTaggedLine(endDot);
            //We need to be aware if we are surrounding something that
            //is already marked as a formatted block
            if(prevTaggedStartLine != prevTaggedEndLine ||
                !isInFormattedBlock(pane, startDot, prevTaggedStartLine) ||
                !isInFormattedBlock(pane, endDot, prevTaggedEndLine)) {
                //If we start inside a formatted block we just insert the preTag.
                if(isInFormattedBlock(pane, startDot, lineManager.getPrevTaggedLine(startDot))) {
                    pane.setSelectionStart(startDot);
                    pane.insert(startDot, preTag);
                } else {
                    //We are not in a formatted block, so we need to insert the preTag
                    //but first we need to make sure we do not split up a cell.  We do this
                    //by adding in the start of a cell, and a starting tag that is re-used.
                    if(preTag.startsWith(" ")) {
                        preTag = preTag.substring(1);
                    }
                    // Outside a block the markup starts a new cell: %% on one line, then a % line
                    // that begins with the delimiter, whose leading space was removed because it
                    // now follows the prefix.
                    String cellStart = TAG + "\n" + DESCRIPTIVE_START + preTag;
                    String curLine = pane.getLineTextNoEOL(startLine);
                    //We don't need to add a terminator if it is still here, just add the 
                    //preTag.  Otherwise we need to add both a terminator and the preTag
                    if(!curLine.equals("") &&
                        (pane.getSelectedText() != null || 
                            pane.getSelectionStart() != pane.getLineStart(startLine)) &&
                        (pane.getSelectedText() == null ||
                            pane.getSelectedText().indexOf(curLine) == -1)) {
                          // A line break is put in front when the current line has text and either
                          // nothing is selected with the caret past the line start, or the
                          // selection does not contain the whole line text; the new divider then
                          // gets its own line.
                          cellStart = "\n" + cellStart;
                    }
                    pane.insert(startDot, cellStart);  
                }
                // The inserts above move the selection, so its ends are read back before the
                // closing delimiter is placed.
                startDot = pane.getSelectionStart();
                endDot = pane.getSelectionEnd();
                startLine = pane.getLineFromPos(startDot);
                endLine = pane.getLineFromPos(endDot);
                //Go through every line in the inserted text and make sure it
                //is prefixed with the trigger text otherwise we will break up
                //the cell with this text.
                for (int line = startLine + 1; line <= endLine; ++line) {
                    // Each following selected line that is not already in a block gets the %
                    // prefix, so the marked text stays one comment block instead of breaking out
                    // into code.
                    int lineStart = pane.getLineStart(line);
                    if(!isInFormattedBlock(pane, lineStart, lineManager.getPrevTaggedLine(lineStart)))
                        pane.insert(lineStart, DESCRIPTIVE_START);
                }
                //Save the holder text for later
                String placeHolderText = postTag;
                //If we have no selection then we need to add placeholder text
                //otherwise we just want to add the end tag
                if(!noSelection)
                    placeHolderText = placeHolderText;
                else
                    placeHolderText = curTag + placeHolderText;
                //We need to find the end of the selection after we have inserted
                //the default markup so we know where to add the closing tag.
                endDot = pane.getSelectionEnd();
                // With no selection the placeholder goes in before postTag, at the selection end
                // as it stands after the prefixes above.
                pane.insert(endDot, placeHolderText);

                //Set the caret to highlight the default markup
                pane.getCaret().setDot(startDot); 
                // The selection runs from the start to just before postTag, which covers the
                // placeholder when nothing was selected.
                pane.getCaret().moveDot(endDot + placeHolderText.length() - postTag.length());
            } else {
                // Both ends are already in one block, so the delimiters go around the range, the
                // closing one shifted by the length of preTag.
                if(!noSelection) {
                    pane.insert(startDot, preTag);
                    pane.insert(endDot + preTag.length(), postTag);

                    //Set the caret to highlight the default markup
                    pane.getCaret().moveDot(endDot + preTag.length()); 
                } else {
                   // For example, with preTag ' *' and postTag * this inserts ' *BOLD TEXT*' and
                   // selects BOLD TEXT.
                   pane.insert(startDot, preTag + curTag + postTag);

                   //Set the caret to highlight the default markup
                   pane.getCaret().setDot(startDot + preTag.length()); 
                   pane.getCaret().moveDot(startDot + preTag.length() + curTag.length());
                }
            }
        } catch(BadLocationException be) {
            //ignore
        } finally {
            pane.endBlockEdit(); 
        } 
    }

    /**
     * The list prefix % * starts the first item; BULLETED_LIST already carries the second item's
     * prefix.
     */
    private static void insertBulletedList(final SyntaxTextPane pane,
                                           final TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% * ", BULLETED_LIST, true);
    }

    /**
     * The equation gets $$ before it through the prefix and after it through prepend, all on one
     * comment line.
     */
    private static void insertTexEquation(final SyntaxTextPane pane,
                                           final TaggedLineManager lineManager) {
        insertBlockTextMarkup(pane, lineManager, "% $$", "$$", TEX_EQ, true);
    }


    /**
     * Evaluates the full text of the pane, with all lines shaded while it runs and no advancing
     * afterwards. An OutOfMemoryError, for example while copying a very large text, is caught here
     * and reported instead of ending the operation abruptly.
     */
    private void evalAll() {
        try {
            String contents = fSyntaxTextPane.getText();
            startWaitOperation(EditorApplication.intlString("codepad.status.evalAll"), true, fEditorDocument.getEditorView());
            sMatlab.evalConsoleOutput(contents, 
                              new ErrorEvalObserver(false,
                                                    fSyntaxTextPane.getCaretPosition(),
                                                    fEditorDocument.getEditorView()),
                              256);
        }catch(OutOfMemoryError e) {
            // Asks for a garbage collection and finalization before the message is shown, then
            // returns without evaluating.
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(fSyntaxTextPane, EditorApplication.intlString("msg.Notenoughmemorytoeval") + e.getLocalizedMessage());
            return;
        }
    }

    /**
     * Moves the caret to the next divider below the caret's line; on or after the last divider,
     * getNextTaggedLine gives -1 and the caret stays where it is.
     */
    private void nextCell() {
        int line, dotToSet = -1;
        try {
            line = fLineManager.getNextTaggedLine(
                    fSyntaxTextPane.getCaretPosition());
            if (line != -1 && line < fSyntaxTextPane.getNumLines())
                dotToSet = fSyntaxTextPane.getLineStart(line);
            if (dotToSet != -1) {
                scroll(false, dotToSet);
            }
        } catch (BadLocationException e) {
            // ignore
        }
    }

    private void prevCell() {
        int caretPos = -1, line, dotToSet = -1;
        try {
            caretPos = fSyntaxTextPane.getCaretPosition();
            line = fLineManager.getPrevTaggedLine(caretPos);
            if(line >= 0) {
                dotToSet = fSyntaxTextPane.getLineStart(line); 
                if(dotToSet == caretPos) {
                    dotToSet = -1;
                    if(caretPos >= 1) {
                        line = fLineManager.getPrevTaggedLine(caretPos - 1);
                        if (line >= 0) {
                            dotToSet = fSyntaxTextPane.getLineStart(line);
                        } else if (fSyntaxTextPane.getLineStart(0) != caretPos) {
                            dotToSet = fSyntaxTextPane.getLineStart(line = 0);
                        }
                    }
                }
            } else if (fSyntaxTextPane.getLineStart(0) != caretPos) {
                dotToSet = fSyntaxTextPane.getLineStart(line = 0);
            }
            if (dotToSet != -1) {
                scroll(true, dotToSet);
            }
        } catch (BadLocationException be) {
            // ignore
        }
    }

    /**
     * prevCell passes true and nextCell passes false; the caret is set first, then blockScroll is
     * called with the inverted flag and 10.
     */
    private void scroll(boolean setBlockAbove, int dotToSet) {
        fSyntaxTextPane.setDotMinScroll(dotToSet);
        fSyntaxTextPane.blockScroll(!setBlockAbove, 10);
    }

    /**
     * Shows a popup below the cell-title toolbar component that lists the titled dividers;
     * untitled ones are left out, and when there are none a single no-cells entry is shown.
     * Nothing appears if the component is null.
     */
    private void showCellTitles() {
        String titles[] = getTagTitles();

        Component c = fEditorDocument.getActionManager().getToolbarCellTitleComponent();
        Action a[];
        if (titles.length != 0) {
            a = new Action[titles.length];
            for (int i = 0; i < titles.length; i++) {
                a[i] =  new PopupAction(this, titles[i], i);
            }
        } else {
            a = new Action[1];
            a[0] = new PopupAction(this, EditorApplication.intlString("toolbar.CodepadNoCells"), 0);
        }
        if (c != null)
            new ScrollablePopupList(a).showPopup(c, 0, c.getHeight());
    }

    /**
     * Popup entry that remembers its title's position in getTagTitles, so that choosing it finds
     * the same divider again through getCellLineStart.
     */
    private static class PopupAction extends MJAbstractAction {
        int fIndex;
        private final Codepad codepad;

        public PopupAction(Codepad codepad, String descString, int index) {
            super(descString);
            this.codepad = codepad;
            fIndex = index;
        }
        public void actionPerformed(ActionEvent evt) {
            try {
                // The no-cells entry is recognised by its label and only returns focus to the
                // pane.
                if (!this.getName().equals(EditorApplication.intlString("toolbar.CodepadNoCells")))
                    codepad.fSyntaxTextPane.setCaretPosition(
                            codepad.fSyntaxTextPane.getLineStart(
                                codepad.getCellLineStart(fIndex)));
                codepad.fSyntaxTextPane.requestFocus();
            } catch(BadLocationException be) {
                // ignore
            }
        }
    }

    /**
     * Collects the text after %% on each divider that has non-blank text, in line order. The
     * leading space is kept, so %% Setup gives ' Setup'.
     */
    private String[] getTagTitles() {
        int[] taggedLines = fLineManager.getTaggedLines();
        List titleList = new ArrayList();

        for(int i=0; i!=taggedLines.length; i++) {
            try {
                // Every divider line starts with TAG, so cutting its length removes exactly the
                // tag.
                String lineText = fSyntaxTextPane.getLineTextNoEOL(taggedLines[i]).
                                        substring(TAG.length());
                if (lineText.length() > 0 && !isWhitespace(lineText)) {
                    titleList.add(lineText);
                }
            } catch(BadLocationException be) {
                // ignore
            }
        }
        return (String[])titleList.toArray(new String[0]);
    }

    /**
     * Returns true when every character is whitespace, which includes the empty string.
     */
    private static boolean isWhitespace(String s) {
        char[] arr = s.toCharArray();
        int i=0;
        boolean whitespace = true;
        while(i < arr.length && whitespace) {
            if(java.lang.Character.isWhitespace(arr[i])) {
               i++; 
            } else {
               whitespace = false;
            }
        }
        return whitespace;
    }

    private int getCellLineStart(int index) {
        int[] taggedLines = fLineManager.getTaggedLines();
        int count = 0;

        for(int i=0; i!=taggedLines.length; i++) {
            try {
                String lineText = fSyntaxTextPane.getLineTextNoEOL(taggedLines[i]).
                                        substring(TAG.length());
                if (lineText.length() > 0 && !isWhitespace(lineText)) {
                    if (count == index) {
                        return taggedLines[i];
                    }
                    count++;
                }
            } catch(BadLocationException be) {
                // ignore
            }
        }
        return 0;
    }

    private String getDelimitedText () {
        try {
            int start = fLineManager.getPrevTaggedLine(
                        fSyntaxTextPane.getCaretPosition());
            int end = fLineManager.getNextTaggedLine(
                        fSyntaxTextPane.getCaretPosition());
            if (end == -1)
                end = fSyntaxTextPane.getNumLines()-1;
            if (start == -1)
                start = 0;
            return fSyntaxTextPane.getTextStartEnd(
                    fSyntaxTextPane.getLineStart(start),
                    fSyntaxTextPane.getLineEnd(end));
        } catch (BadLocationException be) {
            return null;
        }
    }

    /**
     * Returns true when the caret or selection touches a run of digits, dots or minus signs that
     * parses as a number; the selection itself is left unchanged.
     */
    static boolean atNumericValue (final SyntaxTextPane textPane) {
         return numericSelection(false, textPane);
    }

    /**
     * Grows the range over neighbouring characters accepted by isNumeric in both directions, then
     * checks that sFmt can parse the run; with expand set, the run becomes the selection. For
     * example, a caret between 4 and 2 in x = 42; gives the run 42.
     */
    private static boolean numericSelection(final boolean expand, final SyntaxTextPane textPane) {
        int startDot = textPane.getSelectionStart();
        int endDot = textPane.getSelectionEnd();
        
        int length = textPane.getLength();
        try {
            //Forward search for the end of the selection we want to try and derive
            while (endDot < length && isNumeric(textPane.getCharAt(endDot)) ) {
                endDot++;
            }
            while (startDot > 0  && isNumeric(textPane.getCharAt(startDot - 1)) ) {
                startDot--;
            }
            // With nothing numeric on either side the range stays empty, and the answer is false.
            if(startDot == endDot) {
                return false;
            }
        
            try {
                // parse(String) throws only when no number can be read at the start, so a run such
                // as 3-2 passes and is later read as 3, while a run of -- fails.
                sFmt.parse(textPane.getTextStartEnd(startDot, endDot)).doubleValue();
            }
            catch(ParseException pe) {
                return false;
            }
            if(expand)
                textPane.select(startDot, endDot);
            return true;
        } catch(BadLocationException be) {
            return false;
        }
    }
    
    /**
     * Characters that may belong to a number run; letters and plus signs end the run.
     */
    private static boolean isNumeric(final char c) {
        return Character.isDigit(c) || c == '.' || c == '-';
        
    }

    /**
     * Each of the four value actions first widens the selection to the number run and does nothing
     * when there is no parsable number.
     */
    private void incrementNumber() {
        if(numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }
    
    private void decrementNumber() {
        if(numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }
    
    private void multiplyNumber() {
        if(numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }
    
    private void divideNumber() {
        if(numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }
    
    /**
     * Applies the operation to the selected number using the operand from the matching toolbar
     * field, writes the result formatted by sFmt over the selection, selects it, then evaluates
     * the cell again. For example, 42 with increment 1.0 gives 43, and with multiplier 1.1 gives
     * 46.2, the floating-point tail dropped by the five-digit limit. Parse or edit failures end
     * the method silently.
     */
    private void tweakNumber(final int operation) {
        String numberString = fSyntaxTextPane.getSelectedText();
        double number;

        try {
            number = sFmt.parse(numberString).doubleValue();
        }catch(ParseException pe) {
            return;
        }

        try{
            double changeVal;
            if(operation == KeyEvent.VK_ADD ||
                operation == KeyEvent.VK_SUBTRACT)
                changeVal = sFmt.parse(fCodepadIncField.getText()).doubleValue();
            else
                changeVal = sFmt.parse(fCodepadMultField.getText()).doubleValue();

            double newVal;
            if(operation == KeyEvent.VK_ADD ||
                operation == KeyEvent.VK_SUBTRACT)
            {
                if(operation == KeyEvent.VK_ADD)
                    newVal = number + changeVal;
                else
                    newVal = number - changeVal;
            } else {
                if(operation == KeyEvent.VK_MULTIPLY)
                    newVal = number * changeVal;
                else
                    newVal = number / changeVal;
            }
            int startSelection = fSyntaxTextPane.getSelectionStart();
            // The written text can differ from the exact double because of the five-digit limit,
            // and the next tweak parses that rounded text.
            String newValString = sFmt.format(newVal);

            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(startSelection, 
                        fSyntaxTextPane.getSelectionEnd(), newValString);
                fSyntaxTextPane.select(startSelection, startSelection + 
                        newValString.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }
            evalCurrentCell(false);
        }catch(Exception e) {}
    }
    
    /**
     * Doubles the add and subtract step, so 1.0 becomes 2.0 in value; field text that cannot be
     * parsed is left unchanged.
     */
    private void increaseAddInc() {
        try {
            double newInc = sFmt.parse(fCodepadIncField.getText()).doubleValue() * 2;
            fCodepadIncField.setText(sFmt.format(newInc));
            fCodepadIncField.revalidate();
        } catch(Exception e) {}
    }
    
    /**
     * Halves the step. The field text is rounded to five fraction digits and parsed again each
     * time, so enough halvings turn it into 0, which later doubling leaves at 0.
     */
    private void decreaseAddInc() {
        try {
            double newInc = sFmt.parse(fCodepadIncField.getText()).doubleValue() * .5;
            fCodepadIncField.setText(sFmt.format(newInc));
        } catch(Exception e) {}
    }
    
    /**
     * Adds 0.1 to the multiplier; 1.1 becomes 1.2000000000000002, which sFmt writes as 1.2.
     */
    private void increaseMultInc() {
        try {
            double newMult = .1 + sFmt.parse(fCodepadMultField.getText()).doubleValue();
            fCodepadMultField.setText(sFmt.format(newMult));
            fCodepadMultField.revalidate();
        } catch(Exception e) {}
    }
    
    /**
     * Subtracts 0.1 with no lower bound, so 0.1 steps to 0 and then to -0.1.
     */
    private void decreaseMultInc() {
        try {
            double newMult = sFmt.parse(fCodepadMultField.getText()).doubleValue() - .1;
            fCodepadMultField.setText(sFmt.format(newMult));
            fCodepadMultField.revalidate();
        } catch(Exception e) {}
    }

    private String getTag() {
        return TAG;
    }

    private String getTagSpace () {
        return TAG_SPACE;
    }

    /**
     * Text field that shows initVal through Double.toString, with its preferred and maximum width
     * pinned to 40 so that the toolbar does not stretch it.
     */
    private MJTextField createTextField(double initVal) {
        MJTextField field = new MJTextField(Double.toString(initVal)) {
            public Dimension getPreferredSize() {
                Dimension d;
                d = super.getPreferredSize();
                d.width = 40;
                return d;
            }
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        return field;
    }

    /**
     * Called from CodepadPrefListener; the LineManager redraws only when the value actually
     * changes.
     */
    private void setShowHighlightedLines(boolean showHighlightedLines) {
        fLineManager.setShowHighlightedLines(showHighlightedLines);
    }

    private void setShowBoldTitles(boolean showBoldTitles) {
        fLineManager.setShowTaggedLines(showBoldTitles);
    }

    /**
     * Tracks the divider lines and the shaded lines of the caret's cell for this pane. While the
     * mode is on, its document listener rescans the dividers after edits that may add or remove
     * one, and its caret listener recomputes the shading when the caret changes cell; each such
     * change ends with drawAreas.
     */
    private class LineManager implements TaggedLineManager {
        private List fTaggedLines = new ArrayList();
        /**
         * Lines shaded for the caret's cell; each recalculation replaces the whole array rather
         * than editing it.
         */
        private int[] fHighlightedLines = new int[0];
        private boolean fShowHighlightedLines = true;
        private boolean fShowTaggedLines = true;
        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        private CodepadCaretListener fCaretListener = new CodepadCaretListener();
        /**
         * Set by startWaitOperation and cleared by endWaitOperation to freeze the shading during a
         * run.
         */
        private boolean fDisableHighlightRecalc = false;

        /**
         * Listeners are attached only if the mode is on now; otherwise codepadModeToggled attaches
         * them later.
         */
        private LineManager(boolean showHighlightedLines, boolean showTaggedLines) {
            fShowHighlightedLines = showHighlightedLines;
            fShowTaggedLines = showTaggedLines;
            if (sCodepadOn) {
                fSyntaxTextPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fSyntaxTextPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
        }

        /**
         * Detaches both listeners; called from Codepad.cleanup before the pane reference is
         * cleared.
         */
        void cleanup() {
            fSyntaxTextPane.getDocument().removeDocumentListener(fDocumentListener);
            fSyntaxTextPane.removeCaretListener(fCaretListener);
        }

        /**
         * Rebuilds the divider list by scanning every line; while the mode is off it does nothing
         * and leaves the list as it was, since codepadModeToggled empties it on switch-off. For
         * example, %% and %% Intro are dividers, while %%Intro and %%% are not.
         */
        private void recalcTaggedLines() {
            if(sCodepadOn) {
                fTaggedLines.clear();
                String lineText;
                int numLines = fSyntaxTextPane.getNumLines();
                try{
                    for(int i=0; i!=numLines; i++) {
                        lineText = fSyntaxTextPane.getLineTextNoEOL(i);
                        if(lineText.startsWith(getTag()) &&
                          (lineText.length() == getTag().length() || 
                           lineText.startsWith(getTagSpace())))
                            fTaggedLines.add(new Integer(i)); 
                    }
                }catch(BadLocationException be) {}
            }
        }
        /**
         * On switch-on the caret memory is reset so that the first caret event recomputes the
         * shading; on switch-off both lists are emptied, so the drawAreas call then clears the
         * bold and shaded lines.
         */
        private void codepadModeToggled(boolean codepadMode) {
            if(codepadMode) {
                fSyntaxTextPane.getDocument().
                    addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fSyntaxTextPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            } else {
                fSyntaxTextPane.getDocument().removeDocumentListener(
                        fDocumentListener);
                fSyntaxTextPane.removeCaretListener(fCaretListener);
                fTaggedLines.clear();
                fHighlightedLines = new int[0];
            }
            Codepad.this.drawAreas();
        }

        void setDisableHighlightRecalc(boolean disable) {
            fDisableHighlightRecalc = disable;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        int[] getHighlightedLines() {
            return fHighlightedLines;
        }

        /**
         * Turning shading on recomputes it and turning it off empties it; drawAreas runs only when
         * the value changes.
         */
        void setShowHighlightedLines(boolean showHighlightedLines) {
            boolean oldval = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            if (showHighlightedLines != oldval) {
                if (showHighlightedLines)
                    recalcHighlightedLines();
                else
                    fHighlightedLines = new int[0];
                Codepad.this.drawAreas();
            }
        }

        void setShowTaggedLines(boolean showTaggedLines) {
            boolean oldval = fShowTaggedLines;
            fShowTaggedLines = showTaggedLines;
            if (showTaggedLines != oldval) {
                Codepad.this.drawAreas();
            }
        }

        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }

        boolean getShowTaggedLines() {
            return fShowTaggedLines;
        }

        /**
         * indexOf compares Integer values with equals, so a freshly boxed line number still
         * matches.
         */
        public boolean isTaggedLine(int line) {
            int index = fTaggedLines.indexOf(new Integer(line));
            if(index == -1)
                return false;
            else
                return true;
        }

        int getNumTaggedLines() {
            return fTaggedLines.size();
        }

        public int getPrevTaggedLine(int caret) throws BadLocationException {
            int curLine = fSyntaxTextPane.getLineFromPos(caret);
            int currentLoc = curLine; 

            if (fTaggedLines.indexOf(new Integer(currentLoc)) != -1) {
                return currentLoc;
            } 
            
            currentLoc--;
            while(currentLoc > 0 && fTaggedLines.indexOf(new Integer(currentLoc)) == -1) {
                currentLoc--;
            }
            if(currentLoc == 0 && fTaggedLines.indexOf(new Integer(currentLoc)) == -1)
                currentLoc = -1;
            return currentLoc; 
        }

        int getNextTaggedLine(int caret) throws BadLocationException {
            int curLine = fSyntaxTextPane.getLineFromPos(caret);
            int numLines = fSyntaxTextPane.getNumLines();
            int currentLoc = curLine + 1; 
            // The scan stops at the last line, numLines-1, and the test below accepts that line
            // only if it is a divider; for a caret on the last line, currentLoc starts past the
            // end and the result is -1.
            while((currentLoc + 1) < numLines && fTaggedLines.indexOf(new Integer(currentLoc)) == -1) {
                currentLoc++;
            }
            if(currentLoc >= (numLines - 1) && fTaggedLines.indexOf(new Integer(currentLoc)) == -1) {
                currentLoc = -1;
            }
            return currentLoc; 
        }

        /**
         * Copies the list into a new array, so callers may keep or change it without affecting
         * this manager.
         */
        int[] getTaggedLines() {
            int[] taggedLines = new int[fTaggedLines.size()];
            for(int i=0; i!=fTaggedLines.size(); i++) {
                taggedLines[i] = ((Integer)fTaggedLines.get(i)).intValue();
            }
            return taggedLines;
        }

        /**
         * Refreshes the selection- and value-dependent actions on every caret move, and recomputes
         * the shading only when the caret enters another cell. fPreviousLoc holds the caret offset
         * from the last event, and UNSET forces a recompute.
         */
        private class CodepadCaretListener implements CaretListener {
            private final int UNSET = -1;
            private int fPreviousLoc = UNSET;

            public void resetCaretInfo() {
                fPreviousLoc = UNSET;
            }

            public void caretUpdate(CaretEvent e) {
                fEditorDocument.getActionManager().
                    enableCodepadSelectionDependentActions(
                            ! fSyntaxTextPane.isSelectionEmpty());
                fEditorDocument.getActionManager().enableCodepadValueActions(
                        atNumericValue(fSyntaxTextPane));
                try {
                    // The document-length test comes before the getPrevTaggedLine(fPreviousLoc)
                    // and getNextTaggedLine(fPreviousLoc) calls, so a stale offset beyond a
                    // shortened text is never looked up and simply forces a recompute.
                    int prevTagged = 
                        getPrevTaggedLine(fSyntaxTextPane.getCaretPosition());
                    int nextTagged = 
                        getNextTaggedLine(fSyntaxTextPane.getCaretPosition());
                    // Recalculate only when the caret moved into another cell
                    // or the previous location is no longer inside the document.
                    if(fPreviousLoc == UNSET || 
                       fSyntaxTextPane.getNumLines() == 0 ||
                       fSyntaxTextPane.getLineEnd(fSyntaxTextPane.
                              getNumLines() - 1) < fPreviousLoc ||
                       prevTagged != getPrevTaggedLine(fPreviousLoc)||
                       nextTagged != getNextTaggedLine(fPreviousLoc)) {
                        recalcHighlightedLines();
                        Codepad.this.drawAreas();
                    }
                    fPreviousLoc = fSyntaxTextPane.getCaretPosition();
                }catch(BadLocationException be){}
            }
        }

        private void recalcHighlightedLines() {
            try {
                if(fShowHighlightedLines && sCodepadOn && !isHighlightRecalcDisabled()) {
                    int startLine = getPrevTaggedLine(fSyntaxTextPane.getCaretPosition());
                    int endLine = getNextTaggedLine(fSyntaxTextPane.getCaretPosition());
                    int length;
                    if(startLine == -1 && endLine == -1) {
                        length = 0;
                    } else {
                        int lastLine = fSyntaxTextPane.getNumLines(); 
                        if(startLine == -1)
                            length = endLine;
                        else if(endLine == -1)
                            length = lastLine - startLine;
                        else
                            length = endLine - startLine;
                    }
                    fHighlightedLines = new int[length];    
                    if(startLine == -1)
                        startLine = 0; 
                    for(int i = 0; i < length; i++)
                        fHighlightedLines[i] = startLine + i;
                }
            }catch(BadLocationException re) {}
        }

        /**
         * Rescans the dividers only for edits that might change them: one that spans several
         * lines, one on a divider line, or one that leaves its line starting with %%. Typing
         * inside an ordinary code line therefore causes no rescan, while turning a lone % into %%
         * triggers one.
         */
        private class CodepadDocumentListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                try {
                    int minLine = fSyntaxTextPane.getMinLineFromDocEvent(e);
                    if(minLine != fSyntaxTextPane.getMaxLineFromDocEvent(e) ||
                       isTaggedLine(minLine) || 
                       fSyntaxTextPane.getLineTextNoEOL(minLine).startsWith(getTag())) {
                        recalcTaggedLines();
                        recalcHighlightedLines();
                        Codepad.this.drawAreas();
                    }
                } catch(BadLocationException be) {}
            }

            public void removeUpdate(DocumentEvent e) {
                try {
                    int minLine = fSyntaxTextPane.getMinLineFromDocEvent(e);
                    if(minLine != fSyntaxTextPane.getMaxLineFromDocEvent(e) ||
                       isTaggedLine(minLine) ||
                       fSyntaxTextPane.getLineTextNoEOL(minLine).startsWith(getTag())) {
                        recalcTaggedLines();
                        recalcHighlightedLines();
                        Codepad.this.drawAreas();
                    }
                } catch(BadLocationException be) {}
            }

            /**
             * Attribute changes add or remove no text, so they are ignored.
             */
            public void changedUpdate(DocumentEvent e) {}
        }
    }

    /**
     * Narrow view of the divider queries, handed to the static insertion helpers in place of the
     * Codepad; LineManager implements it.
     */
    public interface TaggedLineManager {
        boolean isTaggedLine(int line);
        int getPrevTaggedLine(int caret) throws BadLocationException;
    }
 
    /**
     * Builds a menu label (printDefaultPrefix true) or a tooltip (false), in its save-and-publish
     * or publish-only form, followed by the default format. HTML, XML and LaTeX add the format
     * name itself, the Word and PPT formats add the WordShort or PPTShort string, and any other
     * preference value adds nothing.
     */
    static String getDefaultPublishLabel(boolean printDefaultPrefix, boolean save){
        String codepadDefaultFormat = EditorOptions.getCodepadDefaultFormat();
        
        String codepadDefaultString = "";
            
        if(printDefaultPrefix){
            if(save){
                codepadDefaultString = 
					EditorApplication.intlString("menuitem.Codepad.SavePublishDefault");
            }else{
                codepadDefaultString = 
					EditorApplication.intlString("menuitem.Codepad.PublishDefault");
            }
        }else{
            if(save){
                codepadDefaultString = 
					EditorApplication.intlString("tooltip.Codepad.SavePublishDefault");
            }else{
                codepadDefaultString = 
					EditorApplication.intlString("tooltip.Codepad.PublishDefault");
            }
        }
        
        // The preference holds the localized format name, so it is compared against the same
        // localized strings.
        if(codepadDefaultFormat.equals(
          EditorApplication.intlString("pref.codepad.FormatHTML"))){
            codepadDefaultString = 
				codepadDefaultString + " " + codepadDefaultFormat;
			
        }else if(codepadDefaultFormat.equals(
          EditorApplication.intlString("pref.codepad.FormatWord"))){
            codepadDefaultString = 
				codepadDefaultString + " " + 
				EditorApplication.intlString("menuitem.Codepad.WordShort");
			
        }else if(codepadDefaultFormat.equals(
          EditorApplication.intlString("pref.codepad.FormatPPT"))){
            codepadDefaultString = 
				codepadDefaultString + " " + 
				EditorApplication.intlString("menuitem.Codepad.PPTShort");
			
        }else if(codepadDefaultFormat.equals(
          EditorApplication.intlString("pref.codepad.FormatXML"))){
            codepadDefaultString = 
               codepadDefaultString + " " + codepadDefaultFormat;
        }else if(codepadDefaultFormat.equals(
          EditorApplication.intlString("pref.codepad.FormatLatex"))){
            codepadDefaultString = 
               codepadDefaultString + " " + codepadDefaultFormat;
        }
        return codepadDefaultString;
    }
    
    /**
     * Applies preference changes on the Swing thread through invokeLater: bold titles and
     * highlighting go to the LineManager, and a new default format relabels the default publish
     * action according to whether the document is dirty.
     */
    private class CodepadPrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            final String key = e.getPrefKey();
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    if(key.equals("EditorCodepadBoldTitles"))
                        Codepad.this.setShowBoldTitles(
                            EditorOptions.isCodepadBoldTitlesOn());
                    else if(key.equals("EditorCodepadHighVisible"))
                        Codepad.this.setShowHighlightedLines(
                            EditorOptions.isCodepadHighlightingOn());
                    else if(key.equals("EditorCodepadDefaultOutputFormat")){
                        Codepad.this.fEditorDocument.getActionManager().
                            setDefaultPublishLabel(getDefaultPublishLabel(true, 
                                    Codepad.this.fEditorDocument.isDirty()),
                                    getDefaultPublishLabel(false, 
                                    Codepad.this.fEditorDocument.isDirty()));
                    }
                }
            });
        }
    }
    private static boolean isInFormattedBlock(SyntaxTextPane pane, 
                                            int caret,
                                            int prevTaggedLine)
    {
        try {
            int startLine = pane.getLineFromPos(caret);
            if(prevTaggedLine + 1 > startLine)
                return false;
            for(int i = prevTaggedLine + 1; i <= startLine; i++) {
                String lineText = pane.getLineText(i);
                // getLineText keeps the line end, so a lone % reads as % followed by a newline
                // except on a last line without one, where it reads as just %.
                if(!(lineText.startsWith(DESCRIPTIVE_START) || 
                      lineText.equals("%\n") || 
                      lineText.equals("%"))) 
                    return false;
            }
            return true;
        } catch(BadLocationException be) {
            return false;
        }
    }
}
