/*
 * Implements the command window text view as one shared JTextArea, built when the class loads and
 * reached through getInstance. The constructor wires in the shared document, caret, syntax UI,
 * drag and drop, preference listeners and a first prompt. setEditorKit then loads key bindings,
 * which builds the File menu, while getEditMenu builds the Edit menu and popup. Cut, paste and
 * middle-click paste go through replaceSelection, which can refuse an edit at or before the prompt
 * and submits a command when the text ends in a newline. Find and incremental search let the
 * document do the matching and then scroll the selection into view. Font, wrap and resize changes
 * report the visible rows and columns through CmdWinMLIF.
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
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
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

import javax.print.Doc;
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
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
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
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

/**
 * Serves as the autoscroll target for drags, the client of the find dialog and incremental search,
 * and a listener for execution state changes. The menus, actions and scroll pane are static and
 * shared with the single instance.
 */
public class XCmdWndView extends JTextArea implements Autoscroll, FindClientInterface, IncSearchInterface, MLExecutionListener {
    /**
     * Supplies the localized menu texts, status text and dialog titles used below.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Shared with the other command window classes in the package; the constructor sets it from
     * CmdWinDocument.getInstance before any other use.
     */
    static CmdWinDocument sCWDoc;
    private CmdWinEditorKit fCWKit;
    private static Color sErrorColor = Color.red;
    /**
     * Current text color; setCWFgColor replaces it when the text color preference changes, and
     * getFgColor reads it.
     */
    private static Color sFgColor = ColorPrefs.getTextColor();

    /**
     * Built lazily by getEditMenu and getFileMenu; sCWNewMenu is created inside makeTheFileMenu,
     * so it stays null until the File menu exists.
     */
    private static MJMenu sCWEditMenu, sCWFileMenu, sCWNewMenu;
    /**
     * Placeholder actions with a null accelerator. loadKeyBindings adds menu items for them under
     * Emacs bindings, keeps those items in the JMenuItem fields, and removes them under the other
     * schemes.
     */
    private static DTChildAction sCloseWindowNullAction;
    private static JMenuItem sNullCloseMenuItem;
    private static DTChildAction sNewWindowNullAction;
    private static JMenuItem sNullNewMenuItem;
    private static ActionMap sActionMap;

    /**
     * Set while the menus are built. updateEnablement tests sCopyAction for null to tell whether
     * the Edit menu exists yet, and the popup menu reuses the cut, copy and paste actions.
     */
    private static Action sCutAction, sCopyAction, sPasteAction, sUndoAction, sRedoAction,
                          sEvalSelAction, sHelpSelAction, sOpenSelAction, sPrintAction,
                          sPageSetupAction, sPrintSelAction, sFindAction;
    private XCaret fXCaret;
    /**
     * Y coordinate in pixels of the prompt line that home scrolled to the top, or -1 when no home
     * position is in force; getPreferredSize pads the height while it is set.
     */
    private int fHomeYPos = -1;
    private MJPopupMenu fPopupMenu;

    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;
    private CWMWMouseDragGestureRecognizer fDragRecognizer;
    private MyDropTarget fDropTarget;

    private FindParentListener fFindListener;
    private String fFindString = "";
    /**
     * Option bits from the last find event, passed back to FindDialog.invoke so that a new dialog
     * starts with the same options.
     */
    private int fFindOptions = 0;
    private boolean fFirstFind = false;
    private FindDialog fFindDialog;

    private IncSearch fIncSearch;
    private IncSearchData fIncSearchData;
    private Observer fIncSearchObserver = null;
    /**
     * True between startIncSearch and endIncSearch; processKeyEvent skips normal key handling
     * while it is set.
     */
    private boolean fIsIncSearch = false;

    /**
     * Selection bounds left by the last call to find; fUseFindLoc holds whether that search
     * matched.
     */
    private int fLastFindBegin;
    private int fLastFindEnd;
    private boolean fUseFindLoc = false;
    /**
     * Caret offset saved by startIncSearch so that clearSearch can put the caret back there.
     */
    private int fPosBeforeInc;

    // Bit flags for the autoscroll side
    private static final int LEFT = 0x01;
    private static final int RIGHT = 0x02;
    private static final int TOP = 0x04;
    private static final int BOTTOM = 0x08;

    // Border widths of the view, in pixels
    static final int TOPBORDER = 4;
    static final int LEFTBORDER = 4;
    static final int BOTBORDER = 0;
    static final int RIGHTBORDER = 4;

    private static MJScrollPane sScrollPane = null;

    private static int sProgressTrue = 0;

    /**
     * Shared syntax UI; setUI always installs this one, whatever it is passed.
     */
    private static CmdWinSyntaxUI sOurUI;
    private static String sTheHeader = "Command Window";
    static final String sPrintingTitle = "MATLAB Command Window";
    /**
     * Mirrors the last enableInputMethods call. The key listener in the constructor reads it to
     * decide whether to turn input methods back on.
     */
    private boolean fInputMethodsEnabled = true;

    /**
     * Line height, and width of the letter n, in pixels for the current font, both set by
     * setCWFont. They stay -1 until a font is applied, and they feed the autoscroll insets, the
     * row and column counts and the two-character width check.
     */
    private int fRowHeight = -1;
    private int fColWidth = -1;
    /**
     * The constructor runs while this field is being initialized. Static fields it reads or sets,
     * such as sTheHeader and sFgColor, must therefore be declared above it; one declared below
     * would be unset during construction or reset afterwards by its own initializer.
     */
    private static final XCmdWndView sXCmdWndView = new XCmdWndView();
    
    /**
     * Switches selection colors with focus, so a selection looks inactive when the view loses
     * focus. The exception is focus moving into the open find dialog, where the active highlight
     * stays so the found text remains visible.
     */
    private class MyAppearanceFocusListener implements AppearanceFocusListener {
      public void appearanceFocusGained(AppearanceFocusEvent appearanceFocusEvent_) {
          setActiveColors();
      }

      public void appearanceFocusLost(AppearanceFocusEvent appearanceFocusEvent_) {
          FindParentListener findParentListener = getFindParentListener();
          Component comp = appearanceFocusEvent_.getFocusEvent().getOppositeComponent();
          FindDialog findDialog = getFindDialog();
          // Without a find listener, a dialog or a known opposite component, losing focus always
          // dims the selection.
          if ((findParentListener == null) ||
              (findDialog == null) || (comp == null) ) {
              setDeactivatedColors();
              return;
          }
        
          // Focus went to the find dialog itself or to a component inside that same dialog, so the
          // active colors are kept.
          if ((comp == findDialog) || ((SwingUtilities.getAncestorOfClass(findDialog.getClass(), comp) != null) &&
                                       (SwingUtilities.getAncestorOfClass(findDialog.getClass(), comp).equals(findDialog)))) {
              return;
          }
          setDeactivatedColors();
      }
    }
    
