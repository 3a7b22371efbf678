/*
 * Implements the command history as a single desktop client that records commands run at the
 * command window, shows them in a table, and serves arrow-key recall back to the prompt. Static
 * entry points move work onto the event dispatch thread and hand it to an AltHistoryCollection,
 * which stores the entries, while an AltHistoryTable renders them. Recall state is a list
 * selection: when the client is anchored as a popup above the prompt, it is the table's own
 * selection; otherwise it is the separate fRecallModel, and getRecalledCommands reads it back. A
 * match tool bar and an indicator bar use the text held in fTextToMatch to either filter rows or
 * highlight them. Preference listeners on the action classes keep the toggles, the table and the
 * layout in step with stored settings.
 */
package com.mathworks.mde.cmdhist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.CmdWinDocument;
import com.mathworks.mde.cmdwin.CmdWinEditorKit;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.WindowsWidgetFactory;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTIcon;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTOnTopWindow;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.DefaultMessage;
import com.mathworks.widgets.messagepanel.DefaultMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.messagepanel.MessagePanelListener;
import com.mathworks.widgets.messagepanel.MessagePanelPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Only one instance exists. getInstance creates it lazily, and the constructor is private, so the
 * static methods below are the outside API and they reach the instance through getInstance.
 */
public class AltHistory extends DTClientBase {
  
  /**
   * TITLE reads this bundle during static initialization, so this field must stay declared above
   * it; static fields initialize in textual order.
   */
  static ResourceBundle sRes =
    ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

  // Main components
  private final AltHistoryCollection fCollection;
  /**
   * Notified from the deferred runnable built in the constructor's recall listener, with the
   * commands currently recalled. They are not notified directly from the selection event.
   */
  private final List<RecallListener> fRecallListeners = new ArrayList<RecallListener>();
  /**
   * Recall state used when the client is not anchored. Its indexes refer to rows of
   * getTableForRecall(). The constructor sets it to single-interval mode, so an extended recall is
   * always one contiguous run.
   */
  private final ListSelectionModel fRecallModel = new DefaultListSelectionModel();
  private final AltHistoryTable fTable;
  /**
   * Built lazily by getTableForRecall when the client is not anchored and a filter is active, so
   * that arrow-key recall indexes every command rather than only the visible filtered rows.
   */
  private AltHistoryTable fUnfilteredTable;
  private final JScrollPane fScroller;
  private final JLabel fEmptyLabel;
  /**
   * Non-null only while the prompt to load the backup history is on screen. doLayout and
   * getPopupBounds reserve room for it, and removeBackupDialogPane sets it back to null.
   */
  private JComponent fBackupDialogPane;
  /**
   * Null-layout layered pane that holds the scroller, the empty-state label, the backup prompt and
   * the floating actions button; its doLayout places all of them.
   */
  private final JComponent fAlignmentPanel;
  /**
   * One listener shared by the table, the match field and the command window view, so focus moving
   * among any of them recomputes the table's selection colors.
   */
  private final FocusListener fFocusAppearanceUpdater = new FocusAppearanceUpdater();
  /**
   * Created by the hierarchy listener when the client ends up inside a JWindow, which is the
   * anchored popup. It is disposed when the client leaves that window or moves to another one.
   */
  private PopupVisibilityListener fPopupVisibilityListener;
  
  // Match toolbar components
  private AbstractMessageModel fMatchIndicatorModel;
  /**
   * Created by getMatchIndicatorBar together with fMatchIndicatorModel. updateMatchIndicatorBar
   * does nothing while the model is still null.
   */
  private MessagePanel fMatchIndicatorBar;
  /**
   * Built lazily by getMatchToolBar. isMatchToolBarVisible treats null as hidden, so callers must
   * not touch it directly before that.
   */
  private JComponent fMatchToolBar;
  private JButton fCancelFindButton;      // Used only when match toolbar is temporary.
  private JButton fToolBarActionsButton; 
  private JButton fUpperRightActionsButton; // Used only when the match toolbar is hidden or temporary.
  /**
   * Created with the match tool bar and null until then, which is why several callers check it
   * before use.
   */
  private MJTextField fMatchTextField;
  /**
   * True when startFind opened the tool bar on demand rather than because of the preference.
   * cancelFind hides the tool bar only in that case.
   */
  private boolean fIsTemporaryFind;
  
  // Other internal state
  private boolean fFilterMatches = CmdHistoryPrefs.getFilterMatches();
  /**
   * Read by the recall methods and the match navigation. An empty string still counts as an active
   * match session, and in that session previous and next step through every row.
   */
  private String fTextToMatch; // Initially null: distinct from ""
  
  /**
   * Set by each getPopupBounds call. clientResized compares the window's bounds with these values,
   * so only sizes that differ from the computed ones are stored as preferences.
   */
  private int fLastComputedHeight;
  private int fLastComputedWidth;
  /**
   * Makes the setup in clientOpened run once, however often the client is reopened.
   */
  private boolean fClientOpened;
  /**
   * Set after the popup window first fires componentShown, so _showPopup stops adding its one-shot
   * scroll listener.
   */
  private boolean fPopupShown;
  /**
   * Coalesces indicator rebuilds: while a timer is pending, further updateMatchIndicatorBar calls
   * only return.
   */
  private boolean fMatchUpdatePending;
  /**
   * Set by DeleteAction while it removes the prompt line. Any resetRecall that runs in that span
   * still clears the selection but leaves the popup and the match text alone.
   */
  private boolean fBlockReset;
  /**
   * True only for the duration of evaluateSelection. The table model listener skips its
   * scroll-to-bottom on inserts while it is set, and _isEvaluatingRecalledCommands reports it.
   */
  private boolean fIsEvaluatingSelection;
  /**
   * Non-null while a listener notification is queued. Selection events that arrive before it runs
   * do not queue another one, so a burst of changes produces a single notification.
   */
  private Runnable fPendingSelectionNotification; // Don't block table's selection processing.

  // Actions
  private final MJAbstractAction fCutAction = new CutAction();
  private final MJAbstractAction fCopyAction = new CopyAction();
  private final MJAbstractAction fUndoAction = new UndoAction();
  private final MJAbstractAction fSelectAllAction = new SelectAllAction();
  private final MJAbstractAction fFindAction = new FindAction();
  private final MJAbstractAction fInsertTimeStampAction = new InsertTimeStampAction();
  private final MJAbstractAction fDeleteAction = new DeleteAction();
  private final MJAbstractAction fClearAction = new ClearAction();
  private final MJAbstractAction fPrintAction = new PrintAction();
  private final MJAbstractAction fPrintSelectionAction = new PrintSelectionAction();
  private final MJAbstractAction fPageSetupAction = new PageSetupAction();
  private final MJAbstractAction fEvaluateAction = new EvaluateAction();
  private final MJAbstractAction fCopyToPromptAction = new CopyToPromptAction();
  private final MJAbstractAction fCreateMFileAction = new CreateMFileAction();
  private final MJAbstractAction fCreateRichFileAction = new CreateRichFileAction();
  private final MJAbstractAction fCreateShortcutAction = new CreateShortcutAction();
  private final MJAbstractAction fMatchAnywhereAction = new MatchAnywhereAction();
  private final MJAbstractAction fMatchBeginningAction = new MatchBeginningAction();
  private final MJAbstractAction fMatchCaseAction = new MatchCaseAction();
  /**
   * FilterMatchesAction's constructor reads fFilterMatches, so that field has to keep its
   * initializer above this line.
   */
  private final MJAbstractAction fFilterMatchesAction = new FilterMatchesAction();
  private final MJAbstractAction fShowExecutionTimeAction = new ShowExecutionTimeAction();
  private final MJAbstractAction fShowMatchToolBarAction = new ShowMatchToolBarAction();
  private final MJAbstractAction fShowMatchIndicatorBarAction = new ShowMatchIndicatorBarAction();
  private final MJAbstractAction fPreviousMatchAction = new PreviousMatchAction();
  private final MJAbstractAction fNextMatchAction = new NextMatchAction();
  private final MJAbstractAction fExtendToPreviousMatchAction = new ExtendToPreviousMatchAction();
  private final MJAbstractAction fExtendToNextMatchAction = new ExtendToNextMatchAction();
  private final MJAbstractAction fCancelFindAction = new CancelFindAction();
  private final MJAbstractAction fDockAction = new DockAction();
  private final MJAbstractAction fCloseAction = new CloseAction();
  
  // Constants
  static final String TITLE = sRes.getString("title");
  /**
   * Used both as the component name and as the client name passed to the desktop's showClient and
   * closeClient.
   */
  static final String CLIENT_NAME = "Command History"; // Not internationalized
  /**
   * Prefixed to the keys below. For example, PREF_ROOT + POPUP_HEIGHT_KEY gives
   * "AltHistoryPopupHeight".
   */
  private static final String PREF_ROOT = "AltHistory";//NON-NLS
  private static final String POPUP_HEIGHT_KEY = "PopupHeight";//NON-NLS
  private static final String POPUP_WIDTH_KEY = "PopupWidth";//NON-NLS
  /**
   * Read by showDotDotDotForMultiSelectWhenAnchored, which defaults it to false.
   */
  private static final String MULTI_SELECT_KEY = "MultiSelectDotDotDot"; //NON-NLS

  /**
   * Every size below passes through ResolutionUtils.scaleSize, so it grows with display scaling;
   * the literal is the unscaled size.
   */
  private static final int SCREEN_TOP_MARGIN =
      ResolutionUtils.scaleSize(10);
  private static final int DEFAULT_POPUP_HEIGHT =
      ResolutionUtils.scaleSize(250);
  private static final int DEFAULT_POPUP_WIDTH =
      ResolutionUtils.scaleSize(400);
  /**
   * Used instead of DEFAULT_POPUP_HEIGHT when there is less room than that above the prompt, and
   * as the floor for a saved height that does not fit; see getPopupBounds.
   */
  private static final int CONSTRAINED_POPUP_HEIGHT =
      ResolutionUtils.scaleSize(200);
  /**
   * Lower bound applied to a saved popup height in getPopupBounds.
   */
  private static final int MINIMUM_POPUP_HEIGHT =
      ResolutionUtils.scaleSize(60);
  /**
   * Lower bound applied to a saved popup width in getPopupBounds.
   */
  private static final int MINIMUM_POPUP_WIDTH =
      ResolutionUtils.scaleSize(200);
  private static final int DIALOG_BORDER_THICKNESS =
      ResolutionUtils.scaleSize(4);
  private static final int SMALL_STRUT_WIDTH =
      ResolutionUtils.scaleSize(2);
  private static final int MEDIUM_STRUT_WIDTH =
      ResolutionUtils.scaleSize(4);
  private static final int LARGE_STRUT_WIDTH =
      ResolutionUtils.scaleSize(6);
  private static final int MATCH_FIELD_MIN_WIDTH =
      ResolutionUtils.scaleSize(75);
  private static final int MATCH_FIELD_EXTRA_WIDTH =
      ResolutionUtils.scaleSize(12);
  /**
   * Added to the content height in getPopupBounds to make room for the window frame, with one
   * value when anchored and one when detached.
   */
  private static final int ANCHORED_DECORATIONS_HEIGHT = 
      ResolutionUtils.scaleSize(14);
  private static final int DETACHED_DECORATIONS_HEIGHT = 
      ResolutionUtils.scaleSize(22);

  /**
   * Substituted for a white background when the client is not docked.
   * getOverridableSelectionBackground compares against it to choose the anchored selection color.
   */
  private static final Color UNDOCKED_BACKGROUND_COLOR =
      new Color(250, 250, 250);
  /**
   * Selection background used when anchored on the light undocked background.
   */
  private static final Color ANCHORED_SELECTION_BACKGROUND = 
      new Color(230, 230, 230);
  private static final Color TOOL_BAR_BACKGROUND_COLOR =
      UIManager.getColor("control");
  /**
   * Painted under the indicator bar and used as the end color of NO_MESSAGES_PAINT. It is declared
   * above that paint, so it is already set when the paint is built.
   */
  private static final Color INDICATOR_BAR_BACKGROUND_COLOR =
      new Color(192, 192, 192);
 
  // Ctrl, meta, alt and alt-graph modifiers.
  private static final int MODIFIER_MASK = 46;

  // Actions forwarded from the command window while the history is showing.
  private static final String FORWARD_FROM_COMMAND_WINDOW = "forward-from-command-window"; //NON-NLS
  // Actions forwarded from the command window even if the history is not showing.
  private static final String FORWARD_EVEN_IF_NOT_SHOWING = "forward-even-if-not-showing"; //NON-NLS
  
  // Singleton
  private static AltHistory sInstance = null;

  // ------------------------------------------------------------------------
  // Static methods
  // ------------------------------------------------------------------------

  public static boolean showDotDotDotForMultiSelect() {
    // True only when the preference is on and the client is anchored. Calling this creates the
    // instance if it does not exist yet.
    return showDotDotDotForMultiSelectWhenAnchored() && getInstance().isAnchored();
  }
  
  public static boolean showDotDotDotForMultiSelectWhenAnchored() {
    return Prefs.getBooleanPref(PREF_ROOT + MULTI_SELECT_KEY, false);
  }
  
  /**
   * Lazily builds the singleton on the first call without any locking. The constructor reads the
   * history file and builds Swing components.
   */
  public static AltHistory getInstance() {
      if (sInstance == null) {
          sInstance = new AltHistory();
      
      }
      return sInstance;
  }
  
  /** Whether the instance has already been created. */
  private static boolean hasInstance() {
      // Lets the recording and save calls made on the dispatch thread skip their work before the
      // history exists, instead of creating it.
      return sInstance != null;
  }
  
  /**
   * Off the dispatch thread this re-posts itself; on it, the commands are added to the collection.
   */
  public static void addCommands(final List<String> commandList) {
    if (EventQueue.isDispatchThread()) {
      // When anchored, adding commands ends any match session, so a new recall starts fresh.
      if (getInstance().isAnchored()) {
        getInstance().setTextToMatch(null);
      }
      getInstance().fCollection.addCommands(commandList);
      // Adding entries can change what undo has to offer, so its enabled state is refreshed.
      getInstance().updateUndoAction();
    } else {
      // The list is read only when the posted task runs, so changes the caller makes to it in the
      // meantime are seen.
      EventQueue.invokeLater(new Runnable() { 
          @Override
        public void run() {
          addCommands(commandList);
        }
      });
    }
  }
  
