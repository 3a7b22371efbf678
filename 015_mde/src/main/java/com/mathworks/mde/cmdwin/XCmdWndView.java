/*
 * Provides the single text view of the command window: a JTextArea bound to the shared
 * CmdWinDocument and XCaret, created once as a static singleton when the class loads. The
 * constructor wires up the UI, document, caret, drag and drop, find support and preference
 * listeners, then inserts the first prompt; menus, the popup and key bindings are built later, on
 * demand, through getEditMenu, getFileMenu and setEditorKit. Preference and font changes flow
 * through listeners that reset wrapping, tab size, colors and font metrics, and font or viewport
 * size changes report the visible rows and columns to CmdWinMLIF. Edits go through
 * replaceSelection, which refuses changes at or before the prompt for carets other than XCaret,
 * and sends the command when inserted text ends with a newline. The view also serves as the client
 * for the find dialog and for incremental search, and routes both to search methods on the
 * document.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.TextPrintPanel;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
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
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterAbortException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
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
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * Extends JTextArea so that editing, clipboard and key handling can be overridden. It implements
 * Autoscroll for scrolling during drags, IncSearchInterface for incremental search, and
 * MLExecutionListener so it can take focus back when input is requested.
 */
public class XCmdWndView extends JTextArea
    implements Autoscroll, IncSearchInterface, MLExecutionListener
{
  //--------------------- Variables   ---------------------------------------//
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
  private static ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    
  /**
   * Document shared by the singleton view; the constructor fills it from
   * CmdWinDocument.getInstance(), and every search, prompt and editing helper here reads it.
   */
  private static CmdWinDocument sCWDoc = null;
  private CmdWinEditorKit fCWKit = null;
  private CmdWinStatusBar fCWStatus = null;

  /**
   * Color for error text, read through getErrorColor and refreshed from the color preferences by
   * CWPrefsListener.
   */
  private static Color sErrorColor = Color.red;
  /**
   * Text color cached statically so getFgColor can serve it; setCWFgColor keeps it in step with
   * the preference.
   */
  private static Color sFgColor = ColorPrefs.getTextColor();

  private static MJMenu sCWEditMenu;
  private static MJMenu sCWFileMenu;
  private static MJMenu sCWHelpMenu;

  /**
   * Cut, copy and paste actions captured while the edit menu is built; createPopupMenu and
   * updateEnablement read them, so they stay null until makeTheEditMenu has run.
   */
  private static Action sCutAction;
  private static Action sCopyAction;
  private static Action sPasteAction;
  /**
   * Set by createPopupMenu; updateEnablement checks sEvalSelAction for null before it touches this
   * pair.
   */
  private static Action sEvalSelAction;
  private static Action sOpenSelAction;
  /**
   * Set when the file menu is built; updateEnablement switches it on and off with the selection
   * state.
   */
  private static Action sPrintSelAction;
  private static Action sShowFunctionBrowserButtonAction;
  
  private XCaret fXCaret;
  
  /**
   * Y pixel position of the home line, or -1 when none is set; while it is set, getPreferredSize
   * pads the view so this line can sit at the top of the viewport.
   */
  private int fHomeYPos = -1;
  private MJPopupMenu fPopupMenu;
  private DropTargetListener fDropTargetListener = null;
  private DragGestureListener fDragGestureListener = null;
  private DragSource fDragSource = null;
  /**
   * Recognizer that starts drags from selected text; it is created after the constructor's
   * setCaret call, so setCaret only rewires its forwarding for later caret changes.
   */
  private CWMWMouseDragGestureRecognizer fDragRecognizer;
  private MyDropTarget fDropTarget;

  private AutoScroller fAutoscroller; 
  
  /* FindDialog variables */
  private FindParentListener fFindListener;
  /**
   * Last search text and option flags from the find dialog; invokeFindDialog passes fFindOptions
   * back when the dialog is reopened.
   */
  private String fFindString = "";
  private int fFindOptions = 0;
  /**
   * When true, the next forward search clears any selection first and restores it if nothing is
   * found; every search resets it to false.
   */
  private boolean fFirstFind = false;
  private FindDialog fFindDialog;

  /* Incremental search variables */
  private IncSearch fIncSearch;
  private IncSearchData fIncSearchData;
  private Observer fIncSearchObserver = null;
  /**
   * True while incremental search is active; processKeyEvent then stops passing keys on to the
   * text area.
   */
  private boolean fIsIncSearch = false;
  /**
   * Selection bounds from the last find call, returned to incremental search as a start position
   * and a length.
   */
  private int fLastFindBegin;
  private int fLastFindEnd;
  private boolean fUseFindLoc = false;
  /**
   * Caret position saved when incremental search starts, restored by clearSearch.
   */
  private int fPosBeforeInc;
      
    /** Border Variables values in pixels */
  static final int TOPBORDER = 4;
  static final int LEFTBORDER = 4;
  static final int BOTBORDER = 0;
  static final int RIGHTBORDER = 4;
    
  /**
   * Scroll pane created lazily by getScrollPane and shared; home, scrollToCaretLater and
   * scrollToOffset assert that it exists.
   */
  private static MJScrollPane sScrollPane = null;
    
  private  static int sProgressTrue = 0;
  
  /**
   * UI delegate installed by the constructor; setUI always reinstalls this instance, whatever UI
   * it is passed.
   */
  private static CmdWinSyntaxUI sOurUI = null;
  /**
   * Overwrite typing state, shown on the status bar through setOverwriteMode.
   */
  private static boolean sOverwriteMode = false;
  
  private static String sTheHeader = sMLRes.getString("title.CommandWindow");
  
  /**
   * Title put on the document before printing, also used as the key for the last print attributes.
   */
  static final String sPrintingTitle = "MATLAB " + sMLRes.getString("title.CommandWindow") ;

  /**
   * Copy of the last enableInputMethods argument, read through getInputMethodsEnabled.
   */
  private boolean fInputMethodsEnabled = true;
  
  /**
   * Line height and width of the character n, taken from the current font metrics. Both stay -1
   * until setCWFont runs. They are the unit for autoscroll, for the potential row and column
   * counts, and for the minimum viewport width needed before scrolling.
   */
  int fRowHeight =     -1;  /* measured in pixels */
  private int fColWidth =     -1;  /* measured in pixels */
  private final FindClientImpl fFindClientImpl;

  /**
   * When true, replaceSelection skips sending the command after inserted text that ends in a
   * newline; it is set only through setTesting.
   */
  private static boolean sTesting = false;

  /**
   * Records that the status bar is showing a link message, so setLinkCursor clears it only once
   * when the pointer leaves the link.
   */
  private static boolean sHasLinkStatus = false;

  /**
   * Singleton built during class initialization; it is declared after the static fields its
   * constructor reads, so those fields are already set when it runs.
   */
  private static final XCmdWndView sXCmdWndView = new XCmdWndView();
  
  /**
   * Routes each preference change to the setter for its key; initPrefs registers this listener for
   * the window preferences and for the four color keys.
   */
  private class CWPrefsListener implements PrefListener {
      public void prefChanged(PrefEvent event) {
          String pref_name = event.getPrefKey();
          if (pref_name.equals("CommandWindowWrapLines")) {
            setWrap();
          }
          else if (pref_name.equals("CommandWindowSpacesPerTab")) {
              setTabSizePref();
          }         
          else if (pref_name.equals("CommandWindowMinSessionSize")) {
              setMaxLines();
          }
          else if (event.getPrefKey().equals("ColorsText"))
          {
              setCWFgColor();
          }
          else if (event.getPrefKey().equals("ColorsBackground"))
          {
              setCWBgColor();
          }
          else if (event.getPrefKey().equals("Colors_M_"))
          {
              // Refreshes the cached error color and repaints so error text already on screen uses
              // it.
              sErrorColor = ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
              XCmdWndView.this.repaint();
          }
          else if (event.getPrefKey().equals("Colors_HTML_"))
          {
              XCmdWndView.this.repaint();
          }
          else if (event.getPrefKey().equals("CommandWindow" + 
                                             CmdWinPrefs.SHOW_FUNCTION_BROWSER_BTN)) 
          {
              // Showing or hiding the function browser button touches Swing components, so that
              // work runs on the event dispatch thread.
              Runnable showOrDisable = new Runnable() {
                  public void run() {
                      getFunctionBrowserRowHeader();
                  }
              };
              MJUtilities.runOnEventDispatchThread(showOrDisable);
          }

      }
  }
  
  /**
   * Keeps carets other than XCaret out of the region up to the prompt: any move to a position at
   * or before the prompt is pushed to the end of the prompt line. Every caret move also refreshes
   * which edit actions are enabled.
   */
  private class CWCaretListener implements CaretListener {
    public void caretUpdate(CaretEvent e) {
       if (!(getCaret() instanceof XCaret) &&
           sCWDoc.isInOrBeforeThePrompt(getCaret().getDot()))
       {
          getCaret().setDot(sCWDoc.getPromptLineEndOffset(false));
       }
       XCmdWndView.this.updateEnablement();
    }
  }

  /**
   * Runnable wrapper that lets setWrap queue the scroll pane relayout when it is called off the
   * event thread.
   */
  private class LayoutScrollPaneOnEventThread implements Runnable {
    public void run() {
      doScrollPaneLayout();
    }
  }

  /**
   * Drop target that ignores a further drag enter while CWDragDropImpl reports that a drag has
   * already entered, so the listener is not notified again for it.
   */
  private class MyDropTarget extends DropTarget {
    public MyDropTarget(Component c, DropTargetListener dtl) {
      super(c, dtl);
    }

    public synchronized void dragEnter(DropTargetDragEvent dtde) {
       if (CWDragDropImpl.getDragEntered())
          return;
       else
          super.dragEnter(dtde);
    }
  }

  /**
   * Adapter the find dialog calls back into. It searches the shared document, scrolls to the
   * match, and switches selection colors as the dialog attaches or detaches.
   */
  private class FindClientImpl
      implements FindClientInterface
  {
    public void findBack(FindEvent e){
     
        // Stores the text and options so invokeFindDialog can reuse them; an empty string runs no
        // search.
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();
        if (fFindString.length() > 0) {
            int pos = getSelectionStart();
            // Adding 8 sets the backward flag, the same bit that find adds for a backward
            // incremental search.
            sCWDoc.findString(fFindString, fFindOptions + 8);
            fFirstFind = false;
            // The document search moves the selection onto the match, so the selection start is
            // what gets scrolled into view.
            scrollToOffset(getSelectionStart());
        }
    }
    
    public void findForward(FindEvent e){
            
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();
        if (fFindString.length() > 0) {
            int pos = getSelectionStart();
            int pos2 = getSelectionEnd();
            // On a first search an existing selection is removed before searching; if nothing is
            // found, the saved bounds are put back so the user's selection survives.
            if (fFirstFind && pos != pos2)
                XCaret.getInstance().removeSelection();
            boolean found = sCWDoc.findString(fFindString, fFindOptions);
            if (fFirstFind && !found) {
                XCmdWndView.getInstance().setSelectionStart(pos);
                XCmdWndView.getInstance().setSelectionEnd(pos2);
            }
            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
        
    }
    public void replace(FindEvent e){
    }

    public void replaceAll(FindEvent e){
    }
    /**
     * Resets the document's find position and shows the command window when the dialog asks for
     * its target.
     */
    public void bringForward(){ 
        
        sCWDoc.resetFindPos();
        MLDesktop.getInstance().showCommandWindow();
    }
    public Component getInvoker(){
        
        return XCmdWndView.this;    
    }

    /**
     * Attaching the find dialog turns on the active selection colors; detaching turns on the
     * dimmed colors, but only while the dialog is being reparented.
     */
    public void addFindParentListener(FindParentListener f) { 
        
        fFindListener = f; 
        setActiveColors();
    }
    
    public void removeFindParentListener(FindParentListener f) { 
        
        fFindListener = null; 
        if (FindDialog.isReparenting())
            setDeactivatedColors();
    }
  }
  
  /* End  FindDialog variables */
  //------------------------------------------------------------------------//
    
  //--------------------- Constructors   ------------------------------------//
    private XCmdWndView() {
        
      // sOurUI must be assigned before setUI is called, because the setUI override ignores its
      // argument and installs sOurUI.
      sOurUI = new CmdWinSyntaxUI();
      setUI(sOurUI);
      setBorder(BorderFactory.createEmptyBorder(TOPBORDER, LEFTBORDER,
                                                BOTBORDER, RIGHTBORDER));

      // The document and the caret are the shared singletons, so the drag recognizer and the caret
      // listener below work on the same objects.
      sCWDoc = CmdWinDocument.getInstance();  
      setDocument(sCWDoc);

      fXCaret = XCaret.getInstance();
      setCaret(fXCaret);

      // The drag and drop implementation serves as both drop target listener and drag gesture
      // listener; the cast depends on that.
      fDropTargetListener = CWDragDropImpl.getInstance(this);
      fDropTarget = new MyDropTarget(this, fDropTargetListener);
      fDragSource = new DragSource();
      fDragGestureListener = (DragGestureListener)fDropTargetListener;
      // The caret is passed twice, matching the two caret arguments that setForwardingListener
      // later receives.
      fDragRecognizer = new CWMWMouseDragGestureRecognizer(fDragSource,
                                                           this,
                                                           DnDConstants.ACTION_COPY_OR_MOVE,
                                                           fDragGestureListener, 
                                                           fXCaret, fXCaret);
      // Autoscroll steps follow the current font metrics, read at scroll time so that font changes
      // take effect.
      fAutoscroller = new AutoScroller(this) {
        public int getAutoscrollRowHeight() { return fRowHeight; }
        public int getAutoscrollColumnWidth () { return fColWidth; }
      };

      fFindClientImpl = new FindClientImpl();

      addCaretListener (new CWCaretListener());
      
      try {
          // The first prompt goes in at offset 0 of the empty document; a failure here is only
          // logged.
          sCWDoc.insertPrompt(0);
      } catch (BadLocationException be) {
          Log.logException(be);
      }
      
      // Preferences are applied after the prompt exists; initPrefs sets the font, which fills
      // fRowHeight and fColWidth.
      initPrefs();
      
      // The token matcher is created and enabled without keeping a reference to it.
      new TokenMatcher( this ,  CmdWinDocument.getInstance()).setEnabled( true );
      
      miniInit();
      // Focus changes pass through an appearance dispatcher so the selection colors switch between
      // active and dimmed.
      AppearanceFocusDispatcher appearanceFocusDispatcher 
          = new AppearanceFocusDispatcher();
      appearanceFocusDispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
      this.addFocusListener(appearanceFocusDispatcher);
      
      setName("cw_view");
      getAccessibleContext().setAccessibleName(sTheHeader);
     
      this.requestFocus();
    }

    /**
     * Lets the mouse adapter ask whether a popup click falls inside the selection.
     */
    CWMWMouseDragGestureRecognizer getRecognizer() {
        return fDragRecognizer;
    }

    /**
     * Overrides the super version. The default JTextComponent processEvent method
     * throws an IndexOutOfBoundsException when it processes mouse events (most likely mouse-moved
     * events). This is most obvious when the mouse is moved over the command window while it
     * is being scrolled. This condition can be duplicated and the IndexOutOfBoundsException
     * visually squelched by overriding processEvent and absorbing the exception. The exception
     * seems to be thrown while scrolling because the letters above or below the mouse move out
     * from under the mouse. The mouse still is "processed" by the super version, however.
     */
  protected void processEvent(AWTEvent event) {
      try {
          super.processEvent(event);
      }catch(IndexOutOfBoundsException ex){
          // squelch
      }
  }

  /**
   * Drag autoscrolling is delegated to the AutoScroller built in the constructor.
   */
  public void autoscroll(Point p) { fAutoscroller.autoscroll(p); }
  public Insets getAutoscrollInsets() { return fAutoscroller.getAutoscrollInsets(); }

   /**
    * Binds each key binding action name to the CmdWinEditorKit action of the same name.
    * loadKeyBindings calls this after installing the input map, so keystrokes resolve through the
    * input map to these names and then to the kit's actions.
    */
   private void createActionMap() {
     ActionMap actionMap = getActionMap();

     actionMap.put("insert-break", CmdWinEditorKit.getActionByName("insert-break"));
     actionMap.put("insert-tab", CmdWinEditorKit.getActionByName("insert-tab"));
     actionMap.put("delete-previous", CmdWinEditorKit.getActionByName("delete-previous"));
     actionMap.put("delete-next", CmdWinEditorKit.getActionByName("delete-next"));
     actionMap.put("next-history-item", CmdWinEditorKit.getActionByName("next-history-item"));
     actionMap.put("previous-history-item", CmdWinEditorKit.getActionByName("previous-history-item"));
     actionMap.put("caret-begin-line", CmdWinEditorKit.getActionByName("caret-begin-line"));
     actionMap.put("selection-begin-line", CmdWinEditorKit.getActionByName("selection-begin-line"));
     actionMap.put("caret-end-line", CmdWinEditorKit.getActionByName("caret-end-line"));
     actionMap.put("selection-end-line", CmdWinEditorKit.getActionByName("selection-end-line"));
     actionMap.put("clear-text-at-prompt", CmdWinEditorKit.getActionByName("clear-text-at-prompt"));
     actionMap.put("copy-to-clipboard", CmdWinEditorKit.getActionByName("copy-to-clipboard"));
     actionMap.put("open-selection", CmdWinEditorKit.getActionByName("open-selection"));
     actionMap.put("kill-line", CmdWinEditorKit.getActionByName("kill-line"));
     actionMap.put("help-on-selection", CmdWinEditorKit.getActionByName("help-on-selection"));
     actionMap.put("cut-to-clipboard", CmdWinEditorKit.getActionByName("cut-to-clipboard"));
     actionMap.put("paste-from-clipboard", CmdWinEditorKit.getActionByName("paste-from-clipboard"));
     actionMap.put("page-up", CmdWinEditorKit.getActionByName("page-up"));
     actionMap.put("page-down", CmdWinEditorKit.getActionByName("page-down"));
     actionMap.put("caret-begin", CmdWinEditorKit.getActionByName("caret-begin"));
     actionMap.put("caret-end", CmdWinEditorKit.getActionByName("caret-end"));
     actionMap.put("break-interrupt", CmdWinEditorKit.getActionByName("break-interrupt"));
     actionMap.put("print", CmdWinEditorKit.getActionByName("print"));
     actionMap.put("drop-line", CmdWinEditorKit.getActionByName("drop-line"));
     actionMap.put("find-and-replace", CmdWinEditorKit.getActionByName("find-and-replace"));
     actionMap.put("inc-search-forward", CmdWinEditorKit.getActionByName("inc-search-forward"));
     actionMap.put("inc-search-backward", CmdWinEditorKit.getActionByName("inc-search-backward"));
     actionMap.put("caret-up", CmdWinEditorKit.getActionByName("caret-up"));
     actionMap.put("caret-down", CmdWinEditorKit.getActionByName("caret-down"));
     actionMap.put("open-errored-file", CmdWinEditorKit.getActionByName("open-errored-file"));
     actionMap.put("select-word", CmdWinEditorKit.getActionByName("select-word"));
     actionMap.put("evaluate-selection", CmdWinEditorKit.getActionByName("evaluate-selection"));
     actionMap.put("caret-next-word", CmdWinEditorKit.getActionByName("caret-next-word"));
     actionMap.put("caret-previous-word", CmdWinEditorKit.getActionByName("caret-previous-word"));
     actionMap.put("selection-next-word", CmdWinEditorKit.getActionByName("selection-next-word"));
     actionMap.put("selection-previous-word", CmdWinEditorKit.getActionByName("selection-previous-word"));
     actionMap.put("clear-command-window", CmdWinEditorKit.getActionByName("clear-command-window"));
     actionMap.put("toggle-typing-mode", CmdWinEditorKit.getActionByName("toggle-typing-mode"));
     actionMap.put("caret-forward", CmdWinEditorKit.getActionByName("caret-forward"));
     actionMap.put("caret-backward", CmdWinEditorKit.getActionByName("caret-backward"));
     actionMap.put("adjust-window-top", CmdWinEditorKit.getActionByName("adjust-window-top"));
     actionMap.put("adjust-window-bottom", CmdWinEditorKit.getActionByName("adjust-window-bottom"));
     actionMap.put("function-browser-key", CmdWinEditorKit.getActionByName("function-browser-key"));
     actionMap.put("show-funcbrowser-btn", CmdWinEditorKit.getActionByName("show-funcbrowser-btn"));
     actionMap.put("function-hints-key", CmdWinEditorKit.getActionByName("function-hints-key"));
     actionMap.put("undo", CmdWinEditorKit.getActionByName("undo"));
     actionMap.put("redo", CmdWinEditorKit.getActionByName("redo"));
     actionMap.put("select-all", CmdWinEditorKit.getActionByName("select-all"));
     actionMap.put("show-page-setup", CmdWinEditorKit.getActionByName("show-page-setup"));
     actionMap.put("find-files", CmdWinEditorKit.getActionByName("find-files"));
     actionMap.put("print-selection", CmdWinEditorKit.getActionByName("print-selection"));
   }

  /**
   * Builds the context menu from kit actions, in groups separated by lines. It adds the cut, copy
   * and paste actions that makeTheEditMenu stores, and makeTheEditMenu calls this only after
   * assigning them, so it must run after those fields are set.
   */
  public static MJPopupMenu createPopupMenu() {
    MJPopupMenu popupMenu = new MJPopupMenu();
    popupMenu.setName("cw_popupMenu");
    // The evaluate and open selection actions are kept statically so updateEnablement can tie them
    // to the selection.
    sEvalSelAction = CmdWinEditorKit.getActionByName("evaluate-selection");
    MJMenuItem evalItem = new MJMenuItem(sEvalSelAction);
    evalItem.setName("cw_evalPopupItem");
    popupMenu.add(evalItem);
    sOpenSelAction = CmdWinEditorKit.getActionByName("open-selection");
    MJMenuItem openItem = new MJMenuItem(sOpenSelAction);
    openItem.setName("cw_openSelPopupItem");
    popupMenu.add(openItem);
    Action ourAction = CmdWinEditorKit.getActionByName("help-on-selection");
    MJMenuItem helpItem = new MJMenuItem(ourAction);
    helpItem.setName("cw_helpPopupItem");
    popupMenu.add(helpItem);
    popupMenu.addSeparator();
    ourAction = CmdWinEditorKit.getActionByName("function-browser-key");
    MJMenuItem fcnBrItem = new MJMenuItem(ourAction);
    fcnBrItem.setName("cw_fcnbrowseItem");
    popupMenu.add(fcnBrItem);
    // Kept so updateEnablement can disable this item while the function browser button is shown.
    sShowFunctionBrowserButtonAction = CmdWinEditorKit.getActionByName("show-funcbrowser-btn");
    MJMenuItem fcnBrHideBtnItem = new MJMenuItem(sShowFunctionBrowserButtonAction);
    fcnBrHideBtnItem.setName("cw_fcnbrowseShowBtnItem");
    popupMenu.add(fcnBrHideBtnItem);
    popupMenu.addSeparator();
    ourAction = CmdWinEditorKit.getActionByName("function-hints-key");
    MJMenuItem fcnHintsItem = new MJMenuItem(ourAction);
    fcnHintsItem.setName("cw_fcnhintsItem");
    popupMenu.add(fcnHintsItem);
    popupMenu.addSeparator();
    popupMenu.add(sCutAction);
    popupMenu.add(sCopyAction);
    popupMenu.add(sPasteAction);
    
    popupMenu.addSeparator();
    
    MJMenuItem clear = new MJMenuItem(CmdWinEditorKit.getActionByName( "clear-command-window" ));
    
    popupMenu.add(clear);
    return popupMenu;
  }

  /**
   * Invalidates the view and lays out the viewport at once, then queues a scroll back to the caret
   * because line positions may have moved.
   */
  private void doScrollPaneLayout() {
    JViewport vp = sScrollPane.getViewport();
    invalidate();
    vp.doLayout();
    scrollToCaretLater();
  }
        
  /**
   * Records the flag before passing it on, so getInputMethodsEnabled can report it.
   */
  public void enableInputMethods(boolean b) {
    fInputMethodsEnabled = b;
    super.enableInputMethods(b);
  }

  DragSource getDragSource() {
    return fDragSource;
  }
  
   static Color getErrorColor () {
    return sErrorColor;
  }
   static Color getFgColor () {
    return sFgColor;
  }

  boolean getInputMethodsEnabled() { return fInputMethodsEnabled; }

    
  /**
   * Shows a link target in the status bar while the pointer is over a link; a target starting with
   * error: shows the localized error message instead of the target text. An empty url clears the
   * status only when a link message was shown, which leaves other status text alone.
   */
  static void setLinkCursor(Cursor cursor, String url) {
    sXCmdWndView.setCursor(cursor);
    if (url.length() != 0 && !url.equals("")) {
        String emsg = null;
        if (url != null && url.startsWith("error:")) {
          emsg = sRes.getString("error.statusmsg");
        }
        else {
          emsg = url;
        }
        setStatusText(emsg);
        sHasLinkStatus = true;
    }
    else if (sHasLinkStatus) {
          url = null;
          sHasLinkStatus = false;
          setStatusText(url);
    }
  }

  /**
   * Writes to the desktop status bar while the command window is docked, and otherwise to the
   * window's own status bar.
   */
  private static void setStatusText(String s) {
    if (MLDesktop.getInstance().isClientDocked(CmdWin.getInstance()))
        MLDesktop.getInstance().setStatusText(s);
    else
        CmdWin.getStatusBar().setText(s);
  }
    
  /**
   * Creates the shared scroll pane on first use, anchored to the bottom, with a listener that
   * reports the visible size whenever the viewport is shown or resized.
   */
  MJScrollPane getScrollPane() {
      if (sScrollPane == null) {
          sScrollPane = new MJScrollPane(this);
          sScrollPane.setName("cw_ScrollPane");
          sScrollPane.getViewport().addComponentListener(new CWComponentListener());
          sScrollPane.anchorToBottom();
      }
      return sScrollPane;
  }
  
  /**
   * Passes the number of rows and columns the viewport can show to CmdWinMLIF each time the
   * viewport is shown or resized.
   */
  private class CWComponentListener extends ComponentAdapter {
      public void componentShown(ComponentEvent e) {
          CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
      }
      public void componentResized(ComponentEvent e) {
          CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
      }
  }
    
  /**
   * Scrolls so the prompt line sits at the top of the viewport. When more than one row fits, the
   * prompt's y position becomes the home line, and getPreferredSize then pads the view so the
   * scroll can hold. The view position is set before the layout runs, and the layout then queues a
   * scroll to the caret.
   */
  void home() {
      Assert._assert(sScrollPane != null, "No scroll pane for command win");
      
      Rectangle r = null;
      try {
          r = modelToView(sCWDoc.getPromptOffset());
      } catch (Exception be) {
          Log.logException(be);
      }
      
      if (sXCmdWndView.getPotentialRows() > 1) {
          setHome(r.y);
      }
      JViewport vp = sScrollPane.getViewport();
      vp.setViewPosition(new Point(0,r.y));
      doScrollPaneLayout();
  }
    
  /**
   * Registers one shared listener for the window and color preferences plus a separate font
   * listener, then applies each current value once so the view starts in the preferred state.
   */
  private void initPrefs() {
      CWPrefsListener pl = new CWPrefsListener();
    
      Prefs.addListener(pl,  "CommandWindowWrapLines");
      Prefs.addListener(pl,  "CommandWindowSpacesPerTab");
      Prefs.addListener(pl,  "CommandWindowMinSessionSize");
      Prefs.addListener(pl,  "CommandWindow" + 
                        CmdWinPrefs.SHOW_FUNCTION_BROWSER_BTN);

      FontListener flFont = new CmdWinFontListener();
      FontPrefs.addFontListener(sMLRes.getString("title.CommandWindow"), flFont);
    
      ColorPrefs.addColorListener("ColorsText", pl);
      ColorPrefs.addColorListener("ColorsBackground", pl);    
      ColorPrefs.addColorListener("Colors_M_", pl);
      ColorPrefs.addColorListener("Colors_HTML_", pl);
    
      setCWFont(FontPrefs.getFontForComponent(sMLRes.getString("title.CommandWindow")));
      // With line wrap on, lines break at word boundaries.
      setWrapStyleWord(true);
      setWrap();
      setTabSizePref();
      setMaxLines();
      setCWBgColor();
      setCWFgColor();
  }
    
  /**
   * Applies a changed font and ignores null.
   */
  private class CmdWinFontListener implements FontListener {
    public void fontChanged(Font font) {
      if (font != null) {
        setCWFont(font);
      }
    }
  }
    
  /**
   * The first key press marks the document as user initialized and removes its own listener, so
   * the mark is set once. The document listener checks that each change arrives on the event
   * dispatch thread; if one does not, it beeps, logs and prints a stack trace, but the change
   * itself still stands.
   */
  private void miniInit() {
      addKeyListener(new KeyAdapter() {
          public void keyPressed(KeyEvent ke) {
              sCWDoc.setUserInitialized();
              XCmdWndView.this.removeKeyListener(this);
          }
      });
      sCWDoc.addDocumentListener(new DocumentListener() {
          public void testIfDispatchThread() {
              if (!EventQueue.isDispatchThread()) {
                  Toolkit.getDefaultToolkit().beep();
                  Log.log("Event in command window doc NOT on Event thread\n");
                  Throwable t = new Throwable("Stack Trace: ");
                  t.fillInStackTrace();
                  t.printStackTrace();
              }
          }
          public void insertUpdate(DocumentEvent e)  { testIfDispatchThread(); }
          public void removeUpdate(DocumentEvent e)  { testIfDispatchThread(); }
          public void changedUpdate(DocumentEvent e) { testIfDispatchThread(); }
      });
  }
  
  /**
   * Returns the one view created when the class loads.
   */
  public static XCmdWndView getInstance() {
      return sXCmdWndView;
  }

  /**
   * Installs an input map kept in step with the CommandWindow key bindings, then the action map,
   * then a default action for typed keys. When bindings change, keystrokes still bound to
   * break-interrupt are taken out of the removed list unless break-interrupt is the action being
   * rebound, so another action losing a shared keystroke does not drop the interrupt key.
   */
  void loadKeyBindings() {
      MInputMap iMap = new MInputMap() {
          public void keyBindingChanged(final String scope,
                                        final String actionName,
                                        final List<KeyStrokeList> added,
                                        final List<KeyStrokeList> removed) {
              // Keep the break-interrupt bindings in the input map unless that action itself was changed.
              final KeyBindingManager manager = MatlabKeyBindings.getManager();
              final List breakBindings = manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("CommandWindow"), manager.getActionData("break-interrupt"));
              // The removed list is copied so the caller's list is left unchanged.
              final List<KeyStrokeList> updatedRemoved = new LinkedList<KeyStrokeList>(removed);
              if (!actionName.equals("break-interrupt")) {
                  updatedRemoved.removeAll(breakBindings);
              }

              super.keyBindingChanged(scope, actionName, added, updatedRemoved);
          }
      };
        
      MatlabKeyBindings.getManager().addKeyBindingsWithTag("CommandWindow", "InputMapAction", iMap);
      setInputMap(JComponent.WHEN_FOCUSED, iMap);

      Keymap map = getKeymap();
      createActionMap();
      // Keys with no binding fall through to the kit's default-typed action.
      map.setDefaultAction(CmdWinEditorKit.getActionByName("default-typed"));
      this.setKeymap(map);
  }
  
  /**
   * Builds the edit menu on the first request and caches it; building it also creates the popup
   * menu and its mouse listener, so both exist only after this first call.
   */
  MJMenu getEditMenu() {
    if (sCWEditMenu == null) {
      sCWEditMenu = makeTheEditMenu();
      sCWEditMenu.setName("cw_EditMenu");
    }
    return sCWEditMenu;
  }

  /**
   * Builds the file menu once and caches it in a static field.
   */
  static MJMenu getFileMenu() {
    if (sCWFileMenu == null) {
      sCWFileMenu = makeTheFileMenu();
      sCWFileMenu.setName("cw_FileMenu");
    }
    return sCWFileMenu;
  }

    
  /**
   * Builds a help menu holding only the product help wrapper action, tagged with the HELP merge
   * tag.
   */
  static MJMenu getHelpMenu() {
    if (sCWHelpMenu == null) {
        sCWHelpMenu = new MJMenu(); 
        final DTChildAction a = createWrapperAction(MLMenuMergeTag.PRODUCT_HELP, "product-help");
        a.setComponentName("ProductHelp");
        sCWHelpMenu.add(a);
        DTMenuMergeTag.HELP.setTag(sCWHelpMenu);
    }
    return sCWHelpMenu;
  }
  
  
  /**
   * Return the number of columns that the Command Window can hold without
   * scrolling. This value is computed from the width of the scroll pane's 
   * viewport, which fills up the scroll pane as a whole except for its border
   * and scrollbars. 
   */
  int getPotentialColumns() {
      // Example: a viewport 800 pixels wide with 8-pixel columns gives 100 columns; integer
      // division drops any partial column.
      MJScrollPane sp = getScrollPane();
      return sp.getViewport().getExtentSize().width / fColWidth;
  }
  /**
   * Return the number of rows that the Command Window can hold without
   * scrolling. This value is computed from the height of the scroll pane's 
   * viewport, which fills up the scroll pane as a whole except for its border
   * and scrollbars. 
   */
  int getPotentialRows() {
      // Example: a viewport 490 pixels high with 16-pixel rows gives 30 rows, and the partial row
      // is discarded.
      MJScrollPane sp = getScrollPane();
      return sp.getViewport().getExtentSize().height / fRowHeight;
  }
  /**
   * While a home line is set, pads the preferred height to fHomeYPos plus the viewport height, so
   * the home line can be scrolled to the top even when little text follows it. Example: home at
   * 200, viewport 300 and text 350 give 500; once the text grows past 500, the home line is
   * dropped and normal scrolling resumes.
   */
  public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      if (fHomeYPos != -1) {
          Dimension portSize = sScrollPane.getViewport().getExtentSize();
          if (d.height > fHomeYPos + portSize.height) { // Scroll if necessary ...
              setHome(-1);
          } else {
              // Otherwise pad it out so that getPreferredSize() always returns a size
              // corresponding to a text region that extends from fHomeYPos to the bottom
              // of the Command Window doc.
              d.height = d.height
                      + (portSize.height - (d.height - fHomeYPos));
          }
      }
      return d;
  }
  ResourceBundle getResources() {
      return sRes;
  }
   
  // If the selection can't be read, move the caret to the end and report no selection.
  public String getSelectedText() {
      try {
          return super.getSelectedText();
      } catch (Exception e) {
          getCaret().setDot(sCWDoc.getLength());
          return null;
      }
  }

  /**
   * Builds the file menu from a New submenu and the print, print selection, page setup, close and
   * save workspace items, each carrying its merge tag.
   */
  private static MJMenu makeTheFileMenu() {
      MJMenu fileMenu = new MJMenu("File");
      fileMenu.setName("cw_FileMenu");
      DTMenuMergeTag.FILE.setTag(fileMenu);
      MJMenu newSubmenu = new MJMenu();
      DTMenuMergeTag.NEW.setTag(newSubmenu);
      newSubmenu.add(createWrapperAction(MLMenuMergeTag.NEW_MFILE, "new-mfile"));
      fileMenu.add(newSubmenu);
    
      final MJMenuItem printMI = new MJMenuItem(CmdWinEditorKit.getActionByName("print"));
      DTMenuMergeTag.PRINT.setTag(printMI);
      fileMenu.add(printMI);
    
      // The print selection action is kept for updateEnablement.
      sPrintSelAction = CmdWinEditorKit.getActionByName("print-selection");
      final MJMenuItem printSelMI = new MJMenuItem(sPrintSelAction);
      MLMenuMergeTag.PRINT_SELECTION.setTag(printSelMI);
      fileMenu.add(printSelMI);
    
      final MJMenuItem pageSetupMI = new MJMenuItem(CmdWinEditorKit.getActionByName("show-page-setup"));
      MLMenuMergeTag.PAGE_SETUP.setTag(pageSetupMI);
      fileMenu.add(pageSetupMI);
    
      fileMenu.add(createWrapperAction(DTMenuMergeTag.CLOSE, "close-item"));
      fileMenu.add(createWrapperAction(MLMenuMergeTag.SAVE_WORKSPACE, "save-workspace"));
      return fileMenu;
  }

  /**
   * Wraps a desktop action for the CommandWindow context and takes its keystrokes from the shared
   * key binding manager.
   */
  private static DTChildAction createWrapperAction(final DTMenuMergeTag tag, final String action) {
      return ActionUtils.createDTChildAction(tag, "CommandWindow",action, MatlabKeyBindings.getManager()); 
  }

  /**
   * Builds the edit menu and stores the cut, copy and paste actions before updateEnablement and
   * createPopupMenu read them. Opening the menu refreshes which of its items are enabled.
   */
  private MJMenu makeTheEditMenu() {
      MJMenu reallyEditMenu = new MJMenu("Edit");
      reallyEditMenu.setName("cw_EditMenu");     
      DTMenuMergeTag.EDIT.setTag(reallyEditMenu);

      final MJMenuItem undoMI = new MJMenuItem(CmdWinEditorKit.getActionByName("undo"));
      DTMenuMergeTag.UNDO.setTag(undoMI);
      reallyEditMenu.add(undoMI);
    
      final MJMenuItem redoMI = new MJMenuItem(CmdWinEditorKit.getActionByName("redo"));
      DTMenuMergeTag.REDO.setTag(redoMI);
      reallyEditMenu.add(redoMI);

      sCutAction = CmdWinEditorKit.getActionByName("cut-to-clipboard");
      final MJMenuItem cutMI = new MJMenuItem(sCutAction);
      DTMenuMergeTag.CUT.setTag(cutMI);
      reallyEditMenu.add(cutMI);
    
      sCopyAction = CmdWinEditorKit.getActionByName("copy-to-clipboard");
      final MJMenuItem copyMI = new MJMenuItem(sCopyAction);
      DTMenuMergeTag.COPY.setTag(copyMI);
      reallyEditMenu.add(copyMI);
    
      sPasteAction = CmdWinEditorKit.getActionByName("paste-from-clipboard");
      final MJMenuItem pasteMI = new MJMenuItem(sPasteAction);
      DTMenuMergeTag.PASTE.setTag(pasteMI);
      reallyEditMenu.add(pasteMI);

      final MJMenuItem findMI = new MJMenuItem(CmdWinEditorKit.getActionByName("find-and-replace"));
      MLMenuMergeTag.FIND.setTag(findMI);
      reallyEditMenu.add(findMI);
    
      final MJMenuItem findFilesMI = new MJMenuItem(CmdWinEditorKit.getActionByName("find-files"));
      MLMenuMergeTag.FIND_FILES.setTag(findFilesMI);
      reallyEditMenu.add(findFilesMI);
    
      final MJMenuItem selectAllMI = new MJMenuItem(CmdWinEditorKit.getActionByName("select-all"));
      MLMenuMergeTag.SELECT_ALL.setTag(selectAllMI);
      reallyEditMenu.add(selectAllMI);
    
      final MJMenuItem deleteMI = new MJMenuItem(CmdWinEditorKit.getActionByName("delete-next"));
      MLMenuMergeTag.DELETE.setTag(deleteMI);
      reallyEditMenu.add(deleteMI);
      reallyEditMenu.addMenuListener(new MenuListener() {
          public void menuCanceled(MenuEvent e) {};
          public void menuDeselected(MenuEvent e) {};
          public void menuSelected(MenuEvent e) {
              updateEnablement();
          }
      });

      // The first call made after sCopyAction is set, so the early return in updateEnablement no
      // longer applies.
      this.updateEnablement();

      // The popup and its mouse listener are created as part of building the edit menu.
      fPopupMenu = createPopupMenu();
      addMouseListener(new MyMouseAdapter());
      return reallyEditMenu;
  }

  /**
   * Handles mouse presses for popups and for X Windows middle-click paste; a press also marks the
   * document as user initialized.
   */
  private class MyMouseAdapter extends MouseAdapter {
      public void mousePressed(MouseEvent e){
          sCWDoc.setUserInitialized();
          showPopup(e);
      }
      /**
       * The popup check runs on both press and release, since platforms differ in which of the two
       * is the popup trigger.
       */
      public void mouseReleased(MouseEvent e) { showPopup(e); }
      public void mouseClicked(MouseEvent e) {
          // On X Windows, a middle click that is not a popup trigger moves the caret to the click
          // point and pastes the X selection there with prompts removed, as a single undo step.
          if (!e.isPopupTrigger() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 &&
                  com.mathworks.util.PlatformInfo.isXWindows()) 
              {
                  setCaretPosition(viewToModel(e.getPoint()));
                  try {
                      Transferable t = MJClipboard.getMJClipboard().getXSelectionContents(this);
                      if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                          String clipboard_string = 
                              (String)t.getTransferData(DataFlavor.stringFlavor);
                          CmdWinUndoManager.getInstance().startEditGroup();
                          processPaste(Prompt.stripPrompts(clipboard_string));
                          CmdWinUndoManager.getInstance().endEditGroup();
                      }
                  } catch (UnsupportedFlavorException ufe) {
                      Log.logException( ufe);
                  } catch (IOException ioe) {
                      Log.logException(ioe);
                  }
              }
      }
            
      /**
       * When a popup click lands outside the selection and the popup was not opened from the
       * keyboard, clears the selection so the menu acts on the click point. It then shows the menu
       * at the click when the event is the popup trigger.
       */
      void showPopup(MouseEvent e) {
          // A popup click outside the current selection clears that selection.
          boolean hasSelection = (sXCmdWndView.getSelectionStart()
                                   != sXCmdWndView.getSelectionEnd());
          boolean isMMouse = false;
          if (e instanceof MMouseEvent) {
              isMMouse = ((MMouseEvent)e).isKeyTriggered();
          }
          if ((MJUtilities.isPopupPrecursor(e) || e.isPopupTrigger()) &&
              !isMMouse && hasSelection && !getRecognizer().isClickInSelection(e)) {
              ((XCaret)getCaret()).removeSelection();
              XCmdWndView.this.updateEnablement();
          }
      
          if (e.isPopupTrigger()) {
              Object src = e.getSource();
              if (src instanceof java.awt.Component) {
                  fPopupMenu.show((java.awt.Component)src, e.getX(), e.getY());
                  e.consume();
              }
          }
      }
  }

  /**
   * Puts the selection on the clipboard in two flavors: the text as shown, and the same text with
   * prompts removed under the promptless flavor, which paste prefers.
   */
  private void setClipboardContents() {
    MJClipboard.getMJClipboard().setContents(MJTransferable.getCombinedTransferable(new Transferable[]{
    new MJTransferable(getSelectedText(), DataFlavor.stringFlavor),
    new MJTransferable(Prompt.stripPrompts(getSelectedText()), MLDataFlavor.cwPromptlessStringFlavor)}),
    null);
  }

  public void copy() { setClipboardContents(); }
  /**
   * Copies first, then deletes by replacing the selection with an empty string, which passes
   * through the prompt guard in replaceSelection.
   */
  public void cut() {
    setClipboardContents();
    this.replaceSelection("");
  }
  /**
   * Tries the most specific flavor first. A variable list becomes its string form, promptless text
   * is pasted as it is, and plain text is pasted with prompts stripped. Any other content beeps,
   * and failures while reading the data are ignored.
   */
  public void paste() {
      Transferable t = MJClipboard.getMJClipboard().getContents(this);
      if (t != null) {
          try {
          //we're able to paste stuff into command win from
          //an array editor, need to insert it in the doc  as code
          if (t.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
              this.replaceSelection (MLDataFlavor.getSimpleVariableStringRepresentation(t));

          // Custom transferables trump the generic string flavor
          } else if (t.isDataFlavorSupported(MLDataFlavor.cwPromptlessStringFlavor)) {
              processPaste((String)t.getTransferData(MLDataFlavor.cwPromptlessStringFlavor));
          } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String clipboard_string = 
                    (String)t.getTransferData(DataFlavor.stringFlavor);
                processPaste(Prompt.stripPrompts(clipboard_string));
          } else {
              this.getToolkit().beep();
          }
          }
          catch (Exception ex) { //no op
          }
      }
  }

  /**
   * In bang mode on Unix, each character is replayed as press, typed and release key events so it
   * arrives the same way as typed input. Otherwise the text replaces the selection with line
   * endings normalized, and a final newline makes replaceSelection send the command.
   */
  private void processPaste(String pastedString) {
      if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix())   {
          for(int i = 0; i < pastedString.length(); i++) {
              processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 
                      System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(
                      pastedString.charAt(i)).getKeyCode(),pastedString.charAt(i)));
              processKeyEvent(new KeyEvent(this, KeyEvent.KEY_TYPED, 
                      System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(
                      pastedString.charAt(i)).getKeyCode(),pastedString.charAt(i)));
              processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, 
                      System.currentTimeMillis(), 0, KeyStroke.getKeyStroke(
                      pastedString.charAt(i)).getKeyCode(),pastedString.charAt(i)));
          }
      }
      else {
          replaceSelection(fixPastedNewLines(pastedString));
      }
  }

  /**
   * Normalizes line endings so that both CR LF and a lone CR become LF, reading in 1024-character
   * chunks. A CR is held back until the next character shows what follows it: before LF it is
   * dropped, and otherwise it is turned into LF in the buffer or, at the start of a chunk,
   * appended as LF. Example: a CR LF b becomes a LF b, and x CR y becomes x LF y. A read failure
   * returns the input unchanged, and null gives null.
   */
  private String fixPastedNewLines(String p) {
      if (p != null) {
          try {
              final int strLen  = p.length() - 0;
              StringBuffer s = new StringBuffer(p.length());
              Reader r = new StringReader(p);
              char[] c = new char[1024];
              int writeCount;
              boolean lastCharCReturn = false;
              // lastCharCReturn carries across chunks, so a pair split between two reads is still
              // handled.
              while ((writeCount = r.read(c, 0, c.length)) != -1) {
                  int lastWriteStart = 0;
                  for (int i = 0; i < writeCount; i++) {
                      switch(c[i]) {
                      // A second CR in a row means the earlier one stood alone, so the earlier one
                      // becomes LF and the new CR stays pending.
                      case '\r': 
                          if (lastCharCReturn) {
                              if (i == 0) {
                                  s.append('\n'); // previous buffer ended with \r
                              }
                              else {
                                  c[i-1] = '\n'; // convert \r\r to \n\r
                              }
                          }
                          else {
                              lastCharCReturn = true;
                          }
                          break;
                      // For CR LF, the text before the CR is flushed and writing restarts at the
                      // LF, which drops the CR.
                      case '\n': 
                          if (lastCharCReturn) {
                              if (i > lastWriteStart + 1) {
                                  s.append(c, lastWriteStart, i - lastWriteStart - 1);
                              }
                              lastCharCReturn = false;
                              lastWriteStart = i;
                          }
                          break;
                      // Any other character after a pending CR turns that CR into LF.
                      default: 
                          if (lastCharCReturn) {
                              if (i == 0) {
                                  s.append('\n');
                              }
                              else {
                                  c[i-1] = '\n'; // convert \r?  to \n? where ? is not a return-newline
                              }
                              lastCharCReturn = false;
                          }
                      }
                  }
                  // Flushes the rest of the chunk but leaves out a trailing CR, since its meaning
                  // depends on the next chunk.
                  if (lastWriteStart < writeCount) {
                      if (lastCharCReturn) {
                          if (lastWriteStart < writeCount - 1) {
                              s.append(c, lastWriteStart, writeCount - lastWriteStart - 1);
                          }
                      }
                      else {
                          s.append(c, lastWriteStart, writeCount - lastWriteStart);
                      }
                  }
              }
              if (lastCharCReturn) {
                  // was like p == "\rh\rbye\rin\r"
                  s.append('\n');
              }
              return s.toString();
          } catch (IOException ioe) {
              return p;
          }
      }
      return p;
  }
    
  
  /**
   * Prints the whole document up to the end of the prompt line, or only the span between mark and
   * dot when printSelection is set. Options come from the command window print preferences, and a
   * color choice changed in the dialog is written back to them. The job runs on its own thread so
   * the event thread is not blocked, and errors other than a user abort are shown in a dialog.
   */
  void print( boolean printSelection ) {
      int startpos = 0;
      int endpos = sCWDoc.getPromptLineEndOffset(false);
    
      if (printSelection) {
          int end = this.getCaret().getDot();
          int start = this.getCaret().getMark();
            
          // Mark and dot are put in order so the range runs forward whichever way the selection
          // was made.
          if (end < start) {
              startpos = end;
              endpos = start;
          } else {
              startpos = start;
              endpos = end;
          }
      }
      
      final int i1 = startpos;
      final int i2 = endpos;

        
      // The title property is set first because the last print attributes are looked up by it.
      this.getDocument().putProperty("title", sPrintingTitle);
      PrintSettings settings = PrintSettings.getInstance();
      settings.setPrintOptions(CmdWinPrefs.getPrintOptions());     
      // Bit 8 of the print options turns on line wrapping for printed output.
      settings.setWrap((CmdWinPrefs.getPrintOptions() & 8) != 0); 
      settings.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());
    
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        HashDocAttributeSet docAtt = new HashDocAttributeSet();
        PrintRequestAttributeSet prAtt 
                = settings.getLastPrintRequestAttributes((String)this.getDocument().getProperty("title"));
        
       
        // The color choice from the print options is added to the request, and the original value
        // is kept so a change made in the dialog can be detected.
        Chromaticity originalColors = TextPrintPanel.addChromaticityToPrintAttributeSet(
                    CmdWinPrefs.getPrintOptions(), prAtt);
            
        DocPrintJob job = settings.showPrintDialog(flavor, 
                MJFrame.getFrame(sXCmdWndView), prAtt);
        final PrintRequestAttributeSet pras = prAtt;
        
        TextPrintPanel.updateColorPrintOptionPrefIfNeccessary("CommandWindowPrintOptions",
                originalColors, (Chromaticity)pras.get(Chromaticity.class), 
                CmdWinPrefs.getPrintOptions());

        // Nothing is printed when the dialog returns no job.
        if (job != null){
            final DocPrintJob pj = job;
            final Doc doc = new SimpleDoc(new TextPrintable(
                    this.getDocument(),i1,i2, MJFrame.getFrame(sXCmdWndView),job), flavor,docAtt);
        
            Thread printThread = new Thread(
                    new Runnable(){
                        public void run(){
                            try{
                                pj.print(doc,pras);
                            }
                            catch(PrintException pe){
                                if(!(pe.getCause() instanceof PrinterAbortException))
                                    MJOptionPane.showMessageDialog(MJFrame.getFrame(sXCmdWndView),
                                            PrintSettings.getString("errorPrinting") + "\n\n" +
                                            pe.getLocalizedMessage(),
                                            PrintSettings.getString("errorPrintingTitle"),
                                            MJOptionPane.ERROR_MESSAGE);
                            } 
                        }
                    }
            );
            printThread.start();
        }
  }
  
  /**
   * Queues a scroll that brings the caret into view after pending layout. It does nothing while
   * the viewport is narrower than two columns, and it logs and stops if the caret position cannot
   * be mapped to the view.
   */
  private void scrollToCaretLater () {
    Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");
    Runnable scrollToCaret = new Runnable() {
        public void run() {
            Dimension extent = new Dimension();
            JViewport vp = sScrollPane.getViewport();
            vp.getSize(extent);
            if (extent.width < fColWidth * 2) {
                return;
            }
            Caret caret = getCaret();
            Rectangle scrollTo = null;
            try {
              scrollTo = modelToView(caret.getDot());
            } catch (Exception be) {      
                Log.logException(be);
                return;
            }
            vp.scrollRectToVisible(scrollTo);
        }
    };
    EventQueue.invokeLater(scrollToCaret);
  }

  /**
   * Scrolls a document offset into view at once, with the same two-column width guard as
   * scrollToCaretLater.
   */
  void scrollToOffset (int pos) {
      Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");
      Rectangle scrollTo = null;
      Dimension extent = new Dimension();
      JViewport vp = sScrollPane.getViewport();
      vp.getSize(extent);
      if (extent.width < fColWidth * 2) {
          return;
      }
      try {
          scrollTo = modelToView(pos);
      } 
      catch (Exception be) {      
          Log.logException( be);
          return;
      }
      scrollRectToVisible(scrollTo);
  }
  /**
   * XCaret first adjusts the selection. A caret other than XCaret may not edit at or before the
   * prompt and gets only a beep. After a successful insert whose text ends with a newline, the
   * current command is sent unless sTesting is set; for example, pasting x=1 followed by a newline
   * sends x=1.
   */
  public void replaceSelection(String s) {
      Caret caret = getCaret();
      XCaret.adjustSelection(caret);
      if (com.mathworks.util.PlatformInfo.isMacintosh()) updateEnablement();
   
      if (!(caret instanceof XCaret) &&
              sCWDoc.isInOrBeforeThePrompt(caret.getDot()))
      {
          Toolkit.getDefaultToolkit().beep();
              
      }else {
          super.replaceSelection(s);
          if (s != null && s.endsWith("\n") && !sTesting) {
              CmdWinEditorKit.sendCurrentCommand(sCWDoc.getPromptLineEndOffset(true));
          }
      }
  }
  /**
   * Rewires the drag recognizer to forward to the new caret. During construction the recognizer
   * does not exist yet, so only later caret changes are forwarded here. The caret must be a
   * DefaultCaret.
   */
  public void setCaret(Caret cw_caret) {
      super.setCaret(cw_caret);
      Assert._assert(cw_caret instanceof DefaultCaret);
      DefaultCaret caret = (DefaultCaret) cw_caret;
      if (fDragRecognizer != null) {
          fDragRecognizer.setForwardingListener(caret, caret, this);
      }
  }
    
  private void setCWBgColor() {
    this.setBackground(ColorPrefs.getBackgroundColor());
  }
    
  /**
   * Updates the cached static color as well as the text color and the caret color.
   */
  private void setCWFgColor() {
      sFgColor = ColorPrefs.getTextColor();
      this.setForeground(sFgColor);
      this.setCaretColor(sFgColor);
  }
    
  /**
   * Applies a new font and recomputes the row height and the width of n, which serves as the
   * column unit. Any home line is cleared, since its pixel position no longer matches. With a
   * scroll pane present, the width is increased by one pixel, the caret is scrolled into view
   * later, and the new row and column counts go to CmdWinMLIF.
   */
  private void setCWFont(Font f) {
    if (f != null) {
      setHome(-1);
      setFont(f);
      fRowHeight = getFontMetrics(getFont()).getHeight();
      fColWidth = getFontMetrics(getFont()).charWidth('n');
      if (sScrollPane == null)
        return;
      Dimension currentSize = getSize();
      setSize(currentSize.width + 1, currentSize.height);
       
      
      scrollToCaretLater();
      CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
    }
  }
  
    
  /**
   * The kit must be a CmdWinEditorKit; key bindings are loaded here because the action map takes
   * its actions from that kit.
   */
  void setEditorKit(EditorKit e) {
    fCWKit = (CmdWinEditorKit)e;
    loadKeyBindings();
  }
    
  void setStatusBar(CmdWinStatusBar status) {
    fCWStatus = status;
  }
    
  /**
   * A value of -1 clears the home line.
   */
  private void setHome(int i) {
      fHomeYPos = i;
  }

  /**
   * Creates the function browser row header on first use. Each call sets its visibility from the
   * preference and refreshes enablement, which keeps the show button action in step.
   */
  FunctionBrowserRowHeader getFunctionBrowserRowHeader() {
      boolean showButton = CmdWinPrefs.isShowFunctionBrowser();
      if(fFunctionBrowserRowHeader == null) {
          fFunctionBrowserRowHeader = new FunctionBrowserRowHeader(this);
      }
      fFunctionBrowserRowHeader.setVisible(showButton);
      updateEnablement();
      return fFunctionBrowserRowHeader;
  }
  
  /**
   * Passes the preferred session size to CmdWinDocument as its line limit.
   */
  private void setMaxLines() {
      CmdWinDocument.setMaxLines(CmdWinPrefs.getSessionSize());
  }

  /**
   * Ignores the given UI, so look and feel updates keep the command window UI.
   */
  public void setUI(TextUI u) {
      super.setUI(sOurUI);
  }
  
  private void setTabSizePref() {
      this.setTabSize(CmdWinPrefs.getTabSize());
  }
  /**
   * Acts only when the wrap preference differs from the current state. A change lays out the
   * scroll pane again, directly on the event thread or queued to it otherwise, so lines reflow to
   * the new setting.
   */
  private void setWrap() {
      boolean wrapLines = CmdWinPrefs.isWrapLines();
      if (this.getLineWrap() != wrapLines) {
          this.setLineWrap(wrapLines);       
          if (sScrollPane != null) {
              // For this to be valid, we have to be on the event thread,
              // otherwise we have to enqueue it on the event queue ...
              
              if (SwingUtilities.isEventDispatchThread())
                  doScrollPaneLayout();
              else
                  SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
          }
      }
  }

  /**
   * Shows the page setup panel in a confirm dialog titled with the preview label followed by the
   * window title; changes are committed only on OK.
   */
  static void showPageSetupDialog() {
      Window w = SwingUtilities.windowForComponent(sXCmdWndView);
      StringBuffer s = new StringBuffer();
      s.append(sRes.getString("pagesetup.previewlabel"));
      s.append(sTheHeader);
      if (MJOptionPane.showConfirmDialog(w, CmdWinPrinterPageSetup.createPrefsPanel(),
                                       s.toString(), MJOptionPane.OK_CANCEL_OPTION,
                                       MJOptionPane.PLAIN_MESSAGE) == MJOptionPane.OK_OPTION) {
          CmdWinPrinterPageSetup.commitPrefsChanges(true);
      }
  }

    /**
     * Enables copy, print selection, evaluate selection and open selection only when there is a
     * selection, and cut only when the XCaret selection is editable outside bang mode. It returns
     * early until the edit menu has stored sCopyAction. On X Windows a selection is also copied
     * into the X selection.
     */
    private void updateEnablement() {
        if (sCopyAction == null)
            return;

        Caret caret = getCaret();
        boolean hasSelection = XCaret.hasSelection(caret);
        sCopyAction.setEnabled(hasSelection);
        sPrintSelAction.setEnabled(hasSelection);

        if (caret instanceof XCaret) {
            sCutAction.setEnabled(
                    ((XCaret) caret).isSelectionEditable() && !CmdWinMLIF
                            .isInBangMode());
        }
        else {
            // Other carets may always cut, leaving the prompt check to replaceSelection.
            sCutAction.setEnabled(true);
        }

        if (sEvalSelAction != null) {
            sEvalSelAction.setEnabled(hasSelection);
            sOpenSelAction.setEnabled(hasSelection);
        }

        if (hasSelection && com.mathworks.util.PlatformInfo.isXWindows()) {
            MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
        }

        // The show button action is enabled only while the button is hidden.
        if (sShowFunctionBrowserButtonAction != null) {
            sShowFunctionBrowserButtonAction.setEnabled(!CmdWinPrefs.isShowFunctionBrowser());
        }
    }

    /**
     * When execution enters input or keyboard mode and the view lacks focus, later on the event
     * thread it brings its window to the front and takes focus, so the reply can be typed at once.
     */
    public void stateChanged( final ChangeEvent event ) {
        final MLExecutionEvent mlevent = (MLExecutionEvent)event;
        if( mlevent.isEnteringInputMode() || mlevent.isEnteringKeyboardMode() ) {
            if( ! isFocusOwner() ) {
                EventQueue.invokeLater( new Runnable() {
                        public void run() {
                            final Window ancestor = SwingUtilities.getWindowAncestor(XCmdWndView.this);
                            if( ancestor != null ) {
                                ancestor.toFront();
                            }
                            
                            requestFocusInWindow();
                        }
                    } );
            }
        }
    }
    
  /**
   * Switches the selection colors as appearance focus is gained or lost.
   */
  private class MyAppearanceFocusListener implements AppearanceFocusListener {
      public void appearanceFocusGained(AppearanceFocusEvent e) {
          setActiveColors();
      }
        
      /**
       * Focus moving into the find dialog window, or into a component whose ancestor of the same
       * class is that window, counts as staying inside, and the active colors are kept.
       */
      public void appearanceFocusLost(AppearanceFocusEvent e) {
          FindParentListener par = getFindParentListener();
          Component comp = e.getFocusEvent().getOppositeComponent();
          Window fw = (par == null) ? null : par.getWindow();
          boolean losingFocusToOwnWindow = (par != null && fw != null) &&
                                           (comp == fw || 
                                            (SwingUtilities.getAncestorOfClass(fw.getClass(), comp) != null &&
                                             SwingUtilities.getAncestorOfClass(fw.getClass(), comp).
                                                                equals(fw))); 
          // Keep the active colors while focus moves to the find dialog.
          if (!losingFocusToOwnWindow)
              setDeactivatedColors();
      }
  }
    
  /**
   * Uses the secondary selection colors to show that the selection belongs to an unfocused view,
   * and sets the foreground again as a plain Color of the same value.
   */
  private void setDeactivatedColors() {
      this.setSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
      this.setSelectedTextColor(MJUtilities.getSecondarySelectionForeground(this));
      Color fg = this.getForeground();
      this.setForeground(new Color(fg.getRGB()));
      this.repaint();
  }
    
  /**
   * Restores the normal selection colors for a focused view.
   */
  private void setActiveColors() {
      this.setSelectionColor(ColorUtils.getSelectionBackgroundColor());
      this.setSelectedTextColor(ColorUtils.getSelectionForegroundColor());
      this.repaint();
  }
  
  /* -------------------------------------------------------------------*/
  public void endIncSearch(){
      fIsIncSearch = false;
      this.removeKeyListener(fIncSearch);
      this.removeFocusListener(fIncSearch);
      this.removeMouseListener(fIncSearch);
      sCWDoc.resetIncrementalSearch();
  }
    
  /**
   * Resets the document's search state but leaves the listeners in place, so incremental search
   * stays active.
   */
  public void endIncSearchMoveCaret(){
      sCWDoc.resetIncrementalSearch();
  }

  /**
   * Builds find flags from the text: 1 for a case-sensitive search when the text has any upper
   * case letter, 2 for a literal search, and 8 for a backward search. Example: Abc forward gives
   * 3, and abc backward gives 10. The match bounds are returned in IncSearchData as a start and a
   * length, and the end of the match is scrolled into view.
   */
  public IncSearchData find(String selectedText, boolean forward) { 
      int flags = 0 ;
      if( ! selectedText.toLowerCase().equals(selectedText) ) ++flags;  // case sensitive
      flags += 2;  // "as is" not regexp
      if( !forward ) flags = flags + 8; // backward

      fUseFindLoc = sCWDoc.findString(selectedText,flags);

      getLastActiveComponent();
      fLastFindBegin = getSelectionStart();
      fLastFindEnd = getSelectionEnd();
      scrollToOffset(fLastFindEnd);
      return new IncSearchData(selectedText,fUseFindLoc,fLastFindBegin,fLastFindEnd-fLastFindBegin,forward);
  }

  public JTextComponent getLastActiveComponent(){
      return this;
  }

  public boolean getMacSupport(){  
      return false;
  }

  /**
   * Runs an incremental search in the document, scrolls to the end of the match and clears
   * fUseFindLoc.
   */
  public IncSearchData incSearch( String searchString, boolean forward) {
      fIncSearchData = sCWDoc.doIncrementalSearch(searchString, forward);
      fUseFindLoc=false;
      scrollToOffset(getSelectionEnd());
      return fIncSearchData;
  }

  /**
   * Runs a backward incremental search for the current text and returns the search string the
   * document reports.
   */
  public String incSearchEOL(String currentText) {
      IncSearchData data = sCWDoc.doIncrementalSearch(currentText, false);
      scrollToOffset(getSelectionEnd());
      return data.getSearchString();
  }

  /**
   * Lets the document extend the match by a word, then returns the selected text, or the current
   * text when nothing is selected.
   */
  public String incSearchNextWord(String currentText) {
      sCWDoc.doIncrementalSearchCtrlW();
      scrollToOffset(getSelectionEnd());
      if (getSelectedText() == null) {
          return currentText;
      } else {
          return getSelectedText();
      }
  }