    /**
     * Private, so the static sXCmdWndView is the only instance. The document and caret are
     * installed before the drag recognizer, which takes the caret as its forwarding listener, and
     * before the first prompt is inserted at offset 0.
     */
    private XCmdWndView() {
        sOurUI = new CmdWinSyntaxUI();
        // setUI is overridden to always install sOurUI, so the field has to be assigned before the
        // call.
        setUI(sOurUI);
        setBorder(BorderFactory.createEmptyBorder(TOPBORDER, LEFTBORDER, BOTBORDER, RIGHTBORDER));
        sCWDoc = CmdWinDocument.getInstance();
        setDocument(sCWDoc);

        fXCaret = XCaret.getInstance();
        setCaret(fXCaret);

        // Set up drag and drop
        fDropTargetListener = CWDragDropImpl.getInstance(this);
        fDropTarget = new MyDropTarget(this, this, fDropTargetListener);
        fDragSource = new DragSource();
        // The drag and drop helper serves as both the drop listener and the drag gesture listener,
        // so this cast depends on it implementing both interfaces.
        fDragGestureListener = (DragGestureListener) fDropTargetListener;
        fDragRecognizer = new CWMWMouseDragGestureRecognizer(fDragSource,
                this, DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener, fXCaret, fXCaret);
            
        // Each caret move refreshes the enabled state of the actions that depend on a selection.
        addCaretListener(new CWCaretListener());
        addKeyListener(new KeyListener() {
            // While input methods are disabled, a typed letter or digit
            // re-enables them and hands the character to the input method.
            
            public void keyTyped(KeyEvent keyEvent_) {
                if (fInputMethodsEnabled) {
                    return;
                }

                char c = keyEvent_.getKeyChar();
                if (Character.isLetterOrDigit(c)) {
                    enableInputMethods(true);
                    InputContext c2 = getInputContext();
                    try {
                        if (c2.isCompositionEnabled()) {
                            // Builds an uncommitted one-character composition, with a committed
                            // count of 0 and the caret and visible position after the character.
                            // The key event is then consumed so the character is not also inserted
                            // as ordinary typed text.
                            AttributedString as = new AttributedString(String.valueOf(c));
                            InputMethodEvent me = new InputMethodEvent(XCmdWndView.this,
                                        InputMethodEvent.INPUT_METHOD_TEXT_CHANGED,
                                        as.getIterator(),
                                        0,
                                        TextHitInfo.beforeOffset(1),
                                        TextHitInfo.beforeOffset(1));
                            processInputMethodEvent(me);
                            keyEvent_.consume();
                        }
                    } catch (Exception e) {
                        // An input context that cannot compose throws
                        // UnsupportedOperationException, which is ignored; any other failure is
                        // logged.
                        if (!(e instanceof UnsupportedOperationException)) {
                            Log.logException(e);
                        }
                    }
                }
            }

            public void keyPressed(KeyEvent keyEvent_) {}
            public void keyReleased(KeyEvent keyEvent_) {}
        });

        try {
            // Add in the first prompt.
            sCWDoc.insertPrompt(0);
        } catch (BadLocationException e) {
            Log.logException(e);
        }

        // Preferences apply the font, wrap, tab size, session size and colors. miniInit then adds
        // the first-key and thread-check listeners, and the appearance focus dispatcher drives the
        // selection colors.
        initPrefs();
        miniInit();
        AppearanceFocusDispatcher focusDispatcher = new AppearanceFocusDispatcher();
        focusDispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
        addFocusListener(focusDispatcher);
        setName("cw_view");
        getAccessibleContext().setAccessibleName(sTheHeader);
        requestFocus();
    }

    /**
     * Used by the popup listener to test whether a click lies inside the selection.
     */
    CWMWMouseDragGestureRecognizer getRecognizer() {
        return (fDragRecognizer);
    }

    protected void processEvent(AWTEvent e_) {
        super.processEvent(e_);
    }


    
    /**
     * Called repeatedly during a drag near an edge; each axis scrolls one unit toward the side
     * that getSide reports. For example, a side of TOP lowers the vertical scroll value by one
     * unit increment. A missing scroll pane shows up as a NullPointerException, which is caught
     * and ignored.
     */
    public void autoscroll(Point cursorLocn_){
        int side = getSide(cursorLocn_);

        try {
            if ((side & (TOP | BOTTOM)) != 0) {
                JScrollBar v = sScrollPane.getVerticalScrollBar();
                if ((side & TOP) != 0) {
                    v.setValue(v.getValue() -
                        v.getUnitIncrement(-1));
                }
                if ((side & BOTTOM) != 0) {
                    v.setValue(v.getValue() +
                        v.getUnitIncrement(1));
                }
            }
        } catch (NullPointerException e) {
            // Do nothing...there is no scrollpane
        }

        try {
            if ((side & (LEFT | RIGHT)) != 0) {
                JScrollBar h = sScrollPane.getHorizontalScrollBar();
                if ((side & LEFT) != 0) {
                    h.setValue(h.getValue() -
                        h.getUnitIncrement(-1));
                }
                if ((side & RIGHT) != 0) {
                    h.setValue(h.getValue() +
                        h.getUnitIncrement(1));
                }
            }
        } catch (NullPointerException e) {
            // Do nothing...there is no scrollpane
        }
    }

    /**
     * Returns a mask of LEFT, RIGHT, TOP and BOTTOM for the autoscroll margins the point lies in;
     * 0 means no scrolling.
     */
    private int getSide(final Point cursorLocn_) {
        Insets insets = getAutoscrollInsets();
        int side = 0;
        int width = getWidth();
        int height = getHeight();

        if (cursorLocn_.x < insets.left) {
            side |= LEFT;
        }
        if (cursorLocn_.x >= (width - insets.right)) {
            side |= RIGHT;
        }
        if (cursorLocn_.y < insets.top) {
            side |= TOP;
        }
        if (cursorLocn_.y >= (height - insets.bottom)) {
            side |= BOTTOM;
        }

        // If the cursor is in both left and right, keep only
        // the side nearer to the cursor; likewise for top and bottom.
        if ((side & (LEFT | RIGHT)) == (LEFT | RIGHT)) {
            if (cursorLocn_.x > width / 2) {
                side &= ~LEFT;
            } else {
                side &= ~RIGHT;
            }
        }

        // Example: in a view 20 pixels tall with top and bottom insets of 15, y = 12 is in both
        // margins. Because 12 > 10, TOP is dropped and only BOTTOM scrolls.
        if ((side & (TOP | BOTTOM)) == (TOP | BOTTOM)) {
            if (cursorLocn_.y > height / 2) {
                side &= ~TOP;
            } else {
                side &= ~BOTTOM;
            }
        }
        return (side);
    }

    /*
     * Computes the autoscroll margins based on the current size
     * of the visible area.
     */
    public Insets getAutoscrollInsets() {
        // Each margin is the distance from the component edge to the visible rectangle plus one
        // row or column, so the trigger zone is the outermost visible row or column. Example:
        // visible y 100, visible height 200, component height 1000 and row height 15 give top 115
        // and bottom 715. A y below 115, or at 285 and above, then autoscrolls.
        Rectangle r = getVisibleRect();
        Dimension size = getSize();
        return new Insets(r.y + fRowHeight, r.x + fColWidth,
                    size.height - r.y - r.height + fRowHeight, size.width - r.x - r.width + fColWidth);
    }