  public static void recordCompletion() {
    // The time is taken before any thread hop, so the queued task records when the call happened
    // rather than when it runs.
    final long time = System.currentTimeMillis();
    if (EventQueue.isDispatchThread()) {
      // On the dispatch thread nothing is recorded until the history exists.
      if (hasInstance()) {
          getInstance().fCollection.recordCompletion(time);
      }
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          // The posted task goes through getInstance and so creates the history if needed.
          getInstance().fCollection.recordCompletion(time);
        }
      });
    }
  }
  
  public static void recordContinuation() {
    if (EventQueue.isDispatchThread()) {
      if (hasInstance()) {
          getInstance().fCollection.recordContinuation();      
      }
    } else {
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          getInstance().fCollection.recordContinuation();
        }
      });
    }
  }
  
  /**
   * Follows the same dispatch pattern as recordCompletion, passing the message on to the
   * collection.
   */
  public static void recordError(final String errorMessage) {
    if (EventQueue.isDispatchThread()) {
      if (hasInstance()) {
        getInstance().fCollection.recordError(errorMessage);
      }
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          getInstance().fCollection.recordError(errorMessage);
        }
      });
    }
  }
  
  /**
   * Returns the first command of the resulting recall, or null when nothing is selected. While
   * anchored with a match session, the session text replaces the match argument.
   */
  public static String recallPrevious(final String match, final boolean extendSelection) {
    getInstance()._recallPrevious(getInstance().getTextToMatch(match), extendSelection);
    String[] recalledCommands = getRecalledCommands();
    return (recalledCommands.length == 0) ? null : recalledCommands[0];
  }
  
  /**
   * Mirror of recallPrevious. A null result means stepping went past the newest match, and
   * _recallNext then resets recall.
   */
  public static String recallNext(final String match, final boolean extendSelection) {
    getInstance()._recallNext(getInstance().getTextToMatch(match), extendSelection);
    String[] recalledCommands = getRecalledCommands();
    return (recalledCommands.length == 0) ? null : recalledCommands[0];
  }
  
  /**
   * Chooses the match text: when anchored with an active session the stored text wins. For
   * example, with "plo" typed in the field and "p" passed by the caller, "plo" is used.
   */
  private String getTextToMatch(String match) {
    if (isAnchored() && (fTextToMatch != null)) {
      match = fTextToMatch;
    }
    return match;
  }

  /**
   * Collects the selected rows of the active recall model from the table used for recall, from the
   * lowest to the highest selected index.
   */
  public static String[] getRecalledCommands() {
    ListSelectionModel selectionModel = getInstance().getActiveRecallModel();
    AltHistoryTable table = getInstance().getTableForRecall();
    if (selectionModel.isSelectionEmpty()) {
      return new String[0];
    } else {
      List array = new ArrayList();
      // Clamps to the last row so a selection left over after the table shrank cannot index past
      // it. For example, selection 3..7 on a 5-row table yields rows 3 and 4.
      int last = Math.min(selectionModel.getMaxSelectionIndex(),
        table.getRowCount() - 1);
      for (int row = selectionModel.getMinSelectionIndex();
        row <= last;
        row++) {
          if (selectionModel.isSelectedIndex(row)) {
            array.add(table.getCommand(row));          
          }
      }
      return (String[])array.toArray(new String[array.size()]);
    }
  }
  
  /**
   * Uses the selection model's count, which for the single-interval recall model is the length of
   * the run.
   */
  public static int getRecalledCount() {
    ListSelectionModel selectionModel = getInstance().getActiveRecallModel();
    if (selectionModel.isSelectionEmpty()) {
      return 0;
    } else {
      return selectionModel.getSelectedItemsCount();
    }
  }
  
  /**
   * Always clears the active selection. When anchored and not blocked by a delete in progress, it
   * also hides the popup, ends the match session and swaps the empty label back for the table.
   */
  public static void resetRecall() {
    getInstance().getActiveRecallModel().clearSelection();
    if (getInstance().isAnchored() && !getInstance().fBlockReset) {
      getInstance().hidePopup();
      getInstance().setTextToMatch(null);
      getInstance().hideEmptyLabel();
    }
  }
  
  /**
   * Listeners are held strongly until removed.
   */
  public static void addRecallListener(RecallListener listener) {
    getInstance().fRecallListeners.add(listener);
  }
  
  public static void removeRecallListener(RecallListener listener) {
    getInstance().fRecallListeners.remove(listener);
  }
  
  public static String[] getAllCommands() {
    return getInstance().fCollection.getAllCommands();
  }
  
  public static String[] getSessionCommands() {
    return getInstance().fCollection.getSessionCommands();
  }
  
  /**
   * Selection is cleared before the collection empties so no selected index outlives its row. A
   * time stamp then becomes the first entry of the new history.
   */
  public static void clear() {
    if (EventQueue.isDispatchThread()) {
      getInstance().fTable.clearSelection();
      getInstance().fCollection.clear();
      getInstance().fCollection.addTimeStamp();
      getInstance().updateUndoAction();
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          clear();
        }
      });    
    }
  }
  
  /**
   * Writes out pending changes. On the dispatch thread it does nothing if the history was never
   * created.
   */
  public static void save() { 
    if (EventQueue.isDispatchThread()) {
      if (hasInstance()) {
          getInstance().fCollection.flushSave();
      }
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          save();
        }
      });    
    }
  }
 
  /**
   * Writes every command to the given file on the dispatch thread.
   */
  public static void save(final File file) {
    if (EventQueue.isDispatchThread()) {
      getInstance().fCollection.saveCommands(file);
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          save(file);
        }
      });
    }
  }
  
  /**
   * Reads commands from the file; append chooses between adding to or replacing the current
   * history.
   */
  public static void load(final File file, final boolean append) {
    if (EventQueue.isDispatchThread()) {
      getInstance().fCollection.recallCommands(file, append);
    } else {
      EventQueue.invokeLater(new Runnable() {
          @Override
        public void run() {
          load(file, append);
        }
      });
    }
  }
  
  /**
   * Asks the desktop whether the anchored client is showing; see _isPopupShowing.
   */
  public static boolean isPopupShowing() {
    return getInstance()._isPopupShowing();
  }
  
  public static void showPopup() {
    getInstance()._showPopup();
  }
  
  /**
   * The history appears as a popup exactly when it is anchored.
   */
  public static boolean willShowAsPopup() {
    return getInstance().isAnchored();
  }
  
  public static boolean isEvaluatingRecalledCommands() {
    return getInstance()._isEvaluatingRecalledCommands();
  }

  /**
   * Looks the key up in the table's action map and does nothing when the key is unbound or the
   * action is disabled.
   */
  public static void invokeTableAction(String actionKey) {
    JTable table = getInstance().fTable;
    Action action = table.getActionMap().get(actionKey);
    if ((action != null) && action.isEnabled()) {
      action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, actionKey));
    }
  }
    
  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  
  private AltHistory() {
    // Loads the saved history before building the table, so the table starts with its rows and the
    // empty label can be chosen from the row count.
    setName(CLIENT_NAME);
    setLayout(new BorderLayout());
    fCollection = new AltHistoryCollection();
    // Both files live in the preferences directory. The backup is refreshed only from a history
    // that parsed and is non-empty.
    File historyFile = new File(FileUtils.getPreferencesDirectory(), "History.xml");
    File backupFile = new File(FileUtils.getPreferencesDirectory(), "History.bak");
    if (historyFile.exists()) {
      // A false result is the parse-failure case handled below.
      if (fCollection.recallCommands(historyFile, false)) {
        // Back up a successfully read, non-empty history.
        if (!fCollection.isEmpty()) {
          // The old backup is removed before copying the freshly loaded history over it.
          if (backupFile.exists()) {
            backupFile.delete();
          }
          try {
            org.apache.commons.io.FileUtils.copyFile(historyFile, backupFile);
          } catch (IOException x) {
            // Ignore.  Backup used only in data-loss scenario.
          }
        }
        // A full collection is written back out in whole.
        if (fCollection.isFull()) {
          fCollection.initiateSaveAll();
        }
      // Parse failure.
      } else if (backupFile.exists()) {
        // When the file cannot be parsed but a backup exists, a pseudo-modal prompt lets the user
        // choose. Both of its buttons add the session time stamp, which is why it is skipped
        // below.
        fBackupDialogPane = createBackupDialogPane();
      } else {
        // When the file cannot be parsed and there is no backup, the in-memory collection is
        // written back out.
        fCollection.initiateSaveAll();
      }
    }
    // While the backup prompt is pending, the time stamp waits for the user's choice.
    if (fBackupDialogPane == null) {
      fCollection.addTimeStamp();
    }
    // With a single interval, extending recall can only grow one contiguous run of rows.
    fRecallModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    // When anchored, the selection uses a muted background, mixed 75% toward the foreground unless
    // the light undocked color is in use, and keeps the normal text color. Detached or docked, the
    // table's defaults apply.
    fTable = new AltHistoryTable(fCollection) {
        @Override
      public Color getOverridableSelectionBackground() {
        if (isAnchored()) {
          if (UNDOCKED_BACKGROUND_COLOR.equals(getBackground())) {
            return ANCHORED_SELECTION_BACKGROUND;
          } else {
            return ColorUtils.mixColors(getBackground(), getForeground(), .75f);
          }
        } else {
          return super.getOverridableSelectionBackground();
        }
      }
      @Override
      public Color getOverridableSelectionForeground() {
        return isAnchored() ? getForeground() : super.getOverridableSelectionForeground();
      }
    };
    // No horizontal scroll bar; the table is sized to the viewport width.
    fScroller = new MJScrollPane(fTable,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    fScroller.setBorder(BorderFactory.createEmptyBorder());
    fEmptyLabel = new MJLabel();
    fEmptyLabel.setFont(fEmptyLabel.getFont().deriveFont(Font.ITALIC));
    // With no rows, the italic message label takes the scroller's place; otherwise the label
    // starts hidden.
    if (fTable.getRowCount() == 0) {
      showEmptyLabel(false);
    } else {
      fEmptyLabel.setVisible(false);
    }
    // Must come after the scroller, the label and any backup prompt exist, because the
    // AlignmentPanel constructor adds them.
    fAlignmentPanel = new AlignmentPanel();
    add(fAlignmentPanel, BorderLayout.CENTER);
    PreferenceListener preferenceListener = new PreferenceListener();
    // One listener handles text color, background color and font changes; see PreferenceListener.
    ColorPrefs.addColorListener("ColorsText", preferenceListener);
    ColorPrefs.addColorListener("ColorsBackground", preferenceListener);
    setFont(FontPrefs.getFontForComponent(TITLE));
    FontPrefs.addFontListener(TITLE, preferenceListener);
    // The same listener sits on the table, the viewport and the panel, so presses on the blank
    // area below the rows also redirect focus and open the context menu.
    LocalMouseListener mouseListener = new LocalMouseListener();
    fTable.addMouseListener(mouseListener);
    fScroller.getViewport().addMouseListener(mouseListener);
    fAlignmentPanel.addMouseListener(mouseListener);
    // Cut, copy, evaluate and the other selection-based actions follow the table's selection.
    fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
      public void valueChanged(ListSelectionEvent e) {
        updateSelectionDependentActions();
      }
    });
    // Inserted rows scroll the table to the bottom, except while evaluateSelection runs. Every
    // change refreshes undo and the indicator bar.
    final TableModelListener modelListener = new TableModelListener() {
        @Override
      public void tableChanged(TableModelEvent e) {
        if ((e.getType() == TableModelEvent.INSERT) &&
            !fIsEvaluatingSelection) {
          fTable.scrollToBottom();
        }
        fUndoAction.setEnabled(fTable.anythingToUndo());
        updateMatchIndicatorBar();
      }
    };
    fTable.getModel().addTableModelListener(modelListener);
    // If the table swaps in a new model, the listener moves from the old model to the new one so
    // undo state and the indicator bar keep tracking the rows shown.
    fTable.addPropertyChangeListener("model", new PropertyChangeListener() { //NON-NLS
        @Override
      public void propertyChange(PropertyChangeEvent e) {
        ((TableModel)e.getOldValue()).removeTableModelListener(modelListener);
        ((TableModel)e.getNewValue()).addTableModelListener(modelListener);
        fUndoAction.setEnabled(fTable.anythingToUndo());
        updateMatchIndicatorBar();
      }
    });
    // The table's selection colors are driven by FocusAppearanceUpdater rather than by the table's
    // own focus state.
    fTable.setSelectionAppearanceReflectsFocus(false);
    fTable.addFocusListener(fFocusAppearanceUpdater);
    // Focus in the table raises its window when it floats; see toFront.
    fTable.addFocusListener(new FocusAdapter() {
        @Override
      public void focusGained(FocusEvent e) {
        toFront();
      }
    });
    // Shared by both selection models. The notification runs later through invokeLater, after the
    // selection change finishes, and reaches listeners only if its source is still the active
    // recall model.
    ListSelectionListener recallListener = new ListSelectionListener() {
        @Override
      public void valueChanged(final ListSelectionEvent event) {
        if (fPendingSelectionNotification == null) {
          fPendingSelectionNotification = new Runnable() {
              @Override
            public void run() {
              if (event.getSource() == getActiveRecallModel()) {
                String[] commands = getRecalledCommands();
                // Listeners receive the commands as they stand when the deferred task runs, not
                // when the event fired.
                for (Iterator i = fRecallListeners.iterator(); i.hasNext();) {
                  RecallListener listener = (RecallListener)i.next();
                  listener.commandRecalled(commands);
                }
              }
              // Cleared last so the next selection event can queue a fresh notification.
              fPendingSelectionNotification = null;
            }
          };
          EventQueue.invokeLater(fPendingSelectionNotification);
        }
      }
    };
    fRecallModel.addListSelectionListener(recallListener);
    fTable.getSelectionModel().addListSelectionListener(recallListener);
    // Tracks which window holds the client, keeping one PopupVisibilityListener on the current
    // JWindow and none otherwise.
    addHierarchyListener(new HierarchyListener() {
        @Override
      public void hierarchyChanged(HierarchyEvent e) {
        Window w = SwingUtilities.windowForComponent(AltHistory.this);
        if (fPopupVisibilityListener == null) {
          if (w instanceof JWindow) {
            fPopupVisibilityListener = new PopupVisibilityListener(w);
          }
        } else if (!(w instanceof JWindow)) {
          fPopupVisibilityListener.dispose();
          fPopupVisibilityListener = null;
        } else if (w != fPopupVisibilityListener.iWindow) {
          fPopupVisibilityListener.dispose();
          fPopupVisibilityListener = new PopupVisibilityListener(w);
        }
      }
    });
    setClientName(CLIENT_NAME);
    // The torn-off window stays on top, and the property asks for that on macOS as well.
    setOnTopWhenUndocked(true);
    putClientProperty(DTProperty.ON_TOP_EVEN_IF_MAC, true);
    setDockableTearOff(true);
    
    // Commands the desktop offers for this client when it has focus.
    setContextActions(new Action[] {fCutAction, fCopyAction, fDeleteAction,
      fSelectAllAction, fPrintAction, fPrintSelectionAction, fPageSetupAction});
    
    // Runs last because it binds actions into the table and adds the typing listener that opens
    // find.
    initKeyBindings();
  }
  
  /**
   * The desktop is null when the client is removed. Otherwise colors, the time column and the
   * match tool bar toggle are taken from the docked or undocked preferences.
   */
  @Override
  protected void setParentDesktop(Desktop desktop) {
    super.setParentDesktop(desktop);
    if (desktop != null) {
      updateColors();
      boolean showExecutionTime = desktop.isClientDocked(this) ?
          CmdHistoryPrefs.getShowExecutionTimeWhenDocked() :
          CmdHistoryPrefs.getShowExecutionTime();
      fTable.setTimeColumnVisible(showExecutionTime);
      fShowExecutionTimeAction.setSelected(showExecutionTime);
      boolean showMatchToolBar = desktop.isClientDocked(this)
          ? CmdHistoryPrefs.getShowMatchBarWhenDocked()
          : CmdHistoryPrefs.getShowMatchToolBar();
      fShowMatchToolBarAction.setSelected(showMatchToolBar);
      // Listens to this client's location changes and to the command window's, whose docking hides
      // and reshows an anchored history.
      desktop.addClientListener(this, new HistoryClientListener());
      desktop.addClientListener("Command Window", new CommandWindowClientListener());
    }
  }

  /**
   * Built again each time the desktop asks for the CONTEXT_MENU lazy property, so its items
   * reflect the current action states.
   */
  private JMenu createTitleBarMenu() {
    JMenu menu = new MJMenu();
    menu.add(fFindAction);
    menu.add(new MJRadioButtonMenuItem(fMatchAnywhereAction));
    menu.add(new MJRadioButtonMenuItem(fMatchBeginningAction));
    menu.add(new MJCheckBoxMenuItem(fMatchCaseAction));
    menu.add(new MJCheckBoxMenuItem(fFilterMatchesAction));
    menu.addSeparator();
    menu.add(new MJCheckBoxMenuItem(fShowMatchToolBarAction));
    menu.add(new MJCheckBoxMenuItem(fShowMatchIndicatorBarAction));
    menu.add(new MJCheckBoxMenuItem(fShowExecutionTimeAction));
    menu.addSeparator();
    menu.add(fInsertTimeStampAction);
    menu.add(fClearAction);
    return menu;
  }
  
  /**
   * The new input map is chained to the table's existing one, so keys not bound here keep the
   * table's default behavior.
   */
  private void initKeyBindings() {
    ExtendedAction[] tableActions = new ExtendedAction[] {
      fCopyAction, fCutAction, fDeleteAction, fUndoAction,
      fSelectAllAction, fFindAction, fCancelFindAction, fEvaluateAction,
      fCopyToPromptAction, fCreateMFileAction, fCreateRichFileAction,
      fCreateShortcutAction, fPrintAction, fPrintSelectionAction, 
      fPageSetupAction, fClearAction, fDockAction, fCloseAction,
      fMatchCaseAction, fMatchAnywhereAction, fMatchBeginningAction,
      fFilterMatchesAction
    };
    MInputMap tableInputMap = new MInputMap(); 
    tableInputMap.setParent(fTable.getInputMap(JComponent.WHEN_FOCUSED));
    fTable.setInputMap(JComponent.WHEN_FOCUSED, tableInputMap);
    addActionBindingsToMaps(tableInputMap, fTable.getActionMap(), tableActions);
    // Typing a printable character with no modifier, or only Shift, starts a search. For example,
    // pressing "p" with the tool bar hidden opens a temporary tool bar with "p" in the field.
    fTable.addKeyListener(new KeyAdapter() {
        @Override
      public void keyTyped(KeyEvent event) {
        char keychar = event.getKeyChar();
        // Modifiers are compared exactly, so Ctrl- or Alt-chords fall through to the key bindings.
        if (!Character.isISOControl(keychar)
            && ((event.getModifiers() == 0 || event.getModifiers() == InputEvent.SHIFT_MASK))) {
          StringBuilder prefix = new StringBuilder();
          prefix.append(keychar);
          if (isMatchToolBarVisible()) {
            Document document = fMatchTextField.getDocument();
            try {
              // Appended at the end of the field's current text, so typing continues the existing
              // search; the document listener then updates the match.
              document.insertString(document.getLength(), prefix.toString(), null);
            } catch (BadLocationException x) {
              // Shouldn't happen.
            }
            fMatchTextField.requestFocusInWindow();
          } else {
            startFind();
            fMatchTextField.setText(prefix.toString());
          }
        }
      }
    });
  }
  
  /**
   * Actions with a context ID get their key strokes from the key binding manager. The others are
   * bound directly by their own accelerator under their action ID.
   */
  private void addActionBindingsToMaps(MInputMap inputMap, ActionMap actionMap,
      ExtendedAction[] actions) {
    for (ExtendedAction action : actions) {
      if (action.getContextID() != null) {
        MatlabKeyBindings.getManager().addToActionMap(action, actionMap);
        MatlabKeyBindings.getManager().addKeyBindings(action, inputMap);
      } else {
        actionMap.put(action.getActionID(), action);
        inputMap.put(action.getAccelerator(), action.getActionID());
      }
    }
  }
  
  /**
   * Makes the client pseudo-modal until removeBackupDialogPane runs. The form has two rows of
   * buttons under a message that spans all three columns.
   */
  private JComponent createBackupDialogPane() {
    setPseudoModal(true);
    JPanel dialogPane = new MJPanel(
        new FormLayout("4dlu, p, 4dlu:grow", "p, 4dlu, p, 2dlu, p"));
    dialogPane.setBorder(BorderFactory.createEmptyBorder(
        DIALOG_BORDER_THICKNESS, DIALOG_BORDER_THICKNESS, DIALOG_BORDER_THICKNESS,
        DIALOG_BORDER_THICKNESS));
    CellConstraints cc = new CellConstraints();
    MJMultilineLabel message =
        new MJMultilineLabel(sRes.getString("message.problem_loading"), false);
    message.setForeground(Color.red);
    message.setOpaque(false);
    dialogPane.add(message, cc.xyw(1, 1, 3));
    JButton loadBackup = new MJButton(sRes.getString("action.load_backup"));
    loadBackup.setToolTipText(sRes.getString("tip.load_backup"));
    // Loading the backup replaces the collection (append is false) and then adds the session time
    // stamp before the prompt goes away.
    loadBackup.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        File backupFile = new File(FileUtils.getPreferencesDirectory(), "History.bak");
        fCollection.recallCommands(backupFile, false);
        fCollection.addTimeStamp();
        removeBackupDialogPane();
        hideEmptyLabel();
      }
    });
    dialogPane.add(loadBackup, cc.xy(2, 3));
    JButton acceptHistory = new MJButton(sRes.getString("action.accept_history"));
    acceptHistory.setToolTipText(sRes.getString("tip.accept_history"));
    // Accepting keeps what was loaded and writes the whole collection out, then adds the time
    // stamp.
    acceptHistory.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        removeBackupDialogPane();
        fCollection.initiateSaveAll();
        fCollection.addTimeStamp();
      }
    });
    dialogPane.add(acceptHistory, cc.xy(2, 5));
    return dialogPane;
  }
  
  /**
   * Undoes everything createBackupDialogPane set up and lays the panel out again without the
   * prompt.
   */
  private void removeBackupDialogPane() {
    fAlignmentPanel.remove(fBackupDialogPane);
    fBackupDialogPane = null;
    setPseudoModal(false);
    revalidate();
    repaint();
  }
  
  /**
   * Created on first use and placed on the east side of the client's BorderLayout.
   */
  private MessagePanel getMatchIndicatorBar() {
    if (fMatchIndicatorBar == null) {
      fMatchIndicatorBar = createMatchIndicatorBar();
      add(fMatchIndicatorBar, BorderLayout.EAST);
    }
    return fMatchIndicatorBar;
  }
  
  /**
   * The model starts with no messages over zero lines and is refilled by updateMatchIndicatorBar.
   */
  private MessagePanel createMatchIndicatorBar() {
    fMatchIndicatorModel = new DefaultMessageModel(Collections.EMPTY_LIST, 0);
    MessagePanel messagePanel =
        new CorrectedMessagePanel(fMatchIndicatorModel, new MatchIndicatorPainter()) {
      // Over the summary square, the tooltip gives the match count, or a no-matches message when
      // the count is zero.
      public String getToolTipText(MouseEvent e) {
        if (isOverSummary(e)) {
          int count = fMatchIndicatorModel.getMessageCount();
          return (count == 0) ? sRes.getString("message.no_matches_found") :
            MessageFormat.format(sRes.getString("message.matches_found"),
            Integer.toString(count));          
        } else {
          return super.getToolTipText(e);
        }
      }
    };
    messagePanel.setName("CommadHistoryMatchIndicatorBar"); //NON-NLS
    messagePanel.addListener(new MessagePanelListener<DefaultMessage>() {
      // Centers the clicked match in the viewport and clamps to the table's ends. For example,
      // with a 200-high view, a 20-high row at y=500 and a 520-high table: offset 90, y=410, then
      // clamped to 520-200=320.
      public void messageClicked(DefaultMessage message) {
        Rectangle messageRect = fTable.getCellRect(message.getLineNumber(), 0, false);
        JViewport viewport = fScroller.getViewport();
        Rectangle viewRect = viewport.getViewRect(); 
        int offset = (viewRect.height - messageRect.height) / 2;
        int tableHeight = fTable.getHeight();
        Point position = new Point(viewRect.x, messageRect.y - offset);
        if ((position.y + viewRect.height) > tableHeight) {
          position.y = tableHeight - viewRect.height;
        }
        if (position.y < 0) {
          position.y = 0;
        }
        viewport.setViewPosition(position);
      }
      // A click on the summary square selects the previous match, wrapping from the top to the
      // last match; see selectPreviousMatch.
      public void summarySquareClicked(boolean forward) {
        selectPreviousMatch(true);
      }
    });
    messagePanel.setVisible(false);
    return messagePanel;
  }
  
  /**
   * Fills its background before the superclass paints the markers.
   */
  private static class CorrectedMessagePanel extends MessagePanel {
    private CorrectedMessagePanel(MessageModel<?> messageModel,
        MessagePanelPainter<?> messagePanelPainter) {
      super(messageModel, messagePanelPainter);
    }
    /**
     * Maps a fraction to a pixel offset within the panel height less a fixed reserve.
     */
    public int getMessageBarPercentage(double percentage) {
      return (int)((getHeight() - 42) * percentage);
    }
    @Override
    public void paint(Graphics g) {
      g.setColor(INDICATOR_BAR_BACKGROUND_COLOR);
      g.fillRect(0, 0, getWidth(), getHeight());
      super.paint(g);
    }
  }

  /**
   * Created on first use at the top of the client, hidden. setMatchToolBarTemporary(false) must
   * run after creation because the buttons it toggles are made there.
   */
  private JComponent getMatchToolBar() {
    if (fMatchToolBar == null) {
      fMatchToolBar = createMatchToolBar();
      add(fMatchToolBar, BorderLayout.NORTH);
      fMatchToolBar.setVisible(false);
      setMatchToolBarTemporary(false); // Hides cancel button.
    }
    return fMatchToolBar;
  }
  
  /**
   * The left bar holds the search field, the previous and next buttons and the option toggles. The
   * right bar holds the cancel and actions buttons so they stay at the right edge.
   */
  private JComponent createMatchToolBar() {
    MJToolBar toolBar = new MJToolBar();
    toolBar.setName("CommandHistoryFindToolBar");
    toolBar.setFloatable(false);
    toolBar.setBorder(BorderFactory.createEmptyBorder(0,
      (SMALL_STRUT_WIDTH + MEDIUM_STRUT_WIDTH) / 2,
      MEDIUM_STRUT_WIDTH, SMALL_STRUT_WIDTH));
    toolBar.setBackground(TOOL_BAR_BACKGROUND_COLOR);
    fMatchTextField = createMatchTextField();
    JComponent matchComponent;
    // On macOS Leopard or later the field uses the native search variant with its own cancel
    // action. Elsewhere a panel wraps the field and a search-and-clear button.
    if (PlatformInfo.isMacOSLeopardOrLater()) {
      matchComponent = fMatchTextField;
      // Mac-specific cancel search button.
      fMatchTextField.putClientProperty("JTextField.variant", "search");//NON-NLS
      fMatchTextField.putClientProperty("JTextField.Search.CancelAction",//NON-NLS
        createClearMatchListener());
    } else {
      // Custom field with "Search" and "Clear" buttons.
      matchComponent = new MJPanel(new BorderLayout());
      matchComponent.add(fMatchTextField, BorderLayout.CENTER);
      matchComponent.add(
        WindowsWidgetFactory.createSearchAndClearButton(fMatchTextField, createClearMatchListener()),
        BorderLayout.EAST);
      // The field's border moves to the wrapper panel and its background is cleared, so the field
      // and the button look like one bordered box.
      Insets insets = fMatchTextField.getInsets();
      matchComponent.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(),
        fMatchTextField.getBorder()));
      matchComponent.setBackground(new Color(fMatchTextField.getBackground().getRGB()));
      fMatchTextField.setBorder(BorderFactory.createEmptyBorder(
        insets.top, insets.left, insets.bottom, insets.right));
      fMatchTextField.setBackground(null);
    }
    toolBar.add(matchComponent);
    toolBar.add(fPreviousMatchAction);
    toolBar.add(fNextMatchAction);
    toolBar.add(Box.createHorizontalStrut(MEDIUM_STRUT_WIDTH));
    // The wrapper carries an icon and a NULL_VALUE name, so the toggle button is icon-only while
    // the original action keeps its text for the menus.
    ChildAction caseAction = new ChildAction(fMatchCaseAction);
    caseAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
    caseAction.putValue(Action.SMALL_ICON, AltHistoryIcon.CASE_SENSITIVE.getIcon());
    JToggleButton caseButton = toolBar.addToggle(caseAction);
    caseButton.setBorder(null);
    caseButton.setSelectedIcon(AltHistoryIcon.CASE_SENSITIVE_SELECTED.getIcon());
    toolBar.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
    ChildAction anywhereAction = new ChildAction(fMatchAnywhereAction);
    anywhereAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
    anywhereAction.putValue(Action.SMALL_ICON, AltHistoryIcon.MATCH_ANYWHERE.getIcon());
    JToggleButton anywhereButton = toolBar.addToggle(anywhereAction);
    anywhereButton.setBorder(null);
    anywhereButton.setSelectedIcon(AltHistoryIcon.MATCH_ANYWHERE_SELECTED.getIcon());
    toolBar.add(Box.createHorizontalStrut(SMALL_STRUT_WIDTH));
    ChildAction beginningAction = new ChildAction(fMatchBeginningAction);
    beginningAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
    beginningAction.putValue(Action.SMALL_ICON, AltHistoryIcon.MATCH_BEGINNING.getIcon());
    JToggleButton beginningButton = toolBar.addToggle(beginningAction);
    beginningButton.setBorder(null);
    beginningButton.setSelectedIcon(AltHistoryIcon.MATCH_BEGINNING_SELECTED.getIcon());
    toolBar.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
    ChildAction filterAction = new ChildAction(fFilterMatchesAction);
    filterAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
    filterAction.putValue(Action.SMALL_ICON, AltHistoryIcon.FILTER.getIcon());
    JToggleButton filterButton = toolBar.addToggle(filterAction);
    filterButton.setBorder(null);
    filterButton.setSelectedIcon(AltHistoryIcon.FILTER_SELECTED.getIcon());
    MJToolBar toolBarActions = new MJToolBar();
    toolBarActions.setFloatable(false);
    toolBarActions.setBorder(BorderFactory.createEmptyBorder());
    toolBarActions.setBackground(TOOL_BAR_BACKGROUND_COLOR);
    toolBarActions.add(Box.createHorizontalStrut(LARGE_STRUT_WIDTH));
    // The cancel button is shown only for a temporary find; see setMatchToolBarTemporary.
    fCancelFindButton = toolBarActions.add(fCancelFindAction);
    fToolBarActionsButton = createShowActionsButton();
    fToolBarActionsButton.setName("Command History Actions Tool Bar Button"); //NON-NLS
    toolBarActions.add(fToolBarActionsButton);
    MJPanel toolBarPanel = new MJPanel(new BorderLayout());
    toolBarPanel.add(toolBar, BorderLayout.CENTER);
    toolBarPanel.add(toolBarActions, BorderLayout.EAST);
    return toolBarPanel;
  }
  
  /**
   * The minimum width is fixed. The preferred width grows while text is present and never drops
   * below ten widths of "M"; for example, a 9-pixel M gives at least 90 pixels.
   */
  private MJTextField createMatchTextField() {
    MJTextField textField = new MJTextField() {
        @Override
      public Dimension getMinimumSize() {
        Dimension minSize = super.getMinimumSize();
        minSize.width = MATCH_FIELD_MIN_WIDTH;
        return minSize;
      }
        @Override
      public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        String matchText = getText();
        if ((matchText != null) && (matchText.length() > 0)) {
          prefSize.width += MATCH_FIELD_EXTRA_WIDTH;
        }
        int minimumChars = 10;
        FontMetrics fontMetrics = getFontMetrics(getFont());
        int minimumWidth = minimumChars * fontMetrics.charWidth('M');
        if (prefSize.width < minimumWidth) {
          prefSize.width = minimumWidth;
        }
        return prefSize;
      }
      @Override
      protected void processMouseEvent(MouseEvent e) {
        // The anchored popup's window is normally not focusable. A press makes it focusable so the
        // field can take focus, and focusLost below turns that off again.
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) && isAnchored()) {
          Window window = SwingUtilities.windowForComponent(AltHistory.this);
          window.setFocusableWindowState(true);
        }
        super.processMouseEvent(e);
      }
    };
    textField.setName("CommandHistoryFindTextField");
    textField.setSelectAllOnFocus(false);
    // Starts with any session text already in force, so the field and fTextToMatch agree from the
    // start.
    if (fTextToMatch != null) {
      textField.setText(fTextToMatch);
    }

    MJUtilities.registerWithKeyBindingManager(
      textField, MatlabKeyBindings.getManager(), "MATLABDesktop");
    // The arrow keys, Shift-arrows, Enter variants and Escape in the field drive match navigation
    // instead of caret movement.
    ExtendedAction[] textFieldActions = new ExtendedAction[] {
      fPreviousMatchAction, fExtendToPreviousMatchAction,
      fNextMatchAction, fExtendToNextMatchAction, fEvaluateAction,
      fCopyToPromptAction, fCancelFindAction,
      fMatchCaseAction, fMatchAnywhereAction, fMatchBeginningAction,
      fFilterMatchesAction
    };
    MInputMap textFieldInputMap = new MInputMap(); 
    textFieldInputMap.setParent(textField.getInputMap(JComponent.WHEN_FOCUSED));
    textField.setInputMap(JComponent.WHEN_FOCUSED, textFieldInputMap);
    addActionBindingsToMaps(textFieldInputMap, textField.getActionMap(), textFieldActions);
    textField.addFocusListener(fFocusAppearanceUpdater);
    textField.addFocusListener(new FocusAdapter() {
        @Override
      public void focusGained(FocusEvent e) {
        toFront();
      }
        @Override
      public void focusLost(FocusEvent e) {
        // Once focus leaves the field, the anchored popup's window goes back to not focusable, so
        // typing returns to the command window.
        if (isAnchored()) {
          SwingUtilities.windowForComponent(AltHistory.this).setFocusableWindowState(false);
        }
      }
    });
    textField.getDocument().addDocumentListener(new DocumentListener() {
        @Override
      public void insertUpdate(DocumentEvent e) {
        updateMatch();
      }
        @Override
      public void removeUpdate(DocumentEvent e) {
        updateMatch();
      }
        @Override
      public void changedUpdate(DocumentEvent e) { 
        updateMatch(); 
      }
      // Every edit stores the new text as the match and reruns the search from the bottom, so the
      // newest match is selected as the user types.
      private void updateMatch() {
        setTextToMatch(textField.getText());
        updateMatchRecall();
      }
    });
    return textField;
  }
  
  private boolean isMatchToolBarVisible() {
    return (fMatchToolBar != null) && fMatchToolBar.isVisible();
  }
  
  /**
   * Hiding the tool bar clears the field, and that change reaches fTextToMatch through the
   * document listener.
   */
  public void setMatchToolBarVisible(boolean visible) {
    if (visible != isMatchToolBarVisible()) {
      getMatchToolBar().setVisible(visible);
      if (!visible) {
        fMatchTextField.setText("");
      }
      updateUpperRightActionButtonVisibility();
      updateBounds();
    }
  }
  
  /**
   * Only while the client shows outside the desktop: an anchored window is moved and resized to
   * the computed bounds, a floating one only resized.
   */
  private void updateBounds() {
    if (isShowing() && !isDocked()) {
      Rectangle bounds = getPopupBounds();
      Window window = SwingUtilities.windowForComponent(this);
      if (isAnchored()) { 
        window.setBounds(bounds);
      } else {
        window.setSize(bounds.getSize());
      }
    }
  }
  
  /**
   * A temporary tool bar shows the cancel button and hides its own actions button. The actions
   * button appears only when anchored and not temporary.
   */
  private void setMatchToolBarTemporary(boolean temporary) {
    fIsTemporaryFind = temporary;
    if (fCancelFindButton != null) {
      fCancelFindButton.setVisible(temporary);
    }
    if (fToolBarActionsButton != null) {
      fToolBarActionsButton.setVisible(!temporary && isAnchored());
    }
    updateUpperRightActionButtonVisibility();
  }
  
  private boolean isMatchToolBarTemporary() {
    return fIsTemporaryFind;
  }
  
  private void updateToolBarActionsButtonVisibility() {
    if (fToolBarActionsButton != null) {
      fToolBarActionsButton.setVisible(isAnchored() && !isMatchToolBarTemporary());
    }
  }
  
  // Shown only when the match tool bar is hidden or temporary.
  private void updateUpperRightActionButtonVisibility() {
    if (fUpperRightActionsButton != null) {
      fUpperRightActionsButton.setVisible(
        isAnchored() && (!isMatchToolBarVisible() || isMatchToolBarTemporary()));
    }
  }
  
  /**
   * Cut and delete stay disabled while a filter is active, even with rows selected. The other
   * selection actions need just one selected row.
   */
  private void updateSelectionDependentActions() {
    boolean anySelection = fTable.getSelectedRowCount() > 0;
    boolean filtered = isFiltered();
    fCutAction.setEnabled(anySelection && !filtered);
    fCopyAction.setEnabled(anySelection);
    fDeleteAction.setEnabled(anySelection && !filtered);
    fPrintSelectionAction.setEnabled(anySelection);
    fEvaluateAction.setEnabled(anySelection);
    fCreateMFileAction.setEnabled(anySelection);
    fCreateRichFileAction.setEnabled(anySelection);
    fCreateShortcutAction.setEnabled(anySelection);
    updateMatchNavigationActions();
  }
  
  /**
   * Docking and closing through these actions apply only to the anchored popup.
   */
  private void updateLocationDependentActions() {
    boolean isAnchored = isAnchored();
    fDockAction.setEnabled(isAnchored);
    fCloseAction.setEnabled(isAnchored);    
  }

  /**
   * Runs when the client docks or is torn off. It ends a match session unless the tool bar is
   * showing, and it puts the command window back as it was before the popup.
   */
  private void dissociateWithCommandWindow() {
    if ((fTextToMatch != null) && !isMatchToolBarVisible()) {
      setTextToMatch(null);
      if (fMatchTextField != null) {
        fMatchTextField.setText("");
      }
    }
    // With the "..." preference, listeners get an empty recall. A multi-row selection is appended
    // to the prompt with its first entry replaced by an empty string.
    if (showDotDotDotForMultiSelectWhenAnchored()) {
      String[] empty = new String[0];
      for (RecallListener listener : fRecallListeners) {
        listener.commandRecalled(empty);
      }
      String[] selections = fTable.getSelectedCommands();
      if (selections.length > 1) {
        selections[0] = "";
        CmdWinEditorKit.appendCommands(selections);
      }
    }
    if (fPopupVisibilityListener != null) {
      fPopupVisibilityListener.restoreCommandWindow();
    }
    hideEmptyLabel();
  }
  
  /**
   * The label replaces the scroller. showFilterText chooses the no-matching-commands message over
   * the no-commands-recorded one.
   */
  private void showEmptyLabel(boolean showFilterText) {
    fEmptyLabel.setText(sRes.getString(
        showFilterText  ? "message.no_matching_commands" : "message.no_commands_recorded"));
    fEmptyLabel.setVisible(true);
    fScroller.setVisible(false);
  }
  
  /**
   * Does work only when the label is showing, and then resizes the window for the table's height.
   */
  private void hideEmptyLabel() {
    if (fEmptyLabel.isVisible()) {
      fEmptyLabel.setVisible(false);
      fScroller.setVisible(true);
      updateBounds();
    }
  }
  
  private void updateUndoAction() {
    fUndoAction.setEnabled(fTable.anythingToUndo());
  }
  
  /**
   * False without a desktop. isDocked below is true without one, so before attachment the client
   * behaves as docked.
   */
  private boolean isAnchored() {
    Desktop desktop = getParentDesktop();
    return (desktop != null) && desktop.isClientAnchored(this);
  }
  
  private boolean isDocked() {
    Desktop desktop = getParentDesktop();
    return (desktop == null) || desktop.isClientDocked(this);
  }
  
  /**
   * Anchored recall works directly on the table's selection; otherwise the separate model is used
   * so the visible selection is untouched.
   */
  private ListSelectionModel getActiveRecallModel() {
    return isAnchored() ? fTable.getSelectionModel() : fRecallModel;
  }

  private AltHistoryTable getTableForRecall() {
    // When not anchored and filtering is in effect, recall from an unfiltered table.
    if (!isAnchored() && isFiltered()) {
      // Shares the collection with the main table and is never filtered.
      if (fUnfilteredTable == null) {
        fUnfilteredTable = new AltHistoryTable(fCollection);
      }
      return fUnfilteredTable;
    }
    return fTable;
  }
 
  /**
   * Raises the window only when the client floats on its own.
   */
  private void toFront() {
    if (!isAnchored() && !isDocked()) {
      SwingUtilities.windowForComponent(this).toFront();
    }
  }
  
  /**
   * Steps recall toward older entries, starting from the active selection's lead row, or from
   * nothing when the selection is empty.
   */
  private void _recallPrevious(String stringToMatch, boolean extendSelection) {
    // Reset when the anchored client is showing but the popup itself is not.
    Desktop desktop = getParentDesktop();
    // The desktop says the anchored client is showing but this component is not, so stale recall
    // state is cleared before stepping.
    if ((desktop != null) && desktop.isClientShowing(this) &&
      !desktop.isClientDocked(this) && desktop.isClientAnchored(this)) {
        if (!isShowing()) {
          resetRecall();
        }
    }
    ListSelectionModel selectionModel = getActiveRecallModel();
    AltHistoryTable table = getInstance().getTableForRecall();
    int row = selectionModel.isSelectionEmpty()
      ? -1 : selectionModel.getLeadSelectionIndex();
    // Non-empty text means stepping through matches; null or empty means stepping row by row.
    boolean textStepping = (stringToMatch != null) && (stringToMatch.length() > 0);
    if (isAnchored()) {
      boolean matching = fTextToMatch != null;
      // When anchored, every recall opens a match session, with an empty string when there is no
      // text. The field is filled only as the session starts, so it does not overwrite text the
      // user is typing.
      setTextToMatch(textStepping ? stringToMatch : "");
      if ((fMatchTextField != null) && textStepping && !matching) {
        fMatchTextField.setText(stringToMatch);
      }
    }
    // Extending with nothing selected and no text selects the newest entry. For example, rows 0..9
    // with a time stamp at 9 and a batch 6..8 select 8 back to 6.
    if ((row < 0) && extendSelection && !textStepping && (table.getRowCount() > 0)) {
      row = table.getRowCount() - 1;
      // Trailing time stamps are skipped, but row 0 is never passed even if it is a stamp.
      while ((row > 0) && table.getCommandRecord(row).isTimeStamp()) {
        row--;
      }
      // Extend selection to include all rows for current entry.
      int start = row;
      if (fCollection.isInBatch(row)) {
        start = fCollection.getBatchStart(row);
      }
      // The anchor is the newest row, so later extension grows the run upward from there.
      selectionModel.setSelectionInterval(row, start);
      if (isAnchored()) {
        fTable.scrollToBottom();
      }
    } else {
      // When extending an existing selection the text is passed as null, so extension is not
      // restricted to matching rows.
      int previousRow =
          table.rowOfPreviousMatch(row, (extendSelection && (row >= 0)) ? null : stringToMatch,
              fMatchCaseAction.isSelected(), fMatchAnywhereAction.isSelected());
      if (previousRow >= 0) {
        if (extendSelection) {
          int first = selectionModel.getAnchorSelectionIndex();
          // With no anchor or no current row, the run starts at the newest row.
          if ((first < 0) || (row < 0)) {
            first = table.getRowCount() - 1;
            if (isAnchored()) {
              fTable.scrollToBottom();
            }
          }
          selectionModel.setSelectionInterval(first, previousRow);
        } else {
          selectionModel.setSelectionInterval(previousRow, previousRow);
        }
        if (isAnchored()) {
          // Recalling the newest row scrolls to the very bottom. Otherwise a hidden popup is first
          // scrolled to the bottom so the ensuing scroll moves up to the match.
          if (previousRow == fTable.getRowCount() - 1) {
            fTable.scrollToBottom();
          } else {
            if (!isShowing()) {
              fTable.ensureRowVisible(fTable.getRowCount() - 1);
            }
            fTable.ensureRowVisible(previousRow);
          }
        }
      }
    }
    // A hidden anchored popup opens when recall found something, when the history is empty, or
    // when the preference asks for a message on empty. With no selection the empty label explains
    // why.
    if (isAnchored() && !isShowing()) {
      if (!selectionModel.isSelectionEmpty() || fCollection.isEmpty() ||
            CmdHistoryPrefs.getShowMessageWhenEmpty()) {
        
        if (selectionModel.isSelectionEmpty()) {
          showEmptyLabel((stringToMatch != null) && (stringToMatch.length() > 0));
        }
        _showPopup();
      }
    }
  }
  
  /**
   * Steps recall toward newer entries from the lead row, or from -1 when nothing is selected.
   */
  private void _recallNext(String stringToMatch, boolean extendSelection) {
    ListSelectionModel selectionModel = getActiveRecallModel();
    AltHistoryTable table = getInstance().getTableForRecall();
    int row = selectionModel.isSelectionEmpty()
      ? -1 : selectionModel.getLeadSelectionIndex();
    int nextRow =
        table.rowOfNextMatch(row, (extendSelection && (row >= 0)) ? null : stringToMatch,
            fMatchCaseAction.isSelected(), fMatchAnywhereAction.isSelected());
    // Past the newest match, plain stepping clears the selection, while extension leaves it as it
    // was.
    if (nextRow < 0) {
      if (!extendSelection) {
        selectionModel.clearSelection();
      }
    } else {
      if (extendSelection) {
        int first = selectionModel.getAnchorSelectionIndex();
        selectionModel.setSelectionInterval(first, nextRow);
      } else {
        selectionModel.setSelectionInterval(nextRow, nextRow);
      }
      if (isAnchored()) {
        fTable.ensureRowVisible(nextRow);
      }
    }
    // An empty selection ends recall entirely, hiding the anchored popup through resetRecall.
    if (selectionModel.isSelectionEmpty()) {
      resetRecall();
    }
  } 
  
  /**
   * Searches above the topmost selected row, or above the end when nothing is selected.
   */
  private int getPreviousMatchRow() {
    int row = fTable.getSelectionModel().getMinSelectionIndex();
    if (row == -1) {
      row = fTable.getRowCount();
    }
    // A filtered table holds only matches, so the row just above is the answer (-1 at the top).
    if (fFilterMatches) {
      return row - 1;
    } else if ((fMatchIndicatorModel == null) || (fMatchIndicatorModel.getMessageCount() == 0)) {
      // With no highlighted rows, an empty-string session still steps one row at a time; any other
      // case has nothing to find.
      return ("".equals(fTextToMatch) && (row > 0)) ? row - 1 : -1;
    } else {
      // Otherwise the highest highlighted line above the row. For example, with lines [2,5,9] and
      // row 6 the result is 5; with row 2 it is -1.
      for (int i = fMatchIndicatorModel.getMessageCount() - 1; i >= 0; i--) {
        int messageLineNumber = fMatchIndicatorModel.getLineNumberAt(i);
        if (messageLineNumber < row) {
          return messageLineNumber;        
        }
      }
      return -1;
    }
  }
  
  /**
   * With wrap requested and more than one match, failing at the top clears the selection and
   * searches from the end. For example, lines [2,5,9] with 2 selected move to 9.
   */
  private void selectPreviousMatch(boolean isShiftRequested) {
    int previousRow = getPreviousMatchRow();
    if (isShiftRequested && (previousRow < 0) && (fMatchIndicatorModel != null) &&
        (fMatchIndicatorModel.getMessageCount() > 1)) {
      fTable.getSelectionModel().clearSelection();
      previousRow = getPreviousMatchRow();
    }
    if (previousRow >= 0) {
      fTable.getSelectionModel().setSelectionInterval(previousRow, previousRow);
      fTable.ensureRowVisible(previousRow);
    }
  }
  
  /**
   * Adds the previous match to the selection instead of replacing it.
   */
  private void extendSelectionToPreviousMatch() {
    int previousRow = getPreviousMatchRow();
    if (previousRow >= 0) {
      fTable.getSelectionModel().addSelectionInterval(previousRow, previousRow);
      fTable.ensureRowVisible(previousRow);
    }    
  }
  
  /**
   * Searches below the bottommost selected row. An empty selection gives -1, so the search starts
   * at row 0.
   */
  private int getNextMatchRow() {
    int row = fTable.getSelectionModel().getMaxSelectionIndex();
    // In a filtered table the next row is the answer unless the bottom row is already selected.
    if (fFilterMatches) {
      return (row < fTable.getRowCount() - 1) ? row + 1 : -1;
    } else if ((fMatchIndicatorModel == null) || (fMatchIndicatorModel.getMessageCount() == 0)) {
      return ("".equals(fTextToMatch) && (row < fTable.getRowCount() - 1)) ? row + 1 : -1;
    } else {
      for (int i = 0; i < fMatchIndicatorModel.getMessageCount(); i++) {
        int messageLineNumber = fMatchIndicatorModel.getLineNumberAt(i);
        if (messageLineNumber > row) {
          return messageLineNumber;
        }
      }
      return -1;
    }
  }
  
  /**
   * Unlike selectPreviousMatch this never wraps; at the last match nothing changes.
   */
  private void selectNextMatch() {
    int nextRow = getNextMatchRow();
    if (nextRow >= 0) {
      fTable.getSelectionModel().setSelectionInterval(nextRow, nextRow);
      fTable.ensureRowVisible(nextRow);
    }
  }
  
  private void extendSelectionToNextMatch() {
    int nextRow = getNextMatchRow();
    if (nextRow >= 0) {
      fTable.getSelectionModel().addSelectionInterval(nextRow, nextRow);
      fTable.ensureRowVisible(nextRow);
    }
  }
  
  /**
   * Reruns the search from the bottom after the text or a match option changes, and only while
   * anchored, showing and in a session.
   */
  private void updateMatchRecall() {
    if ((fTextToMatch != null) && isAnchored() && isShowing()) {
      ListSelectionModel selectionModel = getActiveRecallModel();
      selectionModel.clearSelection();
      _recallPrevious(fTextToMatch, false);
      if (!selectionModel.isSelectionEmpty()) {
        hideEmptyLabel();
      }
    }
  }

  /**
   * The desktop queries these values when it needs them: the anchor point at the prompt, the popup
   * bounds and a freshly built title-bar menu.
   */
  @Override
  public Object getLazyProperty(DTProperty property) {
    if (property == DTClientProperty.TEAR_OFF_ANCHOR_LOCATION) {
      return getPromptLocation();
    } else if (property == DTClientProperty.TEAR_OFF_ANCHORED_BOUNDS) {
      return getPopupBounds();
    } else if (property == DTClientProperty.CONTEXT_MENU) {
      return createTitleBarMenu();
    } else {
      return null;
    }
  }

  /**
   * Must name exactly the properties getLazyProperty answers.
   */
  @Override
  public boolean isLazyProperty(DTProperty property) {
    return (property == DTClientProperty.TEAR_OFF_ANCHOR_LOCATION) ||
      (property == DTClientProperty.TEAR_OFF_ANCHORED_BOUNDS) ||
      (property == DTClientProperty.CONTEXT_MENU);
  }
  
  /**
   * Returns whichever actions button is visible, the tool bar's first, or null when neither is.
   */
  public JButton getShowActionsButton() {
    if ((fToolBarActionsButton != null) && fToolBarActionsButton.isVisible()) {
      return fToolBarActionsButton;
    } else if ((fUpperRightActionsButton != null) && fUpperRightActionsButton.isVisible()) {
      return fUpperRightActionsButton;
    } else {
      return null;
    }
  }
  
  /**
   * Opens the client's window only when it is undocked and not already showing, placed at
   * getPopupBounds.
   */
  private void _showPopup() {
    Desktop desktop = getParentDesktop();
    if ((desktop != null) && !desktop.isClientDocked(this) && !isShowing()) {
      final Window window = SwingUtilities.windowForComponent(this);
      if (window != null) {
        if (!fPopupShown) {
          // Added only until the popup's first showing. Once the window appears it scrolls the
          // selected row into view and removes itself.
          window.addComponentListener(new ComponentAdapter() {
              @Override
            public void componentShown(ComponentEvent e) {
              int row = fTable.getSelectionModel().getMinSelectionIndex();
              if (row >= 0) {
                fTable.ensureRowVisible(row);
              }
              fPopupShown = true;
              window.removeComponentListener(this);
            }
          });
        }
        window.setBounds(getPopupBounds());
        window.setVisible(true);
      }
    }
  }
  
  private void hidePopup() {
    Desktop desktop = getParentDesktop();
    if (desktop != null) {
      desktop.hideAnchoredClient(this);
    }
  }
  
  private boolean _isPopupShowing() {
    Desktop desktop = getParentDesktop();
    // False when no desktop is attached.
    return (desktop != null) ? desktop.isAnchoredClientShowing(this) : false;
  }
  
  /**
   * Also true during evaluateSelection, even with the popup hidden.
   */
  private boolean _isEvaluatingRecalledCommands() {
    return _isPopupShowing() || fIsEvaluatingSelection;
  }    
    
  /**
   * Starts from the screen point just after the prompt in the command window view, kept inside the
   * visible region.
   */
  private Point getPromptLocation() {
    XCmdWndView view = XCmdWndView.getInstance();
    Point point = view.getAfterPromptPoint();
    Rectangle visibleRegion = view.getVisibleRect();
    // Keep the point within the visible region.
    if (point.x < visibleRegion.x) {
      point.x = visibleRegion.x;
    }
    // Keep the point at least one line above the bottom of the visible region.
    int bottomOfView = visibleRegion.y + visibleRegion.height;
    // One text line height. For example, a view whose visible part spans y 0 to 400 with 16-pixel
    // lines puts the point no lower than 384.
    int bottomMargin = view.getFontMetrics(view.getFont()).getHeight();
    int bottomOfPopup = bottomOfView - bottomMargin;
    if (point.y > bottomOfPopup) {
      point.y = bottomOfPopup;
    }
    // Convert to screen coordinates.
    SwingUtilities.convertPointToScreen(point, XCmdWndView.getInstance());
    return point;
  }
  
  /**
   * The popup's bottom edge sits at the prompt and it grows upward. The height is capped by the
   * content and by the room above plus below the prompt.
   */
  private Rectangle getPopupBounds() {
    Point point = getPromptLocation();
    // Shifted left by the table's command inset plus 4 pixels.
    point.x -= (fTable.getCommandInset() + 4);
    Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(point);
    // For example, a prompt at screen y 300 on a screen starting at 0 with a 10-pixel top margin
    // leaves 290 above.
    int maxUpperHeight = point.y - screenBounds.y - SCREEN_TOP_MARGIN;
    // On Linux with a screen starting at y 0, 30 more pixels are taken off the room above.
    if (PlatformInfo.isLinux() && (screenBounds.y == 0)) {
      maxUpperHeight -= 30;
    }
    int maxHeight =
      (fScroller.isVisible() ? fTable.getPreferredSize().height : fEmptyLabel.getPreferredSize().height)
      + (isAnchored() ? ANCHORED_DECORATIONS_HEIGHT : DETACHED_DECORATIONS_HEIGHT);
    Dimension badgeSize = null;
    if (isMatchToolBarVisible()) {
      badgeSize = fMatchToolBar.getPreferredSize();
      maxHeight += badgeSize.height;
    }
    if (fBackupDialogPane != null) {
      maxHeight += fBackupDialogPane.getPreferredSize().height;
    }
    int maxLowerHeight = XCmdWndView.getInstance().getSpaceBelowPrompt();
    // Continuing the example, content of 500 with 100 pixels below the prompt caps the height at
    // min(500, 290+100) = 390.
    maxHeight = Math.min(maxHeight, maxUpperHeight + Math.max(0, maxLowerHeight));
    int savedHeight = Prefs.getIntegerPref(PREF_ROOT + POPUP_HEIGHT_KEY, -1);
    int constrainedHeight;
    // A saved height is raised to the minimum, and one taller than the room above is cut to that
    // room but never below the constrained height. A saved 350 becomes min(350, max(290,200)) =
    // 290.
    if (savedHeight > 0) {
      if (savedHeight < MINIMUM_POPUP_HEIGHT) {
        savedHeight = MINIMUM_POPUP_HEIGHT;
      }
      if (savedHeight > maxUpperHeight) {
        savedHeight = Math.min(savedHeight, Math.max(maxUpperHeight, CONSTRAINED_POPUP_HEIGHT));
      }
      constrainedHeight = Math.min(maxHeight, savedHeight);
    } else {
      constrainedHeight = Math.min(maxHeight,
          (maxUpperHeight < DEFAULT_POPUP_HEIGHT) ?
              CONSTRAINED_POPUP_HEIGHT :
              DEFAULT_POPUP_HEIGHT);
    }
    int savedWidth = Prefs.getIntegerPref(PREF_ROOT + POPUP_WIDTH_KEY, -1);
    int constrainedWidth;
    if (savedWidth > 0) {
      // A saved width is used as long as it is at least the minimum.
      constrainedWidth = Math.max(savedWidth, MINIMUM_POPUP_WIDTH);
    } else {
      int indicatorBarWidth = ((fMatchIndicatorBar != null) && fMatchIndicatorBar.isVisible()) ?
          fMatchIndicatorBar.getPreferredSize().width :
          0;
      // With no saved width: the default width when the table shows, otherwise the label plus any
      // indicator bar and a margin. Either way it is capped by the command window width less 80,
      // and widened to fit the tool bar.
      constrainedWidth = Math.min(CmdWin.getInstance().getWidth() - 80,
          fScroller.isVisible() ?
          DEFAULT_POPUP_WIDTH :
          fEmptyLabel.getPreferredSize().width + indicatorBarWidth + 40);
      if ((badgeSize != null) && (badgeSize.width > constrainedWidth)) {
        constrainedWidth = badgeSize.width;
      }
    }
    // When the height exceeds the room above, the bottom edge moves down by the excess so the top
    // stays on screen.
    if (constrainedHeight > maxUpperHeight) {
      point.y += (constrainedHeight - maxUpperHeight);
    }
    fLastComputedHeight = constrainedHeight;
    fLastComputedWidth = constrainedWidth;
    // In the example the result is y = 300-250 = 50, height 250.
    return new Rectangle(point.x, point.y - constrainedHeight, constrainedWidth, constrainedHeight);
  }
  
  /**
   * The flag is set around the call so the model listener does not scroll and
   * _isEvaluatingRecalledCommands reports true while the command is issued.
   */
  private void evaluateSelection() {
    fIsEvaluatingSelection = true;
    MLExecuteServices.executeCommand(fTable.getSelectedString());
    if (isAnchored()) {
      clearTextAfterPrompt();
    }
    fIsEvaluatingSelection = false;
  }
  
  /**
   * Removes the prompt line's text after a recalled command has been used.
   */
  private void clearTextAfterPrompt() {
    try {
      CmdWinDocument.getInstance().removeCurrentPromptLine();
    } catch (BadLocationException x) {
      // Shouldn't happen.
    }
  }
  
  /**
   * Adds the selected commands after the prompt without running them.
   */
  private void copySelectionToPrompt() {
    CmdWinEditorKit.appendCommands(fTable.getSelectedCommands());
  }

  // ------------------------------------------------------------------------
  // Private inner classes
  // ------------------------------------------------------------------------

  private class AlignmentPanel extends MJLayeredPane implements TableModelListener {
    /**
     * A null layout means doLayout positions every child, including the actions button that
     * clientOpened adds later on the palette layer.
     */
    private AlignmentPanel() {
      setLayout(null);
      add(fScroller);
      add(fEmptyLabel);
      if (fBackupDialogPane != null) {
        add(fBackupDialogPane);
      }
      fTable.getModel().addTableModelListener(this);
      // The scroll bar appearing or disappearing moves the upper-right button, so the anchored
      // layout is redone.
      fScroller.getVerticalScrollBar().addComponentListener(new ComponentAdapter() {
          @Override
        public void componentShown(ComponentEvent e) {
          if (isAnchored()) {
            revalidate();
          }
        }
          @Override
        public void componentHidden(ComponentEvent e) {
          if (isAnchored()) {
            revalidate();
          }
        }
      });
    }
    /**
     * While anchored and showing, row changes alter how far the rows sit from the top, so the
     * layout is redone.
     */
    public void tableChanged(TableModelEvent e) {
      if (isAnchored() && isShowing()) {
        revalidate();
        repaint();
      }
    }
    @Override
    public void doLayout() {
      int width = getWidth();
      int height = getHeight();
      Insets insets = getInsets();
      int innerWidth = width - insets.left - insets.right;
      int innerHeight = height - insets.top - insets.bottom;
      int originX = insets.left;
      int originY = insets.top;
      // The backup prompt takes its preferred height at the top even when that leaves no room
      // below.
      if (fBackupDialogPane != null) {
        // Best effort when no room.
        Dimension dialogPreferredSize = fBackupDialogPane.getPreferredSize();
        fBackupDialogPane.setBounds(originX, originY, innerWidth, dialogPreferredSize.height);
        originY += dialogPreferredSize.height;
        innerHeight -= dialogPreferredSize.height;
      }
      if (fScroller.isVisible()) {
        Rectangle bounds = new Rectangle(originX, originY, innerWidth, innerHeight);
        // When anchored, rows shorter than the area are pushed down so the newest sits just above
        // the prompt. For example, a 300-high area with 120 of rows puts the scroller 180 lower
        // and 120 high.
        if (isAnchored()) {
          int tableHeight = fTable.getPreferredSize().height;
          if (tableHeight < innerHeight) {
            int slop = innerHeight - tableHeight;
            bounds.y += slop;
            bounds.height -= slop;
          }
        }
        fScroller.setBounds(bounds);
      } else if (fEmptyLabel.isVisible()) {
        fEmptyLabel.setBounds(originX, originY, innerWidth,
            fEmptyLabel.getPreferredSize().height);
      }
      if ((fUpperRightActionsButton != null) && fUpperRightActionsButton.isVisible()) {
        // Draw show actions button on top.
        Dimension prefSize = fUpperRightActionsButton.getPreferredSize();
        // The button is kept 3 pixels from the right edge and moved clear of a visible vertical
        // scroll bar.
        int menuX = width - insets.right - prefSize.width - 3;
        if (fScroller.isVisible() && fScroller.getVerticalScrollBar().isVisible()) {
          menuX -= fScroller.getVerticalScrollBar().getPreferredSize().width;
        }
        fUpperRightActionsButton.setBounds(menuX, insets.top + 2,
          prefSize.width, prefSize.height);
      }
    }
  }

  /**
   * Only when anchored: the menu opens at the top-left of the visible rows, and the window stays
   * focusable while the menu is showing.
   */
  public void showContextMenu() {
    if (isAnchored()) {
      final Window window = SwingUtilities.windowForComponent(AltHistory.this);
      if (window == null) {
          return;
      }
      window.setFocusableWindowState(true);
      Rectangle position = fTable.getVisibleRect();
      showContextMenu(fTable,
        position.x, position.y,
        new PopupMenuListener() {
          public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
            window.setFocusableWindowState(true);            
          }
          public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            window.setFocusableWindowState(false);
          }
          public void popupMenuCanceled(PopupMenuEvent evt) {
            // Ignore.
          }
      });
    }
  }

  /**
   * Built fresh each time, so ToggleErrorAction reads the current selection. The rich-file item
   * appears only when that feature is enabled.
   */
  private JPopupMenu showContextMenu(Component parent, int xPos, int yPos,
    PopupMenuListener menuListener) {
    JPopupMenu menu = new MJPopupMenu();
    menu.add(fCutAction);
    menu.add(fCopyAction);
    menu.add(fDeleteAction);
    menu.add(fUndoAction);
    menu.addSeparator();
    menu.add(fEvaluateAction);
    menu.add(fCreateMFileAction);
    if (MlxFileUtils.isRichScriptEnabled()) {
      menu.add(fCreateRichFileAction);
    }
    menu.add(fCreateShortcutAction);
    menu.add(new ToggleErrorAction());
    if (menuListener != null) {
      menu.addPopupMenuListener(menuListener);
    }
    menu.show(parent, xPos, yPos);
    return menu;
  }
  
  private class LocalMouseListener extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      // A press in an unfocusable anchored popup sends focus back to the command window view so
      // typing continues at the prompt.
      if (isAnchored() &&
          !SwingUtilities.windowForComponent(AltHistory.this).getFocusableWindowState()) {
        XCmdWndView.getInstance().requestFocus();
      }
      // The popup trigger is checked on both press and release because Swing platforms report it
      // on different events.
      if (e.isPopupTrigger()) {
        showContextMenu(e.getComponent(), e.getX(), e.getY(), null);
      }
    }
    @Override
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        showContextMenu(e.getComponent(), e.getX(), e.getY(), null);
      } else if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
        evaluateSelection();
      }
    }
  }
  
  private class PreferenceListener implements FontListener, PrefListener {
    public void fontChanged(Font font) {
      setFont(font);
    }
    public void prefChanged(PrefEvent event) {
      // Background and text color changes are applied separately, each recomputed from the current
      // preferences.
      if (event.getPrefKey().equals("ColorsBackground")) {
        updateBackgroundColor();
      }
      if (event.getPrefKey().equals("ColorsText")) {
        updateForegroundColor();
      }
    }
  }
  
  // ------------------------------------------------------------------------
  // Overrides
  // ------------------------------------------------------------------------
  
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // fTable is null when this runs before the constructor assigns it, for example from a
    // superclass constructor.
    if (fTable != null) {
      fTable.setFont(font);
    }
  }
  
  @Override
  public void requestFocus() {
    // Focus requests on the client go straight to the table.
    fTable.requestFocus();
  }
  
  @Override
  public boolean requestFocusInWindow() {
    return fTable.requestFocusInWindow();
  }
  
  // ------------------------------------------------------------------------
  // Other
  // ------------------------------------------------------------------------
  
  private void updateColors() {
    updateBackgroundColor();
    updateForegroundColor();
  }
  
  private void updateBackgroundColor() {
    // Outside the docked state the preference color is adjusted: white becomes the off-white
    // constant, black becomes dark grey, other dark colors get brighter, and light ones get
    // darker.
    Color bgColor = ColorPrefs.getBackgroundColor();
    if (!isDocked()) {
      if (bgColor.equals(Color.white)) {
        bgColor = UNDOCKED_BACKGROUND_COLOR;
      } else if (bgColor.equals(Color.black)) {
        bgColor = new Color(64, 64, 64);
      } else if (ColorUtils.isDark(bgColor)) {
        bgColor = ColorUtils.brighter(bgColor, 0.9);
      } else {
        bgColor = ColorUtils.darker(bgColor, 0.95);
      }
    }
    setBackground(bgColor);
    fScroller.setBackground(bgColor);
    fScroller.getViewport().setBackground(bgColor);
    fTable.setBackground(bgColor);
    fEmptyLabel.setBackground(bgColor);
    // The empty label always uses the table's secondary text color, whatever the background.
    fEmptyLabel.setForeground(fTable.getSecondaryForeground());
    fAlignmentPanel.setBackground(bgColor);
    if (fUpperRightActionsButton != null) {
      fUpperRightActionsButton.setBackground(bgColor);
    }
  }
  
  private void updateForegroundColor() {
    Color fgColor = ColorPrefs.getTextColor();
    fTable.setForeground(fgColor);
  }
  
  /**
   * Changes only on a real change, with null and "" treated unevenly. null to "" is ignored, null
   * to "ab" starts a session, and "" to null ends one.
   */
  private void setTextToMatch(String textToMatch) {
    if (((fTextToMatch == null) && (textToMatch != null) && (textToMatch.length() > 0)) ||
        ((fTextToMatch != null) && !fTextToMatch.equals(textToMatch))) {
      fTextToMatch = textToMatch;
      // In filter mode the table's rows change. Otherwise the text is highlighted, with an empty
      // string passed as null, and the indicator bar is refreshed.
      if (fFilterMatches) {
        fTable.setFilterText(fTextToMatch);
        updateSelectionDependentActions();
      } else {
        fTable.setTextToHighlight(((textToMatch == null) || (textToMatch.length() == 0)) ?
          null : textToMatch);
        updateMatchIndicatorBarVisibility();
        updateMatchIndicatorBar();
      }
    }
  }
  
  private void updateMatchIndicatorBarVisibility() {
    // Shown only for non-empty text, in highlight mode, with the preference on. Calling this also
    // creates the bar.
    boolean visible = ((fTextToMatch != null) && (fTextToMatch.length() > 0) && !fFilterMatches &&
        CmdHistoryPrefs.getShowMatchIndicatorBar());
    if (getMatchIndicatorBar().isVisible() != visible) {
      fMatchIndicatorBar.setVisible(visible);
      revalidate();
      repaint();
    }
  }
  
  /**
   * Keeps the two radio actions opposite each other and refreshes both the highlights and any
   * recall in progress.
   */
  private void setMatchAnywhere(boolean matchAnywhere) {
    fTable.setMatchAnywhere(matchAnywhere);
    updateMatchIndicatorBar();
    fMatchBeginningAction.setSelected(!matchAnywhere);
    fMatchAnywhereAction.setSelected(matchAnywhere);
    updateMatchRecall();
  }
  
  private void setFilterMatches(boolean filterMatches) {
    if (filterMatches == fFilterMatches) {
      return;
    }
    // The session is ended under the old mode and restarted under the new one, so the old filter
    // or highlight is removed before the new one applies.
    if (fTextToMatch != null) {
      String textToMatch = fTextToMatch;
      setTextToMatch(null); // Clears then resets below.
      fFilterMatches = filterMatches;
      setTextToMatch(textToMatch);
    } else {
      fFilterMatches = filterMatches;
      updateSelectionDependentActions();
    }
  }
  
  /**
   * Filtering is in effect only while a session exists, including the empty-string session.
   */
  private boolean isFiltered() {
    return fFilterMatches && (fTextToMatch != null);
  }
  
  private void updateMatchIndicatorBar() {
    if (fMatchIndicatorModel == null) {
        return;
    }
    if (!fMatchUpdatePending) {
      fMatchUpdatePending = true;
      getMatchIndicatorBar().setPanelValid(false);
      // After a 100 ms one-shot delay, the messages are rebuilt from the highlighted rows, so
      // rapid changes cost a single rebuild.
      Timer timer = new Timer(100, new ActionListener() {
          @Override
        public void actionPerformed(ActionEvent e) {
          // Rebuild the indicator messages from the highlighted rows.
          int[] lineNumbers = fTable.getHighlightedRows();
          List<DefaultMessage> messages = new ArrayList(lineNumbers.length);
          for (int lineNumber : lineNumbers) {
            messages.add(new DefaultMessage(fTable.getCommand(lineNumber), lineNumber));
          }
          fMatchIndicatorModel.update(messages, fTable.getRowCount());
          fMatchIndicatorBar.setPanelValid(true);
          // With the tool bar showing, the selection moves to the nearest match at or above it.
          // For example, with 7 selected and matches [2,5,7] it moves to 8, then back to 7.
          // Selecting the last row clears, then wraps to the final match.
          if (isMatchToolBarVisible() && (lineNumbers.length > 0)) {
            int currentSelection = fTable.getSelectedRow();
            if ((currentSelection == fTable.getRowCount() - 1)) {
              fTable.clearSelection();
            } else if (currentSelection >= 0) {
              fTable.getSelectionModel().setSelectionInterval(
                currentSelection + 1, currentSelection + 1);
            }
            selectPreviousMatch(true);
            updateMatchNavigationActions();
          }
          fMatchUpdatePending = false;
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  }
  
  private void updateMatchNavigationActions() {
    // Each arrow is enabled only when its search finds a row.
    fPreviousMatchAction.setEnabled(getPreviousMatchRow() >= 0);
    fNextMatchAction.setEnabled(getNextMatchRow() >= 0);
  }
  
  /**
   * Opens a temporary tool bar if none shows. When anchored, the selected row is kept in view
   * after the layout change.
   */
  private void startFind() {
    if (!isMatchToolBarVisible()) {
      setMatchToolBarVisible(true);
      setMatchToolBarTemporary(true);
      if (isAnchored()) {
        updateMatchNavigationActions();
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            int row = fTable.getSelectionModel().getMaxSelectionIndex();
            if (row > 0) {
              fTable.ensureRowVisible(row);
            }
          }
        });
      }
      revalidate();
      repaint();
    }
    if (isAnchored()) {
      Window window = SwingUtilities.windowForComponent(AltHistory.this);
      // The anchored window becomes focusable so the field can take focus, and hiding the window
      // cancels the find.
      window.setFocusableWindowState(true);
      ComponentAdapter hideListener = new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent e) {
          cancelFind();
        }
      };
      // Kept as a client property on the tool bar so repeated finds replace the listener instead
      // of stacking them.
      ComponentListener oldHideListener = (ComponentListener)
          fMatchToolBar.getClientProperty("HideListener");
      if (oldHideListener != null) {
        window.removeComponentListener(oldHideListener);
      }
      window.addComponentListener(hideListener);
      fMatchToolBar.putClientProperty("HideListener", hideListener);
    } else {
      fMatchTextField.setText(""); // Allow (potential) 2nd CMD-F to reset the value. 
    }
    fMatchTextField.requestFocus();
  }
  
  /**
   * Does nothing unless the tool bar is showing. The session ends, and a temporary tool bar goes
   * away.
   */
  private void cancelFind() {
    if (isMatchToolBarVisible()) {
      setTextToMatch(null);
      fMatchTextField.setText("");
      if (isMatchToolBarTemporary()) {
        fMatchToolBar.setVisible(false);
        revalidate();
        repaint();
      }
      if (isAnchored()) {
        Window window = SwingUtilities.windowForComponent(AltHistory.this);
        // The anchored window goes back to not focusable and its hide listener is detached.
        window.setFocusableWindowState(false);
        ComponentListener hideListener = (ComponentListener)
            fMatchToolBar.getClientProperty("HideListener");
        if (hideListener != null) {
          window.removeComponentListener(hideListener);
          fMatchToolBar.putClientProperty("HideListener", null);
        }
      } else {
        fMatchTextField.transferFocus();
      }
    }
  }
  
  /**
   * Clearing the field also ends the match through the document listener and moves focus on.
   */
  private ActionListener createClearMatchListener() {
    return new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        fMatchTextField.setText("");
        fMatchTextField.transferFocus();
      }
    };    
  }
  
  // ------------------------------------------------------------------------
  // Inner classes
  // ------------------------------------------------------------------------
    
  private class HistoryClientListener extends DTClientAdapter {
    /**
     * Runs once. It wires the command window view into the focus and key handling and creates the
     * floating actions button.
     */
    public void clientOpened(DTClientEvent clientEvent) {
      if (!fClientOpened) {
        fClientOpened = true;
        XCmdWndView.getInstance().addFocusListener(fFocusAppearanceUpdater);
        XCmdWndView.getInstance().addKeyListener(new CommandWindowKeyListener());
        setMatchToolBarVisible(fShowMatchToolBarAction.isSelected());
        fUpperRightActionsButton = createShowActionsButton();
        fUpperRightActionsButton.setName("Command History Actions Floating Button"); //NON-NLS
        fUpperRightActionsButton.setOpaque(true);
        fUpperRightActionsButton.setBackground(getBackground());
        // The button's icon switches between light and dark versions according to the button's own
        // background.
        ContrastingIcon showActionsIcon = (ContrastingIcon)DTIcon.SHOW_ACTIONS.getIcon();
        fUpperRightActionsButton.setIcon(new ContrastingIcon(showActionsIcon.getLightIcon(),
            showActionsIcon.getDarkIcon()) {
          @Override
          protected Color getBackground() {
            return fUpperRightActionsButton.getBackground();
          }
        });
        updateUpperRightActionButtonVisibility();
        fAlignmentPanel.add(fUpperRightActionsButton, JLayeredPane.PALETTE_LAYER);
        // A pending backup prompt opens the popup so the user sees the choice.
        if (fBackupDialogPane != null) {
          EventQueue.invokeLater(new Runnable() {
              @Override
            public void run() {
              _showPopup();
            }
          });
        }
      }
    }
    @Override
    public void clientClosed(DTClientEvent clientEvent) {
    }
    
    /**
     * If this client was selected, selection moves to the command window once undocking finishes.
     */
    public void clientUndocking(DTClientEvent clientEvent) {
      final Desktop desktop = getParentDesktop();
      if (desktop.isClientSelected(AltHistory.this)) {
        EventQueue.invokeLater(new Runnable() {
            @Override
          public void run() {
            desktop.setClientSelected(CmdWin.getInstance(), true);            
          }
        });
      }
    }
    
    /**
     * Docking drops the prompt ties, takes the docked preferences and uses the plain unfocused
     * selection colors.
     */
    public void clientDocked(DTClientEvent clientEvent) {
      dissociateWithCommandWindow();
      updateColors();
      boolean showExecutionTime = CmdHistoryPrefs.getShowExecutionTimeWhenDocked();
      fTable.setTimeColumnVisible(showExecutionTime);
      fTable.useUnfocusedSelectionColors();
      fShowExecutionTimeAction.setSelected(showExecutionTime);
      boolean showMatchToolBar = CmdHistoryPrefs.getShowMatchBarWhenDocked();
      setMatchToolBarVisible(showMatchToolBar);
      fShowMatchToolBarAction.setSelected(showMatchToolBar);
      updateToolBarActionsButtonVisibility();
      updateUpperRightActionButtonVisibility();
      updateLocationDependentActions();
    }
    /**
     * Leaving the dock ends find and recall and applies the undocked preferences. A
     * preference-shown tool bar is made permanent before it is shown.
     */
    public void clientUndocked(DTClientEvent clientEvent) {
      cancelFind();
      resetRecall();
      updateColors();
      boolean showExecutionTime = CmdHistoryPrefs.getShowExecutionTime();
      fTable.setTimeColumnVisible(showExecutionTime);
      fShowExecutionTimeAction.setSelected(showExecutionTime);
      boolean showMatchToolBar = CmdHistoryPrefs.getShowMatchToolBar();
      if (showMatchToolBar) {
        setMatchToolBarTemporary(false);
      }
      setMatchToolBarVisible(showMatchToolBar);
      fShowMatchToolBarAction.setSelected(showMatchToolBar);
      updateToolBarActionsButtonVisibility();
      updateUpperRightActionButtonVisibility();
    }
    
    /**
     * Being torn off the prompt also drops the prompt ties.
     */
    public void clientTornOff(DTClientEvent clientEvent) {
      dissociateWithCommandWindow();
      updateToolBarActionsButtonVisibility();
      updateUpperRightActionButtonVisibility();
      updateLocationDependentActions();
    }
    
    /**
     * Anchoring starts with no selection, scrolled to the newest entry.
     */
    public void clientAnchored(DTClientEvent clientEvent) {
      fTable.clearSelection();
      fTable.scrollToBottom();
      fTable.useFocusedSelectionColors();
      updateToolBarActionsButtonVisibility();
      updateUpperRightActionButtonVisibility();
      updateLocationDependentActions();
    }
        
    /**
     * When the anchored window's size differs from what getPopupBounds last computed, the user
     * resized it, so the new height or width is saved.
     */
    public void clientResized(DTClientEvent clientEvent) {
      if (isAnchored() && !fEmptyLabel.isVisible()) {
        Window window = SwingUtilities.windowForComponent(AltHistory.this);
        Rectangle bounds = window.getBounds();
        if (bounds.height != fLastComputedHeight) {
          Prefs.setIntegerPref(PREF_ROOT + POPUP_HEIGHT_KEY, bounds.height);
        }
        if (bounds.width != fLastComputedWidth) {
          Prefs.setIntegerPref(PREF_ROOT + POPUP_WIDTH_KEY, bounds.width);
        }
      }
    }
  }
  
  /**
   * Closes an anchored history while the command window moves, and reopens it afterward.
   */
  private class CommandWindowClientListener extends DTClientAdapter {
    private boolean iIsShowPending;
    public void clientDocking(DTClientEvent clientEvent) {
      hideHistory();
    }
    public void clientUndocking(DTClientEvent clientEvent) {
      hideHistory();
    }
    public void clientDocked(DTClientEvent clientEvent) {
      showHistory();
      hidePopup();
    }
    
    public void clientUndocked(DTClientEvent clientEvent) {
      showHistory();
    }
    
    private void hideHistory() {
      Desktop desktop = getParentDesktop();
      // iIsShowPending records that this listener closed the history, so only that case reopens
      // it.
      if (desktop.isClientShowing(CLIENT_NAME) && isAnchored()) {
        desktop.closeClient(CLIENT_NAME);
        iIsShowPending = true;
      }
    }
    private void showHistory() {
      if (iIsShowPending) {
        // The collapse animation is turned off just for this reopen.
        DTOnTopWindow.setSuppressCollapseAnimation(true);
        getParentDesktop().showClient(CLIENT_NAME);
        DTOnTopWindow.setSuppressCollapseAnimation(false);
        iIsShowPending = false;
      }
    }
  }

  private class FocusAppearanceUpdater implements FocusListener {
      @Override
    public void focusGained(FocusEvent e) {
      updateAppearance();
    }
      @Override
    public void focusLost(FocusEvent e) {
      // A permanent loss always updates. A temporary loss updates only when undocked and not
      // anchored, when the other side is unknown, or when focus moved to another top-level window.
      if (!e.isTemporary() || (!isDocked() && !isAnchored()) ||
          (e.getOppositeComponent() == null) ||
          (WindowUtils.getTopmostWindow(e.getComponent()) !=
          WindowUtils.getTopmostWindow(e.getOppositeComponent()))) {
        updateAppearance();
      }
    }
    private void updateAppearance() {
      Component owner =
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      // Counts as focused when the table, the match field, or, while anchored, the command window
      // view holds focus.
      boolean hasFocus = (owner != null) &&
          ((owner == fTable) || (owner == fMatchTextField) ||
          (isAnchored() && (owner == XCmdWndView.getInstance())));
      if (hasFocus) {
        fTable.useFocusedSelectionColors();
      } else {
        fTable.useUnfocusedSelectionColors();
      }
    }
  }

  /**
   * Adjusts the command window while the anchored popup is visible and puts it back when the popup
   * hides.
   */
  private class PopupVisibilityListener extends ComponentAdapter {
    
    private Window iWindow;
    private boolean iPushedPrompt;
    
    private PopupVisibilityListener(Window window) {
      iWindow = window;
      window.addComponentListener(this);
    }
    
    private void dispose() {
      restoreCommandWindow();
      iWindow.removeComponentListener(this);
    }
    
      @Override
    public void componentShown(ComponentEvent e) {
      // A horizontal scroll bar that is not showing is turned off. The prompt is pushed down by
      // any overlap; for example, a popup bottom at 320 over a prompt at 300 pushes 20.
      if (isAnchored()) {
        JScrollPane scrollPane = XCmdWndView.getInstance().getScrollPane(); 
        if (!scrollPane.getHorizontalScrollBar().isVisible()) {
          scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        Point promptPoint = getPromptLocation();
        Rectangle windowBounds = iWindow.getBounds();
        int windowBottom = windowBounds.y + windowBounds.height;
        if (windowBottom > promptPoint.y + 1) {
          XCmdWndView.getInstance().pushPrompt(windowBottom - promptPoint.y);
          iPushedPrompt = true;
        }
      }
    }
      @Override
    public void componentHidden(ComponentEvent e) {
      // Hiding the popup clears the field and sets the session to null directly, without going
      // through setTextToMatch.
      restoreCommandWindow();
      if (isAnchored()) {
        if (fMatchTextField != null) {
          fMatchTextField.setText("");
          fTextToMatch = null;
        }
        // With the "..." preference, the recalled commands are appended to the prompt; otherwise
        // the command window scrolls to the bottom.
        if (showDotDotDotForMultiSelectWhenAnchored()) {
          CmdWinEditorKit.appendRecalledCommands();
        } else {
          XCmdWndView.getInstance().scrollToBottom();
        }
      }
    }
    
      private void restoreCommandWindow() {
        JScrollPane scrollPane = XCmdWndView.getInstance().getScrollPane(); 
        // A NEVER policy here is taken as one set by componentShown and is put back to AS_NEEDED.
        if (scrollPane.getHorizontalScrollBarPolicy() ==
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
          scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          XCmdWndView.getInstance().revalidate();
          XCmdWndView.getInstance().scrollToBottom();
        }
        if (iPushedPrompt) {
          XCmdWndView.getInstance().popPrompt();
          iPushedPrompt = false;
        }
      }
  
  }

  private class CommandWindowKeyListener extends KeyAdapter {
      @Override
    public void keyPressed(KeyEvent event) {
      // Only chords with Ctrl, Meta, Alt or AltGr, action keys and Delete are considered, and only
      // while anchored with no text selected in the command window.
      int modifiers = event.getModifiers();
      if (((modifiers & MODIFIER_MASK) != 0) ||
          event.isActionKey() || (event.getKeyCode() == KeyEvent.VK_DELETE)) {
        if (isAnchored() &&
            XCmdWndView.getInstance().getSelectionStart() ==
                XCmdWndView.getInstance().getSelectionEnd()) {
          Object actionName =
              fTable.getInputMap().get(KeyStroke.getKeyStrokeForEvent(event));
          // Delete is forwarded only with the caret at the end of the command window document; the
          // table's own bindings decide which action applies.
          if ((actionName != null) && (!actionName.equals(fDeleteAction.getActionID()) ||
              (XCmdWndView.getInstance().getCaret().getDot() >=
              CmdWinDocument.getInstance().getLength()))) {
            Action action = fTable.getActionMap().get(actionName);
            // Forwarded when the action is enabled and either the popup is showing with the
            // forward flag or the action carries the even-if-not-showing flag. The event is then
            // consumed.
            if ((action != null) && action.isEnabled() &&
                ((isShowing() &&
               (action.getValue(FORWARD_FROM_COMMAND_WINDOW) == Boolean.TRUE)) ||
                (action.getValue(FORWARD_EVEN_IF_NOT_SHOWING) == Boolean.TRUE))) {
              action.actionPerformed(new ActionEvent(XCmdWndView.getInstance(),
                  ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.ACTION_COMMAND_KEY),
                  modifiers));
              event.consume();
            }  
          }
        }
      }
    }
  }
  
  
  /**
   * Disabled until a selection exists; see updateSelectionDependentActions.
   */
  private class CutAction extends AbstractCutAction {
    CutAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "cut-to-clipboard", this);//NON-NLS
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.CUT.toString());
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      fTable.cutSelectedCommands();
      // When anchored, the recalled text at the prompt is removed as well.
      if (isAnchored()) {
        clearTextAfterPrompt();
      }
    }
  }
  
  private class CopyAction extends AbstractCopyAction {
    CopyAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "copy-to-clipboard", this);//NON-NLS
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.COPY.toString());
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      fTable.copySelectedCommands();
    }
  }
  
  /**
   * Enabled whenever the table reports something to undo.
   */
  private class UndoAction extends MJAbstractAction {
    UndoAction() {
      setComponentName("UndoDelete"); //NON-NLS
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "undo", this);//NON-NLS
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.UNDO.toString());
      setName(sRes.getString("action.undo_delete"));
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // A view at the bottom stays at the bottom. Otherwise the old position is restored after the
      // table updates.
      boolean atBottom = ((MJScrollPane)fScroller).isAtBottom();
      final Point position = fScroller.getViewport().getViewPosition();
      fTable.undoLastDeletion();
      hideEmptyLabel();
      updateUndoAction();
      if (atBottom) {
        fTable.scrollToBottom();
      } else {
        // Restore the previous view position after the table updates.
        EventQueue.invokeLater(new Runnable() { public void run() { 
          fScroller.getViewport().setViewPosition(position); } });
      }
    }
  }
  
  private class SelectAllAction extends MJAbstractAction {
    SelectAllAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "select-all", this);//NON-NLS
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.SELECT_ALL.toString());
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      fTable.selectAll();
    }
  }
  
  private class FindAction extends MJAbstractAction {
    FindAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "find-and-replace", this);//NON-NLS
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      startFind();
    }
  }

  private class InsertTimeStampAction extends MJAbstractAction {
    InsertTimeStampAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
     "CommandHistory", "inset-time-stamp", this);//NON-NLS
      setComponentName("InsertTimeStamp"); //NON-NLS
    }
    /**
     * Adds a time stamp entry to the collection.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      fCollection.addTimeStamp();
    }
  }
  
  /**
   * Disabled until a selection exists.
   */
  private class DeleteAction extends MJAbstractAction {
    DeleteAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "delete-next", this);//NON-NLS
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      fTable.deleteSelectedCommands();
      if (isAnchored()) {
        // fBlockReset keeps resetRecall from hiding the popup while the prompt line is removed.
        fBlockReset = true;
        try {
          CmdWinDocument.getInstance().removeCurrentPromptLine();
        } catch (BadLocationException x) {
          // Shouldn't happen.
        }
        fBlockReset = false;
      }
    }
  }
  
  private class ClearAction extends MJAbstractAction {
    ClearAction() {
      super(sRes.getString("action.delete_entire_history"));
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "clear-command-history", this);//NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // The confirmation runs with the Linux deactivation guard in place, which is removed right
      // after.
      Runnable blockDeactivation = blockDeactivationOnLinux();
      int selection = MJOptionPane.showConfirmDialog(
          AltHistory.this, sRes.getString("message.delete_entire_history"), TITLE,
          JOptionPane.YES_NO_OPTION);
      blockDeactivation.run();
      if (selection == JOptionPane.YES_OPTION) {
        clear();
      }
    }
  }
  
  /**
   * On Linux, when not docked, the first deactivation of the top-level frame brings the
   * deactivated window back to front. The returned runnable removes that listener; otherwise it
   * does nothing.
   */
  private Runnable blockDeactivationOnLinux() {
    Runnable remover;
    if (PlatformInfo.isLinux() && !isDocked()) {
      final JFrame frame = (JFrame)WindowUtils.getTopmostWindow(AltHistory.this);
      final WindowAdapter listener = new WindowAdapter() {
        @Override
        public void windowDeactivated(WindowEvent event) {
          event.getWindow().toFront();
          frame.removeWindowListener(this);
        }
      };
      frame.addWindowListener(listener);
      remover = new Runnable() {
        public void run() {
          frame.removeWindowListener(listener);
        }
      };
    } else {
      remover = new Runnable() {
        public void run() { }
      };
    }
    return remover;
  }

  private class PrintAction extends AbstractPrintAction {
    PrintAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "print", this);//NON-NLS
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.PRINT.toString());
      setEnabled(true);
    }
    @Override
    public void actionPerformed(ActionEvent event) {
      Runnable blockDeactivation = blockDeactivationOnLinux();
      CmdHistoryPrinter.printCommands(fTable, fCollection.getAllCommands());
      blockDeactivation.run();
    }
  }

  private class PrintSelectionAction extends MJAbstractAction {
    PrintSelectionAction() {
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.PRINT_SELECTION.toString());
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "print-selection", this);//NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent event) {
      Runnable blockDeactivation = blockDeactivationOnLinux();
      CmdHistoryPrinter.printCommands(fTable, fTable.getSelectedCommands());
      blockDeactivation.run();
    }
  }
  
  private class PageSetupAction extends AbstractPageSetupAction {
    PageSetupAction() {
      ContextTargetingManager.setToolName(this, DTMenuMergeTag.PAGE_SETUP.toString());
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "show-page-setup", this);//NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent event) {
      Runnable blockDeactivation = blockDeactivationOnLinux();
      CmdHistoryPrinter.getInstance().pageSetup();
      blockDeactivation.run();
    }
  }
  
  private class EvaluateAction extends MJAbstractAction {
    EvaluateAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "evaluate-selection", this);//NON-NLS
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      evaluateSelection();
    }
  }

    /**
     * Shift+Enter puts the selection at the prompt and then selects the command window.
     */
    private class CopyToPromptAction extends MJAbstractAction {
    CopyToPromptAction() {
      setComponentName("CopyToPrompt"); //NON-NLS
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
      putValue(Action.ACTION_COMMAND_KEY, "copy-to-prompt"); //NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      copySelectionToPrompt();
    Desktop desktop = getParentDesktop();
    if (desktop != null) {
      desktop.setClientSelected(CmdWin.getInstance(), true);    
    }
   }
  }

  /**
   * Built for each context menu. It reads the selection once, so its label and what it does
   * reflect the selection when the menu opened.
   */
  private class ToggleErrorAction extends MJAbstractAction {
    private boolean iCausedError;
    ToggleErrorAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "toggle-error-flag", this);//NON-NLS
      String name = "action.set_error_indicator";
      if (fTable.getSelectedRowCount() == 0) {
        setEnabled(false);
      } else {
        iCausedError = fTable.selectionCausedError();
        name = iCausedError ? "action.clear_error_indicator" : "action.set_error_indicator";
      }
      setName(sRes.getString(name));
      setComponentName("ToggleError");//NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // Flips the error flag of the selection to the opposite of what was read at construction.
      fTable.setCausedErrorForSelection(!iCausedError);
    }
  }
  
  private class CreateMFileAction extends MJAbstractAction {
    CreateMFileAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "create-mfile-from-selection",//NON-NLS
          this);
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      MLEditorServices.getEditorApplication().newEditor(fTable.getSelectedString());
      if (isAnchored()) {
        resetRecall();
        clearTextAfterPrompt();
      }
    }
  }

  private class CreateRichFileAction extends MJAbstractAction {
    CreateRichFileAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
        "CommandHistory", "create-richfile-from-selection",//NON-NLS
        this);
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // The live editor is reached by name through reflection. Any failure is ignored, and then
        // the recall reset is skipped too.
        try {
            Class<?> application = Class.forName("com.mathworks.mde.liveeditor.LiveEditorApplication");//NON-NLS
            Object applicationInstance = application.getMethod("getInstance").invoke(null);//NON-NLS
            applicationInstance.getClass().getMethod(
                    "openAsLiveCode", Component.class,String.class).invoke(applicationInstance,//NON-NLS
                            MatlabDesktopServices.getDesktop().getMainFrame(),
                            fTable.getSelectedString());
            if (isAnchored()) {
                resetRecall();
                clearTextAfterPrompt();
            }
        } catch(Exception err){
            // Ignore.
        }
    }
  }

  private class CreateShortcutAction extends MJAbstractAction {
    CreateShortcutAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "create-shortcut-from-selection",//NON-NLS
          this);
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
    }
    /**
     * The selection is read before resetRecall clears it.
     */
    public void actionPerformed(ActionEvent e) {
      String contents = fTable.getSelectedString();
      if (isAnchored()) {
        resetRecall();
        clearTextAfterPrompt();
      }
      ShortcutEditor.invoke(null, contents,
          ShortcutUtils.getDefaultToolbarCategoryName());
    }
  }

  private class MatchCaseAction extends MJAbstractAction implements PrefListener {
    MatchCaseAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "match-case", this);//NON-NLS
      setComponentName("ToggleCaseSensitivity"); //NON-NLS
      setSelected(CmdHistoryPrefs.getMatchCase());
      setTip(sRes.getString("tip.match_case"));
      putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
      Prefs.addListener(this, "CommandHistoryMatchCase"); //NON-NLS
    }
    /**
     * A toggle button flips its own state, so only other sources such as key strokes flip it here.
     * The preference is then written, and prefChanged applies it.
     */
    public void actionPerformed(ActionEvent e) {
      if (!(e.getSource() instanceof AbstractButton)) {
          setSelected(!isSelected());
      }
      CmdHistoryPrefs.setMatchCase(isSelected());
    }
    public void prefChanged(PrefEvent event) {
      setSelected(CmdHistoryPrefs.getMatchCase());
      fTable.setCaseSensitiveMatching(isSelected());
      updateMatchIndicatorBar();
      updateMatchRecall();
    }
  }
  
  private class MatchAnywhereAction extends MJAbstractAction implements PrefListener {
    MatchAnywhereAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "match-anywhere", this);//NON-NLS
      setComponentName("MatchAnywhere"); //NON-NLS
      setSelected(CmdHistoryPrefs.getMatchAnywhere());
      setTip(sRes.getString("tip.match_anywhere"));
      putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
      Prefs.addListener(this, "CommandHistoryMatchAnywhere"); //NON-NLS
    }
    /**
     * Only writes the preference. Both radio actions listen to the same key, so setMatchAnywhere
     * runs twice per change.
     */
    public void actionPerformed(ActionEvent e) {
      CmdHistoryPrefs.setMatchAnywhere(true);
    }
    public void prefChanged(PrefEvent event) {
      setMatchAnywhere(CmdHistoryPrefs.getMatchAnywhere());
    }
  }
  
  private class MatchBeginningAction extends MJAbstractAction implements PrefListener {
    MatchBeginningAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "match-beginning", this);//NON-NLS
      setComponentName("MatchBeginning"); //NON-NLS
      setSelected(!CmdHistoryPrefs.getMatchAnywhere());
      setTip(sRes.getString("tip.match_beginning"));
      putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
      Prefs.addListener(this, "CommandHistoryMatchAnywhere"); //NON-NLS
    }
    public void actionPerformed(ActionEvent e) {
      CmdHistoryPrefs.setMatchAnywhere(false);
    }
    public void prefChanged(PrefEvent event) {
      setMatchAnywhere(CmdHistoryPrefs.getMatchAnywhere());
    }
  }
  
  private class FilterMatchesAction extends MJAbstractAction implements PrefListener {
    FilterMatchesAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "CommandHistory", "filter-matches", this);//NON-NLS
      setComponentName("FilterMatches"); //NON-NLS
      setSelected(fFilterMatches);
      setTip(sRes.getString("tip.filter_matches"));
      putValue(FORWARD_EVEN_IF_NOT_SHOWING, true);
      Prefs.addListener(this, "CommandHistoryFilterMatches"); //NON-NLS
    }
    /**
     * Same toggle handling as MatchCaseAction; prefChanged then applies the new mode through
     * setFilterMatches.
     */
    public void actionPerformed(ActionEvent e) {
      if (!(e.getSource() instanceof AbstractButton)) {
          setSelected(!isSelected());
      }
      CmdHistoryPrefs.setFilterMatches(isSelected());
    }
    public void prefChanged(PrefEvent event) {
      setSelected(CmdHistoryPrefs.getFilterMatches());
      setFilterMatches(isSelected());
    }
  }
  
  private class ShowExecutionTimeAction extends MJAbstractAction implements PrefListener {
    ShowExecutionTimeAction() {
      super(sRes.getString("action.show_execution_time"));
      setComponentName("ShowExecutionTime"); //NON-NLS
      Prefs.addListener(this, "CommandHistoryShowExecutionTime"); //NON-NLS
      Prefs.addListener(this, "CommandHistoryShowExecutionTimeWhenDocked"); //NON-NLS
    }
    public void actionPerformed(ActionEvent e) {
      // Writes whichever preference matches the current location; prefChanged then reads back the
      // one that applies.
      if (isDocked()) {
        CmdHistoryPrefs.setShowExecutionTimeWhenDocked(isSelected());
      } else {
        CmdHistoryPrefs.setShowExecutionTime(isSelected());
      }
    }
    public void prefChanged(PrefEvent event) {
      setSelected(isDocked() ?
        CmdHistoryPrefs.getShowExecutionTimeWhenDocked() :
        CmdHistoryPrefs.getShowExecutionTime());
      fTable.setTimeColumnVisible(isSelected());
    }
  }
  
  private class ShowMatchToolBarAction extends MJAbstractAction implements PrefListener {
    ShowMatchToolBarAction() {
      super(sRes.getString("action.show_match_tool_bar"));
      setComponentName("ShowMatchToolBar"); //NON-NLS
      Prefs.addListener(this, "CommandHistoryShowMatchBar"); //NON-NLS
      Prefs.addListener(this, "CommandHistoryShowMatchBarWhenDocked"); //NON-NLS
    }
    public void actionPerformed(ActionEvent e) {
      if (isDocked()) {
        CmdHistoryPrefs.setShowMatchBarWhenDocked(isSelected());
      } else {
        CmdHistoryPrefs.setShowMatchToolBar(isSelected());
      }
    }
    public void prefChanged(PrefEvent event) {
      setSelected(isDocked() ? CmdHistoryPrefs.getShowMatchBarWhenDocked() :
        CmdHistoryPrefs.getShowMatchToolBar());
      // The tool bar is changed only once a desktop is attached. A selected preference makes it
      // permanent.
      if (getParentDesktop() != null) {
        setMatchToolBarVisible(isSelected());
      }
      if (isSelected()) {
        setMatchToolBarTemporary(false);
      }
    }
  }
  
  private class ShowMatchIndicatorBarAction extends MJAbstractAction implements PrefListener {
    ShowMatchIndicatorBarAction() {
      super(sRes.getString("action.show_match_indicator_bar"));
      setComponentName("ShowMatchIndicatorBar"); //NON-NLS
      setSelected(CmdHistoryPrefs.getShowMatchIndicatorBar());
      Prefs.addListener(this, "CommandHistoryShowMachIndicatorBar"); //NON-NLS
    }
    /**
     * Writes the preference; prefChanged shows or hides the bar.
     */
    public void actionPerformed(ActionEvent e) {
      CmdHistoryPrefs.setShowMatchIndicatorBar(isSelected());
    }
    public void prefChanged(PrefEvent event) {
      setSelected(CmdHistoryPrefs.getShowMatchIndicatorBar());
      updateMatchIndicatorBarVisibility();
    }
  }

  private class PreviousMatchAction extends MJAbstractAction {
    PreviousMatchAction() {
      super("", MiscellaneousIcon.OPEN_ARROW.getIcon());
      setComponentName("GoToPreviousMatch"); //NON-NLS
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
      putValue(Action.ACTION_COMMAND_KEY, "previous-match"); //NON-NLS
      setEnabled(false);
      setTip(sRes.getString("tip.previous_match"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // No wrapping here; the summary square click wraps instead.
      selectPreviousMatch(false);
    }
  }
  
  private class NextMatchAction extends MJAbstractAction {
    NextMatchAction() {
      super("", MiscellaneousIcon.CLOSE_ARROW.getIcon());
      setComponentName("GoToNextMatch"); //NON-NLS
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
      putValue(Action.ACTION_COMMAND_KEY, "next-match"); //NON-NLS
      setTip(sRes.getString("tip.next_match"));
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      selectNextMatch();
    }
  }

  private class ExtendToPreviousMatchAction extends MJAbstractAction {
    ExtendToPreviousMatchAction() {
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK));
      putValue(Action.ACTION_COMMAND_KEY, "extend-to-previous-match"); //NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      extendSelectionToPreviousMatch();
    }
  }
  
  private class ExtendToNextMatchAction extends MJAbstractAction {
    ExtendToNextMatchAction() {
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK));
      putValue(Action.ACTION_COMMAND_KEY, "extend-to-next-match"); //NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      extendSelectionToNextMatch();
    }
  }

  private class CancelFindAction extends MJAbstractAction {
    CancelFindAction() {
      super("", MiscellaneousIcon.CANCEL_15x15.getIcon());
      setComponentName("CancelFind"); //NON-NLS
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
      putValue(Action.ACTION_COMMAND_KEY, "cancel-find"); //NON-NLS
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      cancelFind();
    }
  }

  /**
   * Enabled only while anchored; see updateLocationDependentActions.
   */
  private class DockAction extends MJAbstractAction {
    DockAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "MATLABDesktop", "dock", this);//NON-NLS
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      Desktop desktop = getParentDesktop();
      if ((desktop != null) && isAnchored()) {
        desktop.setClientDocked(AltHistory.this, true);
      }    
    }
  }
  
  private class CloseAction extends MJAbstractAction {
    CloseAction() {
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
          "MATLABDesktop", "close-item", this);//NON-NLS
      putValue(FORWARD_FROM_COMMAND_WINDOW, true);
      setEnabled(false);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      if (isAnchored()) {
        hidePopup();
      }
    }
  }

  /**
   * Paint for each match marker: a flat highlight color spread over one panel width.
   */
  private static final Paint MESSAGE_PAINT = new GradientPaint(0, 0,
    CommandStyleInfo.HIGHLIGHT_BACKGROUND, MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
    CommandStyleInfo.HIGHLIGHT_BACKGROUND);

  /**
   * Summary square paint when matches exist, a gradient from a lighter to a darker highlight
   * color.
   */
  private static final Paint MESSAGES_PAINT = new GradientPaint(0, 0,
    ColorUtils.mixColors(CommandStyleInfo.HIGHLIGHT_BACKGROUND, Color.white, .5f),
    MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
    ColorUtils.darker(CommandStyleInfo.HIGHLIGHT_BACKGROUND, .9f));

  private static final Paint NO_MESSAGES_PAINT = new GradientPaint(0, 0,
    Color.WHITE, MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
    INDICATOR_BAR_BACKGROUND_COLOR);

  /**
   * Chooses the marker and summary paints; the summary switches by whether any messages exist.
   */
  public class MatchIndicatorPainter implements MessagePanelPainter {
    @Override
    public Paint getPaintForMessage(Object message) {
      return MESSAGE_PAINT;
    }
    @Override
    public Paint getPaintForSummary(MessageModel messageModel) {
      return (messageModel.getMessageCount() == 0) ? NO_MESSAGES_PAINT : MESSAGES_PAINT;
    }
  }
  
  /**
   * Receives the recalled commands, possibly an empty array, after a recall selection change.
   */
  public interface RecallListener {
      void commandRecalled(String[] commands);
  }
}