//Called on invalid search string (like partial Regex ".*" )
  public void clearSearch() { 
      // Moves the caret back to where incremental search began.
      XCaret.getInstance().setDot(fPosBeforeInc);
  }
  
  
  /**
   * Starts only when an observer is registered. It saves the caret position for clearSearch and
   * registers IncSearch as key, focus and mouse listener, which endIncSearch later removes.
   */
  public void startIncSearch(boolean forward){
      if (fIncSearchObserver != null){
          fIsIncSearch = true;
          if (fIncSearch == null){
              fIncSearch = new IncSearch(this,true);
          }
          fPosBeforeInc = XCaret.getInstance().getDot();
          fIncSearch.initIncSearch(forward);
          this.addKeyListener(fIncSearch);
          this.addFocusListener(fIncSearch);
          this.addMouseListener(fIncSearch);
      }
  }


  /**
   * Keeps the observer and creates the IncSearch object if needed; startIncSearch does nothing
   * until this has been called.
   */
  public void addIncSearchObserver(Observer o){
      fIncSearchObserver = o;
      if (fIncSearch == null){
          fIncSearch = new IncSearch(this,true);
      }
      fIncSearch.addObserver(fIncSearchObserver);
  }

  /**
   * Removing an observer also ends any incremental search and merges the carets.
   */
  public void removeIncSearchObserver(Observer o){
      if (fIncSearch != null)
          fIncSearch.removeObserver(o);
      this.endIncSearch();
      XCaret.combineCarets();
  }
    FindParentListener getFindParentListener() { return fFindListener; }
    private FindDialog getFindDialog() { return fFindDialog; }
    public FindClientInterface getFindClient() { return fFindClientImpl; }
    void invokeFindDialog() {
        // Reset the search position before opening the find dialog.
        sCWDoc.resetFindPos();
        // The dialog opens with the selected text and the last search options.
        fFindDialog= FindDialog.invoke(fFindClientImpl, getSelectedText(), fFindOptions);
    }
    boolean isOverwriteMode() { return sOverwriteMode; }
    /**
     * setStatusBar must have been called first, since the new state is shown on that status bar.
     */
    static void setOverwriteMode(boolean newOverwriteMode) {
        sOverwriteMode = newOverwriteMode;
        sXCmdWndView.fCWStatus.setOverwriteLabelState(sOverwriteMode);
    }
    /**
     * Records the last keystroke, then hands key presses straight to any IncSearch key listener.
     * While incremental search is active the event stops here, so keys drive the search instead of
     * editing the text.
     */
    protected void processKeyEvent(final KeyEvent keyEvent) {
        fLastKeyStrokePressed = KeyStroke.getKeyStroke(keyEvent.getKeyCode(), keyEvent.getModifiers());
        
        for( final EventListener listener : getListeners( KeyListener.class ) ) {
            if( listener instanceof IncSearch ) {
                if( keyEvent.getID() == KeyEvent.KEY_PRESSED ) {
                    ((KeyListener)listener).keyPressed( keyEvent );
                }
            }
        }
        if( ! fIsIncSearch ) {
            super.processKeyEvent( keyEvent );
        }
    }
  
    // This variable can be used to retrieve what the last key stroke was
    private KeyStroke fLastKeyStrokePressed;

    /**
     * This can be used to retrieve the last key stroke pressed
     * @return - The last key stroke pressed
     */
    public KeyStroke getLastKeyStrokePressed(){
        return fLastKeyStrokePressed;
    }
    /**
     * Sets the flag that stops replaceSelection from sending commands.
     */
    private static void setTesting(boolean sTesting) {
        XCmdWndView.sTesting = sTesting;
    }
    
    /**
     * Created lazily by getFunctionBrowserRowHeader.
     */
    private FunctionBrowserRowHeader fFunctionBrowserRowHeader;
    
}
