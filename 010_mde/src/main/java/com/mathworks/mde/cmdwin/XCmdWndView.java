/*
 * Implements the command window's single text view, a JTextArea built once as a static singleton
 * over the shared CmdWinDocument and XCaret, with its own UI, drag and drop, menus, popup,
 * printing, find and incremental search. The constructor installs the UI, document, caret and
 * listeners, inserts the first prompt and applies the stored preferences. setEditorKit must then
 * supply a CmdWinEditorKit, because key bindings, the action map, the File and Edit menus and the
 * popup all take their actions from that kit. Preference and font listeners call the same setters
 * used at start-up, so a changed preference is reapplied in place. Typed, pasted and dropped text
 * meet replaceSelection, which beeps instead of editing in or before the prompt when the caret is
 * not an XCaret, and sends the command when the text ends in a newline.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlwidgets.datatransfer.MLDataFlavor;
import com.mathworks.mlwidgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XPasteListener;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.incSearch.IncSearchInterface;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.im.InputContext;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.AbstractList;
import java.util.EventListener;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

public class XCmdWndView extends JTextArea
        implements Autoscroll, FindClientInterface, IncSearchInterface, MLExecutionListener {

    /**
     * Empty border insets in pixels (top 4, left 4, bottom 0, right 4), applied once in the
     * constructor.
     */
    static final int TOPBORDER = 4;
    static final int LEFTBORDER = 4;
    static final int BOTBORDER = 0;
    static final int RIGHTBORDER = 4;

    /**
     * Stored as the document's TitleProperty before each print; the non-Mac print path reads it
     * back to fetch the remembered print attributes.
     */
    static final String sPrintingTitle = "MATLAB Command Window";

    /**
     * Built lazily by getEditMenu and getFileMenu; sCWNewMenu is created inside makeTheFileMenu,
     * so it stays null until the File menu has been built.
     */
    private static MJMenu sCWEditMenu;
    private static MJMenu sCWFileMenu;
    private static MJMenu sCWNewMenu;

    // Placeholder CLOSE and NEW items; they are added to the menus for the
    // Emacs key binding set and removed again for the other sets.
    private static DTChildAction sCloseWindowNullAction;
    /**
     * Items returned when the placeholders are added in the Emacs branch of loadKeyBindings; the
     * other branches remove them from the File and New menus when they are set.
     */
    private static JMenuItem sNullCloseMenuItem;
    private static DTChildAction sNewWindowNullAction;
    private static JMenuItem sNullNewMenuItem;

    /**
     * Supplies the popup item texts, the link error status text and the page setup title.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * This component's own action map, filled by createActionMap with actions taken from fCWKit.
     */
    private static ActionMap sActionMap;
    /**
     * Built by createPopupMenu when the Edit menu is first made, and shown by MyMouseAdapter on a
     * popup trigger.
     */
    private MJPopupMenu fPopupMenu;
    /**
     * Shared actions taken from the editor kit while the menus are built; updateEnablement tests
     * sCopyAction for null to tell whether the menus exist yet.
     */
    private static Action sCutAction, sCopyAction, sPasteAction, sUndoAction, sRedoAction,
            sEvalSelAction, sHelpSelAction, sOpenSelAction, sPrintAction, sPageSetupAction, sPrintSelAction;
    private static Action sFindAction;

    /**
     * The constructor runs during class initialization, so static fields declared further down
     * with initializers (sScrollPane, sProgressTrue, sErrorColor, sFgColor) are assigned only
     * after it returns and overwrite anything it stored in them.
     */
    private static final XCmdWndView sXCmdWndView = new XCmdWndView();
    /**
     * Assigned in the constructor before setUI is called, because the setUI override always
     * installs this instance and ignores its argument.
     */
    private static CmdWinSyntaxUI sOurUI;

    private static final String sTheHeader = "Command Window";

    /**
     * False after input methods are disabled; the constructor's keyTyped handler then turns them
     * back on when a letter or digit is typed.
     */
    private boolean fInputMethodsEnabled = true;

    /** Y position in the view that the preferred height is padded out to,
     * so that it can be scrolled to the top of the viewport; -1 if unset. */
    private int fHomeYPos = -1;

    /**
     * The shared command window document; the same instance is passed to TokenMatcher and searched
     * by the find and incremental search methods.
     */
    static CmdWinDocument sCWDoc; // the CW document
    /**
     * Null until setEditorKit runs; createActionMap, the menus and the popup all read their
     * actions from it.
     */
    private CmdWinEditorKit fCWKit;
    /**
     * Line height of the current font in pixels, -1 until setCWFont receives a non-null font; used
     * as the divisor in getPotentialRows and as the autoscroll row step.
     */
    int fRowHeight = -1;
    /**
     * Width of 'n' in the current font, -1 until a font is set; used as the divisor in
     * getPotentialColumns and in the two-column minimum of the scroll methods.
     */
    int fColWidth = -1;

    /** The scroll pane */
    private static MJScrollPane sScrollPane = null;
    /**
     * Last awaiting-input state seen by stateChanged, so that it raises the window only when the
     * state switches to awaiting input.
     */
    private boolean fPrevIsAwaitingInput = false;

    private static int sProgressTrue = 0;

    /**
     * The caret installed in the constructor; also passed twice to the drag gesture recognizer.
     */
    private XCaret fXCaret;

    /**
     * The drop target listener from CWDragDropImpl; the same object is also used as the drag
     * gesture listener.
     */
    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;
    private CWMWMouseDragGestureRecognizer fDragRecognizer;
    private MyDropTarget fDropTarget;

    /** This variable manages the autoscrolling for the view */
    private AutoScroller fAutoscroller;

    /**
     * At most one find listener is kept; appearanceFocusLost consults it to decide whether focus
     * moved to the find dialog.
     */
    private FindParentListener fFindListener;
    /**
     * Find text and option bits copied from the last FindEvent; fFindOptions also seeds the next
     * find dialog.
     */
    private String fFindString = "";
    private int fFindOptions = 0;

    /**
     * Set by invokeFindDialog and cleared by the first findForward or findBack that follows.
     */
    private boolean fFirstFind = false;
    private FindDialog fFindDialog;

    /** Support for incremental searching. */
    private IncSearch fIncSearch;
    /**
     * Result of the last incSearch call, as returned by the document.
     */
    private IncSearchData fIncSearchData;
    /**
     * The one observer added by addIncSearchObserver; startIncSearch does nothing while it is
     * null.
     */
    private Observer fIncSearchObserver = null;
    /**
     * While true, processKeyEvent skips the normal key handling so that keys reach only the
     * IncSearch listeners.
     */
    private boolean fIsIncSearch = false;

    /**
     * Selection bounds after the last find call; fLastFindEnd is also the offset scrolled into
     * view.
     */
    private int fLastFindBegin;
    private int fLastFindEnd;
    /**
     * Whether the last find call matched; incSearch resets it to false.
     */
    private boolean fUseFindLoc = false;
    /**
     * Caret offset saved by startIncSearch and restored by clearSearch.
     */
    private int fPosBeforeInc;

    /**
     * Error text color; replaced from the color preferences whenever the Colors_M_ preference
     * changes.
     */
    private static Color sErrorColor = Color.red;
    /**
     * Text color, refreshed by setCWFgColor and also used as the caret color.
     */
    private static Color sFgColor = ColorPrefs.getTextColor();

    private XCmdWndView() {
        // The UI must exist before setUI, since the override installs sOurUI whatever it is given.
        sOurUI = new CmdWinSyntaxUI();
        setUI(sOurUI);
        setBorder(BorderFactory.createEmptyBorder(TOPBORDER, LEFTBORDER, BOTBORDER, RIGHTBORDER));
        sCWDoc = CmdWinDocument.getInstance();
        setDocument(sCWDoc);
        // setCaret runs here before fDragRecognizer exists, so its forwarding step is skipped; the
        // recognizer gets the caret directly when it is built.
        fXCaret = XCaret.getInstance();
        setCaret(fXCaret);

        // The CWDragDropImpl object acts as both the drop target listener and, through the cast,
        // the drag gesture listener.
        fDropTargetListener = CWDragDropImpl.getInstance(this);
        fDropTarget = new MyDropTarget(this, this, fDropTargetListener);
        fDragSource = new DragSource();
        fDragGestureListener = (DragGestureListener) fDropTargetListener;
        // The recognizer allows copy or move and is handed the caret as its two forwarding
        // listeners.
        fDragRecognizer = new CWMWMouseDragGestureRecognizer(fDragSource, this, DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener, fXCaret, fXCaret);

        // Supplies the current row height and column width on each call, so autoscrolling follows
        // font changes made by setCWFont.
        fAutoscroller = new AutoScroller(this) {
            public int getAutoscrollRowHeight() {
                return fRowHeight;
            }

            public int getAutoscrollColumnWidth() {
                return fColWidth;
            }
        };

        // Every caret move reruns updateEnablement, so the copy, cut and selection actions follow
        // the selection.
        addCaretListener(new CWCaretListener());

        addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent evt) {
            }

            // When input methods are off, a typed letter or digit turns them back on and, if
            // composition is enabled, is resent as an input method event holding that one
            // character as composed text with the caret after it; the key event is consumed so the
            // character is not also inserted directly.
            public void keyTyped(KeyEvent evt) {
                // Override JTextComponent's disabling of Input Methods IF necessary
                if (fInputMethodsEnabled)
                    return;
                if (Character.isLetterOrDigit(evt.getKeyChar())) {
                    enableInputMethods(true);
                    InputContext inputContext = getInputContext();
                    try {
                        // InputContext.isCompositionEnabled may throw
                        // UnsupportedOperationException when the input method cannot report this;
                        // that case is ignored and any other exception is logged.
                        if (inputContext.isCompositionEnabled()) {
                            InputMethodEvent imEvent = new InputMethodEvent(XCmdWndView.this, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED,
                                    new AttributedString(String.valueOf(evt.getKeyChar())).getIterator(), 0, TextHitInfo.beforeOffset(1), TextHitInfo.beforeOffset(1));
                            processInputMethodEvent(imEvent);
                            evt.consume();
                        }
                    } catch (Exception e) {
                        // UnsupportedOperationException is silently ignored
                        if (!(e instanceof UnsupportedOperationException)) {
                            Log.logException(e);
                        }
                    }
                }
            }

            public void keyReleased(KeyEvent evt) {
            }
        });

        try {
            // The document starts with a prompt at offset 0, before preferences and listeners are
            // set up.
            sCWDoc.insertPrompt(0);
        } catch (BadLocationException bl) {
            Log.logException(bl);
        }
        // The scroll pane does not exist yet, so the font step inside only records the row height
        // and column width and returns before scrolling or reporting the window size.
        initPrefs();
        // Token matching.
        new TokenMatcher(this, CmdWinDocument.getInstance()).setEnabled(true);
        // Also registers the one-shot key listener and the event thread checker on the document.
        miniInit();

        // The dispatcher turns this view's focus events into appearance focus events, which
        // MyAppearanceFocusListener uses to swap between active and inactive selection colors.
        AppearanceFocusDispatcher adt = new AppearanceFocusDispatcher();
        adt.addAppearanceFocusListener(new MyAppearanceFocusListener());
        addFocusListener(adt);
        setName("cw_view");

        getAccessibleContext().setAccessibleName(sTheHeader);
        requestFocus();
    }

    CWMWMouseDragGestureRecognizer getRecognizer() {
        return fDragRecognizer;
    }

    protected void processEvent(AWTEvent evt) {
        super.processEvent(evt);
    }

    /**
     * Autoscroll callbacks from the drop target delegate to fAutoscroller, which derives its step
     * sizes from fRowHeight and fColWidth.
     */
    public void autoscroll(Point cursorLocn) {
        fAutoscroller.autoscroll(cursorLocn);
    }

    public Insets getAutoscrollInsets() {
        return fAutoscroller.getAutoscrollInsets();
    }

    /**
     * Private utility to create the keybindings shared by multiple cmdwin views
     */
    private void createActionMap() {
        // The input map built by loadKeyBindings refers to actions by these names, so every name a
        // key binding file uses must be put here; all actions come from fCWKit, so this runs only
        // after setEditorKit.
        sActionMap = getActionMap();

        ActionMap actionMap = sActionMap;

        CmdWinEditorKit cwKit = fCWKit;

        actionMap.put("insert-break", cwKit.getActionByName(DefaultEditorKit.insertBreakAction));
        actionMap.put("insert-tab", cwKit.getActionByName(DefaultEditorKit.insertTabAction));
        actionMap.put("delete-previous", cwKit.getActionByName(DefaultEditorKit.deletePrevCharAction));
        actionMap.put("delete_next_char", cwKit.getActionByName("delete_next_char"));
        actionMap.put("caret-begin-line", cwKit.getActionByName(DefaultEditorKit.beginLineAction));
        actionMap.put("insert-toggle", cwKit.getActionByName("insert-toggle"));
        actionMap.put("caret-backward", cwKit.getActionByName(DefaultEditorKit.backwardAction));
        actionMap.put("selection-backward", cwKit.getActionByName(DefaultEditorKit.selectionBackwardAction));
        actionMap.put("next-history-item", cwKit.getActionByName("next-history-item"));
        actionMap.put("previous-history-item", cwKit.getActionByName("previous-history-item"));
        actionMap.put("caret-begin-line", cwKit.getActionByName(DefaultEditorKit.beginLineAction));
        actionMap.put("selection-begin-line", cwKit.getActionByName(DefaultEditorKit.selectionBeginLineAction));
        actionMap.put("caret-end-line", cwKit.getActionByName(DefaultEditorKit.endLineAction));
        actionMap.put("selection-end-line", cwKit.getActionByName(DefaultEditorKit.selectionEndLineAction));
        actionMap.put("escape-action", cwKit.getActionByName("escape-action"));
        actionMap.put("ctrlc-action", cwKit.getActionByName("ctrlc-action"));
        actionMap.put("Copy", cwKit.getActionByName("Copy"));
        actionMap.put("kill-cut", cwKit.getActionByName("kill-cut"));
        actionMap.put("Cut", cwKit.getActionByName("Cut"));
        actionMap.put("Paste", cwKit.getActionByName("Paste"));
        actionMap.put("page-up", cwKit.getActionByName(DefaultEditorKit.pageUpAction));
        actionMap.put("page-down", cwKit.getActionByName(DefaultEditorKit.pageDownAction));
        actionMap.put("caret-begin", cwKit.getActionByName(DefaultEditorKit.beginAction));
        actionMap.put("caret-end", cwKit.getActionByName(DefaultEditorKit.endAction));
        actionMap.put("break-interrupt", cwKit.getActionByName("break-interrupt"));
        actionMap.put("print", cwKit.getActionByName("print"));
        actionMap.put("drop-line", cwKit.getActionByName("drop-line"));
        actionMap.put("Find...", cwKit.getActionByName("Find..."));
        actionMap.put("incr-search-forward", cwKit.getActionByName("incr-search-forward"));
        actionMap.put("incr-search-backward", cwKit.getActionByName("incr-search-backward"));
        actionMap.put("next-history-item-key", cwKit.getActionByName("next-history-item-key"));
        actionMap.put("previous-history-item-key", cwKit.getActionByName("previous-history-item-key"));
        actionMap.put("ctrl-enter", cwKit.getActionByName("ctrl-enter"));
        actionMap.put("no-action", cwKit.getActionByName("no-action"));
        actionMap.put("select-word", cwKit.getActionByName("select-word"));
        actionMap.put("evaluate-selection", cwKit.getActionByName("evaluate-selection"));
        actionMap.put("caret-end-word", cwKit.getActionByName("caret-end-word"));
        actionMap.put("caret-next-word", cwKit.getActionByName("caret-next-word"));
        actionMap.put("caret-previous-word", cwKit.getActionByName("caret-previous-word"));
        actionMap.put("selection-next-word", cwKit.getActionByName("selection-next-word"));
        actionMap.put("selection-previous-word", cwKit.getActionByName("selection-previous-word"));
        actionMap.put("clear-window", cwKit.getActionByName("clear-window"));
    }

    /** Creates a popup menu for this text component. */
    public MJPopupMenu createPopupMenu() {
        // Also stores the evaluate, open and help selection actions in static fields, where
        // updateEnablement enables them only once they exist.
        MJPopupMenu thePopup = new MJPopupMenu();
        thePopup.setName("cw_popupMenu");
        MJMenuItem item;

        sEvalSelAction = fCWKit.getActionByName("evaluate-selection");
        item = new MJMenuItem(sEvalSelAction);
        item.setText(sRes.getString("action.eval_selection"));
        item.setName("cw_evalPopupItem");

        thePopup.add(item);

        sOpenSelAction = fCWKit.getActionByName("open-selection");
        item = new MJMenuItem(sOpenSelAction);
        item.setText(sRes.getString("action.open_selection"));
        item.setName("cw_openSelPopupItem");
        thePopup.add(item);

        sHelpSelAction = fCWKit.getActionByName("help-on-selection");
        item = new MJMenuItem(sHelpSelAction);
        item.setText(sRes.getString("action.help_selection"));
        item.setName("cw_helpPopupItem");
        thePopup.add(item);

        thePopup.addSeparator();

        // sCutAction, sCopyAction and sPasteAction must already be set; makeTheEditMenu assigns
        // them before calling this method.
        thePopup.add(sCutAction);
        thePopup.add(sCopyAction);
        thePopup.add(sPasteAction);

        thePopup.addSeparator();

        // Clear Command Window is a separate action that updateEnablement never touches, so it
        // stays enabled regardless of the selection.
        item = new MJMenuItem(fCWKit.getActionByName("clear-window"));
        item.setText(sRes.getString("action.ClearCommandWindow"));
        thePopup.add(item);
        return thePopup;
    }

    /**
     * Lays out the scroll pane's viewport again and then scrolls
     * the caret into view.
     */
    private void doScrollPaneLayout() {
        JViewport view;
        // Requires getScrollPane to have been called; the viewport is laid out now, while the
        // caret scroll is queued on the event thread.
        view = sScrollPane.getViewport();
        invalidate();
        view.doLayout();
        scrollToCaretLater();
    }

    /** Allow or disallow Input Methods for this XCmdWndView
     *@param enable - true enables Input Methods, false disables
     */
    public void enableInputMethods(boolean enable) {
        // The flag is kept so that keyTyped can turn input methods back on after they were
        // disabled.
        fInputMethodsEnabled = enable;
        super.enableInputMethods(enable);
    }

    DragSource getDragSource() {
        return fDragSource;
    }

    static Color getErrorColor() {
        return sErrorColor;
    }

    static Color getFgColor() {
        return sFgColor;
    }

    boolean getInputMethodsEnabled() {
        return fInputMethodsEnabled;
    }

    static void setLinkCursor(Cursor cursor, String statusString) {
        // The cursor always goes on the singleton view, whichever view calls this.
        sXCmdWndView.setCursor(cursor);
        // An empty status string becomes null, and any string starting with "error:" is replaced
        // by the localized error.statusmsg text, so for example "error:foo" shows that fixed
        // message instead.
        if (statusString.length() == 0 || statusString.equals(""))
            statusString = null;
        if (statusString != null && statusString.startsWith("error:"))
            statusString = sRes.getString("error.statusmsg");
        // When the command window is docked the desktop status bar shows the text; otherwise the
        // command window's own status bar does.
        if (com.mathworks.mde.desk.MLDesktop.getInstance().isClientDocked(CmdWin.getInstance())) {
            com.mathworks.mde.desk.MLDesktop.getInstance().setStatusText(statusString);
        } else {
            CmdWin.getStatusBar().setText(statusString);
        }
    }

    public MJScrollPane getScrollPane() {
        // Created once and shared; the viewport listener added here reports the window size to
        // CmdWinMLIF on every resize and show.
        if (sScrollPane == null) {
            sScrollPane = new MJScrollPane(this);
            sScrollPane.setName("cw_ScrollPane");
            sScrollPane.getViewport().addComponentListener(new CWComponentListener(this));
        }
        return sScrollPane;
    }

    void home() {
        // Needs the scroll pane; modelToView of the prompt offset gives the prompt line's y
        // coordinate.
        Assert._assert(sScrollPane != null, "No scroll pane for command win");
        Rectangle cwRect = null;
        try {
            cwRect = modelToView(sCWDoc.getPromptOffset());
        } catch (Exception e) {
            Log.logException(e);
        }

        // Recording the home position makes getPreferredSize pad the view so the prompt line can
        // sit at the top of the viewport; for example, with the prompt at y 300 and a viewport 200
        // high the view grows to at least 500, so view position 300 is reachable.
        setHome(cwRect.y);
        sScrollPane.getViewport().setViewPosition(new Point(0, cwRect.y));
        doScrollPaneLayout();
    }

    private void initPrefs() {
        // One listener serves the four command window preferences and the three color keys; its
        // prefChanged calls the same setters that the end of this method calls for the current
        // values.
        CWPrefsListener listener = new CWPrefsListener();
        Prefs.addListener(listener, "CommandWindowKeyBindingScheme");
        Prefs.addListener(listener, "CommandWindowWrapLines");
        Prefs.addListener(listener, "CommandWindowSpacesPerTab");
        Prefs.addListener(listener, "CommandWindowMinSessionSize");

        // Add fontListener
        FontListener fontListener = new CmdWinFontListener();
        FontPrefs.addFontListener("Command Window", fontListener);

        // Command window FG and BG color preferences
        ColorPrefs.addColorListener("ColorsText", listener);
        ColorPrefs.addColorListener("ColorsBackground", listener);

        // Command window error text color preference
        ColorPrefs.addColorListener("Colors_M_", listener);

        // Set Command Window font
        Font f = FontPrefs.getFontForComponent("Command Window");
        // The font is applied first so fRowHeight and fColWidth are known before any sizing work.
        setCWFont(f);

        setWrapStyleWord(true);
        setWrap();

        setTabSizePref();
        setMaxLines();
        setCWBgColor();
        setCWFgColor();
    }

    static boolean isWindowsKeybindingsSet() {
        // Scheme 1 is the Windows set and scheme 0 the Emacs set; any other value loads the Mac
        // bindings on a Mac and the Emacs file elsewhere.
        return (getKeyBindingSet() == 1);
    }

    static boolean isEmacsKeybindingsSet() {
        return (getKeyBindingSet() == 0);
    }

    private void miniInit() {

        // This listener removes itself after the first key press, so setUserInitialized is called
        // once per view.
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // On the first key press, mark the document as used by the user.
                sCWDoc.setUserInitialized();

                removeKeyListener(this);

            }
        });

        DocumentListener docListener = new DocumentListener() {

            // A document change outside the event dispatch thread makes a beep, a log line and a
            // printed stack trace; the change itself still goes ahead.
            public void testIfDispatchThread() {
                // Is this on the Event Dispatch Thread?
                if (!EventQueue.isDispatchThread()) {
                    Toolkit.getDefaultToolkit().beep();
                    Log.log("Event in command window doc NOT on Event thread\n");
                    Throwable thr = new Throwable("Stack Trace: ");
                    thr.fillInStackTrace();
                    thr.printStackTrace();
                }
            }

            public void insertUpdate(DocumentEvent de) {
                testIfDispatchThread();
            }

            public void removeUpdate(DocumentEvent de) {
                testIfDispatchThread();
            }

            public void changedUpdate(DocumentEvent de) {
                testIfDispatchThread();
            }
        };
        sCWDoc.addDocumentListener(docListener);

    }

    public static XCmdWndView getInstance() {
        return sXCmdWndView;
    }

    /** The point just after the prompt, in this view's coordinates. */
    public Point getAfterPromptPoint() {
        // On a bad offset the top-left corner (0, 0) is returned instead of throwing.
        try {
            Rectangle r = modelToView(CmdWinDocument.getInstance().getAfterThePrompt());
            return new Point(r.x, r.y);
        } catch (BadLocationException e) {
            return new Point(0, 0);
        }
    }

    /** The height of the visible area below the prompt's line. */
    public int getSpaceBelowPrompt() {
        // For example, with the visible area at y 100 and 400 high, the prompt at y 420 and rows
        // 16 high, the result is 100 + 400 - 436 = 64; it is negative when the prompt line lies
        // below the visible area.
        Rectangle visible = getVisibleRect();
        return visible.y + visible.height - (getAfterPromptPoint().y + fRowHeight);
    }

    /** The room kept below the prompt by pushPrompt, in pixels. */
    private int fPushedPromptSpace;

    /** Keeps room of that height below the prompt, so that what covers the prompt's place leaves it in view. */
    public void pushPrompt(int pixels) {
        // The previous push is subtracted before the new one is added, so calls replace each other
        // rather than add up: a bottom margin of 2 becomes 52 after pushPrompt(50), 32 after
        // pushPrompt(30) and 2 again after popPrompt.
        Insets margin = getMargin();
        setMargin(new Insets(margin.top, margin.left, margin.bottom - fPushedPromptSpace + pixels, margin.right));
        fPushedPromptSpace = pixels;
        // Scrolling to the bottom keeps the prompt in view above the newly reserved space.
        scrollToBottom();
    }

    /** Gives back the room that pushPrompt kept. */
    public void popPrompt() {
        pushPrompt(0);
    }

    public void scrollToBottom() {
        // A one-pixel rectangle on the last pixel row of the view, so the viewport scrolls to the
        // end of the component.
        scrollRectToVisible(new Rectangle(0, getHeight() - 1, 1, 1));
    }

    /**
     * Get current key binding set
     */
    static int getKeyBindingSet() {
        return CmdWinPrefs.getKeybindingScheme();
    }

    // Loads the key bindings of the current scheme and adds or removes the placeholder menu items.
    private void loadKeyBindings() {
        InputStream stream = null;

        // A fresh input map is built on every call, so bindings of a previous scheme do not
        // linger.
        MInputMap map = new MInputMap();
        // The Windows set needs no placeholders, so they are removed; the menu bar is rebuilt only
        // if something was actually removed.
        if (getKeyBindingSet() == 1) {
            stream = getClass().getResourceAsStream("resources/WindowsKeybindings.xml");
            MJMenu fileMenu = getFileMenu();
            boolean changed = false;
            if (sNullCloseMenuItem != null) {
                fileMenu.remove(sNullCloseMenuItem);
                changed = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                changed = true;
            }
            if (changed)
                CmdWin.resetMenuBar();
        } else if (getKeyBindingSet() == 0) {
            if (PlatformInfo.isMacintosh()) {
                stream = getClass().getResourceAsStream("resources/MacEmacsKeybindings.xml");
            } else {
                stream = getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
            }
            sNullCloseMenuItem = getFileMenu().add(sCloseWindowNullAction);
            sNullNewMenuItem = sCWNewMenu.add(sNewWindowNullAction);
            CmdWin.resetMenuBar();
        } else {
            if (PlatformInfo.isMacintosh()) {
                stream = getClass().getResourceAsStream("resources/MacKeybindings.xml");
            } else {
                stream = getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
            }
            MJMenu fileMenu = getFileMenu();
            boolean changed = false;
            if (sNullCloseMenuItem != null) {
                fileMenu.remove(sNullCloseMenuItem);
                changed = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                changed = true;
            }
            if (changed)
                CmdWin.resetMenuBar();
        }
        try {
            KeyBindingCollection collection = new KeyBindingCollection(stream);
            com.mathworks.mwswing.binding.KeyBinding full[] = collection.getAll();
            // Each binding may list several keystrokes, and all of them map to that binding's
            // single action key.
            for (int i = 0; i < collection.size(); i++) {
                com.mathworks.mwswing.binding.KeyBinding kb = collection.get(i);
                List vec = kb.fStrokeList;
                for (int ikb = 0; ikb < vec.size(); ikb++)
                    map.put((KeyStroke) vec.get(ikb), kb.fActionKey);
            }
            // Mac special case: backspace deletes the previous character
            if (PlatformInfo.isMacintosh() && PlatformInfo.isVersion13())
                map.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DefaultEditorKit.deletePrevCharAction);
            // The new map takes the old focused map's parent as its own parent, so inherited
            // bindings still apply under the loaded ones.
            map.setParent(getInputMap(JComponent.WHEN_FOCUSED).getParent());
            setInputMap(JComponent.WHEN_FOCUSED, map);
            // The registry receives the full set of loaded bindings, not only the keystrokes put
            // into the map.
            KeyBindingRegistry.getInstance().setBindings(full);
        } catch (Exception e) {
            // A failure while reading the bindings is only printed; the stream is still closed and
            // createActionMap still runs.
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the input map is set, so the action names used by the bindings resolve
        // against the kit's actions.
        createActionMap();
    }

    MJMenu getEditMenu() {
        // Built once; makeTheEditMenu also creates the popup and attaches the mouse listener, so
        // repeating it would attach them again.
        if (sCWEditMenu == null) {
            sCWEditMenu = makeTheEditMenu();
            sCWEditMenu.setName("cw_EditMenu");
        }
        return sCWEditMenu;
    }

    MJMenu getFileMenu() {
        // Built once; building it also creates the New submenu and the placeholder actions that
        // loadKeyBindings relies on.
        if (sCWFileMenu == null) {
            sCWFileMenu = makeTheFileMenu();
            sCWFileMenu.setName("cw_FileMenu");
        }
        return sCWFileMenu;
    }

    int getPotentialColumns() {
        // Integer division of the viewport width by the column width: an 800 pixel viewport with 8
        // pixel columns gives 100; it depends on setCWFont having set a positive width.
        return (getScrollPane().getViewport().getExtentSize().width / fColWidth);
    }

    int getPotentialRows() {
        // Rows that fit in the viewport, e.g. a 400 pixel high viewport with 16 pixel rows gives
        // 25.
        return (getScrollPane().getViewport().getExtentSize().height / fRowHeight);
    }

    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();

        // With a home set, the height is padded to exactly fHomeYPos plus the viewport height; for
        // a home at 300 and a 200 pixel viewport, a natural height of 450 becomes 450 + 200 - 150
        // = 500.
        if (fHomeYPos != -1) {
            JViewport vPort = sScrollPane.getViewport();
            Dimension vDim = vPort.getExtentSize();
            // Once the natural height passes that total (say 520 > 500), the padding is no longer
            // needed, so the home is cleared and the natural size is returned from then on.
            if (pref.height > fHomeYPos + vDim.height) {
                // Don't hold back the preferred size
                setHome(-1); // no home
            } else {
                // Hold the preferred size back
                // note: pref.height is AT LEAST fHomeYPos
                pref.height += vDim.height - (pref.height - fHomeYPos);
            }
        }
        return pref;
    }

    private MJMenu makeTheFileMenu() {
        MJMenu file = new MJMenu("File");
        file.setName("cw_FileMenu");
        // Merge tags let the desktop place these items into its shared menus.
        DTMenuMergeTag.FILE.setTag(file);
        MJMenuItem item;

        final Action print = fCWKit.getActionByName("print");
        sPrintAction = print;
        item = new MJMenuItem(sPrintAction);
        DTMenuMergeTag.PRINT.setTag(item);
        file.add(item);

        sPrintSelAction = fCWKit.getActionByName("printSelection");
        item = new MJMenuItem(sPrintSelAction);
        MLMenuMergeTag.PRINT_SELECTION.setTag(item);
        file.add(item);

        sPageSetupAction = fCWKit.getActionByName("pageSetup");
        item = new MJMenuItem(sPageSetupAction);
        MLMenuMergeTag.PAGE_SETUP.setTag(item);
        file.add(item);

        // Placeholder CLOSE and NEW actions without accelerators; they are only
        // put into the menus by loadKeyBindings for the Emacs key binding set.
        sCloseWindowNullAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        // The placeholders carry no accelerator; they are only put into menus by loadKeyBindings
        // for the Emacs set.
        sCloseWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);

        // The New submenu starts empty; only the placeholder new-file item is ever added to it, by
        // loadKeyBindings.
        sCWNewMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(sCWNewMenu);

        sNewWindowNullAction = new DTChildAction(MLMenuMergeTag.NEW_MFILE);
        sNewWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
        file.add(sCWNewMenu);

        return file;
    }

    private MJMenu makeTheEditMenu() {
        MJMenu edit = new MJMenu("Edit");
        edit.setName("cw_EditMenu");
        DTMenuMergeTag.EDIT.setTag(edit);
        MJMenuItem item;

        // Each action is stored in a static field before its item is made, so createPopupMenu and
        // updateEnablement can reach the same instances.
        sUndoAction = fCWKit.getActionByName("undo-action");
        item = new MJMenuItem(sUndoAction);
        DTMenuMergeTag.UNDO.setTag(item);
        edit.add(item);

        sRedoAction = fCWKit.getActionByName("redo-action");
        item = new MJMenuItem(sRedoAction);
        DTMenuMergeTag.REDO.setTag(item);
        edit.add(item);

        sCutAction = fCWKit.getActionByName("Cut");
        item = new MJMenuItem(sCutAction);
        DTMenuMergeTag.CUT.setTag(item);
        edit.add(item);

        sCopyAction = fCWKit.getActionByName("Copy");
        item = new MJMenuItem(sCopyAction);
        DTMenuMergeTag.COPY.setTag(item);
        edit.add(item);

        sPasteAction = fCWKit.getActionByName("Paste");
        item = new MJMenuItem(sPasteAction);
        DTMenuMergeTag.PASTE.setTag(item);
        edit.add(item);

        sFindAction = fCWKit.getActionByName("Find...");
        item = new MJMenuItem(sFindAction);
        MLMenuMergeTag.FIND.setTag(item);
        edit.add(item);

        item = new MJMenuItem(fCWKit.getActionByName("Find Files..."));
        MLMenuMergeTag.FIND_FILES.setTag(item);
        edit.add(item);

        item = new MJMenuItem(fCWKit.getActionByName("select-all"));
        MLMenuMergeTag.SELECT_ALL.setTag(item);
        edit.add(item);

        item = new MJMenuItem(fCWKit.getActionByName("delete_next_char"));
        MLMenuMergeTag.DELETE.setTag(item);
        edit.add(item);

        edit.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent evt) {
            }

            public void menuDeselected(MenuEvent evt) {
            }

            // Enablement is refreshed each time the menu opens, in addition to every caret move.
            public void menuSelected(MenuEvent evt) {
                updateEnablement();
            }
        });
        // Called once the copy, cut and paste actions exist, but before the popup actions are
        // created, which is why updateEnablement checks sEvalSelAction for null.
        updateEnablement();

        //Set up popup menu
        fPopupMenu = createPopupMenu();
        addMouseListener(new MyMouseAdapter(this));

        add(fPopupMenu);

        return edit;
    }

    /**
     * Copy the selected text to the system clipboard.
     */
    public void copy() {
        // The selected text goes to the shared MJClipboard with no owner.
        MJClipboard globalClip = MJClipboard.getMJClipboard();
        String selectedText = getSelectedText();
        globalClip.setContents(selectedText, null);
    }

    /**
     * Move the selected text to the system clipboard.
     */
    public void cut() {
        MJClipboard globalClip = MJClipboard.getMJClipboard();
        String selectedText = getSelectedText();
        globalClip.setContents(selectedText, null);
        // The clipboard is filled before the removal, and the removal goes through this class's
        // replaceSelection, so when that call refuses to edit at the prompt the text is copied but
        // left in place.
        replaceSelection("");
    }

    /**
     * Paste the clipboard to the active text component.
     */
    public void paste() {
        MJClipboard globalClip = MJClipboard.getMJClipboard();
        Transferable clipContents = globalClip.getContents(this);

        if (clipContents != null) {
            try {
                // A list of variables is pasted as their literals joined by commas, e.g. two
                // entries with literals a and b give "a,b"; the list is read from index 0, so it
                // is expected to hold at least one entry.
                if (clipContents.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                    AbstractList items = (AbstractList) clipContents.getTransferData(MLDataFlavor.simpleVariableListFlavor);
                    StringBuffer sb = new StringBuffer(((SimpleVariableDefinition) items.get(0)).getLiteral());
                    for (int i = 1; i < items.size(); i++) {
                        sb.append(",");
                        sb.append(((SimpleVariableDefinition) items.get(i)).getLiteral());
                    }
                    replaceSelection(sb.toString());
                } else if (clipContents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    // Plain text has prompts stripped before it is pasted; any other content only
                    // beeps.
                    processPaste(Prompt.stripPrompts((String) clipContents.getTransferData(DataFlavor.stringFlavor)));
                } else {
                    getToolkit().beep();
                }
            } catch (Exception iex) {
                Log.printLn("Problems pasting data from clipboard: " + iex);

                return;
            }
        }
    }

    /**
     * Handles the actual pasting of data so we can bypass XWindows copy/paste differences
     * if necessary (package-access for testing purposes).
     */

    final void processPaste(String text) {
        // In bang mode on Unix, push the data to the keyboard handler through fake key events
        if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()) {
            // In bang mode on Unix each character is fed in as pressed, typed and released key
            // events through processKeyEvent, so it follows the same path as typing instead of
            // being inserted as text.
            for (int i = 0; i < text.length(); i++) {
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(), text.charAt(i)));
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(), text.charAt(i)));
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(text.charAt(i)).getKeyCode(), text.charAt(i)));
            }
        } else {
            // Otherwise the text goes through replaceSelection, which applies the prompt check and
            // sends the command when the text ends in a newline.
            replaceSelection(text);
        }
    }

    /** Prints the command window contents up to the prompt line, or only the selection.
     *
     */
    void print(boolean selectionOnly) {
        int startPos = 0;
        // By default everything from offset 0 to the end of the prompt line is printed.
        int endPos = sCWDoc.getPromptLineEndOffset(false);
        if (selectionOnly) {
            int dot = getCaret().getDot();
            int mark = getCaret().getMark();
            // Dot and mark are ordered so the range always runs forward, e.g. dot 40 and mark 10
            // print offsets 10 to 40.
            if (dot < mark) {
                startPos = dot;
                endPos = mark;
            } else {
                startPos = mark;
                endPos = dot;
            }
        }
        final int printStart = startPos;
        final int printEnd = endPos;

        // Set document properties used for printing attributes.
        getDocument().putProperty(Document.TitleProperty, sPrintingTitle);

        final PrintSettings printSettings = PrintSettings.getInstance();

        printSettings.setPrintOptions(CmdWinPrefs.getPrintOptions());
        // Bit 8 of the print options turns wrapping on for the printout.
        printSettings.setWrap((CmdWinPrefs.getPrintOptions() & 8) != 0);
        printSettings.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());

        // On a Mac the AWT PrinterJob is used and printing runs on the calling thread after the
        // print dialog returns true; with no printer service only an error dialog is shown.
        if (PlatformInfo.isMacintosh()) {
            final PrinterJob printJob = PrinterJob.getPrinterJob();

            if (printJob.getPrintService() == null) {
                MJOptionPane.showMessageDialog(MJFrame.getFrame(XCmdWndView.this),
                        PrintSettings.getString("errorNoPrinters"),
                        PrintSettings.getString("errorPrintingTitle"),
                        MJOptionPane.ERROR_MESSAGE);
            } else {
                final PageFormat pageFormat = PrintSettings.getPageFormat(printJob);
                final Printable printable = new TextPrintable(getDocument(), printStart, printEnd, null);
                printJob.setPrintable(printable, pageFormat);
                if (printJob.printDialog()) {
                    try {
                        printJob.print();
                    } catch (PrinterException ex) {
                        // A PrinterAbortException means printing was cancelled or stopped, so it
                        // is not reported.
                        if (!(ex instanceof PrinterAbortException)) {
                            // Output error, except for user cancel.
                            MJOptionPane.showMessageDialog(MJFrame.getFrame(XCmdWndView.this),
                                    PrintSettings.getString("errorPrinting") + "\n\n" + ex.getLocalizedMessage(),
                                    PrintSettings.getString("errorPrintingTitle"),
                                    MJOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        } else {
            final DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            final PrintService currentPrinterDefault = printSettings.getLastSelectedPrinter();
            // The last printer and request attributes are remembered in PrintSettings, so the
            // dialog opens with the previous choices.
            final PrintRequestAttributeSet printRequestAttributeSet = printSettings.getLastPrintRequestAttributes((String) getDocument().getProperty(Document.TitleProperty));
            final PrintService allPrinters[] = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
            final HashDocAttributeSet docFlavorSet = new HashDocAttributeSet();

            // The dialog is placed 100 pixels right of and below the frame's screen location.
            final Point dlgLocn = MJFrame.getFrame(sXCmdWndView).getLocationOnScreen();
            final KeyEventDispatcher dispatcher = printSettings.getKeyEventDispatcher();
            // The PrintSettings key dispatcher is installed only while the modal print dialog is
            // open and removed as soon as it returns.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
            PrintService printer = ServiceUI.printDialog(null, dlgLocn.x + 100, dlgLocn.y + 100, allPrinters, currentPrinterDefault, flavor, printRequestAttributeSet);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);

            // A null printer means the dialog was cancelled; otherwise the choices are saved for
            // next time.
            if (printer != null) {
                printSettings.setLastSelectedPrinter(printer);
                printSettings.setLastPrintRequestAttributes(printRequestAttributeSet);

                DocPrintJob job = printer.createPrintJob();

                final SimpleDoc simpleDoc = new SimpleDoc(new TextPrintable(getDocument(), printStart, printEnd, MJFrame.getFrame(sXCmdWndView), job), flavor, docFlavorSet);
                final DocPrintJob fJob = job;

                // The print job runs on its own thread; a failure whose cause is an abort is not
                // reported.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            fJob.print(simpleDoc, printRequestAttributeSet);
                        } catch (PrintException ex) {
                            // A print abort (cancel or stop) is not reported
                            if (!(ex.getCause() instanceof PrinterAbortException)) {
                                MJOptionPane.showMessageDialog(MJFrame.getFrame(sXCmdWndView),
                                        PrintSettings.getString("errorPrinting") + "\n\n" + ex.getLocalizedMessage(),
                                        PrintSettings.getString("errorPrintingTitle"),
                                        MJOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /** Later on the event thread, scrolls the viewport so that the caret
     * is visible.
     */
    private void scrollToCaretLater() {
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        // Deferred to a later event so layout changes already queued are applied before the caret
        // position is measured.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Dimension today = new Dimension();
                final JViewport view = sScrollPane.getViewport();
                // No scrolling happens while the viewport is narrower than two columns, e.g. under
                // 16 pixels for 8 pixel columns.
                if (view.getSize(today).width < fColWidth * 2)
                    return;
                Caret c = getCaret();
                Rectangle cwRect = null;
                try {
                    cwRect = modelToView(c.getDot());
                } catch (Exception e) {
                    Log.logException(e);
                    return;
                }
                XCmdWndView.this.scrollRectToVisible(cwRect);
            }
        });
    }

    /**
     * Same checks as scrollToCaretLater, but runs at once and scrolls to the given offset rather
     * than the caret.
     */
    private void scrollToOffset(int offset) {
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");
        Dimension today = new Dimension();
        JViewport view;
        Rectangle cwRect = null;

        view = sScrollPane.getViewport();
        if (view.getSize(today).width < fColWidth * 2)
            return;
        try {
            cwRect = modelToView(offset);
        } catch (Exception e) {
            Log.logException(e);
            return;
        }
        scrollRectToVisible(cwRect);
    }

    /** Replaces the currently highlighted text. If the replacement ends
     *  with a newline, the current command is sent.
     *
     * @param string the string to use for replacement text
     */
    public void replaceSelection(String string) {
        Caret caret = getCaret();
        // The selection is adjusted by XCaret before the prompt check reads the dot.
        XCaret.adjustSelection(caret);

        // Beep  unless the user clicked after the prompt, or was using the
        //  interpreter's caret.
        if (!(caret instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(caret.getDot())) {
            Toolkit.getDefaultToolkit().beep();

            return;
        }

        // Inserts or replaces text through JTextComponent, which also covers the clearing done by
        // cut.
        super.replaceSelection(string);

        // Execute the current command if the replacement ends with a newline.
        if ((string != null) && string.endsWith("\n")) {
            fCWKit.sendCurrentCommand(sCWDoc.getPromptLineEndOffset(true));
        }
    }

    public void setCaret(Caret c) {
        super.setCaret(c);
        // Only DefaultCaret subclasses are accepted, since the drag recognizer forwards mouse
        // events to the caret as a DefaultCaret.
        Assert._assert(c instanceof DefaultCaret);
        DefaultCaret tmpDefaultCaret = (DefaultCaret) c;

        // if setCaret is called before the drag recognizer is created don't continue
        if (fDragRecognizer != null)
            fDragRecognizer.setForwardingListener(tmpDefaultCaret, tmpDefaultCaret, this);
    }

    /** Sets the background color from the preferences of the command window.
     */
    private void setCWBgColor() {
        setBackground(ColorPrefs.getBackgroundColor());
    }

    /** Sets the text color from the preferences of the command window.
     *
     */
    private void setCWFgColor() {
        // The text color is also used for the caret, so the caret stays visible against the chosen
        // background.
        sFgColor = ColorPrefs.getTextColor();
        setForeground(sFgColor);
        setCaretColor(sFgColor);
    }

    private void setCWFont(Font f) {
        // Set the font if its a valid one
        if (f != null) {
            // Clear the home position
            setHome(-1);
            setFont(f);
            // Row height is the font's full line height and column width is the advance of 'n';
            // the window size reported below and autoscrolling are based on these.
            fRowHeight = getFontMetrics(getFont()).getHeight();
            fColWidth = getFontMetrics(getFont()).charWidth('n');

            // We want to scroll to the bottom but we can't if sScrollPane is null.
            if (sScrollPane == null)
                return;

            Dimension oldSize = getSize();
            // Growing the width by one pixel forces a new layout at the new font size.
            setSize(oldSize.width + 1, oldSize.height); // force re-layout
            scrollToCaretLater();

            // Tell MATLAB the new window size based on the new font
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    /** This method allows an object to be set as the editorkit for this view
     *
     */
    void setEditorKit(EditorKit kit) {
        // The kit must be a CmdWinEditorKit, otherwise the cast throws; key bindings, and through
        // them the action map, are loaded right after.
        fCWKit = (CmdWinEditorKit) kit;
        loadKeyBindings();
    }

    private void setHome(int pos) {
        fHomeYPos = pos;
    }

    private void setMaxLines() {
        // The session size preference becomes the document's line limit.
        sCWDoc.setMaxLines(CmdWinPrefs.getSessionSize());
    }

    /** This overrides TextComponent.setUI so that the command window
     * UI is always installed. */
    public void setUI(TextUI ui) {
        // Whatever UI is passed, the command window UI is the one installed.
        super.setUI(sOurUI);
    }

    private void setTabSizePref() {
        setTabSize(CmdWinPrefs.getTabSize());
    }

    private void setWrap() {
        boolean newWrapSetting = CmdWinPrefs.isWrapLines();
        // Nothing happens unless the wrap preference differs from the current setting.
        if (getLineWrap() != newWrapSetting) {
            setLineWrap(newWrapSetting);
            if (sScrollPane != null) {
                // The layout is redone on the event thread, right away if already there and queued
                // otherwise.
                if (SwingUtilities.isEventDispatchThread()) {
                    doScrollPaneLayout();
                } else {
                    SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
                }
            }
        }
    }

    static void showPageSetupDialog() {
        // Page setup changes are committed only when the dialog closes with OK.
        if (MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(sXCmdWndView), CmdWinPrinterPageSetup.createPrefsPanel(), sRes.getString("pagesetup.previewlabel") + sTheHeader, MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE) == MJOptionPane.OK_OPTION) {
            CmdWinPrinterPageSetup.commitPrefsChanges(true);
        }
    }

    /** Decides whether to enable menu items depending on
     * 1) if there's a selection in the text widget
     * 2) what kind of clipboard is currently in use (and set the system clipboard if there was
     * a selection here)
     */
    final void updateEnablement() {
        if (sCopyAction == null) { // This will only happen before menus are built
            return;
        }

        Caret caret = getCaret();
        // Copy, print selection and the popup selection actions are enabled only when the caret
        // has a selection.
        boolean enable = XCaret.hasSelection(caret);

        sCopyAction.setEnabled(enable);
        sPrintSelAction.setEnabled(enable);

        // With an XCaret cut follows whether the selection is editable; with any other caret cut
        // is always enabled.
        if (caret instanceof XCaret) {
            sCutAction.setEnabled(((XCaret) caret).isSelectionEditable());
        } else {
            sCutAction.setEnabled(true);
        }

        if (sEvalSelAction != null) {
            sEvalSelAction.setEnabled(enable);
            sHelpSelAction.setEnabled(enable);
            sOpenSelAction.setEnabled(enable);
        }

        // On XWindows we set the secondary selection on the select action
        if (enable && PlatformInfo.isXWindows()) {
            MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
        }
    }

    /** When MATLAB starts awaiting input and the command window does not
     * have focus, brings the command window to the front and gives it focus.
     */
    public void stateChanged(ChangeEvent event) {
        MLExecutionEvent mlEvent = (MLExecutionEvent) event;
        // Acts only when awaiting input starts, the view lacks focus and the previous event was
        // not already awaiting input; repeated awaiting events do not raise the window again.
        if (mlEvent.isAwaitingInput() && !isFocusOwner() && !fPrevIsAwaitingInput) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Window ancestorWindow = SwingUtilities.getWindowAncestor(XCmdWndView.this);
                    if (ancestorWindow != null) {
                        ancestorWindow.toFront();
                    }
                    XCmdWndView.this.requestFocusInWindow();
                }
            });
        }
        // The state is stored on every event, so the next switch to awaiting input can raise the
        // window again.
        fPrevIsAwaitingInput = mlEvent.isAwaitingInput();
    }

    /*************************************************************************
     Methods to support find and find/replace
    **************************************************************************/
    public void addFindParentListener(FindParentListener listener) {
        // A new listener replaces any previous one, and the active selection colors are restored.
        fFindListener = listener;
        setActiveColors();
    }

    public void bringForward() {
        // The find position is reset before the command window is shown.
        sCWDoc.resetFindPos();
        MLDesktop.getInstance().showCommandWindow();
    }

    public void findBack(FindEvent evt) {
        fFindString = evt.getFindString();
        // Options plus 8 asks the document for a backward search.
        fFindOptions = evt.getOptions();

        if (fFindString.length() > 0) {
            int beginPos = getSelectionStart();
            // 8 requests a backward search
            sCWDoc.findString(fFindString, fFindOptions + 8);

            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
    }

    /**
     * After the document search the view is scrolled to the selection start.
     */
    public void findForward(FindEvent evt) {
        fFindString = evt.getFindString();
        fFindOptions = evt.getOptions();

        if (fFindString.length() > 0) {
            int beginPos = getSelectionStart();
            int endPos = getSelectionEnd();

            // On the first find, remove an existing selection before searching.
            if (fFirstFind && beginPos != endPos) {
                XCaret.getInstance().removeSelection();
            }

            boolean found = sCWDoc.findString(fFindString, fFindOptions);

            // If the begin and end positions are different and the position wasn't found
            // reset the position to the previous so that the last found section is selected.
            if (fFirstFind && !found) {
                XCmdWndView.getInstance().setSelectionStart(beginPos);
                XCmdWndView.getInstance().setSelectionEnd(endPos);
            }

            fFirstFind = false;

            scrollToOffset(getSelectionStart());
        }
    }

    public Frame getParentFrame() {
        // Walks up the parent chain and returns the first Frame, or null when the top is reached
        // without one.
        Component parent = this;
        while (true) {
            if (parent == null) {
                return null;
            } else {
                parent = parent.getParent();
            }

            if (parent instanceof Frame) {
                return (Frame) parent;
            }
        }
    }

    public void removeFindParentListener(FindParentListener listener) {
        // The stored listener is cleared whatever listener is passed; inactive colors are set only
        // while the find dialog is reparenting.
        fFindListener = null;
        if (FindDialog.isReparenting()) {
            setDeactivatedColors();
        }
    }

    FindParentListener getFindParentListener() {
        return fFindListener;
    }

    FindDialog getFindDialog() {
        return fFindDialog;
    }

    public void replace(FindEvent evt) {
    }

    public void replaceAll(FindEvent evt) {
    }

    void invokeFindDialog() {
        // Find starts fresh: the position is reset, the first-find flag set, and the dialog opened
        // with the selected text and the last find options.
        sCWDoc.resetFindPos();
        fFirstFind = true;
        fFindDialog = FindDialog.invoke(this, getSelectedText(), fFindOptions);
    }

    private void setDeactivatedColors() {
        // Inactive look: the secondary selection colors from MJUtilities.
        setSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
        setSelectedTextColor(MJUtilities.getSecondarySelectionForeground(this));
        repaint();
    }

    private void setActiveColors() {
        // Active look: the system text highlight colors.
        setSelectionColor(SystemColor.textHighlight);
        setSelectedTextColor(SystemColor.textHighlightText);
        repaint();
    }

    /**
     * Incremental searching interface functions.
     */

    public void endIncSearch() {
        // Detaches the IncSearch listeners added by startIncSearch and resets the document's
        // incremental search state.
        fIsIncSearch = false;
        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
        sCWDoc.resetIncrementalSearch();
    }

    public void endIncSearchMoveCaret() {
        // Only the document's search state is reset; the listeners stay attached.
        sCWDoc.resetIncrementalSearch();
    }

    public com.mathworks.widgets.incSearch.IncSearchData find(String searchString, boolean newSearch) {

        // The option bits add 1 when the string contains upper case, always add 2 and add 8 for a
        // continued, backward search: "Plot" as a new search gives 3, "plot" continued gives 10.
        String plainString = searchString;
        int options = 0;
        // Search case-sensitively if the string contains upper case characters
        if (!plainString.toLowerCase().equals(plainString))
            options += 1;

        options += 2;

        // A continued search runs backwards
        if (!newSearch)
            options += 8;

        fUseFindLoc = sCWDoc.findString(plainString, options);

        // Now get the last selected component.
        JTextComponent activeComp = getLastActiveComponent();

        // The selection after the search gives the match start and, as end minus start, its length
        // for the returned IncSearchData.
        fLastFindBegin = activeComp.getSelectionStart();
        fLastFindEnd = activeComp.getSelectionEnd();

        scrollToOffset(fLastFindEnd);

        return new IncSearchData(searchString, fUseFindLoc, fLastFindBegin, (fLastFindEnd - fLastFindBegin), newSearch);
    }

    public javax.swing.text.JTextComponent getLastActiveComponent() {
        return this;
    }

    /**
     * Determines if the menu item for Incremental Searching should be made
     * available.
     * @return boolean <code>true</code> if incremental searching should be
     * enabled; <code>false</code> if it should be disabled.
     */
    public boolean getMacSupport() {
        return false;
    }

    /**
     * Incremental find method; the search is done by the command window document.
     */
    public IncSearchData incSearch(String searchString, boolean newSearch) {
        // The search itself is done by the document, which returns the data passed back to the
        // caller.
        fIncSearchData = sCWDoc.doIncrementalSearch(searchString, newSearch);

        fUseFindLoc = false;

        scrollToOffset(getSelectionEnd());
        return fIncSearchData;
    }

    public String incSearchEOL(String searchString) {
        // Runs a continued search through the document and returns the search string it reports.
        IncSearchData findData = sCWDoc.doIncrementalSearch(searchString, false);

        scrollToOffset(getSelectionEnd());
        return findData.getSearchString();
    }

    public String incSearchNextWord(String searchString) {
        sCWDoc.doIncrementalSearchCtrlW();

        scrollToOffset(getSelectionEnd());

        String finalSearch = searchString;
        // The returned text is the selection after the Ctrl-W extension, or the given string when
        // nothing is selected.
        if (getSelectedText() != null)
            finalSearch = getSelectedText();

        return finalSearch;
    }

    public void clearSearch() {
        // Moves the caret back to where it was when the incremental search started.
        XCaret.getInstance().setDot(fPosBeforeInc);
    }

    /**
     * Starts the incremental search process.  Nothing happens unless an
     * observer has been installed on the incremental search instance.
     */
    public void startIncSearch(boolean forwards) {
        // Without an observer nothing is started; otherwise the IncSearch is created on first use,
        // the caret offset is saved for clearSearch and IncSearch is attached as key, focus and
        // mouse listener.
        if (fIncSearchObserver != null) {
            fIsIncSearch = true;

            if (fIncSearch == null) {
                fIncSearch = new com.mathworks.widgets.incSearch.IncSearch(this, true);
            }

            fPosBeforeInc = XCaret.getInstance().getDot();
            fIncSearch.initIncSearch(forwards);

            addKeyListener(fIncSearch);
            addFocusListener(fIncSearch);
            addMouseListener(fIncSearch);
        }
    }

    /**
     * Installs a Observer on the IncSearch instance.
     * @param listener - The observer that reacts on the results from searching.
     */
    public void addIncSearchObserver(Observer listener) {
        // A single observer is kept; a later call replaces the field, though each observer is also
        // added to the IncSearch instance.
        fIncSearchObserver = listener;

        if (fIncSearch == null) {
            fIncSearch = new com.mathworks.widgets.incSearch.IncSearch(this, true);
        }

        fIncSearch.addObserver(fIncSearchObserver);
    }

    /**
     * Removes the Observer on the IncSearch instance.
     * @param listener - The observer that reacts on the results from searching.
     */
    public void removeIncSearchObserver(Observer listener) {
        if (fIncSearch != null) {
            fIncSearch.removeObserver(listener);
        }

        // Removing an observer always ends any running search and calls XCaret.combineCarets.
        endIncSearch();
        XCaret.combineCarets();
    }

    /**
     * Forwards key presses to any IncSearch key listeners; while an incremental
     * search is active the normal key handling is skipped.
     */
    protected void processKeyEvent(KeyEvent e) {
        // IncSearch listeners get KEY_PRESSED events directly here, because while fIsIncSearch is
        // true the normal handling, including the ordinary key listeners and key bindings, is
        // skipped.
        EventListener list[] = getListeners(KeyListener.class);
        for (int i = 0; i < list.length; i++)
            if (list[i] instanceof IncSearch && e.getID() == KeyEvent.KEY_PRESSED) {
                ((IncSearch) list[i]).keyPressed(e);
            }
        if (!fIsIncSearch)
            super.processKeyEvent(e);
    }

    /**
     * Keeps MATLAB informed of the window size and keeps the caret or
     * selection visible when the viewport is resized.
     */

    private static class CWComponentListener extends ComponentAdapter {
        private final XCmdWndView view;

        private CWComponentListener(XCmdWndView view) {
            this.view = view;
        }

        public void componentResized(ComponentEvent evt) {
            // Each resize reports the new row and column counts, then keeps the caret in view
            // (later) or, with a selection, scrolls to the selection end at once.
            CmdWinMLIF.setCWSize(view.getPotentialRows(), view.getPotentialColumns());
            int selStart = view.getSelectionStart();
            int selEnd = view.getSelectionEnd();
            if (selStart == selEnd) {
                view.scrollToCaretLater();
            } else {
                view.scrollToOffset(selEnd);
            }
        }

        public void componentShown(ComponentEvent e) {
            CmdWinMLIF.setCWSize(view.getPotentialRows(), view.getPotentialColumns());
        }
    }

    /**
     * Used by setWrap to lay out the scroll pane when the wrap preference changes off the event
     * thread.
     */
    private class LayoutScrollPaneOnEventThread implements Runnable {
        public void run() {
            doScrollPaneLayout();
        }
    }

    private class MyAppearanceFocusListener implements AppearanceFocusListener {
        /**
         * Changes the color scheme to the normal color scheme
         */
        public void appearanceFocusGained(AppearanceFocusEvent event) {
            setActiveColors();
        }

        /**
         * Changes the color scheme to the inactive color scheme
         */
        public void appearanceFocusLost(AppearanceFocusEvent event) {
            FindParentListener listener = getFindParentListener();
            Component opposite = event.getFocusEvent().getOppositeComponent();

            FindDialog dlg = getFindDialog();
            // When the find listener and dialog both exist and focus moved to the dialog or a
            // component inside it, the active colors are kept so the selection still looks
            // current.
            if (listener != null && dlg != null && (opposite == dlg || (SwingUtilities.getAncestorOfClass(dlg.getClass(), opposite) != null && SwingUtilities.getAncestorOfClass(dlg.getClass(), opposite).equals(dlg)))) {
                // Don't mess with secondary selections when the find dialog is active
                return;
            }
            setDeactivatedColors();
        }
    }

    private class CWCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent caretEvent) {
            updateEnablement();
        }
    }

    private class CWPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent pe) {
            String prefKey = pe.getPrefKey();
            // Each preference key reruns its setter; color changes update the stored colors and
            // the component.
            if (prefKey.equals("CommandWindowKeyBindingScheme")) {
                loadKeyBindings();
            } else if (prefKey.equals("CommandWindowWrapLines")) {
                setWrap();
            } else if (prefKey.equals("CommandWindowSpacesPerTab")) {
                setTabSizePref();
            } else if (prefKey.equals("CommandWindowMinSessionSize")) {
                setMaxLines();
            } else if (pe.getPrefKey().equals("ColorsText")) {
                setCWFgColor();
            } else if (pe.getPrefKey().equals("ColorsBackground")) {
                setCWBgColor();
            } else if (pe.getPrefKey().equals("Colors_M_")) {
                // The error color is read from the sixth M category color, then the view repaints
                // so existing text picks it up.
                sErrorColor = ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
                repaint();
            }
        }
    }

    private class CmdWinFontListener implements FontListener {
        /**
         * Font preference changes go through setCWFont, which resets metrics, home and the
         * reported window size.
         */
        public void fontChanged(Font font) {
            setCWFont(font);
        }
    }

    static class MyMouseAdapter extends MouseAdapter {
        final XCmdWndView view;

        private MyMouseAdapter(XCmdWndView view) {
            this.view = view;
        }

        /**
         * Both press and release call showPopup, because which of the two is the popup trigger
         * depends on the platform.
         */
        public void mousePressed(MouseEvent evt) {
            showPopup(evt);
        }

        public void mouseReleased(MouseEvent evt) {
            showPopup(evt);
        }

        public void mouseClicked(MouseEvent evt) {
            // A middle-button click that is not a popup trigger pastes the X selection on X
            // Windows, after moving the caret to the click point.
            if (!evt.isPopupTrigger() && ((evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                if (PlatformInfo.isXWindows()) {
                    // XWindows: middle-button paste from the X selection, after
                    // moving the caret to the click location.

                    view.setCaretPosition(view.viewToModel(evt.getPoint()));
                    MJClipboard.getMJClipboard().getXSelectionContents(
                            new XPasteListener() {
                                public void pasteSelection(String selection) {
                                    if (selection != null) {
                                        // The selection arrives through a callback and is pasted
                                        // later on the event thread.
                                        SwingUtilities.invokeLater(new PasteQueueEvent(selection));
                                    }
                                }

                                class PasteQueueEvent implements Runnable {
                                    private String fTextToPaste;

                                    public PasteQueueEvent(String textToPaste) {
                                        fTextToPaste = textToPaste;
                                    }

                                    public void run() {
                                        // Grouping the paste in one undo edit group makes it undo
                                        // as a single step; prompts are stripped as in paste.
                                        CmdWinUndoManager.getInstance().startEditGroup();
                                        view.processPaste(Prompt.stripPrompts(fTextToPaste));
                                        CmdWinUndoManager.getInstance().endEditGroup();
                                    }
                                }
                            });
                }
            }
        }

        void showPopup(MouseEvent mouseEvent) {
            boolean isSelection = !(XCmdWndView.sXCmdWndView.getSelectionStart() == XCmdWndView.sXCmdWndView.getSelectionEnd());

            boolean isKeyTriggered = false;

            if (mouseEvent instanceof MMouseEvent) {
                isKeyTriggered = ((MMouseEvent) mouseEvent).isKeyTriggered();
            }

            // A popup gesture from the mouse outside the current selection removes the selection
            // first, so the popup actions act as if nothing were selected; the caret is cast to
            // XCaret here.
            if ((MJUtilities.isPopupPrecursor(mouseEvent) || mouseEvent.isPopupTrigger()) && !isKeyTriggered) {
                if (isSelection && !view.getRecognizer().isClickInSelection(mouseEvent)) {
                    XCaret cursor = (XCaret) view.getCaret();
                    cursor.removeSelection();
                    view.updateEnablement();
                }
            }

            // The popup is shown at the event point on the component that received it, and the
            // event is consumed.
            if (mouseEvent.isPopupTrigger()) {
                Object o = mouseEvent.getSource();
                if (o instanceof Component) {
                    view.fPopupMenu.show((Component) o, mouseEvent.getX(), mouseEvent.getY());
                    mouseEvent.consume();
                }
            }
        }
    }

    private static class MyDropTarget extends DropTarget {
        private final XCmdWndView view;

        public MyDropTarget(XCmdWndView view, Component component, DropTargetListener listener) {
            super(component, listener);
            this.view = view;
        }

        /**
         * A drag entry is ignored while CWDragDropImpl reports that a drag has already entered, so
         * the listener is not notified twice.
         */
        public synchronized void dragEnter(DropTargetDragEvent evt) {
            if (CWDragDropImpl.getDragEntered()) {
                return;
            }
            super.dragEnter(evt);
        }
    }
}
