package com.mathworks.mde.editor.codepad;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighter;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mde.editor.PopupAction;
import com.mathworks.mde.editor.RedrawTimer;
import com.mathworks.mde.liveeditor.OpenAsLiveScript;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.MatlabHyperlinkStatusBarHandler;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.AnnouncementBanner;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.editor.highlights.AbstractEditorHighlighter;
import com.mathworks.widgets.editor.highlights.HighlighterManager;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.cell.BaseDocumentCellInfo;
import com.mathworks.widgets.text.mcode.codepad.CodepadOptions;

import java.awt.BorderLayout;
import java.awt.Component;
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

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.Utilities;

/**
 * Code section (cell) support for the MATLAB Editor: navigating between sections, evaluating
 * the current section or the whole file, inserting sections and publishing markup, and
 * tweaking numeric values at the caret.
 * <p/>
 * A <code>CodepadContainer</code> and a <code>CodepadActionManager</code> are required by the
 * <code>Codepad</code>. The <code>CodepadContainer</code> manages the GUI elements while the
 * <code>CodepadActionManager</code> handles enabling and disabling of actions.
 * <p/>
 * To remove the Codepad use the cleanup function on the Codepad instance.
 *
 * @see CodepadContainer
 * @see CodepadActionManager
 */

public class Codepad {
    // tags identifying cells that should create a cell divider in the document
    private static final String TAG = "%%";
    private static final String TAG_WITHOUT_CELL_BREAK = "%%%";

    // parts of the block indicator
    private static final String DESCRIPTIVE_START = "% ";

    // key to identify the type of document
    private static final String DOCUMENT_FILE_TYPE = "FileType";

    // surrounds inserted text that is selected after the insertion
    private static final String SELECTION_MARK = "$%^";
    public static final String CODEPAD_PROPERTY = "Codepad";

    // pieces of text used to create basic demos
    public static final String ITALIC_INSERT_TEXT = "ITALIC TEXT";
    public static final String BOLD_INSERT_TEXT = "BOLD TEXT";
    public static final String MONO_INSERT_TEXT = "MONOSPACED TEXT";
    public static final String HYPERLINKED_TEXT_BEGINNING = "http://www.vendor.example ";
    public static final String HYPERLINKED_TEXT_END = "Vendor";
    public static final String TITLE_AND_DESCRIPTION = "SECTION TITLE" + "\n" + DESCRIPTIVE_START + "DESCRIPTIVE TEXT";
    public static final String DOCUMENT_TITLE = "DOCUMENT TITLE" + "\n" + DESCRIPTIVE_START + "INTRODUCTORY TEXT";
    public static final String PREFORMATTED_TEXT = "PREFORMATTED" + "\n" + "%  TEXT";
    public static final String SAMPLE_CODE = "for x = 1:10" + "\n" + "%       disp(x)" + "\n" + "%   end";
    public static final String BULLETED_LIST = "ITEM1" + "\n" + DESCRIPTIVE_START + "* ITEM2";
    public static final String TEX_EQ = "e^{\\pi i} + 1 = 0";
    public static final String HTML_MARKUP = "<table border=1><tr><td>one</td><td>two</td></tr></table>";
    public static final String IMAGE = "FILENAME.PNG";
    public static final String LATEX_MARKUP = "\\begin{tabular}{|c|c|} \\hline" + "\n" +
            DESCRIPTIVE_START + "$n$ & $n!$ \\\\ \\hline" + "\n" +
            DESCRIPTIVE_START + "1 & 1 \\\\" + "\n" +
            DESCRIPTIVE_START + "2 & 2 \\\\" + "\n" +
            DESCRIPTIVE_START + "3 & 6 \\\\ \\hline" + "\n" +
            DESCRIPTIVE_START + "\\end{tabular}";
    public static final String INLINE_MATH_TEXT = "x^2+e^{\\pi i}";
    public static final String NUMBERED_LIST = "ITEM1" + "\n" + DESCRIPTIVE_START + "# ITEM2";
    public static final String FORCE_SNAPSHOT_TEXT = "snapnow;";
    public static final String GOTO_SECTION_PREFIX = "goto_section";

    /**
     * The US locale makes "." the decimal separator whatever the user's locale, as in MATLAB code.
     */
    static final NumberFormat NUMERIC_FORMAT = NumberFormat.getNumberInstance(Locale.US);

    static {
        // At most five decimals when formatting: one third is written as 0.33333.
        NUMERIC_FORMAT.setMaximumFractionDigits(5);
        // No grouping, so 12345 is written as 12345 rather than 12,345, and commas are not
        // accepted when parsing.
        NUMERIC_FORMAT.setGroupingUsed(false);
    }

    private STPInterface fSyntaxTextPane;
    private CodepadContainer fContainer;
    private CodepadActionManager fActionManager;
    private PrefListener fPrefListener;
    private TaggedLineManager fLineManager;
    // counts document edits; passed along with each evaluation
    private int fDocumentState = 0;
    private DocumentListener fDocumentListener;

    // default grow and multiply increments
    static final double DEFAULT_INC = 1.0;
    /**
     * Defaults for the add and multiply steps. The steps in use come from the action manager.
     */
    static final double DEFAULT_MULT = 1.1;

    public static final String CODEPAD_MODE_PREF = "CodepadModeOn2";
    private static final String CODEPAD_SHOW_INTRO_DIALOG_PREF = "CodepadShowMessageBar3";
    /**
     * Every live instance, used to apply mode toggles and banner changes to all editors. Entries
     * are removed in cleanup.
     */
    private static List<Codepad> sCodepadList = new ArrayList<Codepad>();
    private static final boolean DEFAULT_CODEPAD_ON = true;
    /**
     * Read from the preference once, when the class loads. toggleCodepadMode keeps the flag and
     * the preference in step.
     */
    private static boolean sCodepadOn = Prefs.getBooleanPref(CODEPAD_MODE_PREF, DEFAULT_CODEPAD_ON);

    private MouseWheelListener fMouseWheelListener;

    // line ranges of the evaluations still in progress
    private List<int[]> fEvalRangeQueue = new LinkedList<int[]>();

    // the message banner shown at the top of the editor
    private Component fHyperlinkDemoComp;

    // descriptive text to accompany the hyperlinks
    private static final String[] HYPERLINK_ALT_TEXT = new String[]{
            EditorUtils.lookup("Codepad.DemoMessage.acc.RapidIteration"),
            EditorUtils.lookup("Codepad.DemoMessage.acc.Publishing"),
            EditorUtils.lookup("Codepad.DemoMessage.acc.Help"),
            EditorUtils.lookup("Codepad.DemoMessage.acc.LiveScript"),
            EditorUtils.lookup("Codepad.DemoMessage.acc.LiveFunction"),
            EditorUtils.lookup("Codepad.DemoMessage.acc.LearnMore")};

    // highlighter manager of the editor UI backing the pane
    private HighlighterManager fHighlighterManager;

    // banner text
    private static final String fOpenAsLiveScriptBannerTitle = "Codepad.DemoMessage.OpenAsBanner.Title.Script";
    private static final String fOpenAsLiveScriptBannerMessage = "Codepad.DemoMessage.OpenAsBanner.Text.Script";
    private static final String fOpenAsLiveScriptBannerButtonText = "Codepad.DemoMessage.OpenAsBanner.OpenAsButton.Script";
    private static final String fOpenAsLiveScriptBannerHyperlink = "Codepad.DemoMessage.OpenAsBanner.LearnMoreLink";
    private static final String fOpenAsLiveScriptBannerIcon = "resources/live_editor_icon_44x48.png";