    /**
     * Binds the kit's actions in this component's own ActionMap, which is also kept in sActionMap,
     * under the action keys that the input map from loadKeyBindings refers to. A key with no
     * action here has effect only if a parent map supplies one. Putting a key a second time
     * replaces its earlier entry.
     */
    private void createActionMap() {
        sActionMap = getActionMap(); 
        ActionMap am = sActionMap;
        am.put(DefaultEditorKit.insertBreakAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.insertBreakAction));
        am.put(DefaultEditorKit.insertTabAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.insertTabAction));
        am.put(DefaultEditorKit.deletePrevCharAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.deletePrevCharAction));
        am.put("delete_next_char", CmdWinEditorKit.getActionByName("delete_next_char"));
        am.put(DefaultEditorKit.beginLineAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.beginLineAction));
        am.put("insert-toggle", CmdWinEditorKit.getActionByName("insert-toggle"));
        am.put(DefaultEditorKit.backwardAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.backwardAction));
        am.put(DefaultEditorKit.selectionBackwardAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.selectionBackwardAction));
        am.put("next-history-item", CmdWinEditorKit.getActionByName("next-history-item"));
        am.put("previous-history-item", CmdWinEditorKit.getActionByName("previous-history-item"));
        am.put(DefaultEditorKit.beginLineAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.beginLineAction));
        am.put(DefaultEditorKit.selectionBeginLineAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.selectionBeginLineAction));
        am.put(DefaultEditorKit.endLineAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.endLineAction));
        am.put("escape-action", CmdWinEditorKit.getActionByName("escape-action"));
        am.put("ctrlc-action", CmdWinEditorKit.getActionByName("ctrlc-action"));
        am.put("Copy", CmdWinEditorKit.getActionByName("Copy"));
        am.put("kill-cut", CmdWinEditorKit.getActionByName("kill-cut"));
        am.put("Cut", CmdWinEditorKit.getActionByName("Cut"));
        am.put("Paste", CmdWinEditorKit.getActionByName("Paste"));
        am.put(DefaultEditorKit.pageUpAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.pageUpAction));
        am.put(DefaultEditorKit.pageDownAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.pageDownAction));
        am.put(DefaultEditorKit.beginAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.beginAction));
        am.put(DefaultEditorKit.endAction, CmdWinEditorKit.getActionByName(DefaultEditorKit.endAction));
        am.put("break-interrupt", CmdWinEditorKit.getActionByName("break-interrupt"));
        am.put("print", CmdWinEditorKit.getActionByName("print"));
        am.put("drop-line", CmdWinEditorKit.getActionByName("drop-line"));
        am.put("Find...", CmdWinEditorKit.getActionByName("Find..."));
        am.put("incr-search-forward", CmdWinEditorKit.getActionByName("incr-search-forward"));
        am.put("incr-search-backward", CmdWinEditorKit.getActionByName("incr-search-backward"));
        am.put("next-history-item-key", CmdWinEditorKit.getActionByName("next-history-item-key"));
        am.put("previous-history-item-key", CmdWinEditorKit.getActionByName("previous-history-item-key"));
        am.put("ctrl-enter", CmdWinEditorKit.getActionByName("ctrl-enter"));
        am.put("no-action", CmdWinEditorKit.getActionByName("no-action"));
        am.put("select-word", CmdWinEditorKit.getActionByName("select-word"));
        am.put("evaluate-selection", CmdWinEditorKit.getActionByName("evaluate-selection"));
    }


    /**
     * Precondition: sCutAction, sCopyAction and sPasteAction are already set, as makeTheEditMenu
     * does before calling this. updateEnablement enables the eval, open and help actions stored
     * here only when there is a selection.
     */
    public MJPopupMenu createPopupMenu() {
        MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.setName("cw_popupMenu");

        sEvalSelAction = CmdWinEditorKit.getActionByName("evaluate-selection");
        MJMenuItem mEvalSelAction = new MJMenuItem(sEvalSelAction);
        mEvalSelAction.setText(sRes.getString("action.eval_selection"));
        mEvalSelAction.setName("cw_evalPopupItem");
        popupMenu.add(mEvalSelAction);

        sOpenSelAction = CmdWinEditorKit.getActionByName("open-selection");
        MJMenuItem mOpenSelAction = new MJMenuItem(sOpenSelAction);
        mOpenSelAction.setText(sRes.getString("action.open_selection"));
        mOpenSelAction.setName("cw_openSelPopupItem");
        popupMenu.add(mOpenSelAction);

        sHelpSelAction = CmdWinEditorKit.getActionByName("help-on-selection");
        MJMenuItem mHelpSelAction = new MJMenuItem(sHelpSelAction);
        mHelpSelAction.setText(sRes.getString("action.help_selection"));
        mHelpSelAction.setName("cw_helpPopupItem");
        popupMenu.add(mHelpSelAction);

        popupMenu.addSeparator();

        popupMenu.add(sCutAction);
        popupMenu.add(sCopyAction);
        popupMenu.add(sPasteAction);
        return popupMenu;
    }

    /**
     * Lays the view out again in the viewport after a change of wrap or font, then scrolls the
     * caret into view once the events already queued are done. Requires the scroll pane to exist.
     */
    private void doScrollPaneLayout() {
        JViewport vp = sScrollPane.getViewport();
        this.invalidate();
        vp.doLayout();
        scrollToCaretLater();
    }

    public void enableInputMethods(boolean enable_) {
        // Remember the state so the key listener can re-enable input methods.
        fInputMethodsEnabled = enable_;
        super.enableInputMethods(enable_);
    }

    DragSource getDragSource() {
        return (fDragSource);
    }

    static Color getErrorColor() {
        return (sErrorColor);
    }

    static Color getFgColor() {
        return (sFgColor);
    }

    /**
     * @return true if enableInputMethods(true) was previously
     *          called.
     */
    boolean getInputMethodsEnabled() {
        return (fInputMethodsEnabled);
    }

    /**
     * Static so that link handling can update the single view's cursor and the desktop status bar.
     * An empty message is passed on as null, and a message beginning with error: is replaced by
     * the localized generic text.
     */
    static void setLinkCursor(final Cursor cursor_, String statusMsg_) {
        sXCmdWndView.setCursor(cursor_);
        if (statusMsg_.length() == 0 || statusMsg_.equals("")) {
            statusMsg_ = null;
        }
        
        // Error links show a generic status message.
        if (statusMsg_ != null && statusMsg_.startsWith("error:")) {
            statusMsg_ = sRes.getString("error.statusmsg");
        }
        MLDesktop.getInstance().setStatusText(statusMsg_);
    }

    /**
     * Creates the shared scroll pane on the first call; until then the methods that test
     * sScrollPane skip scrolling and layout. The viewport listener reports size changes and keeps
     * the caret or selection end visible.
     */
    MJScrollPane getScrollPane(){
        if (sScrollPane == null) {
            sScrollPane = new MJScrollPane(this);
            sScrollPane.setName("cw_ScrollPane");

            sScrollPane.getViewport().addComponentListener(new CWComponentListener(this));
        }
        return (sScrollPane);
    }

    /**
     * Scrolls so that the prompt line sits at the top of the viewport and records its y as home,
     * so getPreferredSize pads the view enough for that position to hold even when little text
     * follows. Requires the scroll pane.
     */
    void home() {
        Assert._assert(sScrollPane != null, "No scroll pane for command win");

        Rectangle r = null;
        try {
            r = modelToView(sCWDoc.getPromptOffset());
        } catch (Exception e) {
            Log.logException(e);
        }

        setHome(r.y);
        sScrollPane.getViewport().setViewPosition(new Point(0, r.y));
        doScrollPaneLayout();
    }

    /**
     * Registers one listener for the key binding, wrap, tab, session size and color preferences,
     * then applies their current values. Key bindings are not loaded here; setEditorKit loads
     * them.
     */
    private void initPrefs() {
        CWPrefsListener prefListener = new CWPrefsListener();

        Prefs.addListener(prefListener, "CommandWindowKeyBindingScheme");
        Prefs.addListener(prefListener, "CommandWindowWrapLines");
        Prefs.addListener(prefListener, "CommandWindowSpacesPerTab");
        Prefs.addListener(prefListener, "CommandWindowMinSessionSize");
        FontPrefs.addFontListener("Command Window", new CmdWinFontListener());
        ColorPrefs.addColorListener("ColorsText", prefListener);
        ColorPrefs.addColorListener("ColorsBackground", prefListener);
        ColorPrefs.addColorListener("Colors_M_", prefListener);

        setCWFont(FontPrefs.getFontForComponent("Command Window"));
        setWrapStyleWord(true);
        setWrap();
        setTabSizePref();
        setMaxLines();
        setCWBgColor();
        setCWFgColor();
    }

    /**
     * loadKeyBindings treats scheme value 1 as Windows bindings and 0 as Emacs; any other value
     * takes its third branch.
     */
    static boolean isWindowsKeybindingsSet() {
        return (getKeyBindingSet() == 1);
    }

    static boolean isEmacsKeybindingsSet() {
        return (getKeyBindingSet() == 0);
    }

    /**
     * The key adapter removes itself on its first key press, so it calls setUserInitialized only
     * once.
     */
    private void miniInit() {
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                sCWDoc.setUserInitialized();
                removeKeyListener(this);
            }
        });

        // Add a listener to the document
        sCWDoc.addDocumentListener(new DocumentListener() {

            // Reports a document change made off the event dispatch thread with a beep, a log line
            // and a stack trace; the change itself still goes ahead.
            private void testIfDispatchThread() {
                if(!EventQueue.isDispatchThread()) {
                    Toolkit.getDefaultToolkit().beep();
                    Log.log("Event in command window doc NOT on Event thread\n");
                    Throwable trace = new Throwable("Stack Trace: ");
                    trace.fillInStackTrace();
                    trace.printStackTrace();
                }
            }

            public void insertUpdate(DocumentEvent e) {
                testIfDispatchThread();
            }

            public void removeUpdate(DocumentEvent e) {
                testIfDispatchThread();
            }

            public void changedUpdate(DocumentEvent e) {
                testIfDispatchThread();
            }
        });
    }
    
    static XCmdWndView getInstance() {
        return (sXCmdWndView);
    }

    static int getKeyBindingSet() {
        return (CmdWinPrefs.getKeybindingScheme());
    }

    /* Loads the key bindings of the selected scheme into the input map and
     * adds or removes the placeholder File menu items that suppress the
     * Close and New accelerators under Emacs bindings.
     */
    private void loadKeyBindings() {
        MInputMap accelerators = new MInputMap();

        InputStream is = null;
        
        // Windows scheme: placeholder items left by an earlier Emacs load are removed, and the
        // menu bar is rebuilt only if something was removed. getFileMenu runs before sCWNewMenu is
        // touched, because building the File menu creates sCWNewMenu.
        if (getKeyBindingSet() == 1) {
            is = this.getClass().getResourceAsStream("resources/WindowsKeybindings.xml");
            MJMenu fileMenu = getFileMenu();
            boolean menubarUpdated = false;
            if (sNullCloseMenuItem != null) {
                fileMenu.remove(sNullCloseMenuItem);
                menubarUpdated = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                menubarUpdated = true;
            }
            if (menubarUpdated) {
                CmdWin.resetMenuBar();
            }
        } else if (getKeyBindingSet() == 0) {
            if (PlatformInfo.isMacintosh()) {
                is = this.getClass().getResourceAsStream("resources/MacEmacsKeybindings.xml");
            } else {        
                is = this.getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
            }
            // Each Emacs load adds the placeholder items and always rebuilds the menu bar.
            // getFileMenu is called first so that sCWNewMenu exists on the next line.
            sNullCloseMenuItem = getFileMenu().add(sCloseWindowNullAction);
            sNullNewMenuItem = sCWNewMenu.add(sNewWindowNullAction);
            CmdWin.resetMenuBar();
        }
        else {
            // Any other scheme value loads the Mac bindings on Macintosh and the Emacs file
            // elsewhere, then removes the placeholders as in the Windows case.
            if (PlatformInfo.isMacintosh()) {
                is = this.getClass().getResourceAsStream("resources/MacKeybindings.xml");
            } else {        
                is = this.getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
            }
            MJMenu fileMenu = getFileMenu();
            boolean menubarUpdated = false;
            if (sNullCloseMenuItem != null) {
                fileMenu.remove(sNullCloseMenuItem);
                menubarUpdated = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                menubarUpdated = true;
            }
            if (menubarUpdated) {
                CmdWin.resetMenuBar();
            }
        }
        
        try{
            KeyBindingCollection bindings = new KeyBindingCollection(is);
        
            // Update facet
            com.mathworks.mwswing.binding.KeyBinding[] binds = bindings.getAll(); 
            // Maps every stroke of every binding to that binding's action key. When two bindings
            // share a stroke the later one wins, because put replaces the entry.
            for (int i=0; i<bindings.size(); i++) {
                com.mathworks.mwswing.binding.KeyBinding kb = bindings.get(i);
                List keylist = kb.fStrokeList;
                for (int stroke=0; stroke<keylist.size(); stroke++) {
                    KeyStroke ks = (KeyStroke) keylist.get(stroke);
                    accelerators.put(ks, kb.fActionKey);
                }
            }
        
            if (PlatformInfo.isMacintosh() && PlatformInfo.isVersion13()){
              accelerators.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DefaultEditorKit.deletePrevCharAction);
            }

            // The new map takes the old focused map's parent, which keeps the inherited defaults.
            // The old component-level map is replaced whole, not merged.
            accelerators.setParent(getInputMap(JTextArea.WHEN_FOCUSED).getParent());
            setInputMap(JTextArea.WHEN_FOCUSED, accelerators);
            // binds was read before the loop from the same collection, so the registry gets the
            // same bindings as the input map.
            KeyBindingRegistry.getInstance().setBindings(binds);
        } catch (Exception e){
           // A failure to read or apply the bindings is only printed; if it happens before
           // setInputMap, the previous input map stays in place.
           e.printStackTrace();
        } finally {
           if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
           }
        }
        // The action map is rebuilt after every load, including a failed one, so the action keys
        // stay bound.
        createActionMap();
    }

    /**
     * Building the Edit menu also creates the popup menu and adds a mouse listener, so the null
     * check keeps that to a single build.
     */
    MJMenu getEditMenu() {
        if (sCWEditMenu == null) {
            sCWEditMenu = makeTheEditMenu();
            sCWEditMenu.setName("cw_EditMenu");
        }
        return (sCWEditMenu);
    }

    MJMenu getFileMenu() {
        if (sCWFileMenu == null) {
            sCWFileMenu = makeTheFileMenu();
            sCWFileMenu.setName("cw_FileMenu");
        }
        return (sCWFileMenu);
    }

    /**
     * Number of whole n-width columns that fit in the viewport; for example, 640 pixels at 8
     * pixels per column gives 80. fColWidth must already have been set by setCWFont.
     */
    int getPotentialColumns() {
        return (getScrollPane().getViewport().getExtentSize().width / fColWidth);
    }

    /**
     * Rows of the current line height that fit in the viewport; for example, 480 pixels at 15
     * pixels per row gives 32.
     */
    int getPotentialRows() {
        return (getScrollPane().getViewport().getExtentSize().height / fRowHeight);
    }

    /**
     * Example: home at y 500, text height 600 and a viewport 300 tall. Since 600 is not above 800,
     * the height becomes 600 + 300 - 100 = 800, exactly home plus one viewport, which lets home
     * scroll to the top. At a text height of 900, home is cleared and the plain height is
     * returned.
     */
    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();
        if (fHomeYPos != -1) {
            Dimension vps = sScrollPane.getViewport().getExtentSize();

            // While at home, pad the preferred height so the home position
            // stays at the top of the viewport; once the text grows past
            // it, home is reset.
            if (ps.height > fHomeYPos + vps.height) {
                setHome(-1);
            } else {
                ps.height += vps.height - (ps.height - fHomeYPos);

            }
        }
        return (ps);
    }

    /**
     * Tags each item so the desktop can merge it into the shared menu bar. The null Close and New
     * actions are only created here; loadKeyBindings adds their items under Emacs bindings.
     * sCWNewMenu starts empty and is tagged as the New menu.
     */
    private MJMenu makeTheFileMenu(){
        MJMenu fileMenu = new MJMenu("File");
        fileMenu.setName("cw_FileMenu");
        DTMenuMergeTag.FILE.setTag(fileMenu);

        sPrintAction = CmdWinEditorKit.getActionByName("print");
        MJMenuItem mPrintAction = new MJMenuItem(sPrintAction);
        DTMenuMergeTag.PRINT.setTag(mPrintAction);
        fileMenu.add(mPrintAction);

        sPrintSelAction = CmdWinEditorKit.getActionByName("printSelection");
        MJMenuItem mPrintSelAction = new MJMenuItem(sPrintSelAction);
        MLMenuMergeTag.PRINT_SELECTION.setTag(mPrintSelAction);
        fileMenu.add(mPrintSelAction);

        sPageSetupAction = CmdWinEditorKit.getActionByName("pageSetup");
        MJMenuItem mPageSetupAction = new MJMenuItem(sPageSetupAction);
        MLMenuMergeTag.PAGE_SETUP.setTag(mPageSetupAction);
        fileMenu.add(mPageSetupAction);
        sCloseWindowNullAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        sCloseWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);

        sCWNewMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(sCWNewMenu);
        sNewWindowNullAction = new DTChildAction(MLMenuMergeTag.NEW_MFILE);
        sNewWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
        fileMenu.add(sCWNewMenu);

        return fileMenu;
    }

    /**
     * Also builds the popup menu and registers the mouse listener that shows it, so it must run
     * only once, as getEditMenu ensures. Enablement is refreshed each time the menu opens.
     */
    private MJMenu makeTheEditMenu() {
        MJMenu editMenu = new MJMenu("Edit");
        editMenu.setName("cw_EditMenu");
        DTMenuMergeTag.EDIT.setTag(editMenu);
        
        sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
        MJMenuItem mUndoAction = new MJMenuItem(sUndoAction);
        DTMenuMergeTag.UNDO.setTag(mUndoAction);
        editMenu.add(mUndoAction);

        sRedoAction = CmdWinEditorKit.getActionByName("redo-action");
        MJMenuItem mRedoAction = new MJMenuItem(sRedoAction);
        DTMenuMergeTag.REDO.setTag(mRedoAction);
        editMenu.add(mRedoAction);

        sCutAction = CmdWinEditorKit.getActionByName("Cut");
        MJMenuItem mCutAction = new MJMenuItem(sCutAction);
        DTMenuMergeTag.CUT.setTag(mCutAction);
        editMenu.add(mCutAction);

        sCopyAction = CmdWinEditorKit.getActionByName("Copy");
        MJMenuItem mCopyAction = new MJMenuItem(sCopyAction);
        DTMenuMergeTag.COPY.setTag(mCopyAction);
        editMenu.add(mCopyAction);

        sPasteAction = CmdWinEditorKit.getActionByName("Paste");
        MJMenuItem mPasteAction = new MJMenuItem(sPasteAction);
        DTMenuMergeTag.PASTE.setTag(mPasteAction);
        editMenu.add(mPasteAction);

        sFindAction = CmdWinEditorKit.getActionByName("Find...");
        MJMenuItem mFindAction = new MJMenuItem(sFindAction);
        MLMenuMergeTag.FIND.setTag(mFindAction);
        editMenu.add(mFindAction);

        MJMenuItem mSelectAllAction = new MJMenuItem(CmdWinEditorKit.getActionByName(DefaultEditorKit.selectAllAction));
        MLMenuMergeTag.SELECT_ALL.setTag(mSelectAllAction);
        editMenu.add(mSelectAllAction);
        
        MJMenuItem clearAction = new MJMenuItem(CmdWinEditorKit.getActionByName("delete_next_char"));
        MLMenuMergeTag.DELETE.setTag(clearAction);
        editMenu.add(clearAction);

        editMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e_) {}
            public void menuDeselected(MenuEvent e_) {}
            public void menuSelected(MenuEvent e_) {
                updateEnablement();
            }
        });
        updateEnablement(); // sets the enabled state of the edit actions

        // Must follow the cut, copy and paste assignments above, which createPopupMenu reuses.
        fPopupMenu = createPopupMenu();

        MyMouseAdapter popupListener = new MyMouseAdapter(this);
        addMouseListener(popupListener);
        add(fPopupMenu);
        return editMenu;
    }

    /**
     * Overrides the default copy to put the selected text on MJClipboard.
     */
    public void copy() {
        MJClipboard.getMJClipboard().setContents(getSelectedText(), null);
    }

    /**
     * Copies as copy does, then deletes the selection through replaceSelection, so the prompt
     * check there also applies to the deletion.
     */
    public void cut() {
        MJClipboard.getMJClipboard().setContents(getSelectedText(), null);
        replaceSelection("");
    }

    /**
     * A variable list becomes the literals of its definitions joined by commas, so two definitions
     * paste as first,second; plain text has its prompts stripped first. Both go through
     * replaceSelection, so a trailing newline submits the command. Other content only beeps, and
     * any failure is printed and the paste is dropped.
     */
    public void paste() {
        Transferable contents = MJClipboard.getMJClipboard().getContents(this);

        if (contents != null) {
            try {
                if (contents.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                    AbstractList vars = (AbstractList) contents.getTransferData(MLDataFlavor.simpleVariableListFlavor);
                    StringBuffer sb = new StringBuffer(((SimpleVariableDefinition) vars.get(0)).getLiteral());
                    for (int i = 1; i < vars.size(); i++) {
                        sb.append(",");
                        sb.append(((SimpleVariableDefinition) vars.get(i)).getLiteral());
                    }
                    replaceSelection(sb.toString());
                } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    String insString = (String)contents.getTransferData(DataFlavor.stringFlavor);
                    insString = Prompt.stripPrompts(insString);
                    replaceSelection(insString);
                } else {
                        getToolkit().beep();
                }
            } catch (Exception e) {
                Log.printLn("Problems pasting data from clipboard: " + e);
            }
        }
        
    }

    /**
     * Prints from offset 0 to the end of the prompt line, or only the selection, with dot and mark
     * ordered so that start <= end. The print options come from the preferences, and the bit with
     * value 8 turns wrapping on.
     */
    void print(boolean selection) {
        int start = 0;
        int end = sCWDoc.getPromptLineEndOffset(false);
        if (selection) {
            int dot = getCaret().getDot();
            int mark = getCaret().getMark();
            if (dot < mark ) {
                start = dot;
                end = mark;
            } else {
                start = mark;
                end = dot;
            }
        }
        final int from = start;
        final int to = end;

        getDocument().putProperty("title", sPrintingTitle);
        PrintSettings printSettings = PrintSettings.getInstance();
        printSettings.setPrintOptions(CmdWinPrefs.getPrintOptions());
        printSettings.setWrap((CmdWinPrefs.getPrintOptions() & 8)==0? false : true);
        printSettings.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());
        
        // On Macintosh the PrinterJob dialog and the print both run on the calling thread. A
        // canceled dialog prints nothing, and an abort shows no error.
        if (PlatformInfo.isMacintosh()) {
            PrinterJob pj = PrinterJob.getPrinterJob();

            // Without a print service there is nothing to print to.
            if (pj.getPrintService() == null) {
                MJOptionPane.showMessageDialog(MJFrame.getFrame(XCmdWndView.this),
                PrintSettings.getString("errorNoPrinters"), PrintSettings.getString("errorPrintingTitle"),
                JOptionPane.ERROR_MESSAGE);
            } else {
                PageFormat pageFormat = PrintSettings.getPageFormat(pj);
                Printable printable = new TextPrintable(getDocument(), from, to, null);

                pj.setPrintable(printable, pageFormat);

                if (pj.printDialog())
                    try {
                            pj.print();
                    }
                    catch (PrinterException e) {
                            if (!(e instanceof PrinterAbortException))
                                    MJOptionPane.showMessageDialog(MJFrame.getFrame(XCmdWndView.this),
                                                                    PrintSettings.getString("errorPrinting") + "\n\n" + e.getLocalizedMessage(),
                                                                                            PrintSettings.getString("errorPrintingTitle"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            // Elsewhere the javax.print dialog opens 100 pixels right of and below the command
            // window's frame, starting from the last chosen printer and attributes.
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintService lastPrinter = printSettings.getLastSelectedPrinter();
            final PrintRequestAttributeSet pras = printSettings.getLastPrintRequestAttributes((String)getDocument().getProperty("title"));

            PrintService[] services = PrintServiceLookup.
                lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
            HashDocAttributeSet das = new HashDocAttributeSet();

            Point loc = MJFrame.getFrame(sXCmdWndView).getLocationOnScreen();
            
            /* 
             * Install our key event dispatcher in the current KeyboardFocusManager
             * while the print dialog is visible.
             */
            final KeyEventDispatcher keyEventDispatcher = printSettings.getKeyEventDispatcher();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
            
            final PrintService service = ServiceUI.printDialog(null, loc.x + 100, loc.y + 100,
                                                          services, lastPrinter,
                                                          flavor, pras);
            // Remove the dispatcher once the dialog is closed.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);

            // A null service means the dialog was canceled; only a confirmed choice is stored as
            // the new default printer and attributes.
            if (service != null) {
                printSettings.setLastSelectedPrinter(service);
                printSettings.setLastPrintRequestAttributes(pras);
                final DocPrintJob job = service.createPrintJob();
                final Doc doc = new SimpleDoc(new TextPrintable(getDocument(), from, to,
                                                                MJFrame.getFrame(sXCmdWndView), job),
                                              flavor, das);

                // The job prints on a new thread so the caller does not wait while the document
                // renders. An abort is silent; any other failure shows an error dialog.
                new Thread(new Runnable() {
                   public void run() {
                       try {
                           job.print(doc, pras);
                       } catch (PrintException e) {
                           if (!(e.getCause() instanceof  PrinterAbortException))
                               MJOptionPane.showMessageDialog(MJFrame.getFrame(sXCmdWndView),
                                                              PrintSettings.getString("errorPrinting") + "\n\n" + e.getLocalizedMessage(),
                                                              PrintSettings.getString("errorPrintingTitle"),
                                                              JOptionPane.ERROR_MESSAGE);
                       }
                   }
                }).start();
            }
        }
    }

    /**
     * Queues the scroll so that it runs after the events already pending, such as a relayout, and
     * reads the caret position only at that point.
     */
    private void scrollToCaretLater() {
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        // We need to be on the EventQueue to do our modelToView magic..
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Rectangle r = null;
                Dimension d = new Dimension();
                JViewport viewport = sScrollPane.getViewport();

                // If the viewport is narrower than two characters,
                // skip computing the rect and scrolling.
                if (viewport.getSize(d).width < (2 * fColWidth)) {
                    return;
                }

                Caret caret = getCaret();

                try {
                    r = modelToView(caret.getDot());
                } catch (Exception e) {
                    Log.logException(e);
                    return;
                }
                viewport.scrollRectToVisible(r);
            }
        });
    }

    /**
     * Scrolls immediately, using the current layout; the find methods pass a selection edge here
     * after a search.
     */
    private void scrollToOffset(final int offset_) {
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        Rectangle r = null;
        Dimension d = new Dimension();

        // If the viewport is narrower than two characters,
        // skip computing the rect and scrolling.
        if (sScrollPane.getViewport().getSize(d).width < (2 * fColWidth)) {
            return;
        }
        try {
            r = modelToView(offset_);
        } catch (Exception e) {
            Log.logException(e);
            return;
        }
        scrollRectToVisible(r);
    }

    /**
     * Cut, paste and middle-click paste all come through here.
     */
    public void replaceSelection(String content_) {
        Caret caret = getCaret();
        XCaret.adjustSelection(caret);
        // Only a caret other than the XCaret is checked here; with the dot at or before the
        // prompt, the insert is refused with a beep.
        if (!(caret instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(caret.getDot())) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        super.replaceSelection(content_);
        // The command is sent only after the text is inserted, using the end of the prompt line
        // that now includes it.
        if (content_ != null && content_.endsWith("\n")) {
            // A trailing newline submits the current command.
            CmdWinEditorKit.sendCurrentCommand(sCWDoc.getPromptLineEndOffset(true));
        }
    }

    /**
     * Only a DefaultCaret is accepted. The constructor's first call comes before fDragRecognizer
     * exists, which is why the recognizer gets the caret through its own constructor; later calls
     * point its forwarding at the new caret.
     */
    public void setCaret(Caret caret_) {
        super.setCaret(caret_);
        Assert._assert(caret_ instanceof DefaultCaret);
        DefaultCaret caret = (DefaultCaret) caret_;

        if (fDragRecognizer != null) {
            fDragRecognizer.setForwardingListener(caret, caret, this);
        }
    }

    private void setCWBgColor() {
        setBackground(ColorPrefs.getBackgroundColor());
    }

    private void setCWFgColor() {
        sFgColor =ColorPrefs.getTextColor();
        setForeground(sFgColor);
        setCaretColor(sFgColor);
    }

    /**
     * A null font is ignored. A font change clears home, because the stored y no longer matches
     * the new line heights. Example: a 15-pixel line height and an 8-pixel n in a 640 by 480
     * viewport report 32 rows and 80 columns. Before the scroll pane exists, only the metrics are
     * stored.
     */
    private void setCWFont(Font font) {
        if (font != null) {
            setHome(-1);
            setFont(font);
            fRowHeight = this.getFontMetrics(getFont()).getHeight();
            fColWidth = this.getFontMetrics(getFont()).charWidth('n');
            
            if (sScrollPane == null) {
                return;
            }

            Dimension d = getSize();

            // Resize to force a relayout with the new font metrics.
            setSize(d.width + 1, d.height);
            scrollToCaretLater();
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    /**
     * The kit must be a CmdWinEditorKit, or the cast throws. Key bindings, and with them the File
     * menu, are loaded here.
     */
    void setEditorKit(EditorKit kit) {
        fCWKit = (CmdWinEditorKit) kit;
        loadKeyBindings();
    }

    private void setHome(int pos_) {
        fHomeYPos = pos_;
    }

    private void setMaxLines() {
        sCWDoc.setMaxLines(CmdWinPrefs.getSessionSize());
    }

    /**
     * Ignores its argument and always installs the shared syntax UI, so a look and feel change
     * through updateUI keeps it.
     */
    public void setUI(TextUI ui_) {
        super.setUI(sOurUI);
    }

    private void setTabSizePref() {
        setTabSize(CmdWinPrefs.getTabSize());
    }

    /**
     * The view is laid out again only if the wrap preference actually changed and the scroll pane
     * exists; a call from another thread defers the layout to the event thread.
     */
    private void setWrap() {
        boolean newWrap = CmdWinPrefs.isWrapLines();
        if (getLineWrap() != newWrap) {
            setLineWrap(newWrap);
            if (sScrollPane != null) {
                if (SwingUtilities.isEventDispatchThread()) {
                    doScrollPaneLayout();
                }
                else {
                    SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
                }
            }
        }
    }

    /**
     * Changes from the page setup panel are committed only when the user presses OK; cancel or
     * closing the dialog discards them.
     */
    static void showPageSetupDialog() {
        int result = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(sXCmdWndView),
                                  CmdWinPrinterPageSetup.createPrefsPanel(),
                                  sRes.getString("pagesetup.previewlabel") + sTheHeader,
                                  JOptionPane.OK_CANCEL_OPTION, -1);
        if (result == JOptionPane.OK_OPTION) {
            CmdWinPrinterPageSetup.commitPrefsChanges(true);
        }
    }

    /**
     * Before the Edit menu exists, sCopyAction is null and nothing happens; before the popup
     * exists, the eval, open and help actions are skipped.
     */
    final void updateEnablement() {
        if (sCopyAction == null) {
            return;
        }

        Caret caret = getCaret();
        boolean enabled = XCaret.hasSelection(caret);
        sCopyAction.setEnabled(enabled);
        sPrintSelAction.setEnabled(enabled);

        // With the XCaret, cut depends on whether the selection can be edited; with any other
        // caret, cut stays enabled.
        if (caret instanceof XCaret) {
            sCutAction.setEnabled(((XCaret) caret).isSelectionEditable());
        } else {
            sCutAction.setEnabled(true);
        }

        if (sEvalSelAction != null) {
            sEvalSelAction.setEnabled(enabled);
            sHelpSelAction.setEnabled(enabled);
            sOpenSelAction.setEnabled(enabled);
        }

        // On X Windows a new selection is also published as the X selection, which the
        // middle-click paste reads.
        if (enabled && PlatformInfo.isXWindows()) {
            MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
        }
    }

    /**
     * The event is cast to MLExecutionEvent, so only those events may be delivered here. When
     * execution waits for input and the view lacks focus, the window is raised and focus is
     * requested later on the event thread.
     */
    public void stateChanged(ChangeEvent ce_) {
        MLExecutionEvent mlex = (MLExecutionEvent) ce_;

        if (mlex.isAwaitingInput() && !isFocusOwner()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Try bringing the appropriate frame forward
                    Window window = SwingUtilities.getWindowAncestor(XCmdWndView.this);
                    if (window != null) {
                        window.toFront();
                    }

                    // Then, request this component gets the focus.
                    // this will only succeed if the window has
                    // keyboard focus however.
                    requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Registering a find client shows the selection in active colors.
     */
    public void addFindParentListener(FindParentListener listener){
        fFindListener = listener;
        setActiveColors();
    }

    /**
     * Resets the document's find position before showing the command window.
     */
    public void bringForward() {
        sCWDoc.resetFindPos();
        MLDesktop.getInstance().showCommandWindow();
    }

    /**
     * An empty find string does nothing. The document makes the match the selection, and the view
     * then scrolls to its start.
     */
    public void findBack(FindEvent e_){
        fFindString = e_.getFindString();
        fFindOptions = e_.getOptions();

        if (fFindString.length() > 0) {
            // 8 searches backward
            sCWDoc.findString(fFindString,
                              fFindOptions + 8);
            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
    }

    /**
     * When fFirstFind is set and text is selected, the selection is dropped before searching, and
     * if nothing is found the old selection is put back. In every case the flag is then cleared
     * and the view scrolls to the selection start.
     */
    public void findForward(FindEvent e_){
        fFindString = e_.getFindString();
        fFindOptions = e_.getOptions();

        if (fFindString.length() > 0) {
            int oldBegin = getSelectionStart();
            int oldEnd = getSelectionEnd();

            // Otherwise, we're not actually "finding" again.
            if (fFirstFind && (oldBegin != oldEnd)) {
                XCaret.getInstance().removeSelection();
            }

            boolean found = sCWDoc.findString(fFindString, fFindOptions);
            if (fFirstFind && !found) {
                getInstance().setSelectionStart(oldBegin);
                getInstance().setSelectionEnd(oldEnd);
            }         
            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
    }

    /**
     * Walks up the parent chain to the nearest Frame and returns null when the view has no Frame
     * ancestor.
     */
    public Frame getParentFrame(){
        Component parent = this;
        do {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();
        } while ( ! (parent instanceof Frame));
        return (Frame)parent;
    }

    /**
     * The selection turns to inactive colors only while the find dialog is being reparented.
     */
    public void removeFindParentListener(FindParentListener listener){
        fFindListener = null;
        if (FindDialog.isReparenting()){
            setDeactivatedColors();
        }
    }

    FindParentListener getFindParentListener(){
        return (fFindListener);
    }

    FindDialog getFindDialog(){
        return (fFindDialog);
    }

    /**
     * Both replace callbacks are empty, so replace requests from the find dialog have no effect.
     */
    public void replace(FindEvent e_){
    }

    public void replaceAll(FindEvent e_){
    }

    /**
     * Resets the document's find position, then seeds the dialog with the selected text and the
     * last options.
     */
    void invokeFindDialog(){
        sCWDoc.resetFindPos();
        fFindDialog = FindDialog.invoke(this, getSelectedText(), fFindOptions);
    }

    // Set the window to non-active coloring
    private void setDeactivatedColors(){
        setSelectionColor(Color.lightGray);
        setSelectedTextColor(Color.black);
        repaint();
    }

    // Set the window to active coloring
    private void setActiveColors(){
        setSelectionColor(SystemColor.textHighlight);
        setSelectedTextColor(SystemColor.textHighlightText);
        repaint();
    }

    /**
     * Undoes the listener registration from startIncSearch, which lets normal key handling resume,
     * and resets the document's incremental search state.
     */
    public void endIncSearch() {
        fIsIncSearch = false;
        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
        sCWDoc.resetIncrementalSearch();
    }

    public void endIncSearchMoveCaret() {
        sCWDoc.resetIncrementalSearch();
    }

    /**
     * Builds the option bits from scratch: 1 when lowercasing changes the string, 2 always, and 8
     * when searching backward, so a backward search for Abc uses 11. The match bounds are stored
     * for the returned data, and the view scrolls to the end of the match.
     */
    public IncSearchData find(String string_, boolean forward_) {
        int options = 0;

        // Mixed-case search strings are case sensitive
        if (!string_.toLowerCase().equals(string_)) {
            options += 1;
        }

        options += 2;

        if (!forward_) {
            options += 8;
        }

        fUseFindLoc = sCWDoc.findString(string_, options);
        fLastFindBegin = getSelectionStart();
        fLastFindEnd = getSelectionEnd();
        scrollToOffset(fLastFindEnd);

        return(new IncSearchData(string_, fUseFindLoc, fLastFindBegin, (fLastFindEnd - fLastFindBegin), forward_));
    }

    public JTextComponent getLastActiveComponent() {
        return this;
    }

    public boolean getMacSupport() {
        return (false);
    }

    /**
     * The document does the matching and selecting; fUseFindLoc is cleared because this match did
     * not come from find.
     */
    public IncSearchData incSearch(String string_, boolean forward_) {
        fIncSearchData = sCWDoc.doIncrementalSearch(string_, forward_);
        fUseFindLoc = false;
        scrollToOffset(getSelectionEnd());
        return (fIncSearchData);
    }

    /**
     * Searches backward for the string through the document and returns the search string from the
     * document's result.
     */
    public String incSearchEOL(String string_) {
        IncSearchData data = sCWDoc.doIncrementalSearch(string_, false);
        scrollToOffset(getSelectionEnd());
        return (data.getSearchString());
    }

    /**
     * Extends the incremental search by the next word through the document; returns the new
     * selection, or the input string when nothing is selected.
     */
    public String incSearchNextWord(String string_) {
        sCWDoc.doIncrementalSearchCtrlW();
        scrollToOffset(getSelectionEnd());
        if (getSelectedText() == null) {
            return (string_);
        }
        return (getSelectedText());
    }

    /**
     * Returns the caret to where it was when the incremental search started.
     */
    public void clearSearch() {
        XCaret.getInstance().setDot(fPosBeforeInc);
    }

    /**
     * Does nothing until addIncSearchObserver has registered an observer. Saves the caret position
     * for clearSearch, then adds the IncSearch as a key, focus and mouse listener so it sees input
     * while the search runs.
     */
    public void startIncSearch(boolean ltr_) {
        if (fIncSearchObserver != null){
            fIsIncSearch = true;

            if (fIncSearch == null) {
                fIncSearch = new IncSearch(this, true);
            }

            fPosBeforeInc = XCaret.getInstance().getDot();
            fIncSearch.initIncSearch(ltr_);

            addKeyListener(fIncSearch);
            addFocusListener(fIncSearch);
            addMouseListener(fIncSearch);
        }
    }

    /**
     * Creates the IncSearch on first use, then attaches the observer to it.
     */
    public void addIncSearchObserver(Observer observer_) {
        fIncSearchObserver = observer_;
        if (fIncSearch == null) {
            fIncSearch = new IncSearch(this, true);    
        }
        fIncSearch.addObserver(fIncSearchObserver);   
    }

    /**
     * Removing an observer always ends any incremental search and recombines the carets, even when
     * the observer was never registered.
     */
    public void removeIncSearchObserver(Observer observer_) {
        if (fIncSearch != null) {
            fIncSearch.removeObserver(observer_);
        }
        endIncSearch();
        XCaret.combineCarets();
    }

    /**
     * Key presses go first to any IncSearch listener. While a search runs, the call to super is
     * skipped, so no other key listener or key binding sees the event. After endIncSearch the
     * IncSearch is no longer a listener, and processing is normal again.
     */
    protected void processKeyEvent(KeyEvent e_) {
        EventListener[] listeners = this.getListeners(keyListenerClass == null ?
             	             (keyListenerClass = classForName("java.awt.event.KeyListener")) :  keyListenerClass);

        for (int i=0; i<listeners.length; i++) {
            if ((listeners[i] instanceof IncSearch) && (e_.getID() == KeyEvent.KEY_PRESSED))
            {
                ((IncSearch) listeners[i]).keyPressed(e_);
            }
        }

        if (!fIsIncSearch) {
            super.processKeyEvent(e_);
        }
    }

    /**
     * Caches the KeyListener class; the first key event fills it through classForName.
     */
    static Class keyListenerClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String name_) {
        try {
            return Class.forName(name_);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private class CWCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e_) {
            updateEnablement();
        }
    }

    private static class MyDropTarget extends DropTarget {

        private final XCmdWndView view;

        public MyDropTarget(XCmdWndView view_, Component c, DropTargetListener dtl) {
            super(c, dtl);
            view = view_;
        }

        /*
         * @see java.awt.dnd.DropTarget#dragEnter
         **/
        public synchronized void dragEnter(DropTargetDragEvent dtde_) {

            // Ignore the event if a drag has already entered.
            if (CWDragDropImpl.getDragEntered()) {
                return;
            }

            super.dragEnter(dtde_);
        }
    }

    /**
     * Applies a changed command window font through setCWFont, which also refreshes the row and
     * column counts.
     */
    private class CmdWinFontListener implements FontListener {
        public void fontChanged(Font font) {
            setCWFont(font);
        }
    }

    private static class CWComponentListener extends ComponentAdapter {
        private final XCmdWndView view;

        private CWComponentListener(XCmdWndView view_) {
            view = view_;
        }
        
        /**
         * Reports the new rows and columns, then keeps the insertion point visible: the caret when
         * nothing is selected, otherwise the selection end.
         */
        public void componentResized(ComponentEvent e_) {
            CmdWinMLIF.setCWSize(view.getPotentialRows(), view.getPotentialColumns());

            int selectionStart = view.getSelectionStart();
            int selectionEnd = view.getSelectionEnd();
            if (selectionStart == selectionEnd) {
                view.scrollToCaretLater();
            } else {
                view.scrollToOffset(selectionEnd);
            }
            
        }
        
        public void componentShown(ComponentEvent e_) {
            CmdWinMLIF.setCWSize(view.getPotentialRows(), view.getPotentialColumns());
        }
    }

    /**
     * Runs doScrollPaneLayout on the event thread when setWrap was called from another thread.
     */
    private class LayoutScrollPaneOnEventThread implements Runnable {
        public void run() {
            doScrollPaneLayout();
        }
    }

    private class CWPrefsListener implements PrefListener {
        /**
         * Dispatches on the preference key, and each branch reapplies only that setting. The error
         * color is read from one entry of the M category colors, and a repaint shows it.
         */
        public void prefChanged(PrefEvent event) {
            String keyName = event.getPrefKey();
            if (keyName.equals("CommandWindowKeyBindingScheme")) {
                loadKeyBindings();
            } else if (keyName.equals("CommandWindowWrapLines")) {
                setWrap();
            } else if (keyName.equals("CommandWindowSpacesPerTab")) {
                setTabSizePref();
            } else if (keyName.equals("CommandWindowMinSessionSize")) {
                setMaxLines();
            } else if (event.getPrefKey().equals("ColorsText")) {
                setCWFgColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setCWBgColor();
            } else if (event.getPrefKey().equals("Colors_M_")) {                    
                sErrorColor = ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
                repaint();
            }
        }
    }

    /**
     * Checks for the popup on both press and release, because platforms report the popup trigger
     * on different ones.
     */
    static class MyMouseAdapter extends MouseAdapter {

      final XCmdWndView view;
      private MyMouseAdapter(XCmdWndView view_) {
          view = view_;
      }
        public void mousePressed(MouseEvent e_) {
            showPopup(e_);
        }

        public void mouseReleased(MouseEvent e_) {
            showPopup(e_);
        }

        public void mouseClicked(MouseEvent e_) {
            // On X Windows a middle click pastes the X selection
            if ((!e_.isPopupTrigger()) &&
                ((e_.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) &&
                PlatformInfo.isXWindows()) {
                // The caret moves to the click point first. The X selection arrives through a
                // callback, and the insertion is queued to the event thread as one undo group with
                // its prompts stripped.
                view.setCaretPosition(view.viewToModel(e_.getPoint()));
                MJClipboard.getMJClipboard().getXSelectionContents(new XPasteListener() {
                    public void pasteSelection(String text_) {
                        if (text_ != null) {
                            SwingUtilities.invokeLater(new PasteQueueEvent(text_));
                        }
                    }

                    class PasteQueueEvent implements Runnable {
                        private String paste;
                        public PasteQueueEvent(String paste_) {
                            paste = paste_;
                        }

                        public void run() {
                            CmdWinUndoManager.getInstance().startEditGroup();
                            view.replaceSelection(Prompt.stripPrompts(paste));
                            CmdWinUndoManager.getInstance().endEditGroup();
                        }
                    }
                });
            }
        }

        /**
         * A popup gesture outside the current selection clears the selection and refreshes
         * enablement, so the selection-only items are disabled when the menu opens.
         */
        void showPopup(MouseEvent e_) {
            boolean textSelected = (sXCmdWndView.getSelectionStart() != sXCmdWndView.getSelectionEnd());

            if ((MJUtilities.isPopupPrecursor(e_) || e_.isPopupTrigger()) &&
                textSelected && (!view.getRecognizer().isClickInSelection(e_))) {
                ((XCaret) view.getCaret()).removeSelection();
                view.updateEnablement();
            }
            
            if (e_.isPopupTrigger()) {
                Object obj = e_.getSource();
                if (obj instanceof Component) {
                    Component c = (Component) obj;
                    view.fPopupMenu.show(c, e_.getX(), e_.getY());
                    e_.consume();
                }
            }
        }
    }
}