    /**
     * Installs the Codepad functionality on the given <code>STPInterface</code>.
     *
     * @param textPane      The pane in which Codepad functionality will be installed
     * @param actionManager <code>CodepadActionManager</code> instance to enable and disable actions
     * @param container     <code>CodepadContainer</code> object that holds this Codepad instance
     */
    public Codepad(final STPInterface textPane, final CodepadActionManager actionManager, final CodepadContainer container) {
        assert container != null : "container should not be null";
        assert actionManager != null : "actionManager should not be null";
        assert textPane != null : "textPane should not be null";

        fContainer = container;
        fSyntaxTextPane = textPane;
        fActionManager = actionManager;

        // dispatches the codepad actions by their id
        Observer codepadObservable = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The action id selects the operation, and ids without a branch are ignored. For
                // the title list and the demos, the event source must be a Component, which
                // anchors the popup.
                ActionEvent e = (ActionEvent) arg;
                int actionId = e.getID();
                if (actionId == CodepadAction.CODEPAD_EVALUATE_FILE.getId()) {
                    evalForActiveFile(false, true);
                } else if (actionId == CodepadAction.CODEPAD_NEXT_CELL.getId()) {
                    nextCell();
                } else if (actionId == CodepadAction.CODEPAD_PREVIOUS_CELL.getId()) {
                    prevCell();
                } else if (actionId == CodepadAction.CODEPAD_PLUS.getId()) {
                    incrementNumber();
                } else if (actionId == CodepadAction.CODEPAD_MINUS.getId()) {
                    decrementNumber();
                } else if (actionId == CodepadAction.CODEPAD_MULTIPLY.getId()) {
                    multiplyNumber();
                } else if (actionId == CodepadAction.CODEPAD_DIVIDE.getId()) {
                    divideNumber();
                } else if (actionId == CodepadAction.CODEPAD_INCREASE_ADD.getId()) {
                    fActionManager.increaseAddInc();
                } else if (actionId == CodepadAction.CODEPAD_DECREASE_ADD.getId()) {
                    fActionManager.decreaseAddInc();
                } else if (actionId == CodepadAction.CODEPAD_INCREASE_MULT.getId()) {
                    fActionManager.increaseMultInc();
                } else if (actionId == CodepadAction.CODEPAD_DECREASE_MULT.getId()) {
                    fActionManager.decreaseMultInc();
                } else if (actionId == CodepadAction.CODEPAD_ADD_DIVIDER.getId()) {
                    addCellDivider(fSyntaxTextPane);
                } else if (actionId == CodepadAction.CODEPAD_CREATE_CELL.getId()) {
                    defineCellSelection(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_SHOW_CELL_TITLES.getId()) {
                    showCellTitles((Component) e.getSource());
                } else if (actionId == CodepadAction.CODEPAD_CREATE_TITLE.getId()) {
                    insertCellTitle(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_CREATE_TITLE_NO_CELL_BREAK.getId()) {
                    insertSectionTitleWithoutCell(fSyntaxTextPane);
                } else if (actionId == CodepadAction.CODEPAD_DOCUMENT_TITLE.getId()) {
                    insertDocumentTitle(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_FORCE_SNAPSHOT.getId()) {
                    insertForceSnapshot(fSyntaxTextPane);
                } else if (actionId == CodepadAction.CODEPAD_HYPERLINK.getId()) {
                    insertHyperlink(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_BOLD_TEXT.getId()) {
                    insertBoldText(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_ITALIC_TEXT.getId()) {
                    insertItalicText(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_MONO_TEXT.getId()) {
                    insertMonospacedText(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_BULLET_LIST.getId()) {
                    insertBulletedList(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_PREFORMATTED.getId()) {
                    insertPreformattedText(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_SAMPLE_CODE.getId()) {
                    insertSampleCode(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_TEX_EQUATION.getId()) {
                    insertTexEquation(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_HTML_MARKUP.getId()) {
                    insertHtmlMarkup(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_IMAGE.getId()) {
                    insertImage(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_LATEX_MARKUP.getId()) {
                    insertLatexMarkup(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_LATEX_INLINE_MATH.getId()) {
                    insertInlineMath(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_NUMBERED_LIST.getId()) {
                    insertNumberedList(fSyntaxTextPane, fLineManager);
                } else if (actionId == CodepadAction.CODEPAD_DEMO.getId()) {
                    showCellModeDemos((Component) e.getSource());
                }
            }

        };

        // listen for the codepad actions of the action manager
        fActionManager.observeCodepadActions(codepadObservable);

        // initializing the enabled or disabled state of codepad actions
        fActionManager.enableCodepadActions(sCodepadOn, ! fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));

        // listens for changes to the highlighting, cell divider and output format prefs
        fPrefListener = new CodepadPrefListener();
        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");

        // Registered before drawAreas runs, and so is the file type stored below. drawAreas finds
        // this instance in sCodepadList by its pane and compares the stored file type with the
        // current one to decide on the banner.
        sCodepadList.add(this);

        // determines the paradigm being used for the document
        fSyntaxTextPane.getDocument().putProperty(DOCUMENT_FILE_TYPE, getFileType((BaseDocument)
                fSyntaxTextPane.getDocument()));

        assert fSyntaxTextPane.getEditorUI() instanceof MWEditorUI : "Codepad should only be installed in MATLAB Code based Editors which are backed " +
                "by an MWEditorUI";
        fHighlighterManager = ((MWEditorUI) fSyntaxTextPane.getEditorUI()).getHighlighterManager();
        fHighlighterManager.setAutomaticallyRepainting(false);

        // adds cell dividers and boldfaces the markers for the section title
        fLineManager = getLineManager(fSyntaxTextPane, fActionManager, fHighlighterManager);
        // drawAreas may call updateCellModeMessage on this instance, which needs fContainer and
        // fSyntaxTextPane, both set above.
        drawAreas(fLineManager, fSyntaxTextPane);

        // control + mousewheel = increment or decrement the number at the caret
        // control + shift + mousewheel = increase or decrease the add increment
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // if this event is not codepad, dispatch it back up
                if (!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    Component eventSource = (Component) e.getSource();
                    Component eventSourceParent = eventSource.getParent();

                    // The point is converted into the parent's coordinates because the new event
                    // is delivered to the parent, so a plain wheel still reaches whatever encloses
                    // the pane.
                    Point pointInParent = SwingUtilities.convertPoint(eventSource, e.getPoint(), eventSourceParent);
                    MouseWheelEvent mouseEvent = new MouseWheelEvent(eventSourceParent,
                            MouseEvent.MOUSE_WHEEL, e.getWhen(), e.getModifiers(), pointInParent.x, pointInParent.y,
                            e.getClickCount(), e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(),
                            e.getWheelRotation());

                    eventSourceParent.dispatchEvent(mouseEvent);
                }
                // Same test as above: events passed on to the parent are not also handled here.
                if (!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    return;
                }
                // Consumed so that the wheel does not also scroll the editor while a value is
                // tweaked.
                e.consume();
                if (e.isControlDown() && e.isShiftDown()) {
                    // Only single-notch rotations act, so a rotation of 2 or more in one event
                    // changes nothing. Wheel down (1) lowers and wheel up (-1) raises.
                    if (e.getWheelRotation() == 1) {
                        fActionManager.decreaseAddInc();
                    } else if (e.getWheelRotation() == -1) {
                        fActionManager.increaseAddInc();
                    }
                } else {
                    if (e.getWheelRotation() == 1) {
                        decrementNumber();
                    } else if (e.getWheelRotation() == -1) {
                        incrementNumber();
                    }
                }
            }
        };
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);

        // listen for changes to the document
        fDocumentListener = new DocumentListener() {
            // Only inserts and removals are counted; attribute changes leave the count unchanged.
            public void insertUpdate(DocumentEvent e) {
                fDocumentState++;
            }

            public void removeUpdate(DocumentEvent e) {
                fDocumentState++;
            }

            public void changedUpdate(DocumentEvent e) {

            }
        };
        fSyntaxTextPane.getDocument().addDocumentListener(fDocumentListener);
    }

    /**
     * Undoes the constructor. It must run while fContainer and fSyntaxTextPane are still set,
     * because removing the banner and the listeners uses them. The instance is not usable
     * afterwards.
     */
    public void cleanup() {
        // removes the message banner
        updateCellModeMessage(false);

        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);
        fSyntaxTextPane.getDocument().removeDocumentListener(fDocumentListener);
        // Taken out of the static list, so later mode toggles and banner updates skip this
        // instance.
        sCodepadList.remove(this);
        Prefs.removeListener(fPrefListener);

        // Stops the line manager's tracking and disposes its highlighter manager, which here is
        // the editor UI's one obtained in the constructor.
        fLineManager.cleanup();

        fSyntaxTextPane = null;
        fLineManager = null;
        fContainer = null;
        fActionManager = null;
    }

    /**
     * Toggles highlights, dividers, and toolbar buttons to expose and
     * enable (or hide and disable, depending) Codepad functionality.
     * Turning Codepad off also hides the message bar.
     */

    public static void toggleCodepadMode() {
        // The static flag is flipped first, because the action manager, every instance and each
        // line manager read sCodepadOn while updating.
        sCodepadOn = ! sCodepadOn;
        CodepadActionManager.codepadModeToggled(sCodepadOn);
        // Persisted. The flag is read from this preference only when the class loads.
        Prefs.setBooleanPref(CODEPAD_MODE_PREF, sCodepadOn);
        for (Codepad codepad : sCodepadList) {
            codepad.codepadModeToggled();
        }
    }

    public static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    public STPInterface getSyntaxTextPane() {
        return fSyntaxTextPane;
    }

    /**
     * Evaluates the entire file.
     *
     * @param shortName name of the file, e.g. "foo.m"
     * @param longName  full path to the file, e.g. "X:\a\f\foo.m"
     */
    public void evalAll(final String shortName, final String longName) {
        final String wholeDoc = fSyntaxTextPane.getText();
        final int[] lines = {0, fSyntaxTextPane.getNumLines() - 1};
        // The start is one-based, so 1 together with the full text length covers the whole
        // document. The line range is zero-based, from the first line to the last.
        evalPortionOfFile(1, wholeDoc.length(), lines, false, true, shortName, longName);
    }

    /**
     * Evaluates a portion of the active file, either the whole file or only the current cell.
     *
     * @param advanceToNext whether or not to advance to the next cell after eval
     * @param wholeFile     evaluate the whole file as opposed to the current section
     */
    public void evalForActiveFile(final boolean advanceToNext, final boolean wholeFile) {
        final Editor editor = MLEditorServices.getEditorApplication().getActiveEditor();
        final String shortName = editor.getShortName();
        final String longName = editor.getLongName();
        if (wholeFile) {
            evalAll(shortName, longName);
        } else {
            evalCurrentCell(advanceToNext, shortName, longName);
        }
    }

    /**
     * Evaluates the cell at the caret.
     *
     * @param advanceToNext whether or not to advance to the next cell after eval
     * @param shortName     name of the file, e.g. "foo.m"
     * @param longName      full path to the file, e.g. "X:\a\f\foo.m"
     */
    public void evalCurrentCell(final boolean advanceToNext, final String shortName, final String longName) {
        // Null when the pane has no caret or no cell is found there; nothing is evaluated then.
        BaseDocumentCellInfo.BaseDocumentCell cell = fLineManager.getCellAtCaretPosition();
        if (cell == null) {
            return;
        }
        // The zero-based first and last line of the cell at the caret, used for scrolling when
        // advancing.
        final int[] cellRange = fLineManager.getLineRange();
        // The evaluation call takes a one-based start offset, so the zero-based cell start is
        // shifted by one. evalAll passes 1 for the first character in the same way.
        evalPortionOfFile(cell.getStartPosition() + 1, cell.getLength(), cellRange, advanceToNext, false, shortName, longName);
    }

    /**
     * Evaluates a section of a file from start position to start position + length.
     *
     * @param start         position in the document to start eval
     * @param length        length of portion of file to eval
     * @param lines         line range of portion of file to go to eval
     * @param advanceToNext whether or not to advance to the next cell after eval
     * @param wholeFile     evaluate the whole file as opposed to the current section
     * @param shortName     short name of the file, e.g. "foo.m"
     * @param longName      full name of the file (with path), e.g. "X:\a\f\foo.m"
     */
    private void evalPortionOfFile(int start,
                                   int length,
                                   int[] lines,
                                   boolean advanceToNext,
                                   boolean wholeFile,
                                   String shortName,
                                   String longName) {
        try {
            // This is posted to the event thread before the evaluation starts. Its add to the
            // queue therefore runs before the remove that the completion observer later posts to
            // the same thread.
            startWaitOperation(EditorUtils.lookup("codepad.status.evalCell"), fContainer, lines, advanceToNext, fEvalRangeQueue);

            // make sure that we don't stop on breakpoints while running
            EditorUtils.getMatlab().honorBreakpointsDuringEvals(false);

            String fileName = shortName;

            String document = fSyntaxTextPane.getText();

            EvalCompletionObserver completionObserver = new EvalCompletionObserver(fContainer, fEvalRangeQueue);

            // Class files are evaluated from text, either the whole document or only the cell at
            // the caret, rather than by file name and offsets.
            if (MDocumentUtils.isClass((BaseDocument) fSyntaxTextPane.getDocument())) {

                // evaluate the whole file or just the cell at the caret
                final String text = wholeFile ? document : fLineManager.getCellTextAtCaretPosition();

                EditorUtils.getMatlab().evalConsoleOutputHonoringBreakpoints(text, completionObserver, 256);
            } else {
                // dir is needed to cd to the correct dir during eval
                final String fileDir = longName.substring(0, longName.length() - fileName.length());

                // The array order is the argument order of the MATLAB function called below.
                // fDocumentState is the edit count at the time of this evaluation.
                Object[] args = new Object[]{
                        fileName,
                        fileDir,
                        document,
                        start,
                        length,
                        fDocumentState,
                        "SectionEval" // marks this as the evaluation of a code section
                        };
                EditorUtils.getMatlab().fevalConsoleOutput("matlab.internal.editor.evaluateCode", args, 0, completionObserver);
            }
        } catch (OutOfMemoryError e) {
            // free memory before reporting the error
            System.gc();
            System.runFinalization();
            Component fromComp = fSyntaxTextPane.getComponentForDialog();
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(fromComp), EditorUtils.lookup("msg.Notenoughmemorytoeval") +
                    e.getLocalizedMessage());
        }
    }

    private static void startWaitOperation(final String message, final CodepadContainer container,
                                           final int[] lineRange, final boolean advanceToNext,
                                           final List<int[]> evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The status text is set only by the first evaluation in flight and cleared only
                // when the last one completes.
                if (evalRangeQueue.isEmpty()) {
                    container.setStatusText(message);
                }
                if (advanceToNext) {
                    try {
                        // lineRange[1] is the zero-based last line of the evaluated cell.
                        // Advancing scrolls to the line after it unless it is the last line of the
                        // document.
                        final int lastCellEndLine = lineRange[1];
                        if (lastCellEndLine < container.getSyntaxTextPane().getNumLines() - 1) {
                            scrollDownToShowCell(lastCellEndLine + 1,
                                    container.getSyntaxTextPane(),
                                    container.getCodepad().fLineManager);
                        }
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
                // Added last, so the emptiness check above sees only the evaluations started
                // earlier.
                evalRangeQueue.add(lineRange);
            }
        });
    }

    private static void endWaitOperation(final CodepadContainer container, final List evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Removes the oldest range. Each evaluation adds one range and removes one, both
                // on the event thread, so the queue holds one entry per evaluation not yet
                // completed.
                evalRangeQueue.remove(0);
                if (evalRangeQueue.isEmpty()) {
                    container.setStatusText(null);
                }
            }
        });
    }

    private static class EvalCompletionObserver implements CompletionObserver {
        private final CodepadContainer iContainer;
        private final List iEvalRangeQueue;

        private EvalCompletionObserver(CodepadContainer container, List evalRangeQueue) {
            iContainer = container;
            iEvalRangeQueue = evalRangeQueue;
        }

        /**
         * Ends the wait whatever the status; errors are not reported here.
         */
        public void completed(int status, Object result) {
            endWaitOperation(iContainer, iEvalRangeQueue);
        }
    }

    public CodepadActionManager getActionManager() {
        assert fActionManager != null : "ActionManager requested after having been cleaned up";
        return fActionManager;
    }

    /**
     * This is called when the user toggles cell mode with the manager--
     * it sets all components of this instance to the appropriate visibility.
     */
    private void codepadModeToggled() {
        // Recomputed on each toggle, because the enabled state depends on the mode as well as on
        // the selection and the value at the caret.
        fActionManager.enableCodepadActions(sCodepadOn, ! fSyntaxTextPane.isSelectionEmpty(),
                atNumericValue(fSyntaxTextPane));
        // Registers or drops the document and caret listeners, then redraws.
        fLineManager.codepadModeToggled();
        // the message bar is hidden while codepad is off
        if (! sCodepadOn) {
            updateCellModeMessage(false);
        }
    }

    /**
     * helper function to determine whether or not to show the live code editor message bar.
     * @param fileType    the current file type of the document
     * @param oldFileType the file type stored on the document before
     * @return whether or not to show message bar.
     */
    private static Boolean shouldShowMessageBar(String fileType, String oldFileType) {
        // The banner is shown only for file types the live editor supports, except when a type
        // that was unsupported now reads as unknown.
        Boolean showMessageBar = LiveCodeUtils.isFileTypeSupported(fileType);
        // an unsupported file type that became unknown does not get the message bar
        if (showMessageBar &&
                didUnsupportedFileTypeBecomeUnknown(fileType, oldFileType)) {
            showMessageBar = false;
        }
        return showMessageBar;
    }

    private static Boolean didUnsupportedFileTypeBecomeUnknown(String newFileType, String oldFileType) {
        return newFileType.equals(LiveCodeUtils.UNKNOWN) && (!LiveCodeUtils.isFileTypeSupported(oldFileType));
    }

    private static String getFileType(BaseDocument bd) {
        return MDocumentUtils.getMTree(bd).getFileType().toString();
    }

    /**
     * Draws the dividers and highlights onto the
     * <code>STPInterface</code> object specified.
     *
     * @param lineManager     information about the lines whose highlights must be drawn
     * @param stpi            the document on which the highlights must be drawn
     */
    private static void drawAreas(final TaggedLineManager lineManager, final STPInterface stpi) {
        final int[] highlightedLines = lineManager.getHighlightedLines();

        // With recalculation disabled, the highlighted lines set earlier stay and the banner is
        // not updated. Titles, dividers and the base highlighter are still refreshed.
        if (! lineManager.isHighlightRecalcDisabled()) {
            if (lineManager.getShowHighlightedLines()) {
                stpi.setHighlightedLines(highlightedLines);

                // the message bar is only considered when the document has sections
                boolean showMessageBar = false;
                // A banner is considered only when the document has highlighted lines or more than
                // one cell start. Otherwise showMessageBar stays false and, if the preference
                // allows, an existing banner is removed.
                if (highlightedLines.length > 0 || lineManager.getNumCells() > 1) {
                    String oldFileType = (String) stpi.getDocument().getProperty(DOCUMENT_FILE_TYPE);
                    String newFileType = getFileType((BaseDocument) stpi.getDocument());
                    showMessageBar = shouldShowMessageBar(newFileType, oldFileType);
                    // if we don't recognize the new file type, the doc property remains unchanged.
                    if (!didUnsupportedFileTypeBecomeUnknown(newFileType, oldFileType))
                        stpi.getDocument().putProperty(DOCUMENT_FILE_TYPE, newFileType);
                }
                // Once the user closes a banner the preference turns false, and banners are no
                // longer updated from here.
                if (isCodepadEnabled() && Prefs.getBooleanPref(CODEPAD_SHOW_INTRO_DIALOG_PREF, true)) {
                    for (Codepad codepad : sCodepadList) {
                        // Pane identity finds the instance that owns stpi. Panes of line managers
                        // created without a Codepad match none.
                        if (codepad.fSyntaxTextPane == stpi) {
                            codepad.updateCellModeMessage(showMessageBar);
                            break;
                        }
                    }
                }
            } else {
                stpi.setHighlightedLines(null);
            }
        }
        // Rebuilt on every redraw from the lines computed at the top, even when recalculation is
        // disabled.
        final EditorHighlighter baseHighlighter = createBaseHighlighter(stpi, highlightedLines);
        lineManager.getHighlighterManager().setBaseHighlighter(baseHighlighter);
        stpi.setBoldLines(lineManager.getLinesWithTitles());

        // cell ends are moved one line down so the divider is drawn below the last line of a cell
        if (lineManager.getShowCellDividers()) {
            final int[] allCellLinesStartsAndEnds = lineManager.getAllCellStartsAndEnds();

            // Ends sit at odd indices: [0, 4, 5, 9] becomes [0, 5, 5, 10]. Starts are left as they
            // are.
            for (int i = 1; i < allCellLinesStartsAndEnds.length; i += 2) {
                allCellLinesStartsAndEnds[i]++;
            }
            stpi.setDrawAboveLines(allCellLinesStartsAndEnds);
        } else {
            stpi.setDrawAboveLines(null);
        }
    }

    private static EditorHighlighter createBaseHighlighter(final STPInterface stpi, final int[] highlightedLines) {
        final EditorHighlighter baseHighlighter = new AbstractEditorHighlighter(CodepadOptions.getHighlightingColor()) {
            @Override
            public void initialize() {
            }

            @Override
            protected void doDispose() {
            }
        };

        BaseDocument doc = (BaseDocument) stpi.getDocument();
        baseHighlighter.setDocument(doc);

        // A region is added only when highlighting is on and at least one line is highlighted. It
        // runs from the start of the first highlighted line to the start of the last.
        if (CodepadOptions.isCodepadHighlightingOn() && highlightedLines != null && highlightedLines.length > 0) {
            baseHighlighter.addRegion(Utilities.getRowStartFromLineOffset(doc, highlightedLines[0]),
                    Utilities.getRowStartFromLineOffset(doc, highlightedLines[highlightedLines.length - 1]));
        }

        return baseHighlighter;
    }

    /**
     * Shows or removes the message banner at the top of the container.
     * <p/>
     * The banner is never shown for functions. If <code>showMessage</code> is false,
     * the banner is removed. The container is revalidated after each change.
     *
     * @param showMessage whether or not to show the message
     */

    private void updateCellModeMessage(final boolean showMessage) {
        final JComponent evc = fContainer.getComponent();
        boolean shouldShowMessage = showMessage;
        // Functions never get the banner; for them, true acts as a request to remove it.
        if (shouldShowMessage && EditorViewUtils.isFunction(fSyntaxTextPane)) {
            shouldShowMessage = false;
        }
        // The banner is built once and kept until removed, so repeated calls with true change
        // nothing.
        if (shouldShowMessage && fHyperlinkDemoComp == null) {
            //get message, open and learn more button texts
            String title = EditorUtils.lookup(fOpenAsLiveScriptBannerTitle);
            final String message = EditorUtils.lookup(fOpenAsLiveScriptBannerMessage);
            String openButtonText = EditorUtils.lookup(fOpenAsLiveScriptBannerButtonText);

            // opens the active file as a live script
            ActionListener performer = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Editor editor = MLEditorServices.getEditorApplication().getActiveEditor();
                    // Opens as a live script only when the save negotiation succeeds.
                    if (editor.negotiateSave()) try {
                        final FileStorageLocation location = (FileStorageLocation) editor.getStorageLocation();
                        OpenAsLiveScript.getInstance().openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), location.getFile());
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                }
            };
            // The hyperlink id is a DemoAction type. It is formatted into the link, parsed back by
            // the handler below and used to index HYPERLINK_ALT_TEXT, so that array must stay in
            // the order of the DemoAction constants.
            String[] hyperlinkIds = {createHyperlink(DemoAction.ABOUT_LIVE_EDITOR, fOpenAsLiveScriptBannerHyperlink)};

            final HyperlinkTextLabel hyperlinks = new HyperlinkTextLabel(hyperlinkIds[0],
                    new HyperlinkTextLabel.HyperlinkHandler() {
                        public void processHyperlink(final String idString) {
                            new DemoAction(evc, Integer.valueOf(idString)).actionPerformed(null);
                        }
                    });

            hyperlinks.setStatusBarHandler(new MatlabHyperlinkStatusBarHandler() {
                protected String getStatusText(final String id) {
                    return HYPERLINK_ALT_TEXT[Integer.valueOf(id)];
                }
            });

            DemoPanelClosedListener closeListener = new DemoPanelClosedListener();

            //create the container for all the components.
            fHyperlinkDemoComp = new AnnouncementBanner(title,
                    message,
                    hyperlinks.getComponent(),
                    new ImageIcon(Codepad.class.getResource(fOpenAsLiveScriptBannerIcon)),
                    openButtonText,
                    performer,
                    closeListener).getComponent();

            evc.add(fHyperlinkDemoComp, BorderLayout.NORTH);
            evc.revalidate();
        } else if (!shouldShowMessage && fHyperlinkDemoComp != null) {
            evc.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            evc.revalidate();
        }
    }

    /**
     * MessageFormat applies number formatting to entryId. The ids are single digits, so the text
     * parses back with Integer.valueOf.
     */
    private String createHyperlink(int entryId, String textStringId) {
        return MessageFormat.format("<a href=\"{0}\" alt=\"{1}\">{2}</a>",
                entryId, HYPERLINK_ALT_TEXT[entryId],
                EditorUtils.lookup(textStringId));
    }

    /**
     * Closing any banner turns the preference off and hides the banners of every open Codepad.
     */
    private static class DemoPanelClosedListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            Prefs.setBooleanPref(CODEPAD_SHOW_INTRO_DIALOG_PREF, false);
            //now go into all Codepads and update message bars
            for (Codepad codepad : sCodepadList) {
                codepad.updateCellModeMessage(false);
            }
        }
    }

    /**
     * Inserts a cell divider at the line of the selection start: above the line if the
     * selection starts within its initial whitespace, below it otherwise.
     *
     * @param stpi   A <code>STPInterface</code> object on which the
     *              cell creation will take place.
     */
    private static void addCellDivider(final STPInterface stpi) {
        try {
            int selectionStart = stpi.getSelectionStart();
            int lineNumber = stpi.getLineFromPos(selectionStart);
            stpi.startBlockEdit();
            // A caret within the line's leading whitespace puts the divider above the line;
            // anywhere else puts it below.
            if (DocumentUtils.isWithinInitialWhitespace((BaseDocument) stpi.getDocument(),
                    selectionStart)) {
                addDivider(lineNumber, true, stpi, null, null);
            } else {
                addDivider(lineNumber, false, stpi, null, null);
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Inserts text to create a section at the specified line with specified text as
     * the title and the specified text following the title.
     *
     * @param line  The line at which the heading will be inserted
     * @param above Whether to insert the heading above the current line.
     *              If this parameter is <code>false</code>, the heading will be below
     *              the current line.
     * @param stpi   The SyntaxTextPane on which the heading will be created.
     * @param title The text to be used as a title for this cell.
     * @param body  text following the title, if it isn't empty.
     * @param beginAndCellTag the tag that starts the heading
     */
    private static void addSectionHeading(int line,
                                          boolean above,
                                          final STPInterface stpi,
                                          final String title,
                                          final String body,
                                          final String beginAndCellTag) throws BadLocationException {
        boolean hasTitle = ! (title == null || title.length() == 0);
        boolean isBlock = ! (body == null || body.length() == 0);
        int caretPos;
        int insertPos;
        if (above) {
            // Above: the heading goes at the line start and the terminator after it, which pushes
            // the old line down.
            insertPos = stpi.getLineStart(line);
            caretPos = insertPos;
        } else {
            // Below: the heading is appended at the line end and a terminator is put in front of
            // it. The caret therefore goes one terminator past the old line end, which is the
            // start of the new line.
            insertPos = stpi.getLineEndNoEOL(line);
            caretPos = insertPos + stpi.getTerminator().length();
        }
        String toInsert = hasTitle ? beginAndCellTag + " " + title : beginAndCellTag;

        // append the body, if any
        if (isBlock) {
            toInsert += body;
        }

        // Example, below the line "x = 1" at offsets 0 to 5: "%%" goes in at 5, then the
        // terminator goes in at 5 in front of it, giving "x = 1\n%%". bodyEndPos ends as 8, the
        // end of "%%", and caretPos is 6.
        stpi.insert(insertPos, toInsert);
        int bodyEndPos = insertPos + toInsert.length();

        if (above) {
            // the line break follows the heading
            insertPos += toInsert.length();
        } else {
            // the line break precedes the heading
            bodyEndPos += stpi.getTerminator().length();
        }
        stpi.insert(insertPos, stpi.getTerminator());

        // A Position keeps tracking the end of the heading while indentation is inserted before
        // it.
        Position body2 = stpi.getDocument().createPosition(bodyEndPos);
        stpi.setCaretPosition(caretPos);

        // smart indent this block
        ActionEvent ae = new ActionEvent(stpi.getActiveTextComponent(), 0, null);
        // Smart indent applies to the line at caretPos, the first inserted line. Its indentation
        // is then copied to the rest of the heading.
        stpi.getSmartIndentAction().actionPerformed(ae);

        String indentation = DocumentUtils.getInitialWhitespaceOnLine((BaseDocument) stpi.getDocument(), caretPos);

        if (indentation.length() > 0) {
            // indent the remaining inserted lines to match the first one
            int caretLine = stpi.getLineFromPos(caretPos);
            int bodyEndLine = stpi.getLineFromPos(body2.getOffset());

            // Titles and bodies may contain line breaks. Each following line of the heading gets
            // the first line's indentation.
            while (caretLine < bodyEndLine) {
                caretLine += 1;
                stpi.insert(stpi.getLineStart(caretLine), indentation);
            }
        }

        // place the caret at the end of the inserted heading
        stpi.setCaretPosition(body2.getOffset());

        // add a space if there is no title, and no body after the tag
        if (TAG.equals(beginAndCellTag) && ! hasTitle && ! isBlock) {
            stpi.insert(stpi.getCaretPosition(), " ");
        }
    }

    /**
     * Inserts a cell divider with the given title and body at the given line.
     *
     * @param line  The line at which the divider will be inserted
     * @param above Whether to create this cell as a new cell above the current line.
     *              If this parameter is <code>false</code>, the new line will be below
     *              the current line.
     * @param stpi   A <code>STPInterface</code> object on which the
     *              cell creation will take place.
     * @param title The title of the cell, may be null
     * @param body  The text following the title, may be null
     */
    private static void addDivider(int line, boolean above, final STPInterface stpi, final String title, final String body)
            throws BadLocationException {
        addSectionHeading(line, above, stpi, title, body, TAG);
    }

    /**
     * Turns the selected lines into a cell by adding dividers before and after them
     * where needed.
     *
     * @param stpi           The document to add the cell to
     * @param lineManager    Utility to determine if there are already dividers or cells
     */
    private static void defineCellSelection(final STPInterface stpi, final TaggedLineManager lineManager) {
        try {
            int startSelection = stpi.getSelectionStart();
            int endSelection = stpi.getSelectionEnd();
            int firstLineInSelection = stpi.getLineFromPos(startSelection);
            int lastLineInSelection = stpi.getLineFromPos(endSelection);
            // With false, any cell start counts, untitled ones included. With true, only lines in
            // the title list count.
            boolean startIsDivider = lineManager.isCellStart(firstLineInSelection, false);
            boolean endIsDivider = lineManager.isCellEnd(lastLineInSelection);
            stpi.startBlockEdit();
            // an untitled cell start that is the only cell still gets a divider above
            final boolean addHiddenTopDivider = startIsDivider && ! lineManager.isCellStart(firstLineInSelection, true)
                    && lineManager.getNumCells() == 1;
            // The end is handled before the start. A divider below the last line does not shift
            // the first line, whereas one added above the first line would shift the last.
            if (! endIsDivider || addHiddenTopDivider) {
                // A selection that ends exactly at a line start does not include that line, so the
                // divider goes above it. Otherwise it goes below the last selected line.
                if (stpi.getSelectionEnd() == stpi.getLineStart(lastLineInSelection)) {
                    addDivider(lastLineInSelection, true, stpi, null, null);
                } else {
                    addDivider(lastLineInSelection, false, stpi, null, null);
                }
            }
            // if divider starts here, just move the caret to the end of this line
            if (startIsDivider && ! addHiddenTopDivider) {
                stpi.setCaretPosition(stpi.getLineEndNoEOL(firstLineInSelection));
            } else {
                // Placed above the first selected line, so the selected lines sit between this
                // divider and the one added for the end.
                addDivider(firstLineInSelection, true, stpi, null, null);
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Inserts a cell title at the anchor position. If the line already starts a titled cell,
     * the placeholder title is inserted after the cell marker; otherwise a new cell is created.
     * The placeholder text is selected afterwards.
     *
     * @param stpi        The document to add the cell to
     * @param lineManager Utility to determine if there are already dividers or cells
     */
    private static void insertCellTitle(final STPInterface stpi, final TaggedLineManager lineManager) {
        try {
            stpi.startBlockEdit();
            int dotPos = stpi.getSelectionStart();
            int lineNumber = stpi.getLineFromPos(dotPos);
            if (lineManager.isCellStart(lineNumber, true)) {
                // advance beyond cell marker
                String lineText = stpi.getLineTextNoEOL(lineNumber);
                int cellStartPos = stpi.getLineStart(lineNumber) + lineText.indexOf(TAG);
                // add space in the case "%%" is followed directly by "abc"
                if (lineText.indexOf(TAG + " ") == - 1) {
                    // Example: "%%abc" becomes "%% abc".
                    stpi.insert(cellStartPos + TAG.length(), " ");
                }
                // The placeholder never goes before the end of "%% ", even if the caret was on or
                // before the tag.
                dotPos = Math.max(dotPos, cellStartPos + (TAG + " ").length());
                stpi.insert(dotPos, SELECTION_MARK + "SECTION TITLE" + "\n" + "% " +
                        "DESCRIPTIVE TEXT" + SELECTION_MARK);
                selectMarkedTextAndSmartIndent(stpi, dotPos);
            } else {
                // A caret in the leading whitespace puts the new cell above the line; otherwise it
                // goes below.
                boolean blankLineHere = DocumentUtils.isWithinInitialWhitespace((BaseDocument) stpi.getDocument(), dotPos);
                addDivider(lineNumber, blankLineHere, stpi, SELECTION_MARK + "SECTION TITLE\n% DESCRIPTIVE TEXT" + SELECTION_MARK, null);
                // selects the placeholder text
                selectMarkedText(stpi, dotPos);
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Adds a section title with body text that does not break the cell
     * (tagged with "%%%") at the anchor line.
     *
     * @param stpi   A <code>STPInterface</code> object on which the
     *              cell creation will take place.
     */
    private static void insertSectionTitleWithoutCell(final STPInterface stpi) {
        try {
            stpi.startBlockEdit();
            int dotPos = stpi.getSelectionStart();
            int workingOnLine = stpi.getLineFromPos(dotPos);
            String lineText = stpi.getLineTextNoEOL(workingOnLine);

            // A blank line, or a caret at the very start of the line, puts the heading above;
            // otherwise it goes below the line.
            boolean blankLineHere = lineText == null || isWhitespace(lineText) ||
                    dotPos == stpi.getLineStart(workingOnLine);
            addSectionHeading(workingOnLine,
                    blankLineHere,
                    stpi,
                    SELECTION_MARK + "SECTION TITLE\n% DESCRIPTIVE TEXT" + SELECTION_MARK,
                    null,
                    TAG_WITHOUT_CELL_BREAK);
            // selects the placeholder text
            selectMarkedText(stpi, dotPos);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Adds a cell with the document title and introductory text at the beginning of the document.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell creation will take place.
     * @param lineManager Instance to determine if this document has cells
     */
    private static void insertDocumentTitle(final STPInterface stpi, final TaggedLineManager lineManager) {
        try {
            stpi.startBlockEdit();
            int insertionPoint = 0;
            int lengthOfInsertedStr = 0;
            final String documentTitle = "%% " + SELECTION_MARK + DOCUMENT_TITLE + SELECTION_MARK + "\n";
            // The title starts at offset 0 and its text holds one line break. It fills lines 0 and
            // 1, and the former first line becomes line 2.
            stpi.insert(insertionPoint, documentTitle);
            lengthOfInsertedStr += documentTitle.length();

            // The search starts at offset 2, past the "%%" just inserted, so the new title is not
            // found as the next cell. A result of -1 means there is no other cell.
            int firstCellLine = lineManager.getNextCellStart(insertionPoint + TAG.length());

            // a divider is added after the title if no other cells exist or
            // code follows the title before the next cell
            boolean insertTitleWithoutCell = firstCellLine == - 1;

            // check for whitespace from the title to the first line of the next cell
            if (! insertTitleWithoutCell) {
                // Starts at line 2, the first line after the inserted title.
                for (int i = 2; i < firstCellLine && ! insertTitleWithoutCell; i++) {
                    insertTitleWithoutCell = ! isWhitespace(stpi.getLineText(i));
                }
            }
            if (insertTitleWithoutCell) {
                stpi.insert(insertionPoint + lengthOfInsertedStr, "%%\n");
            }

            selectMarkedText(stpi, insertionPoint);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Adds a preformatted block at the anchor position or line.
     * Prefixes preformatted text with "%  ".
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertPreformattedText(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "%  ", PREFORMATTED_TEXT);
    }

    /**
     * Adds a sample code section at the anchor position or line.
     * Prefixes sample code with "%   ".
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertSampleCode(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "%   ", SAMPLE_CODE);
    }

    /**
     * Inserts a block of text with formatting markup that applies to the entire block.
     *
     * @param stpi        A <code>STPInterface</code> object to
     *                    create the markup
     * @param lineManager Manage anchors and current selection to
     *                    determine where the markup will be inserted
     * @param tagPattern  The tag portion of the markup (before the
     *                    inserted text)
     * @param insertText  Text to be inserted
     */
    private static void insertBlockTextMarkup(final STPInterface stpi, final TaggedLineManager lineManager, final String tagPattern, final String insertText) {
        insertBlockTextMarkup(stpi, lineManager, tagPattern, "", insertText);
    }

    /**
     * Inserts a block of text with formatting markup that applies to the entire block.
     * If the anchor is neither in a formatted text block nor on a cell title, a new cell
     * holding the block is created; otherwise the block is inserted on a new line.
     * The inserted text is selected afterwards.
     *
     * @param stpi        A <code>STPInterface</code> object to
     *                    create the markup
     * @param lineManager Manage anchors and current selection to
     *                    determine where the markup will be inserted
     * @param tagPattern  The tag portion of the markup (before the
     *                    inserted text)
     * @param closeTag    The tag portion of the markup (after the
     *                    inserted text)
     * @param insertText  Text to be inserted
     */
    private static void insertBlockTextMarkup(final STPInterface stpi, final TaggedLineManager lineManager, final String tagPattern,
         final String closeTag, final String insertText) {
        final String initialTagPattern = "% ";
        final String formattedDocInserter = SELECTION_MARK + insertText + SELECTION_MARK;
        // For a bulleted list this gives "% ", then "% * " with the marked two-item placeholder,
        // then "% ". The first and last lines are empty comment lines around the block.
        final String bodyText = initialTagPattern + "\n" + tagPattern + formattedDocInserter + closeTag + "\n" +
                initialTagPattern;
        try {
            stpi.startBlockEdit();
            int dotPos = stpi.getSelectionStart();
            int anchorLineNumber = stpi.getLineFromPos(dotPos);
            int prevCellLine = lineManager.getPrevCellStart(dotPos);
            int insertionPos;
            // A new cell is started unless the caret is already in a formatted text block or on a
            // titled cell start line.
            if (! isInFormattedBlock(stpi, dotPos, prevCellLine) && ! lineManager.isCellStart(anchorLineNumber, true)) {
                boolean blankLineHere = DocumentUtils.isWithinInitialWhitespace((BaseDocument) stpi.getDocument(), dotPos);
                // start a new cell holding the block
                String prefixedComment = "\n" + initialTagPattern + "\n" + tagPattern + formattedDocInserter +
                        closeTag + "\n" + initialTagPattern;
                // Passed as the body. Its leading line break puts the block on the line after the
                // bare "%%".
                addDivider(anchorLineNumber, blankLineHere, stpi, null, prefixedComment);
                insertionPos = dotPos;
            } else {
                String newLineAtEndOfRow = "";
                if (lineManager.isCellStart(anchorLineNumber, true) ||
                        ! DocumentUtils.isWithinInitialWhitespace((BaseDocument) stpi.getDocument(), dotPos)) {
                    // insert a new line after the current one
                    insertionPos = stpi.getLineEndNoEOL(anchorLineNumber);
                    stpi.insert(insertionPos, "\n");
                    insertionPos += 1;
                } else {
                    // insert at the beginning of the line and push the line down
                    insertionPos = stpi.getLineStart(anchorLineNumber);
                    newLineAtEndOfRow = "\n";
                }
                // The indentation comes from the line above the insertion point and is applied to
                // every line of the block.
                int prevLineNumber = stpi.getLineFromPos(insertionPos) - 1;
                assert prevLineNumber >= 0 : "There will be a previous line because we either inserted one above" +
                        "or we are NOT on a tag line and therefore we know that a previous tag line exists.";
                int prevLineStart = stpi.getLineStart(prevLineNumber);
                String indentation = DocumentUtils.getInitialWhitespaceOnLine((BaseDocument) stpi.getDocument(), prevLineStart);

                final String indentedBodyText = getExpandedText(bodyText, indentation);
                stpi.insert(insertionPos, indentedBodyText + newLineAtEndOfRow);
            }
            selectMarkedText(stpi, insertionPos);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    private static void selectMarkedTextAndSmartIndent(final STPInterface stpi, final int dotPos) throws BadLocationException {
        selectMarkedText(stpi, dotPos);
        ActionEvent ae = new ActionEvent(stpi.getActiveTextComponent(), 0, null);
        stpi.getSmartIndentAction().actionPerformed(ae);
    }

    /**
     * Selects the text between the first two markers found from dotPos on,
     * then deletes the markers.
     *
     * @param stpi   the pane holding the marked text
     * @param dotPos the offset from which to search for the markers
     */
    private static void selectMarkedText(final STPInterface stpi, final int dotPos) throws BadLocationException {
        final BaseDocument doc = (BaseDocument) stpi.getDocument();
        FinderFactory.StringFwdFinder sff = new FinderFactory.StringFwdFinder(SELECTION_MARK, false);
        int selectionStart, selectionEnd;
        selectionStart = doc.find(sff, dotPos, doc.getLength());
        assert selectionStart != - 1 : "Did not find first instance of marker";
        // The search starts one past the first match so that the same marker is not found again.
        // Every caller inserts a pair of markers at or after dotPos.
        selectionEnd = doc.find(sff, selectionStart + 1, doc.getLength());
        assert selectionEnd != - 1 : "Did not find second instance of marker";
        stpi.select(selectionStart, selectionEnd);
        // delete the two marker strings, the later one first
        stpi.delete(selectionEnd, selectionEnd + SELECTION_MARK.length());
        // By now only text after selectionStart has changed, so this offset still points at the
        // first marker. Deleting in the other order would move the second marker left by the
        // marker length.
        stpi.delete(selectionStart, selectionStart + SELECTION_MARK.length());
    }

    private static String getExpandedText(String text, String expansionChars) {
        // prefix every line with the given indentation
        String[] rows = text.split("\n");
        String expandedText = "";
        for (int i = 0; i != rows.length; i++) {
            expandedText += expansionChars + rows[i];
            if (i != rows.length - 1) {
                expandedText += "\n";
            }
        }
        return expandedText;
    }

    private static void insertForceSnapshot(final STPInterface stpi) {
        // If the line lookup fails, the call is inserted at the caret instead of at the line end.
        final int anchor = stpi.getCaretPosition();
        int endOfLine = anchor;
        try {
            int lineOfPosition = stpi.getLineFromPos(anchor);
            endOfLine = stpi.getLineEndNoEOL(lineOfPosition);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        try {
            stpi.startBlockEdit();
            // The marked text starts with the line break, so the call lands on a new line after
            // the current one and the selection covers it.
            stpi.insert(endOfLine, SELECTION_MARK + "\n" + "snapnow;" + SELECTION_MARK);
            // selects the inserted snapshot call and smart indents
            selectMarkedTextAndSmartIndent(stpi, endOfLine);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Inserts a hyperlinked text markup at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertHyperlink(STPInterface stpi, TaggedLineManager lineManager) {
        // With a selection, the link target is placed before the selected text, which becomes the
        // label. Without one, the placeholder holds both target and label.
        insertTextMarkup(" <", " <" + HYPERLINKED_TEXT_BEGINNING, "> ", HYPERLINKED_TEXT_BEGINNING + HYPERLINKED_TEXT_END, stpi, lineManager);
    }

    /**
     * Adds italic formatting to the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertItalicText(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertTextMarkup(" _", "_ ", ITALIC_INSERT_TEXT, stpi, lineManager);
    }

    /**
     * Adds bold formatting to the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertBoldText(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertTextMarkup(" *", "* ", BOLD_INSERT_TEXT, stpi, lineManager);
    }

    /**
     * Adds monospaced text formatting to the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertMonospacedText(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertTextMarkup(" |", "| ", MONO_INSERT_TEXT, stpi, lineManager);
    }

    /**
     * Inserts a formatted text markup at the anchor point.
     *
     * @param tagCharsAtCurrent   tag will be inserted at the cursor if selection is empty
     * @param tagCharsAtSelection tag will be used if a selection exists, and inserted before the selection
     * @param tagCharsAtEnd       This tag will be inserted at the selection end
     * @param placeholderText     if no selection exists, this text will be inserted after the starting tag and before the ending tag
     * @param stpi                A <code>STPInterface</code> object on which the cell text insertion will take place.
     * @param lineManager         Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertTextMarkup(String tagCharsAtCurrent, String tagCharsAtSelection, String tagCharsAtEnd,
                                         String placeholderText, STPInterface stpi, TaggedLineManager lineManager) {
        boolean selectionExists = ! stpi.isSelectionEmpty();
        // With a selection the markup opens with tagCharsAtSelection; without one, with
        // tagCharsAtCurrent.
        String tagTextAtBeginning = selectionExists ? tagCharsAtSelection + SELECTION_MARK : tagCharsAtCurrent + SELECTION_MARK;
        String tagTextAtEnd = SELECTION_MARK + tagCharsAtEnd;

        try {
            stpi.startBlockEdit();
            int selectionStart = stpi.getSelectionStart();
            int selectionEnd = stpi.getSelectionEnd();
            int firstLineInSelection = stpi.getLineFromPos(selectionStart);
            int previousBlockStartLine = lineManager.getPrevCellStart(selectionStart);

            // if the first or last selected character is whitespace or within a block of text,
            // particularly at the end of the line, shift the beginning or end accordingly
            if (isInFormattedBlock(stpi, selectionStart, previousBlockStartLine)) {
                // In a formatted block, the start is moved past the "% " after the first non-blank
                // character, but no further than the end of that line.
                selectionStart = Math.max(selectionStart, Math.min(stpi.getFirstNonWhitespace(firstLineInSelection) +
                        DESCRIPTIVE_START.length(), stpi.getLineEndNoEOL(firstLineInSelection)));
            }
            // Whitespace at either end is left out of the markup. A selection that is all blank
            // collapses to an empty one at its end.
            while (selectionStart < selectionEnd && Character.isWhitespace(stpi.getCharAt(selectionStart))) {
                selectionStart++;
            }
            while (selectionEnd > selectionStart && Character.isWhitespace(stpi.getCharAt(selectionEnd - 1))) {
                selectionEnd--;
            }
            if (isInFormattedBlock(stpi, selectionEnd, lineManager.getPrevCellStart(selectionEnd))) {
                // The end is moved to at least the position after "% " on the first selected line.
                selectionEnd = Math.max(selectionEnd, stpi.getFirstNonWhitespace(firstLineInSelection) +
                        DESCRIPTIVE_START.length());
            }

            // avoid double-spaces or missing spaces at beginning and end of markup
            if (tagTextAtBeginning.startsWith(" ") && selectionStart > 0 &&
                    Character.isWhitespace(stpi.getCharAt(selectionStart - 1))) {
                // Example, bold in "% a word b" with "word" selected: there are spaces on both
                // sides, so both tags lose their outer space, giving "% a *word* b".
                tagTextAtBeginning = tagTextAtBeginning.substring(1);
            }

            if (tagTextAtEnd.endsWith(" ") && selectionEnd < stpi.getLength() &&
                    Character.isWhitespace(stpi.getCharAt(selectionEnd))) {
                tagTextAtEnd = tagTextAtEnd.substring(0, tagTextAtEnd.length() - 1);
            }

            // set the selection to the selected, non-whitespace section
            stpi.setSelectionStart(selectionStart);
            stpi.setSelectionEnd(selectionEnd);
            int lineWorkingOn = stpi.getLineFromPos(selectionStart);

            int selectionStartBlock = lineManager.getPrevCellStart(selectionStart);
            int selectionEndBlock = lineManager.getPrevCellStart(selectionEnd);

            final int caretPositionBeforeInsert = selectionStart;

            // Only when both ends lie in the same cell and inside its formatted block is the
            // markup inserted alone, without comment markers or a divider.
            if (selectionStartBlock == selectionEndBlock && isInFormattedBlock(stpi, caretPositionBeforeInsert, selectionStartBlock) &&
                    isInFormattedBlock(stpi, selectionEnd, selectionEndBlock)) {
                // the selection begins and ends inside the same formatted text block:
                // only the markup is added, without comment characters or dividers
                if (selectionExists) {
                    stpi.insert(caretPositionBeforeInsert, tagTextAtBeginning);
                    // The end offset is shifted by the length of the opening text just inserted
                    // before it.
                    stpi.insert(selectionEnd + tagTextAtBeginning.length(), tagTextAtEnd);
                } else {
                    stpi.insert(caretPositionBeforeInsert, tagTextAtBeginning + placeholderText + tagTextAtEnd);
                }
            } else {
                // create a new block, if necessary so the text appears inside
                if (isInFormattedBlock(stpi, caretPositionBeforeInsert, lineManager.getPrevCellStart(caretPositionBeforeInsert))) {
                    stpi.setSelectionStart(caretPositionBeforeInsert);
                    stpi.insert(caretPositionBeforeInsert, tagTextAtBeginning);
                } else {
                    // On a fresh "% " line no space is needed before the opening markup.
                    if (tagTextAtBeginning.startsWith(" ")) {
                        tagTextAtBeginning = tagTextAtBeginning.substring(1);
                    }
                    // Starts a new cell whose first text line begins with "% " and the opening
                    // markup.
                    String textAtCurrent = TAG + "\n" + DESCRIPTIVE_START + tagTextAtBeginning;
                    String initialLineText = stpi.getLineTextNoEOL(lineWorkingOn);
                    // start a new line unless the line is empty, the insertion is at the
                    // start of the line without a selection, or the selection covers the line text
                    if (! initialLineText.equals("") &&
                            (stpi.getSelectedText() != null || stpi.getSelectionStart() != stpi.getLineStart(lineWorkingOn))
                            && (stpi.getSelectedText() == null || stpi.getSelectedText().indexOf(initialLineText) == - 1)) {
                        stpi.insert(caretPositionBeforeInsert, "\n");
                        selectionStart = selectionStart + 1;
                    }
                    EditorViewUtils.insertAndSmartIndent(stpi, textAtCurrent, selectionStart);
                }

                // add a comment marker to every following selected line that is not in a formatted block
                int startLine = stpi.getLineFromPos(stpi.getSelectionStart()) + 1;
                int endLine = stpi.getLineFromPos(stpi.getSelectionEnd());
                for (int line = startLine; line <= endLine; line++) {
                    int firstCharOfLine = Math.max(stpi.getLineStart(line), stpi.getFirstNonWhitespace(line));

                    if (! isInFormattedBlock(stpi, firstCharOfLine, lineManager.getPrevCellStart(firstCharOfLine))) {
                        stpi.insert(firstCharOfLine, DESCRIPTIVE_START);
                    }
                }
                // close the markup at the selection end
                stpi.insert(stpi.getSelectionEnd(), selectionExists ? tagTextAtEnd : placeholderText + tagTextAtEnd);
            }

            // selects the marked text
            selectMarkedText(stpi, caretPositionBeforeInsert);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     * Helper function for other tags that surround text. See insertTextMarkup for a full description
     * of the importance of char input.
     *
     * @param tagCharsAtCurrent the characters that start the text
     * @param tagCharsAtEnd     the characters that end the text
     * @param placeholderText   the text inserted if no text is selected
     * @param stpi              Text will be inserted here (with recalculated SyntaxTextPane position)
     * @param lineManager       Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertTextMarkup(String tagCharsAtCurrent, String tagCharsAtEnd,
                                         String placeholderText, STPInterface stpi, TaggedLineManager lineManager) {
        insertTextMarkup(tagCharsAtCurrent, tagCharsAtCurrent, tagCharsAtEnd, placeholderText, stpi, lineManager);
    }

    /**
     * Inserts a bulleted list at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertBulletedList(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% * ", BULLETED_LIST);
    }

    /**
     * Inserts an equation in TeX format at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertTexEquation(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% $$", "$$", TEX_EQ);
    }

    /**
     * Inserts HTML markup at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertHtmlMarkup(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% <html>\n% ", "\n% </html>", HTML_MARKUP);
    }

    /**
     * Inserts an image to the anchor.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertImage(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% <<", ">>", IMAGE);
    }

    /**
     * Inserts LaTeX markup at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertLatexMarkup(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% <latex>\n% ", "\n% </latex>", LATEX_MARKUP);
    }

    /**
     * Inserts inline math markup at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertInlineMath(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertTextMarkup(" $", "$ ", INLINE_MATH_TEXT, stpi, lineManager);
    }

    /**
     * Inserts a numbered list at the anchor point.
     *
     * @param stpi        A <code>STPInterface</code> object on which the
     *                    cell text insertion will take place.
     * @param lineManager Manage anchors and current selection to determine where text will be inserted
     */
    private static void insertNumberedList(final STPInterface stpi, final TaggedLineManager lineManager) {
        insertBlockTextMarkup(stpi, lineManager, "% # ", NUMBERED_LIST);
    }

    private void nextCell() {
        try {
            scrollDownToShowCell(fLineManager.getNextCellStart(fSyntaxTextPane.getCaretPosition()),
                    fSyntaxTextPane, fLineManager);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static void scrollDownToShowCell(int startLine, final STPInterface syntaxTextPane, final TaggedLineManager lineManager)
            throws BadLocationException {
        // A value of -1 (no next cell) or a line past the end leaves the view unchanged.
        if (startLine == - 1 || startLine >= syntaxTextPane.getNumLines()) {
            return;
        }
        // From here on startLine is used as a document offset, the first non-blank position of
        // that line, rather than as a line number.
        startLine = DocumentUtils.getLineStartAfterWhitespace(((BaseDocument) syntaxTextPane.getDocument()),
                startLine);
        int nextCellStart = lineManager.getNextCellStart(startLine);
        if (nextCellStart == - 1 || nextCellStart >= syntaxTextPane.getNumLines()) {
            // Without a following cell, the last line bounds the cell.
            nextCellStart = syntaxTextPane.getNumLines() - 1;
        }
        scroll(false, startLine, syntaxTextPane.getLineStart(nextCellStart), syntaxTextPane);
    }

    private void prevCell() {
        try {
            final int anchor = fSyntaxTextPane.getCaretPosition();
            final int previousCellStart = fLineManager.getPrevCellStart(anchor);
            int advanceTo = - 1;
            if (previousCellStart >= 0) {
                advanceTo = DocumentUtils.getLineStartAfterWhitespace(((BaseDocument) fSyntaxTextPane.getDocument()),
                        previousCellStart);
                // if the caret is already at the start of this cell, go back one more cell
                if (advanceTo == anchor) {
                    advanceTo = - 1;
                    if (anchor >= 1) {
                        // Searching from one character back finds the cell before the one whose
                        // start the caret is on.
                        int actualPreviousCell = fLineManager.getPrevCellStart(anchor - 1);
                        if (actualPreviousCell >= 0) {
                            advanceTo = DocumentUtils.getLineStartAfterWhitespace(((BaseDocument) fSyntaxTextPane.getDocument()),
                                    actualPreviousCell);
                        } else if (fSyntaxTextPane.getLineStart(0) != anchor) {
                            advanceTo = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), 0);
                        }
                    }
                }
            } else {
                // no previous cell -- go to line 1 of the document instead
                if (fSyntaxTextPane.getLineStart(0) != anchor) {
                    advanceTo = DocumentUtils.getLineStartAfterWhitespace((BaseDocument) fSyntaxTextPane.getDocument(), 0);
                }
            }
            if (advanceTo == - 1) {
                return;
            }
            int nextCellStart = fLineManager.getNextCellStart(advanceTo);
            if (nextCellStart == - 1 || nextCellStart >= fSyntaxTextPane.getNumLines()) {
                nextCellStart = fSyntaxTextPane.getNumLines() - 1;
            }

            scroll(true, advanceTo, fSyntaxTextPane.getLineStart(nextCellStart), fSyntaxTextPane);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static void scroll(boolean advanceUp, int caretPos, int scrollPos, final STPInterface syntaxTextPane) {
        // By default the caret is placed one line from the top: a 15-pixel line in a 600-pixel
        // view gives 2 percent.
        int percentOfViewFromTop = (int) (100.0 * syntaxTextPane.getLineHeight() /
                syntaxTextPane.getExtentBounds().getHeight());

        try {
            final Rectangle startBounds = syntaxTextPane.modelToView(caretPos);
            final Rectangle endBounds = syntaxTextPane.modelToView(scrollPos);
            final Rectangle cellBounds = new Rectangle(startBounds.createUnion(endBounds).getBounds());
            final Rectangle viewportBounds = syntaxTextPane.getExtentBounds();

            // A cell that is already fully visible only moves the caret, without scrolling.
            if (viewportBounds.contains(cellBounds)) {
                syntaxTextPane.setCaretPosition(caretPos);
                // Adds the new location to the editor's jump list.
                JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());
                return;
            }

            if (cellBounds.height < viewportBounds.height && advanceUp) {
                // When moving up, a cell shorter than the view is placed so that its bottom meets
                // the bottom of the view: 200 of 600 pixels gives 66 percent from the top.
                percentOfViewFromTop = (int) (100.0 * (1 - cellBounds.getHeight() / viewportBounds.getHeight()));
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }

        syntaxTextPane.setCaretPosition(caretPos);
        JumpList.checkAddEntry(syntaxTextPane.getActiveTextComponent());
        final int percentOfViewFromTopFinal = percentOfViewFromTop;
        // Runs after the events already queued, including those caused by the caret move above.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                syntaxTextPane.setCursorPercentFromTop(percentOfViewFromTopFinal);
            }
        });
    }

    private static void showCellModeDemos(Component errorComp) {
        Action[] actions = new Action[]{
                new DemoAction(errorComp, DemoAction.RAPID_ITERATION),
                new DemoAction(errorComp, DemoAction.PUBLISH),
                new DemoAction(errorComp, DemoAction.DOCUMENTATION)};
        ScrollablePopupList dList = new ScrollablePopupList(actions);
        dList.showPopup(errorComp, 0, errorComp.getHeight());
    }

    public static class DemoAction extends MJAbstractAction implements CompletionObserver {
        private final Component iErrorComp;
        private final int iType;

        /**
         * These values index HYPERLINK_ALT_TEXT and are sent as hyperlink ids. Keep them 0 to 5 in
         * this order.
         */
        public static final int RAPID_ITERATION = 0;
        public static final int PUBLISH = 1;
        public static final int DOCUMENTATION = 2;
        public static final int LIVE_SCRIPT = 3;
        public static final int LIVE_FUNCTION = 4;
        public static final int ABOUT_LIVE_EDITOR = 5;

        public DemoAction(Component errorComp, int type) {
            assert type == RAPID_ITERATION
                    || type == PUBLISH
                    || type == DOCUMENTATION
                    || type == LIVE_SCRIPT
                    || type == LIVE_FUNCTION
                    || type == ABOUT_LIVE_EDITOR;
            iType = type;

            if (iType == RAPID_ITERATION) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoRapidIteration"));
            } else if (iType == PUBLISH) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoPublish"));
            } else if (iType == DOCUMENTATION) {
                setName(EditorUtils.lookup("toolbar.CodepadDemoDoc"));
            } else if (iType == LIVE_SCRIPT) {
                setName(EditorUtils.lookup("toolbar.CodepadLiveScript"));
            } else if (iType == LIVE_FUNCTION) {
                setName(EditorUtils.lookup("toolbar.CodepadLiveFunction"));
            } else if (iType == ABOUT_LIVE_EDITOR) {
                setName(EditorUtils.lookup("toolbar.CodepadAboutLiveEditor"));
            }

            if (iType == RAPID_ITERATION || iType == PUBLISH) {
                setButtonOnlyIcon(
                        new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            } else {
                setButtonOnlyIcon(CommonIcon.HELP.getIcon());
            }

            iErrorComp = errorComp;
        }

        public void actionPerformed(ActionEvent e) {
            if (iType == RAPID_ITERATION) {
                EditorUtils.getMatlab().evalConsoleOutput(
                        "web('http://www.vendor.example/videos/rapid-code-iteration-using-cells" +
                                "-101579.html','-browser')", this);
            } else if (iType == PUBLISH) {
                EditorUtils.getMatlab().evalConsoleOutput(
                        "web('http://www.vendor.example/videos/publishing-matlab-code-from-the" +
                                "-editor-101570.html','-browser')", this);
            } else if (iType == DOCUMENTATION) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab",
                                                                          "helptargets"),
                        "matlabenvironment_cellmodeintro");
            } else if (iType == LIVE_SCRIPT) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab",
                                                                          "helptargets"),
                        "create_live_scripts");
            } else if (iType == LIVE_FUNCTION) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab",
                                                                          "helptargets"),
                        "create_live_functions");
            } else if (iType == ABOUT_LIVE_EDITOR) {
                EditorUtils.getMatlab().evalConsoleOutput(
                        "web('https://www.vendor.example/products/matlab/live-editor.html'," +
                                "'-browser')", this);
            }
        }

        public void completed(final int status, final Object result) {
            if (Matlab.getExecutionStatus(status) != 0 &&
                    result instanceof String) {
                DialogFactory.showErrorMessage(iErrorComp, (String) result);
            }
        }
    }

    private void showCellTitles(Component errorComp) {
        final int[] cellStarts = getExplicitCellStartLines();
        final Object[] titles = getCellTitles(cellStarts);

        // create an action for each title that goes to the line that it describes;
        // without cells, a single placeholder entry is shown instead of an empty menu
        Action[] actions;
        PopupCallback popupCallback = new PopupCallback();
        // Without cells the popup still shows one entry, the default label from PopupCallback.
        if (titles.length == 0) {
            actions = new Action[]{new PopupAction(popupCallback)};
        } else {
            actions = new Action[titles.length];
            for (int i = 0; i < titles.length; i++) {
                String title = titles[i].toString();
                // Entry i goes to cellStarts[i]; the titles are built in the same order.
                actions[i] = new PopupAction(popupCallback, title, GOTO_SECTION_PREFIX + ":" + title, cellStarts[i]);
            }
        }
        ScrollablePopupList popup = new ScrollablePopupList(actions);
        popup.showPopup(errorComp, 0, errorComp.getHeight());
    }

    public List<Action> getGoToCellActions() {
        final int[] cellStarts = getExplicitCellStartLines();
        final Object[] titles = getCellTitles(cellStarts);

        List<Action> actions = new ArrayList<Action>();
        PopupCallback popupCallback = new PopupCallback();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i].toString();
            actions.add(new PopupAction(popupCallback, title, GOTO_SECTION_PREFIX + ":" + title, cellStarts[i]));
        }
        return actions;
    }

    private class PopupCallback implements PopupAction.Callback {

        public void gotoLine(int anchorlineNum) {
            fContainer.goToLine(anchorlineNum + 1); //anchorlineNum starts from 0
        }

        public void requestFocusInPane() {
            fSyntaxTextPane.requestFocus();
        }

        @Override
        public String getDefaultLabel() {
            return EditorUtils.lookup("toolbar.CodepadNoCells");
        }
    }

    /**
     * @return the lines that start a titled cell.
     */
    public int[] getExplicitCellStartLines() {
        return fLineManager.getLinesWithTitles();
    }

    /**
     * Returns a list of cell titles taken from lines given. Where the line does not
     * have an explicit title, a numbered untitled name is used instead.
     *
     * @param explicitCellStartLines cell titles will be taken from these lines
     */
    public Object[] getCellTitles(int[] explicitCellStartLines) {
        List<Object> titles = new ArrayList<Object>();
        // Untitled cells are numbered from 1, counting only untitled ones. The lines "%% Setup",
        // "%%", "%% Plot", "%%" give Setup, untitled 1, Plot, untitled 2.
        int untitledCount = 1;
        for (int i = 0; i != explicitCellStartLines.length; i++) {
            String lineText = "";
            try {
                lineText = fSyntaxTextPane.getLineText(explicitCellStartLines[i]).trim();
                // The line is trimmed first, so a title must follow "%% " on the line. A bare
                // "%%", or a tag followed only by spaces, counts as untitled.
                boolean hasTitle = lineText.startsWith(Codepad.TAG + " ");
                if (hasTitle) {
                    lineText = lineText.substring(Codepad.TAG.length()).trim();
                    if (lineText.length() > 0) {
                        titles.add(lineText);
                    } else {
                        hasTitle = false;
                    }
                }
                if (! hasTitle) {
                    // cells without a title are wrapped in an untitled cell object
                    // that is compared by its untitled index.
                    titles.add(getUntitledCellObject(untitledCount++));
                }
            } catch (BadLocationException ble) {
                Log.logException(ble);
            }
        }
        return titles.toArray();
    }

    private static Object getUntitledCellObject(int untitledCount) {
        String untitledText = MessageFormat.format(EditorUtils.lookup("codepad.untitledName"), untitledCount);
        return new UntitledCellObject(untitledText, untitledCount);
    }

    /**
     * Represents an untitled cell. It is compared to other untitled cells
     * by its index and to strings by its name.
     */
    private static class UntitledCellObject implements Comparable {
        private String iName;
        private int iIndex;

        UntitledCellObject(String name, int index) {
            iName = name;
            iIndex = index;
        }

        public String toString() {
            return iName;
        }

        /**
         * Against a string the names are compared, against another untitled cell the indices, and
         * anything else compares as equal.
         */
        public int compareTo(Object o) {
            if (o instanceof String) {
                return toString().compareTo((String) o);
            } else if (o instanceof UntitledCellObject) {
                return iIndex - ((UntitledCellObject) o).iIndex;
            }

            return 0;
        }

        public boolean equals(Object obj) {
            if (obj instanceof UntitledCellObject) {
                return iName.equals(((UntitledCellObject) obj).iName) &&
                        iIndex == ((UntitledCellObject) obj).iIndex;
            }
            return super.equals(obj);
        }

        public int hashCode() {
            // Uses the name only, which stays consistent with equals since equal objects share the
            // name.
            return iName.hashCode();
        }
    }

    //////// text checking/selection utilities ////////

    /**
     * Used to determine whether the given text is entirely composed of whitespace
     *
     * @param lineText The text to be searched for whitespace characters
     * @return <code>true</code> if the string <code>lineText</code> is only
     *         whitespace. <code>false</code> otherwise.
     */
    private static boolean isWhitespace(final String lineText) {
        return StringUtils.isWhitespace(lineText);
    }

    /**
     * Returns a boolean indicating whether the selection, expanded to the
     * surrounding number, is a number.
     *
     * @param stpi the pane to check
     */
    public static boolean atNumericValue(STPInterface stpi) {
        return numericSelection(false, stpi);
    }

    /**
     * Expands the current selection to the surrounding number.
     *
     * @param addToSelection when true, the expanded number is selected
     * @param stpi the pane to check
     * @return true if an expanded selection has a valid number format.
     */

    private static boolean numericSelection(boolean addToSelection, STPInterface stpi) {
        int anchor, dot, length;
        anchor = stpi.getSelectionStart();
        dot = stpi.getSelectionEnd();
        length = stpi.getLength();

        try {
            // grow the selection in both directions while it stays numeric
            while (dot < length && isNumeric(stpi.getTextStartEnd(anchor, dot + 1))) {
                dot++;
            }
            while (anchor > 0 && isNumeric(stpi.getTextStartEnd(anchor - 1, dot))) {
                anchor--;
            }

            if (anchor == dot) {
                return false;
            } else {
                String selectedText = stpi.getTextStartEnd(anchor, dot);
                // just a decimal point isn't numeric
                if (selectedText.equals(".")) {
                    return false;
                } else if (isNumeric(selectedText)) {
                    if (addToSelection) {
                        stpi.select(anchor, dot);
                    }
                    return true;
                }
            }
        } catch (BadLocationException e) {
            // an invalid range is not numeric
        }
        return false;
    }

    /**
     * Determines if the specified String can be parsed
     * completely by the numeric format.
     *
     * @param text a non-null String, selected by the user
     */
    private static boolean isNumeric(String text) {
        // special case, partial decimals, up to the user to make it a full decimal
        if (text.equals(".")) {
            return true;
        }

        ParsePosition pParsePosition = new ParsePosition(0);
        // The whole text must be consumed: "12a" stops after two characters and is rejected.
        // Grouping is off, so a comma also ends the parse.
        return NUMERIC_FORMAT.parse(text, pParsePosition) != null && pParsePosition.getIndex() == text.length();
    }

    /**
     * Increments the value of the current selection as taken to numeric.
     */
    private void incrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }

    /**
     * Decrements the value of the current selection as taken to numeric.
     */
    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }

    /**
     * Multiplies the current selection and evaluates the section.
     */
    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }

    /**
     * Divides the current selection and evaluates the section.
     */
    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }

    /**
     * Replaces the selected number, which numericSelection has just expanded, then evaluates the
     * current cell. For example, 2 multiplied by 1.1 becomes 2.2, and 5 plus an increment of 1.0
     * becomes 6.
     */
    private void tweakNumber(int tweak) {
        double num, num2;
        String selection = fSyntaxTextPane.getSelectedText();

        try {
            // parse the current selection as a double-valued number
            num = NUMERIC_FORMAT.parse(selection).doubleValue();
        } catch (ParseException e) {
            // If the selection does not parse, nothing changes.
            return;
        }
        try {
            if (tweak == KeyEvent.VK_ADD || tweak == KeyEvent.VK_SUBTRACT) {
                num2 = fActionManager.getIncrementValue();
            } else {
                num2 = fActionManager.getMultiplyValue();
            }

            if (tweak == KeyEvent.VK_ADD || tweak == KeyEvent.VK_SUBTRACT) {
                if (tweak == KeyEvent.VK_ADD) {
                    num += num2; // increase
                } else {
                    num -= num2; // decrease
                }
            } else {
                if (tweak == KeyEvent.VK_MULTIPLY) {
                    num *= num2;
                } else {
                    num /= num2;
                }
            }
            final int anchor = fSyntaxTextPane.getSelectionStart();

            // add the new number, with limited decimal places
            String newValue = NUMERIC_FORMAT.format(num);
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(anchor, fSyntaxTextPane.getSelectionEnd(), newValue);
                // The new number is selected again so the next tweak applies to it.
                fSyntaxTextPane.select(anchor, anchor + newValue.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }

            // Re-runs the cell at the caret with the new value, not the whole file.
            evalForActiveFile(false, false);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void setShowHighlightedLines(boolean showCellHighlights) {
        fLineManager.setShowHighlightedLines(showCellHighlights);
    }

    private void setShowCellDividers(boolean showCellDividers) {
        fLineManager.setShowCellDividers(showCellDividers);
    }

    /**
     * Determines whether position lies within a formatted
     * text block. Every line after the cell start up to the line of the position must
     * start with <code>DESCRIPTIVE_START</code> or be only a comment marker.
     *
     * @param stpi              The document in which to make the check
     * @param pos               The position to check, or any position on that line
     * @param line            The cell start line after which the block begins
     * @return <code>true</code> if position lies within a formatted text block
     */
    private static boolean isInFormattedBlock(final STPInterface stpi, final int pos, int line) {
        try {
            // With line -1, when no cell start precedes the position, the check runs from the
            // first line of the document.
            int lineNumber = stpi.getLineFromPos(pos);
            // a position on or before the cell start line is not in the block
            if (line + 1 > lineNumber) {
                return false;
            }
            for (int i = line + 1; i <= lineNumber; i++) {
                String lineText = stpi.getLineText(i).trim();
                // if not text block, we are not in a commented text block
                if (! (lineText.startsWith(DESCRIPTIVE_START) || lineText.equals("%"))) {
                    return false;
                }
            }
            return true;
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return false;
    }

    /**
     * Creates a line manager for the given pane with its own highlighter manager.
     *
     * @param pane a document whose line manager will be generated
     * @param actionManager a manager whose actions are updated when the caret changes, may be null
     * @return a LineManager instance for this document
     */
    public static TaggedLineManager getLineManager(final STPInterface pane, @Nullable final CodepadActionManager actionManager) {
        // Creates a separate highlighter manager over the document, not the editor UI's one that
        // Codepad instances use.
        return getLineManager(pane, actionManager, new HighlighterManager((BaseDocument) pane.getDocument()));
    }

    private static TaggedLineManager getLineManager(STPInterface pane, @Nullable CodepadActionManager actionManager, HighlighterManager highlighterManager) {
        return new TaggedLineManager(pane, actionManager, CodepadOptions.isCodepadHighlightingOn(),
                CodepadOptions.isCodeDividersOn(), highlighterManager);
    }

    /**
     * Updates the highlighting and divider settings when their preferences change.
     */
    private class CodepadPrefListener implements PrefListener {

        /**
         * The update runs on the event thread whatever thread delivers the event.
         */
        public void prefChanged(PrefEvent event) {
            final String key = event.getPrefKey();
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

    /**
     * Tracks where the cells of the document start and end, which lines carry
     * cell titles, and redraws the cell highlights and dividers when they change.
     */
    public static class TaggedLineManager {

        // shows the section height and section title highlighting
        private boolean fShowHighlightedLines;

        // shows the drawing of dividers
        private boolean fShowCellDividers;

        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        private CaretListener fCaretListener = new CodepadCaretListener();
        private boolean fDisableHighlightRecalc;
        // this syntax text pane should NOT be modified by this class--
        // we can call methods from the pane to determine its state,
        // but MUST NOT actually perform actions that change the document in any way.
        private STPInterface fPane;

        private CodepadActionManager fActionManager;
        private BaseDocumentCellInfo fCellInfo;

        private final HighlighterManager fHighlighterManager;
        // coalesces redraw requests so that not every edit recalculates the cells
        private final RedrawTimer fUpdateTimer = new RedrawTimer(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRedraw();
            }
        });
        public EditorHighlighter.HighlighterUpdateListener fHighlighterUpdateListener;

        private TaggedLineManager(STPInterface stpInterface,
                                  CodepadActionManager actionManager,
                                  boolean showCellHighlights,
                                  boolean showCellDividers,
                                  HighlighterManager highlighterManager) {
            fPane = stpInterface;
            fActionManager = actionManager;
            fShowHighlightedLines = showCellHighlights;
            fShowCellDividers = showCellDividers;
            fHighlighterManager = highlighterManager;
            fHighlighterUpdateListener = new EditorHighlighter.HighlighterUpdateListener() {
                public void highlightsUpdated() {
                    // Highlight changes request a redraw through the timer rather than drawing
                    // directly.
                    fUpdateTimer.fire();
                }
            };
            // The highlighter listener is registered in either mode; document and caret listeners
            // only while Codepad is on.
            fHighlighterManager.addHighlighterUpdateListener(fHighlighterUpdateListener);

            // start tracking the document if Codepad is on
            if (sCodepadOn) {
                codepadTurnedOn();
            }
        }

        /**
         * Runs on the event thread. It does nothing after cleanup or while Codepad is off, when
         * fActionManager or fCellInfo is null.
         */
        private void updateEvaluateButtonsState() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (fActionManager != null && fCellInfo != null) {
                        fActionManager.updateEvaluateCellActions(sCodepadOn);
                    }
                }
            });
        }

        public HighlighterManager getHighlighterManager() {
            return fHighlighterManager;
        }

        /**
         * This TaggedLineManager is no longer in use--it stops tracking changes
         * and disposes its highlighter manager.
         */
        void cleanup() {
            // Runs whether or not Codepad is on.
            codepadTurnedOff();
            fPane = null;
            fActionManager = null;
            // Disposes the highlighter manager passed in at construction, which for a Codepad is
            // the editor UI's own.
            fHighlighterManager.dispose();
        }

        /**
         * Redraws the cell highlights, title lines and dividers, and
         * stores the cell at the caret.
         */
        private void doRedraw() {
            // The areas are drawn before the current cell is stored, so the caret listener
            // compares later positions against the cell at this redraw.
            drawAreas(this, fPane);
            // update highlights and/or active cell
            if (sCodepadOn) {
                assert (fCellInfo != null) : "Should have a valid cell info object";
                if (isCaretValid()) {
                    fCellInfo.storeCurrentCell(fPane.getCaretPosition());
                }
            }
        }

        /**
         * TaggedLineManager should call this method when Codepad is turned on, in order to
         * resume tracking changes to the document and caret.
         */
        private void codepadTurnedOn() {
            // Each call registers the listeners again and starts a fresh cell info, so turning on
            // and off must alternate, as codepadModeToggled does.
            fPane.getDocument().addDocumentListener(fDocumentListener);
            fPane.addCaretListener(fCaretListener);
            fCellInfo = new BaseDocumentCellInfo((BaseDocument) fPane.getDocument());
        }

        /**
         * TaggedLineManager should call this method when Codepad is turned off, in order to
         * stop tracking changes to the document and caret.
         */
        private void codepadTurnedOff() {
            // stop received updates, unregister listeners
            fUpdateTimer.stop();
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
            // Methods that call assertCodepadOn must not run after this until Codepad is on again.
            fCellInfo = null;
        }

        /**
         * TaggedLineManager should call this method when Codepad is toggled on or off
         * to update visibility of section dividers and highlights.
         */
        private void codepadModeToggled() {
            if (sCodepadOn) {
                codepadTurnedOn();
            } else {
                codepadTurnedOff();
            }
            drawAreas(this, fPane);
        }

        /**
         * Signals that the highlighted lines should not be recalculated
         * when the areas are redrawn.
         */
        void setDisableHighlightRecalc(boolean disableUpdates) {
            fDisableHighlightRecalc = disableUpdates;
        }

        /**
         * If true, the highlighted lines are not recalculated when the areas are redrawn.
         */
        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        int[] getHighlightedLines() {
            if (! sCodepadOn) {
                // When off there is nothing to highlight. A document that is one implicit cell, or
                // a pane without a caret, also gives no lines.
                return ArrayUtils.EmptyPrimitives.INT;
            }
            assertCodepadOn();
            final int[] lines = fCellInfo.isOneImplicitCell() ? null : getLineRange();
            return
                    lines != null ?
                            createLinesFromRange(lines[0], lines[1]) :
                            ArrayUtils.EmptyPrimitives.INT;
        }

        /**
         * Sets whether the lines of the current cell should be highlighted,
         * redrawing if the setting changed.
         */
        void setShowHighlightedLines(boolean showHighlightedLines) {
            final boolean getShowHighlightedLines = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            updateAreasIfChanged(getShowHighlightedLines, showHighlightedLines);
        }

        /**
         * Sets whether section dividers should be drawn,
         * redrawing if the setting changed.
         */
        void setShowCellDividers(boolean showCellDividers) {
            final boolean wasShowingDividers = fShowCellDividers;
            fShowCellDividers = showCellDividers;
            updateAreasIfChanged(wasShowingDividers, showCellDividers);
        }

        private void updateAreasIfChanged(boolean oldValue, boolean newValue) {
            if (oldValue != newValue) {
                drawAreas(this, fPane);
            }
        }

        /**
         * Returns true if cell highlighting is set to be shown
         * (though this does not indicate whether or not it is visible in
         * the document.)
         */
        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
        }

        /**
         * Returns the show cell divider setting.
         */
        boolean getShowCellDividers() {
            return fShowCellDividers;
        }

        /**
         * Returns true only if the line is a cell start (a titled one if ignoreCellDividers is set).
         */
        public boolean isCellStart(int anchor, boolean ignoreCellDividers) {
            assertCodepadOn();
            // binarySearch needs the line arrays in ascending order.
            return Arrays.binarySearch(ignoreCellDividers ? getLinesWithTitles() : getCellStartLines(), anchor) >= 0;
        }

        /**
         * Returns true if the given line is the last line of its cell.
         */
        public boolean isCellEnd(int anchor) {
            assertCodepadOn();
            // The line is turned into an offset to look up its cell. The result is true only when
            // that cell's last line is this line.
            int anchorOffset = Utilities.getRowStartFromLineOffset(fCellInfo.getDocument(), anchor);
            int[] currentCell = fCellInfo.getStartAndEndOfCell(anchorOffset);
            return currentCell != null && currentCell[1] == anchor;
        }

        /**
         * Returns the line of the cell start before pos, or -1 if one is not found.
         *
         * @param pos The offset before which to look for a cell start
         */
        public int getPrevCellStart(int pos) {
            assertCodepadOn();
            return fCellInfo.getPrevCellStartLine(pos);
        }

        /**
         * Returns the line of the cell start after anchor, or -1 if one is not found.
         *
         * @param anchor The offset after which to look for a cell start
         */
        public int getNextCellStart(int anchor) {
            assertCodepadOn();
            return fCellInfo.getNextCellStartLine(anchor);
        }

        private void assertCodepadOn() {
            assert sCodepadOn : "Should only be called if Codepad is on.";
            assert fCellInfo != null : "Should have a valid cell info object";
        }

        /**
         * Returns the number of cell starts in the file, or 0 if Codepad is off.
         */
        public int getNumCells() {
            return getCellStartLines().length;
        }

        int[] getCellStartLines() {
            return (sCodepadOn ? fCellInfo.getAllCellStarts() : ArrayUtils.EmptyPrimitives.INT);
        }

        int[] getAllCellStartsAndEnds() {
            return (sCodepadOn ? fCellInfo.getAllCellStartsAndEnds() : ArrayUtils.EmptyPrimitives.INT);
        }

        int[] getLinesWithTitles() {
            return (sCodepadOn ? fCellInfo.getTitleLines() : ArrayUtils.EmptyPrimitives.INT);
        }

        void forceHighlightedLinesChange(int[] highlight) {
            if (highlight == null || ! getShowHighlightedLines()) {
                return;
            }
            // Clamped to the last line: a range of 3 to 120 in a 100-line document highlights
            // lines 3 to 99.
            final int startHighlight = Math.min(highlight[0], fPane.getNumLines() - 1);
            final int endHighlight = Math.min(highlight[1], fPane.getNumLines() - 1);
            fPane.setHighlightedLines(createLinesFromRange(startHighlight, endHighlight));
        }

        private static int[] createLinesFromRange(int start, int end) {
            // Inclusive at both ends: 3 and 5 give [3, 4, 5]. The end must not be below start - 1.
            final int[] lines = new int[end - start + 1];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = i + start;
            }
            return lines;
        }

        public int[] getLineRange() {
            assertCodepadOn();
            // Null when the pane has no caret; otherwise the cell's zero-based first and last
            // line.
            return isCaretValid() ? fCellInfo.getStartAndEndOfCell(fPane.getCaretPosition()) : null;
        }

        private String getCellTextAtCaretPosition() {
            return isCaretValid() ? fCellInfo.getCellTextAtCaret(fPane.getCaretPosition()) : null;
        }

        private BaseDocumentCellInfo.BaseDocumentCell getCellAtCaretPosition() {
            return isCaretValid() ? fCellInfo.getCellAtCaret(fPane.getCaretPosition()) : null;
        }

        private boolean isCaretValid() {
            return fPane.getCaret() != null;
        }

        private class CodepadDocumentListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // An insert containing a line break calls fire; other inserts and all removals
                // restart the timer instead.
                if (e instanceof BaseDocumentEvent && ((BaseDocumentEvent) e).getText().contains("\n"))
                    fUpdateTimer.fire();
                else
                    fUpdateTimer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                fUpdateTimer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
                // Attribute changes do not redraw; they only refresh the evaluate actions.
                updateEvaluateButtonsState();
            }
        }

        private class CodepadCaretListener implements CaretListener {
            public void caretUpdate(CaretEvent e) {
                // Selection- and value-dependent actions follow every caret move. fActionManager
                // is null for managers created without one.
                if (fActionManager != null) {
                    fActionManager.enableCodepadSelectionDependentActions(! fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(atNumericValue(fPane));
                }

                // a redraw is necessary whenever the caret moves to another cell
                assertCodepadOn();
                if (! (fCellInfo.isCellSameAsLast(fPane.getCaretPosition()))) {
                    fUpdateTimer.fire();
                }
            }
        }

    }

}
