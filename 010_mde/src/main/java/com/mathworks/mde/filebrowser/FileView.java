/*
 * Shows the contents of one folder as a sortable table of names, types, dates and descriptions,
 * and runs the open, run, import, edit, copy, cut, paste, rename, delete, new-item and add-to-path
 * commands on the selected rows. Setting a path starts a LoadNewDirectoryThread, which clears the
 * shared table model, filters each entry through shouldAddFile and fires table events on the event
 * dispatch thread. A path requested while a load is running is queued on that thread, and the
 * running load is asked to stop through fStopRequested. Copy and cut go through a TransferHandler
 * that writes a java file list to the system clipboard, and paste reads it back in
 * pasteFromClipboard. Renames and new items end in editCommitted, and a fixed-rate timer task
 * refreshes incrementally when the folder's entry count or modification time changes.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

  private static final int FILE_LIMIT = 1000;

  /**
   * Bit flags for the constructor's options argument; each one turns on a column, a filter or the
   * comment block, and getFileFilter rebuilds the filter part of such a mask from the same bit
   * values.
   */
  public static final int SHOW_M_FILES_OPTION = 0x0001;
  public static final int SHOW_MEX_FILES_OPTION = 0x0002;
  public static final int SHOW_MAT_FILES_OPTION = 0x0004;
  public static final int SHOW_MDL_FILES_OPTION = 0x0008;
  public static final int SHOW_ALL_FILES_OPTION = 0x0010;
  public static final int SHOW_DIRECTORIES_OPTION = 0x0020;
  public static final int SHOW_LAST_MODIFIED_OPTION = 0x0040;
  public static final int SHOW_DESCRIPTIONS_OPTION = 0x0080;
  public static final int SHOW_COMMENT_BLOCK_OPTION = 0x0100;
  public static final int SHOW_FILE_TYPES_OPTION = 0x0200;
  public static final int SHOW_FIG_FILES_OPTION = 0x0400;
  public static final int SHOW_P_FILES_OPTION = 0x0800;
  public static final int SHOW_MATLAB_FILES_OPTION = 0x1000;
  public static final int SHOW_STATEFLOW_FILES_OPTION = 0x2000;
  public static final int SHOW_REALTIME_FILES_OPTION = 0x4000;

  /**
   * Command identifiers. The values 13, 15, 17 and 18 (RENAME, NEW_DIRECTORY, NEW_MODEL, NEW) are
   * the literals stored in fCurrentEditOperation, which tell editCommitted what the committed name
   * is for.
   */
  static final int NEW_PROJECT                  = 1;
  static final int SHOW_FILES                   = 3;
  static final int GO_UP_DIR                    = 5;
  static final int SHOW_DESCRIPTIONS            = 6;
  static final int SHOW_LAST_MODIFIED           = 7;
  static final int SHOW_COMMENT_BLOCK           = 8;
  static final int REFRESH                      = 9;
  static final int RUN_M_FILE                   = 10;
  static final int LOAD_FILE                    = 11;
  static final int RENAME                       = 13;
  static final int VIEW_HELP                    = 14;
  static final int NEW_DIRECTORY                = 15;
  static final int EDIT_FILE                    = 16;
  static final int NEW_MODEL                    = 17;
  static final int NEW                          = 18;
  static final int OPEN_SEL                     = 140;
  static final int CHANGE_ROW_HEIGHT            = 150;

  static final int SHOW_M_FILES                 = 2220;
  static final int SHOW_MEX_FILES               = 2221;
  static final int SHOW_MAT_FILES               = 2222;
  static final int SHOW_FIG_FILES               = 2223;
  static final int SHOW_P_FILES                 = 2224;
  static final int SHOW_MDL_FILES               = 2225;
  static final int SHOW_STATEFLOW_FILES         = 2226;
  static final int SHOW_REALTIME_FILES          = 2227;
  static final int SHOW_MATLAB_FILES            = 2228;
  static final int SHOW_ALL_FILES               = 2229;
  static final int SHOW_DIRECTORIES             = 2230;

  static final int ADD_TO_PATH                  = 30;
  static final int ADD_SELECTED_TO_PATH         = 31;
  static final int ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH = 32;
  static final int SHOW_CWD                     = 34;
  static final int SET_CWD                      = 35;
  static final int ALWAYS_SHOW_CWD              = 36;

  public static final int IDCUT = 900;
  public static final int IDCOPY = 910;

  /**
   * Same value that deleteSelectedFiles stores in its dialogResult when the user picks Yes to All;
   * no further confirmation is shown after that.
   */
  private static final int YES_TO_ALL = 100;
  
  /**
   * Platform path separator, used when joining the current folder with a row name.
   */
  private static String sSeparator = System.getProperty("file.separator");
  /**
   * Most recently constructed view. setWaitCursorOnEventThread (off the event thread), doCopy and
   * CopyAction reach the view through this field rather than through their own reference.
   */
  static FileView sFileView = null;

  /**
   * One model shared through a static field and replaced by each constructor. Rows are stored here
   * but read through fSorter, so the row indexes passed around this class are sorter (view order)
   * indexes.
   */
  private static FileViewTableModel sFileTableModel;

  static ResourceBundle sRes =
      ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
  /**
   * Name shown for the level above all folders: a localized name on the platform that
   * PlatformInfo.getPlatform reports as 1, the separator elsewhere. On platforms other than
   * Windows, handleRootDirectory stores it as the path.
   */
  private static final String sRootDirName =
      (PlatformInfo.getPlatform() == 1) ?
          sRes.getString("MyComputer") : sSeparator;
  /**
   * Auto-refresh timer shared by all instances; null while stopped, so startTimerThread creates at
   * most one.
   */
  private static Timer sTimer;

  private MJPopupMenu fFilePopupMenu;
  private MJMenu fFilterSubmenu;
  private MJMenu fNewMenu;
  private MJPanel fFilePanel;
  private FileListTable fFileTableView;
  private MJScrollPane fScrollPane;
  private MJSplitPane fFileSplitter;
  private MJFrame fFrame = null;
  private MJTextArea fCommentDisplay;
  private MJScrollPane fCommentDisplayScrollPane;
  /**
   * Not assigned anywhere in this class, so doLayout recomputes the row height from the font on
   * every layout.
   */
  private int fRowHeight = -1;
  private Color fBgColor, fFgColor;
  /**
   * Folder last listed by updateNewDirectory. UpdateListener reassigns it when it sees a different
   * path and reads its entry count and modification time on each tick.
   */
  private File fCurrentDir; // currently displayed Directory
  /**
   * Entry count of the last listed folder, including entries the filters hid; startTimerThread
   * skips auto refresh when it is 1000 or more.
   */
  private int fNumFilesInCurrentDir = 0;

  private boolean fShowCommentBlock  = false;
  private boolean fShowModifiedDates = true;
  private boolean fShowFileTypes     = true;
  private boolean fShowMFiles        = true;
  private boolean fShowMexFiles      = false;
  private boolean fShowMatFiles      = false;
  private boolean fShowMdlFiles      = false;
  private boolean fShowFigFiles      = false;
  private boolean fShowPFiles        = false;
  private boolean fShowStateflowFiles = false;
  private boolean fShowRealtimeFiles = false;
  private boolean fShowAllFiles      = false;
  private boolean fShowMatlabFiles   = false;
  private boolean fShowDirectories   = true;
  /**
   * Cooperative cancel flag read by addFilesToView, refreshDirectory and UpdateListener.
   * setPathName sets it when a path arrives during a load, and stopTimerThread sets it too. The
   * load thread clears it in its constructor and again at the end of its run.
   */
  private boolean fStopRequested     = false;
  /**
   * Set after a model file is created; the next refreshDirectory call only clears it, so exactly
   * one refresh after creating a model is skipped.
   */
  private boolean fDoNotRefresh      = false;
  /**
   * Filled in by the asynchronous Simulink folder check; enableCommandsContinued copies it into
   * the new-model action.
   */
  private boolean fSimulinkInstalled = false;
  /**
   * When true, opening a folder or going up issues a MATLAB cd command instead of calling
   * setPathName.
   */
  private boolean fAlwaysShowMatlabCwd = false;

  /**
   * Set when the read-only delete prompt is answered with a choice other than delete-this, skip or
   * cancel; later read-only files are then made writable without asking. Reset at the end of
   * deleteSelectedFiles.
   */
  private boolean fChangeAll = false;
  /**
   * Ends the delete loop at the next file and makes deleteReadOnlyFile skip the remaining files;
   * reset at the end of deleteSelectedFiles.
   */
  private boolean fCancelDelete = false;
  /**
   * True while a modal alert or delete confirmation is open; UpdateListener skips refreshing
   * during that time.
   */
  boolean fAlerting = false;
  private boolean fEditCommitted = false;
  private boolean fActionsInitialized = false;
  /**
   * One of RENAME (13), NEW_DIRECTORY (15), NEW_MODEL (17) or NEW (18). Set by startRenameEditing
   * and createNewFile, and read by editCommitted and refreshDirectory.
   */
  private int     fCurrentEditOperation;
  boolean fDoRename = false;

  /**
   * Preferred widths of the name, type, modified and description columns, in model order. Copied
   * from the constructor argument and refreshed by getColumnWidths.
   */
  private int[] fColumnWidths = { 150, 100, 100, 100 };
  /**
   * View position of each column, in the same model order. The renderer, editor, mouse handling
   * and changeSelection recognize the name column by comparing a view index with fColumnOrder[0].
   */
  private int[] fColumnOrder = {0, 1, 2, 3 };
  /**
   * Model column of the last header-click sort. The next click on the same column flips the
   * direction, and loads of fewer than 1000 names re-sort by it.
   */
  private int fLastSortByClick   = 0;
  private WhosCallback fWhosCallback;

  /**
   * Path currently shown; empty for the drive list that handleRootDirectory builds on Windows.
   * Returned by both getCurrentDirectory and getCurrentDirectoryName.
   */
  private String  fPathName = "";
  /**
   * Name of the row when rename editing started; editCommitted compares the new text with it and
   * renames from it.
   */
  String  fCurrentFilename;
  /**
   * Last text passed to editCommitted. selectFilename scrolls to it, and refreshDirectory clears
   * it after a rename.
   */
  private String  fRenameString;
  /**
   * Null when no MATLAB session is available; most commands that evaluate MATLAB code return early
   * in that case.
   */
  private Matlab  fMatlab;

  private Vector fColumnIds = new Vector();
  /**
   * Current background load. A path that arrives while it is alive is queued on it instead of
   * starting a second load.
   */
  private LoadNewDirectoryThread fLoadNewDirThread;

  /**
   * Sorting view over sFileTableModel, set as the table's model; every row index in this class
   * indexes into it.
   */
  private FileViewSortDecorator fSorter;

  private MJMenuBar fMenuBar;
  private MJMenu fEditMenu, fViewMenu;

  // File Browser Columns
  private TableColumn fFileNameColumn, fFileTypeColumn, fModColumn, fDescColumn;

  /**
   * Each add...Listener method below stores a single listener and replaces any earlier one.
   */
  private ActionListener fFileFilterChangedListener = null;
  private ActionListener fPathChangedListener = null;
  private ActionListener fLoadThreadListener = null;

  // Actions used by the Browser
  private MJAbstractAction fOpenAction;
  private MJAbstractAction fSysOpenAction;
  private MJAbstractAction fNewFileAction;
  private MJAbstractAction fNewDirAction;
  private MJAbstractAction fNewModelAction;

  private MJAbstractAction fPasteAction;
  private MJAbstractAction fPasteFromKeys;
  private MJAbstractAction fDeleteAction;
  private MJAbstractAction fSelectAllAction;
  private MJAbstractAction fCutAction;
  private MJAbstractAction fCopyAction;

  private MJAbstractAction fRenameAction;
  private MJAbstractAction fHelpAction;
  private MJAbstractAction fImportAction;
  private MJAbstractAction fEditAsTextAction;
  private MJAbstractAction fRunAction;

  private MJAbstractAction fAllFilesAction;
  private MJAbstractAction fDirsAction;
  private MJAbstractAction fMFilesAction;
  private MJAbstractAction fMatFilesAction;
  private MJAbstractAction fFigFilesAction;
  private MJAbstractAction fMatlabFilesAction;
  private MJAbstractAction fMdlFilesAction;
  private MJAbstractAction fMexFilesAction;
  private MJAbstractAction fPFilesAction;
  private MJAbstractAction fRealtimeFilesAction;
  private MJAbstractAction fStateflowFilesAction;

  private MJAbstractAction fAddCurrentDirToPathAction;
  private MJAbstractAction fAddSelFoldersToPathAction;
  private MJAbstractAction fAddSelFoldersWithSubsToPathAction;

  /**
   * Obtained from FileViewDragDropImpl; the constructor also casts the same object to the drag
   * gesture listener.
   */
  private DropTargetListener fDropTargetListener = null;
  private DragGestureListener fDragGestureListener = null;
  private DragSource fDragSource = null;
  /**
   * True while a paste comes from a drop. A failed move then falls back to a copy instead of
   * showing the no-write alert.
   */
  private boolean fIsDroppingPaste = false;

  /**
   * The single source-control listener, shared by all instances; it is told about selection
   * changes, renames and deletions.
   */
  private static SccFileListener sFileListener = null;

  /**
   * True from addFilesToClipboard until lostOwnership. While it is true, paste enabling follows
   * sCutIsDone and importData uses the recorded transfer action instead of COPY.
   */
  private boolean fIsClipboardOwner = false;
  /**
   * Created once and installed on a panel that has no transfer handler.
   */
  private static FBDefaultTransferHandler fDefaultTransferHandler;

  /**
   * Cleared by cut and copy; set after a move paste or when clipboard ownership is lost. While it
   * is set, an owned clipboard does not enable paste.
   */
  private static boolean sCutIsDone = true;

  /**
   * Set by paste(). When true, a paste with exactly one selected folder row goes into that folder
   * instead of the current one.
   */
  private boolean fPastingIntoDir = true;
  /**
   * Row of the folder under a drag, or -1. The renderer highlights it and pasteFromClipboard
   * pastes into it.
   */
  private int fDropFolderRow = -1;
  /**
   * Column of the last left click or column anchor. It starts at -2 so that the first click, whose
   * column is at least -1, never counts as a repeat click on the same cell.
   */
  private int fLastAnchorColumn = -2;

  /**
   * Rows selected before the latest selection change.
   */
  private int[] fLastSelectedRows = new int[0];

  /**
   * MouseL compares a click time with this to tell a slow second click, which starts a rename,
   * from the click that made the selection.
   */
  private Date fLastDateSelectionChanged = new Date();

  /**
   * Desktop multi-click interval in milliseconds, read once on first use; 500 when the desktop
   * property is missing or not an Integer.
   */
  private static long sMultiClickInterval = -1;

  /**
   * One fifth of sMultiClickInterval, e.g. 100 for 500. A click must come later than this after
   * the last selection change to start a rename.
   */
  private static int sEditModeSelChangeBuf = -1;

  /**
   * Created on the first rename click and reused for later delayed rename tasks.
   */
  private static Timer sEditingTimer = null;

  /**
   * this keeps track of the selected row (a selected row when editing begins
   * remains the same until editing completes/is canceled)
   */
  int fCurrentlyEditingRow = -1;

  /**
   * this keeps track of the selected column (a selected column when editing begins
   * remains the same until editing completes/is canceled)
   */
  private int fCurrentlyEditingCol = -1;

  /**
   * On Mac all three colors are the opaque text highlight. Elsewhere ALPHA_SHADOW is that
   * highlight with alpha 128, which createSelectedIcon paints over the icons of selected rows, and
   * the editing border uses the text color.
   */
  protected static Color ALPHA_SHADOW;
  protected static Color MAC_BACKGROUND_COLOR;
  protected static Color EDITING_BORDER;

  static {
    if (PlatformInfo.isMacintosh()) {
      MAC_BACKGROUND_COLOR = SystemColor.textHighlight;
      EDITING_BORDER = MAC_BACKGROUND_COLOR;
      ALPHA_SHADOW = MAC_BACKGROUND_COLOR;
    }
    else {
      ALPHA_SHADOW = new Color(SystemColor.textHighlight.getRed(),
                               SystemColor.textHighlight.getGreen(),
                               SystemColor.textHighlight.getBlue(),
                               128);
      EDITING_BORDER = SystemColor.textText;
    }
  }

  /**
   * True only on a Mac whose os.version starts with 10.2.
   */
  private boolean isMacOSX10_2() {
    return PlatformInfo.isMacintosh() && System.getProperty("os.version").startsWith("10.2");
  }

  // Null constructor.
  public FileView() {
    // -1 has every bit set, so each option test in the main constructor is true. All file types,
    // folders, every column and the comment block are shown, with the default widths and order.
    this(null, -1, null, null);
  }

  /**
   * options is a mask of SHOW_*_OPTION bits. columnWidths and columnOrder, when not null, must
   * hold at least four entries in model order (name, type, modified, description). Order matters
   * here: columns are set up before any is hidden, the menu bar (which creates the actions) comes
   * before the popup menus and registerActions, and the first folder load starts before drag and
   * drop is wired.
   */
  public FileView(MJFrame fFrame, int options, int[] columnWidths, int[] columnOrder) {
    if (Matlab.isMatlabAvailable()) {
      fMatlab = new Matlab();
    }

    fShowFileTypes     = (options & SHOW_FILE_TYPES_OPTION) != 0;
    fShowModifiedDates = (options & SHOW_LAST_MODIFIED_OPTION) != 0;
    boolean showHelp   = (options & SHOW_DESCRIPTIONS_OPTION) != 0;
    fShowMFiles        = (options & SHOW_M_FILES_OPTION) != 0;
    fShowMatFiles      = (options & SHOW_MAT_FILES_OPTION) != 0;
    fShowMexFiles      = (options & SHOW_MEX_FILES_OPTION) != 0;
    fShowMdlFiles      = (options & SHOW_MDL_FILES_OPTION) != 0;
    fShowFigFiles      = (options & SHOW_FIG_FILES_OPTION) != 0;
    fShowPFiles        = (options & SHOW_P_FILES_OPTION) != 0;
    fShowStateflowFiles= (options & SHOW_STATEFLOW_FILES_OPTION) != 0;
    fShowRealtimeFiles = (options & SHOW_REALTIME_FILES_OPTION) != 0;
    fShowMatlabFiles   = (options & SHOW_MATLAB_FILES_OPTION) != 0;
    fShowAllFiles      = (options & SHOW_ALL_FILES_OPTION) != 0;
    fShowDirectories   = (options & SHOW_DIRECTORIES_OPTION) != 0;
    fShowCommentBlock  = (options & SHOW_COMMENT_BLOCK_OPTION) != 0;

    this.fFrame = fFrame;

    // Copies exactly four entries, so a shorter array throws.
    if (columnWidths != null)
      System.arraycopy(columnWidths, 0, fColumnWidths, 0, 4);

    if (columnOrder != null)
      System.arraycopy(columnOrder, 0, fColumnOrder, 0, 4);

    // Makes this the instance returned by getFileView and used by the static helpers; a later
    // construction replaces it.
    sFileView = this;

    /* Create the file table */
    setLayout(new BorderLayout());

    // Replaces the model shared through the static field before the table is built on it.
    sFileTableModel = new FileViewTableModel();
    fFileTableView = new FileListTable(this, sFileTableModel);

    fFileTableView.setName("File Browser Table View");
    fFileTableView.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
    fFileTableView.enableDragHandling(true);
    // All rows are read through the sorter, so view indexes map to sorted rows.
    fSorter = new FileViewSortDecorator(sFileTableModel);
    fFileTableView.setModel(fSorter);
    fFileTableView.addKeyListener(new FileViewKeyListener(this));
    fFileTableView.setCellViewerEnabled(true);

    // set default table show descriptions
    sFileTableModel.setShowHelp(showHelp);

    SortedTableHeaderRenderer renderer = new SortedTableHeaderRenderer();
    fFileTableView.getTableHeader().setDefaultRenderer(renderer);
    // Marks column 0 as sorted for the header renderer; fLastSortByClick also starts at 0, so a
    // first click on the name column flips the direction.
    fFileTableView.setSortedColumn(0);

    // All four columns are captured while they are still in the table, so hidden ones can be added
    // back later by addRemoveColumn.
    fFileNameColumn = fFileTableView.
    getColumn(fFileTableView.getColumnName(0));
    fFileTypeColumn = fFileTableView.
    getColumn(fFileTableView.getColumnName(1));
    fModColumn = fFileTableView.
    getColumn(fFileTableView.getColumnName(2));
    fDescColumn = fFileTableView.
    getColumn(fFileTableView.getColumnName(3));

    // fill in the column Ids
    fColumnIds.addElement(fFileNameColumn.getIdentifier());
    fColumnIds.addElement(fFileTypeColumn.getIdentifier());
    fColumnIds.addElement(fModColumn.getIdentifier());
    fColumnIds.addElement(fDescColumn.getIdentifier());

    // A header click sorts by the clicked column and restores the selection.
    fFileTableView.getTableHeader().addMouseListener(new SorterMouseAdaptor(this));

    fScrollPane = new MJScrollPane(fFileTableView);
    fScrollPane.getViewport().setBackground(Color.white);

    // The same adapter serves the empty viewport area and the panel, so a press outside the rows
    // commits an active edit and can open the context menu.
    PanelPopupMouseAdapter adapter = new PanelPopupMouseAdapter(this);
    fScrollPane.getViewport().addMouseListener(adapter);

    fFileTableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    fScrollPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
    // set the widths of each column
    setColumnWidths();
    reorderColumns();

    // set the table headers
    setColumnHeaders();

    if (!showHelp)
      fFileTableView.removeColumn(fDescColumn);

    if (!fShowFileTypes)
      fFileTableView.removeColumn(fFileTypeColumn);

    if (!fShowModifiedDates)
      fFileTableView.removeColumn(fModColumn);

    // Creating the menu bar also creates the actions, which createPopupMenus, registerActions and
    // enableFileFilters use.
    fMenuBar = createMenuBar();

    // Register FileView as an SccFileProvider.
    MWSccManager.registerSccFileProvider(this);

    /* Create the popup menus */
    createPopupMenus();

    /* Register the command keys now that the file view has been created */
    registerActions();

    fFilePanel = new MJPanel(new BorderLayout());
    fFilePanel.addMouseListener(adapter);
    fFilePanel.add(fScrollPane, BorderLayout.CENTER);

    fWhosCallback = new WhosCallback();

    // With the comment block on, the file panel goes in the top of a vertical split, with the
    // comment area below it at 70 percent of the height.
    if (fShowCommentBlock) { // add the scroll pane
      createCommentDisplay();
      fFileSplitter =
          new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);

      add(fFileSplitter, BorderLayout.CENTER);
      fFileSplitter.setDividerLocation(.70);
    } else
      add(fFilePanel, BorderLayout.CENTER);

    /* Enable the new model action if simulink is installed */
    if (fMatlab != null) {
      // Asks MATLAB asynchronously whether the Simulink folder exists; SimulinkAvailableObserver
      // enables the new-model action from the answer.
      fMatlab.feval("exist",
          new Object [] {
            Matlab.matlabRoot() + "/toolbox/simulink/simulink",
            "dir"
          },
          new SimulinkAvailableObserver());
    }

    // Starts the first background load with the JVM working directory; nothing is loaded when that
    // property is null or empty.
    String dirName = System.getProperty("user.dir");
    if (dirName != null && !dirName.equals("")) {
      setPathNameWithoutChangingCWD(dirName);
    }
    enableFileFilters();

    // Records the user's column drags into fColumnOrder.
    fFileTableView.getColumnModel().addColumnModelListener(
      new ColumnOrderListener());

    // init the Timer
    startTimerThread();

    // file view drag & drop handling
    fDropTargetListener = FileViewDragDropImpl.getInstance(this);

    // drop target for the scroll pane
    new DropTarget(fScrollPane.getViewport(), fDropTargetListener);
    // and drop target for the file table
    new DropTarget(fFileTableView, fDropTargetListener);

    //Instantiate the drag source
    fDragSource = new DragSource();
    // One object is the drop listener for both the viewport and the table and also the drag
    // gesture listener, so it must implement DragGestureListener or this cast throws.
    fDragGestureListener = (DragGestureListener) fDropTargetListener;
    fDragSource.createDefaultDragGestureRecognizer(fFileTableView,
        DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener);
  }

  DragSource getDragSource() {
    return fDragSource;
  }

  /**
   * Register the action keys for the file browser.
   */
  private void registerActions() {
    /* Register the copy action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
        java.awt.Event.CTRL_MASK), "copy");
    // Keystrokes in the table's input map are bound to names, and the names to actions in its
    // action map. The action fields must already exist, which the earlier createMenuBar call
    // ensures through createActions.
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
        java.awt.Event.CTRL_MASK), "copy");
    fFileTableView.getActionMap().put("copy", fCopyAction);

    /* Register the cut action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X,
        java.awt.Event.CTRL_MASK), "cut");
    fFileTableView.getActionMap().put("cut", fCutAction);

    /* Register the paste action */
    fPasteFromKeys = new PasteActionFromKeys(this);
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
        java.awt.Event.CTRL_MASK), "paste");
    fFileTableView.getActionMap().put("paste", fPasteFromKeys);

    /* Register the find action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F,
        java.awt.Event.CTRL_MASK), "find");
    fFileTableView.getActionMap().put("find", new FindAction(this));

    /* Register the select all action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
        java.awt.Event.CTRL_MASK), "select_all");
    fFileTableView.getActionMap().put("select_all", fSelectAllAction);

    /* Register the delete action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
        "delete");
    fFileTableView.getActionMap().put("delete", fDeleteAction);

    /* Register the shift-delete action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
        java.awt.Event.SHIFT_MASK),
        "shift_delete");
    fFileTableView.getActionMap().put("shift_delete", new ShiftDeleteAction(this));

    /* Register the open action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        "open_files");
    fFileTableView.getActionMap().put("open_files", fOpenAction);

    /* Register the backspace action */
    fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
        "backspace");
    fFileTableView.getActionMap().put("backspace", new BackspaceAction(this));
  }

  public void addFileFilterChangedListener(ActionListener fileFilterChangedListener) {
    fFileFilterChangedListener = fileFilterChangedListener;
  }

  public void addPathChangedListener(ActionListener pathChangedListener) {
    fPathChangedListener = pathChangedListener;
  }

  public void addLoadThreadListener(ActionListener loadThreadListener) {
    fLoadThreadListener = loadThreadListener;
  }

  /**
   * Keyboard paste passes false, so pasteFromClipboard targets the current folder unless a
   * drag-over folder row is set. The menu paste passes true and can target a single selected
   * folder.
   */
  static class PasteActionFromKeys extends AbstractPasteAction {
    private final FileView fileView;

    PasteActionFromKeys(FileView fileView) {
      this.fileView = fileView;
    }

    public void actionPerformed(ActionEvent e) {
      fileView.setWaitCursorOnEventThread(true);
      fileView.paste(false);
      fileView.setWaitCursorOnEventThread(false);
    }
    }

  static class FindAction extends MJAbstractAction {
    private final FileView fileView;

    FindAction(FileView fileView) {
      this.fileView = fileView;
    }

    public void actionPerformed(ActionEvent e) {
      fileView.setWaitCursorOnEventThread(true);
      FindFiles.invoke();
      fileView.setWaitCursorOnEventThread(false);
    }
    }

  /**
   * Goes up one folder only when the rename flag is clear.
   */
  static class BackspaceAction extends MJAbstractAction {
    private final FileView fileView;

    BackspaceAction(FileView fileView) {
      this.fileView = fileView;
    }

    public void actionPerformed(ActionEvent e) {
      if (!fileView.fFileTableView.isEditing()) {
        fileView.goUpDir();
      }
    }
    }

  /**
   * Passes true, so deleteSelectedFiles skips its recycle-bin branch and deletes after
   * confirmation.
   */
  static class ShiftDeleteAction extends MJAbstractAction {
    private final FileView fileView;

    ShiftDeleteAction(FileView fileView) {
      this.fileView = fileView;
    }

    public void actionPerformed(ActionEvent e) {
      if (!fileView.fFileTableView.isEditing()) {
        fileView.deleteSelectedFiles(true);
      }
    }
    }

  /**
   * Enables the new-model action only when the call finished with status 0 and returned a single
   * double equal to 7. Any other result leaves both the action and fSimulinkInstalled unchanged.
   */
  private class SimulinkAvailableObserver implements CompletionObserver {

    public void completed(int id, Object argout) {
      boolean enabled;

      if (Matlab.getExecutionStatus(id) != 0)
        return;

      if (!(argout instanceof double[]))
        return;

      double[] values = (double[]) argout;
      enabled = (values.length == 1) && ((values[0] == 7.));

      fNewModelAction.setEnabled(enabled);
      fSimulinkInstalled = enabled;

    }
    }

  /**
   * Reacts to both press and release because the popup trigger arrives on press on some platforms
   * and on release on others.
   */
  private static class PanelPopupMouseAdapter extends MouseAdapter {
    private final FileView fileView;

    private PanelPopupMouseAdapter(FileView fileView) {
      this.fileView = fileView;
    }

    /**
     * A press outside the rows commits an active rename first.
     */
    public void mousePressed(MouseEvent e) {
      if (fileView.fFileTableView.isEditing()) {
        fileView.stopFilenameEditing();
      }
      showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    void showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        Object source = e.getSource();

        if (source instanceof Component) {
          // Command enabling is refreshed just before the menu is shown.
          fileView.enableCommands();
          fileView.fFilePopupMenu.show(((Component) source),
              e.getX(), e.getY());
        }
      }
    }
    }

  /**
   * Receives the result of the whos call that getCommentBlock starts for MAT files and shows it
   * trimmed; the result must be a String.
   */
  private class WhosCallback implements CompletionObserver {

    public void completed(int id, Object argout) {
      String comment = (String) argout;
      comment = comment.trim();
      fCommentDisplay.setText(comment);
    }
        public WhosCallback() {
        }
    }


    /**
     * Orders names case-insensitively in the sorter's current direction. It compares str2 with
     * str1 and flips the sign when getSortDirection is true. For "b" and "A" with direction true,
     * "a".compareTo("b") is negative, so the method returns 1 and "b" sorts after "A"; with
     * direction false it returns -1 and the order reverses.
     */
    private class LowerCaseComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            String str1 = obj1.toString().toLowerCase();
            String str2 = obj2.toString().toLowerCase();
            int compareVal = str2.compareTo(str1);

            if(!fSorter.getSortDirection()){
                return (compareVal < 0) ? -1 : (compareVal > 0) ? 1 : 0;
            }else {
                return (compareVal < 0) ? 1 : (compareVal > 0) ? -1 : 0;
            }
        }
    }//---End LowerCaseComparator


    //Loads the pending directory once the running
    //load thread has finished
    private class ThreadFinishedActionListener implements ActionListener{
       private String fNewPathName;

       public ThreadFinishedActionListener(String pathName){
	   fNewPathName = pathName;
       }

       /**
        * Runs on the finishing load thread: stores the queued path and starts the next load from
        * there.
        */
       public void actionPerformed(ActionEvent e){
	   fPathName = fNewPathName;
	   reallyLoadNewDirectory();
       }
    }//---End ThreadFinishedActionListener


    //Methods to force each table event
    //firing to the event dispatch thread correctly
    private class FireTableRowsInsertedDispatch implements Runnable{
       int fNumFilesBegin = 0;
       int fNumFilesEnd = 0;
       
       public FireTableRowsInsertedDispatch(int numFilesBegin, int numFilesEnd){
	   fNumFilesBegin = numFilesBegin;
	   fNumFilesEnd = numFilesEnd;
       }

       /**
        * Posted when a load thread adds a batch of rows; the selection is cleared before the
        * insert event.
        */
       public void run(){
	   fFileTableView.clearSelection();
	   sFileTableModel.fireTableRowsInserted(fNumFilesBegin,
						 fNumFilesEnd);
       }
    }//---End FireTableRowsInsertedDispatch


    /**
     * Posted data-changed event. When fSort is true, the sorter is re-sorted by the last clicked
     * column and direction, and the table is repainted.
     */
    private class FireTableChangedDispatch implements Runnable{
       private boolean fSort = false;

       public FireTableChangedDispatch(boolean isSort){
	   fSort = isSort;
       }

       public void run(){
	   fFileTableView.clearSelection();
	   sFileTableModel.fireTableDataChanged();
	   if(fSort){
	       fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
	       fFileTableView.repaint();
	   }
       }
    }//---End FireTableChangedDispatch


    /**
     * Posted row selection; it also tells the source-control listener that the selection changed.
     */
    private class SelectRowsOnEventThread implements Runnable{
       int fRowBegin = -1;
       int fRowEnd  = -1;

       public SelectRowsOnEventThread(int rowBegin,
				      int rowEnd){
	   fRowBegin = rowBegin;
	   fRowEnd = rowEnd;
       }

       public void run(){
          fFileTableView.setRowSelectionInterval(fRowBegin,
 						 fRowEnd);
          if(sFileListener != null)
             sFileListener.fileSelectionChanged(new FileEvent(this,
 							      7));
       }
    }//---End SelectRowsOnEventThread


    public void setAlwaysShowMatlabCwd(boolean setSetting) {
       fAlwaysShowMatlabCwd = setSetting;
    }
 
    public static FileView getFileView() {
        return sFileView;
    }
   
    public void requestFocus() {
        fFileTableView.requestFocus();
    }

    public String getCurrentDirectory() {
        return fPathName;
    }
   
    /**
     * Joins the current path and each selected name with the platform separator, in selection
     * order; empty when nothing is selected or the table is empty.
     */
    public String[] getSelectedFiles() {
        int[] selected = getSelectedRows();
        String[] files = new String[selected.length];
        for(int i = 0; i < selected.length; i++) {
            files[i] = fPathName + sSeparator +  getItemAt(selected[i]);
        }
        return files;
    }
   
    /**
     * Bare names of the selected rows; used to find the same files again after a sort or refresh.
     */
    private String[] getSelectedFilesShortName() {
        int[] selected = getSelectedRows();
        String[] files = new String[selected.length];
        for(int i = 0; i < selected.length; i++) {
            files[i] = getItemAt(selected[i]);
        }
        return files;
    }

    /**
     * Name in the first model column of the lead selected row, or null when no row is selected.
     */
    public String getSelectedItem() {
        String item = null;
        int row = getSelectedRow();
        if(row != -1)
            item = (String)fSorter.getValueAt(row,0);
        return item;
    }

    void setDragOverRow(int row){
        fDropFolderRow = row;
    }

    public String getItemAt(int row){
        return (String)fSorter.getValueAt(row,0);
    }

    /**
     * Linear scan of the view rows for an exact, case-sensitive match; returns -1 when absent.
     */
    public int getRowContainingFileName(String filename) {
        int numRows = fFileTableView.getRowCount();
        for(int i = 0; i < numRows; i++) {
            String tableval = (String)fSorter.getValueAt(i,0);
            if(tableval.equals(filename)){
                return i;
            }
        }
        return -1;
    }

    void setPathNameWithoutChangingCWD(String pathName){
        setPathName(pathName, null, false, true);
    }
   
    public void setPathName(String pathName){
        setPathName(pathName, null, false, false);
    }

    /**
     * Skips the load when the path equals the current one, unless forceUpdate is set. Otherwise
     * the path is either queued or loaded at once.
     */
    public void setPathName(String pathName, String cwdSource, 
                            boolean forceUpdate, boolean keepMatlabCwd) {
        if ((!forceUpdate) &&  
            getCurrentDirectoryName() != null && 
            pathName != null && 
            pathName.equals(getCurrentDirectoryName())) {
            return;
        }

        //On Unix an empty path means the root directory
        if(pathName != null && pathName.equals("") && PlatformInfo.isUnix()){
            pathName = "/";
        }

        // During a load, the path is queued on that thread (replacing any path queued earlier) and
        // the running load and sort are asked to stop. The queued path loads when that thread
        // finishes.
        if((fLoadNewDirThread != null) && 
           (fLoadNewDirThread.isAlive())){
            fLoadNewDirThread.addThreadFinishedListener(new ThreadFinishedActionListener(pathName));
            fStopRequested = true;
	    fSorter.stopSortRequest();
        }else{
	    fPathName = pathName;
            reallyLoadNewDirectory();
        }
    }

    /**
     * Commits any rename, tells the path listener, and disables Open until enableCommands runs at
     * the end of the load. A null path, which goUpDir produces at a root because File.getParent
     * returns null there, shows the top level instead of starting a thread.
     */
    private void reallyLoadNewDirectory(){
        // check to see if the user is currently editing a file name
        if (fFileTableView.isEditing())
            stopFilenameEditing();
       
        if (fPathChangedListener != null){
            fPathChangedListener.actionPerformed(new ActionEvent(this, 0, null));
        }
        fOpenAction.setEnabled(false);
       
        if(fPathName == null) { //if on windows, handle c:\, etc
            handleRootDirectory();
	}else{
            // The timer is stopped so it cannot refresh during the load. stopTimerThread sets
            // fStopRequested, but the new thread's constructor clears it again, so the load itself
            // is not cancelled; the thread restarts the timer when it finishes.
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                stopTimerThread();
	    fLoadNewDirThread = new LoadNewDirectoryThread(this, 
							   fPathName);
            if (fLoadThreadListener != null){
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "thread started"));
            }
	    fLoadNewDirThread.start();
        }
    }

    /**
     * On Windows, lists every existing drive root as a two-character entry (C:\ becomes C:) and
     * sets the path to empty. The open commands then append a separator to such an entry. On other
     * platforms only the path is set to sRootDirName, and the table keeps its rows.
     */
    private void handleRootDirectory(){
        if(PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();
		
            // populate list with all possible drive names
            for(char d = 'A'; d <= 'Z'; d++) {
                File f = new File(d +":\\");
                if(f.exists()){
		    addFileToView(new File(f.getPath().substring(0,2)));
		}
            }
            fPathName = "";
	}else{
	    fPathName = sRootDirName;
	}
    }

    void enableNewDirCommand(boolean enable){
        fNewDirAction.setEnabled(enable);
    }

    public void setFileViewFont(Font font) {
        setFont(font);
    }
    

    /**
     * Guarded for calls made before the table exists; the row height follows the new font.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if(fFileTableView != null) {
            fFileTableView.setFont(font);
            fFileTableView.setTableRowHeight();
        }
    }


    public void doLayout() {
        super.doLayout();
        if(fRowHeight == -1) {
            fFileTableView.setTableRowHeight();
        }
    }
   
    /**
     * Called when the file browser has a new directory to list
     */
    private void updateNewDirectory(String path) {
        // Runs on the load thread. The model is cleared and an event is posted so the old rows
        // disappear. A missing folder shows one message row; an unreadable one, whose list returns
        // null, leaves the table empty.
        setWaitCursorOnEventThread(true);
       
        if(path.equals(""))
            return;
       
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();
       
        //call new fireTableChange to denote clearing of table
        fireTableDataChanged(false);
       
        fCurrentDir = new File(path);
        if(!fCurrentDir.exists()){ 
            sFileTableModel.appendMessage(sRes.getString("error.DirDoesNotExist"));
	    fireTableDataChanged(false);
            setWaitCursorOnEventThread(false);
            return;
        }

        // Names are sorted case-insensitively in the current direction before any row is added, so
        // folders and files each reach the model in that order.
        String[] files = fCurrentDir.list();
        if (files == null){
            setWaitCursorOnEventThread(false);
            return;
        }
        List fileList = Arrays.asList(files);

        //sort files based on lower case
        Collections.sort(fileList, new LowerCaseComparator());
 
        //toArray already sorted by comparator, no sort necc.
        files = (String[])fileList.toArray();

	//adds all files if a stop event did not occur
	if(!fStopRequested)
            addFilesToView(path,files,true);

        // Counts every entry on disk, filtered or not; startTimerThread compares it with 1000.
        fNumFilesInCurrentDir = files.length;

        enableCommands();
        setWaitCursorOnEventThread(false);
    }

    //Directories with more than 1000 files are sorted by the first
    //column up front and are not sorted again after loading
    private void addFilesToView(String basePath, String[] files, 
                                boolean isNewDir){
        // Folders are inserted at dirCount, so they stay ahead of files and keep their sorted
        // order. For example, sorted names a.m, b (folder), c.m, d (folder) give the rows b, d,
        // a.m, c.m. A single name, as passed for a new file or folder, is appended at the end.
        int dirCount = 0;
        int rowsAdded = 0;        
        int numFiles = files.length;
	boolean fileAdded = false;

        // For more than 1000 names, the header marks column 0 as sorted and the final event below
        // does not re-sort, so the pre-sorted order stays.
        if(numFiles > 1000)
            fFileTableView.setSortedColumn(0);

        for(int i = 0; i < numFiles; i++) {
            File f = new File(basePath, files[i]);
            String fileName = files[i];
            boolean isDir = f.isDirectory();
	    fileAdded = shouldAddFile(fileName, isDir);

            if(fileAdded){
		if(numFiles == 1)
                    sFileTableModel.appendItem(f);
                else if(isDir)
                    sFileTableModel.insertItem(f, dirCount++);
                else
                    sFileTableModel.appendItem(f);

		rowsAdded++;
                // Below 1000 rows, every hundred added rows are announced together, so the table
                // fills in steps. For example, when the sorter reaches 200 rows the event covers
                // rows 100 to 199. Rows after the last full hundred are covered by the final
                // data-changed event.
                int numRows = fSorter.getRowCount();
		//chunks insertions by 100
		if(numRows < 1000 && rowsAdded == 100){
		    fireTableRowsInserted(numRows - 100,
					  numRows - 1);
		    //reset rows added count to zero to try again
		    //when another 100 files added
		    rowsAdded = 0;
		}
            }
	    // A stop request returns without the final event.
	    if(fStopRequested)
		return;
	}
	//sort only when fewer than 1000 files were listed
        fireTableDataChanged(numFiles < 1000 && isNewDir);
    }


    /**
     * Table events must be fired on the event dispatch thread; calls from the load or timer thread
     * are posted there.
     */
    private void fireTableRowsInserted(int begin, int end){
        if(SwingUtilities.isEventDispatchThread()){
	    fFileTableView.clearSelection();
	    sFileTableModel.fireTableRowsInserted(begin, end);
	}else{
	    SwingUtilities.invokeLater(new FireTableRowsInsertedDispatch(begin,
									 end));
	}
    }


    /**
     * Same threading rule as above; sort re-sorts by the last clicked column in the current
     * direction.
     */
    private void fireTableDataChanged(boolean sort){
	if(SwingUtilities.isEventDispatchThread()){
	    fFileTableView.clearSelection();
	    sFileTableModel.fireTableDataChanged();
	    if(sort){
		fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
		fFileTableView.repaint();
	    }
	}else{
	    SwingUtilities.invokeLater(new FireTableChangedDispatch(sort));
	}
    }


    /**
     * Stopping the editor runs MyCellEditor.stopCellEditing, which commits the typed name through
     * editCommitted. With no editor, only the rename flag is cleared.
     */
    private void stopFilenameEditing(){
        TableCellEditor editor = fFileTableView.getCellEditor();
        if (editor != null){
            editor.stopCellEditing();
        }else {
            fFileTableView.fEditing = false;
        }
    }


    /**
     * Ignores -1 bounds. Otherwise replaces the row selection, selects column 0 and tells the
     * source-control listener, posting to the event thread when called from another thread.
     */
    void selectRows(int rowBegin,
                    int rowEnd){
        if(rowBegin == -1 || rowEnd == -1)
            return;

        if(SwingUtilities.isEventDispatchThread()){
            fFileTableView.setRowSelectionInterval(rowBegin, rowEnd);
            fFileTableView.setColumnSelectionInterval(0,0);
            if(sFileListener != null)
                sFileListener.fileSelectionChanged(new FileEvent(this,
                                                                 7));
        }else{
            SwingUtilities.invokeLater(new SelectRowsOnEventThread(rowBegin,
                                                                   rowEnd));
        }
    }


    void clearSelectedRows(){
       fFileTableView.clearSelection();
    }


    /**
     * Works on the column objects captured in the constructor, so a hidden column comes back with
     * its width; TableColumnModel.addColumn appends it at the right end of the view.
     */
    private void addRemoveColumn(TableColumn column,
			      boolean add) {
        if (add)
            fFileTableView.getColumnModel().addColumn(column);
        else
            fFileTableView.getColumnModel().removeColumn(column);
    }


    /**
     * Appends one row and fires a full data change, without re-sorting.
     */
    private void addFileToView(File f) {
        sFileTableModel.appendItem(f);
        fireTableDataChanged(false);
    }


    // remove a file from the table view
    private void removeFileFromView(final int finalRow) {        
        // perform removal in the GUI thread
        if(SwingUtilities.isEventDispatchThread()){
            // The row is a sorter index. When called from another thread, the same removal is
            // posted to the event thread.
            fSorter.removeRow(finalRow);
            fireTableDataChanged(false);
        }else{
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        removeFileFromView(finalRow);
                    }
		});
	}
    }
    

    // find the index of a filename in the data vector
    private int getDataVectorLocation(String filename) {                        
        // Same scan as getRowContainingFileName, but bounded by the sorter's row count instead of
        // the table's.
        int numRows = fSorter.getRowCount();
        for(int i = 0; i < numRows; i++) {
            String tableval = (String)fSorter.getValueAt(i,0);
            if(tableval.equals(filename)) {
                return i;
            }
        }
        return -1;
    }
    

    // show a modal alert dialog
    private int alertUser(Object alertMessage, int outerMessageType, int innerMessageType) {
        
        // fAlerting stays set for the dialog's lifetime, so the auto-refresh timer leaves the
        // table alone while the user answers.
        fAlerting = true;
        int status = MJOptionPane.showConfirmDialog(getFrame(), alertMessage,
                                                    sRes.getString("CurrentDirectory"),
                                                    outerMessageType, innerMessageType);
        fAlerting = false;
        return status;
    }
    

    /**
     * Sets fDoRename, which MyCellEditor.stopCellEditing clears after a successful commit.
     */
    private int alertUserAndRename(Object alertMessage, int outerMessageType, int innerMessageType) {
        fDoRename = true;
        
        return alertUser(alertMessage, outerMessageType, innerMessageType);
    }
    
    
    /**
     * Walks up the parent chain to the first Frame; returns null when the panel is not inside one,
     * so dialogs then get no owner frame.
     */
    private Frame getFrame() {
        Component parent = this;
        
        do {
            if(parent == null)
                return null;
            parent = parent.getParent();
        }while(!(parent instanceof Frame));
        
        return (Frame)parent;
    }
    

    
    /**
     * Runs once, guarded by fActionsInitialized, because either createMenuBar or createPopupMenus
     * may reach it first. The system-open action exists only on Mac and Windows, so fSysOpenAction
     * stays null elsewhere; each use of it is guarded.
     */
    private void createActions() {
        if (!fActionsInitialized){
            fOpenAction = new OpenAction(this);
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
                fSysOpenAction = new SystemOpenAction(this);
            fNewFileAction = new NewFileAction(this);
            fNewDirAction = new NewFolderAction(this);
            fNewModelAction = new NewModelAction(this);
            fPasteAction = new PasteActionFromMenu(this);
            fCopyAction = new CopyAction(this);
            fCutAction = new CutAction(this);
            fHelpAction = new HelpAction(this);
            fRenameAction = new RenameAction(this);
            fDeleteAction = new DeleteAction(this);        
            fSelectAllAction = new SelectAllAction(this);
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction(this);
            fEditAsTextAction = new EditAsTextAction(this);
            fRunAction = new RunAction(this);
            fAllFilesAction = new ShowAllFilesListener(this);
            fDirsAction = new ShowDirsListener(this);
            fFigFilesAction = new ShowFigFilesListener(this);
            fMatlabFilesAction = new ShowMatlabFilesListener(this);
            fMFilesAction = new ShowMFilesListener(this);
            fMatFilesAction = new ShowMatFilesListener(this);
            fMdlFilesAction = new ShowMdlFilesListener(this);
            fMexFilesAction = new ShowMexFilesListener(this);
            fPFilesAction = new ShowPFilesListener(this);
            fRealtimeFilesAction = new ShowRealtimeFilesListener(this);
            fStateflowFilesAction = new ShowStateflowFilesListener(this);
            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction(this);
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction(this);
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction(this);
            
            fActionsInitialized = true;
        }
    }


    
    /**
     * Builds the context menu. Through addCheckboxMenuItem it also builds the filter items of both
     * the Filter submenu and the View menu, with separators at the same points in both.
     */
    private void createPopupMenus(){
        if(!fActionsInitialized)
            createActions();
        
        fFilePopupMenu = new MJPopupMenu();
        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);
        if(PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
            fFilePopupMenu.add(fSysOpenAction);
        fFilePopupMenu.add(fImportAction);
        fFilePopupMenu.addSeparator();
        fNewMenu = new MJMenu(sRes.getString("action.New"));
        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        fFilePopupMenu.add(fNewMenu);
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);
        fFilePopupMenu.addSeparator();
	// A failure while building the source-control menu is logged, and the menu is built without
	// it.
	MJMenu sccMenu = null;
        try {
                sccMenu = MWSccManager.getSccMenu(this);
		if (sccMenu != null) {
		    fFilePopupMenu.add(sccMenu);
		    fFilePopupMenu.addSeparator();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);
        fFilePopupMenu.addSeparator();
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter"));
        fFilePopupMenu.add(fFilterSubmenu);
        // Add to path submenu
        MJMenu addToPathSubmenu = new MJMenu(sRes.getString("action.AddToPath"));
        addToPathSubmenu.add(fAddCurrentDirToPathAction);
        addToPathSubmenu.add(fAddSelFoldersToPathAction);
        addToPathSubmenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(addToPathSubmenu);
        // Add refresh cwd menu item.
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(new RefreshAction(this));

        //add items to the view menu
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        // Initial check marks come from the filter flags read in the constructor.
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowStateflowFiles, fStateflowFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);
        fFilterSubmenu.addSeparator();
        if(fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);
        fFilterSubmenu.addSeparator();
        if(fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        addCheckboxMenuItem(fShowDirectories, fDirsAction);
    }


    /**
     * Inserts a separator, a report submenu and another separator at View menu positions 1 to 3.
     * Names and actions are paired by index, so names must be at least as long as actions. Does
     * nothing when there is no menu bar.
     */
    void addReportItemsToViewMenu(String[] names, AbstractAction[] actions){
        if(fMenuBar != null) {
            fViewMenu.insertSeparator(1);
            MJMenu reportMenu = new MJMenu(sRes.getString("report.tooltip"));
            fViewMenu.add(reportMenu, 2);
            for(int i = 0; i < actions.length; i++) {
                reportMenu.add(names[i]).setAction(actions[i]);
            }
            fViewMenu.insertSeparator(3);
        }
    }


    void addSwapViewMenuItem(Action swapViewMenuItem){
        if(fMenuBar != null) {
            fViewMenu.insert(swapViewMenuItem, 0);
        }
    }

    /**
     * Posted form of showCommentBlockMethod, for calls made off the event thread.
     */
    private class ShowCommentBlockThread implements Runnable
    {
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock)
        {
            fShowBlock = showBlock;
        }

        /**
         * Calls showCommentBlockMethod.
         */
        public void run()
        {
            FileView.this.showCommentBlockMethod(fShowBlock);
        }
    }

    /**
     * Posted form of setSelectedIndexes.
     */
    private class SetSelectionOnEventThread implements Runnable
    {
        int[] fIds;

        public SetSelectionOnEventThread(int[] ids)
        {
            fIds = ids;
        }

        /**
         * Sets the row selection.
         */
        public void run()
        {
            FileView.this.setSelectedIndexes(fIds);
        }
    }

    /**
     * Posted form of addRemoveColumn.
     */
    private class AddRemoveColumnsOnEventThread implements Runnable
    {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread(TableColumn column, boolean add)
        {
            fColumn = column;
            fAdd = add;
        }

        /**
         * Adds or removes a column.
         */
        public void run()
        {
            FileView.this.addRemoveColumn(fColumn, fAdd);
        }
    }


    /**
     * Adds a checkbox item for the action to the filter submenu and to the view menu.
     * @param isSelected the initial selection state of the checkbox
     * @param action the action behind the checkbox
     * @return the item added to the filter submenu
     */
    private JMenuItem addCheckboxMenuItem(boolean isSelected, Action action)
    {

        // Two separate check box items share one action: one for the Filter submenu and one for
        // the View menu. The menu bar is created first if it is missing, since the View menu copy
        // is always added.
        MJCheckBoxMenuItem menuItem1 = new MJCheckBoxMenuItem(action);
        menuItem1.setSelected(isSelected);
        fFilterSubmenu.add(menuItem1);

        if (fMenuBar == null)
        {
            fMenuBar = createMenuBar();
        }
        MJCheckBoxMenuItem menuItem2 = new MJCheckBoxMenuItem(action);
        menuItem2.setSelected(isSelected);
        fViewMenu.add(menuItem2);
        return menuItem1;
    }


    /**
     * Sets the background color of the panel
     * @param color
     */
    public void setBackground(Color color)
    {
        // Stored so that a comment area created later gets the same color. The table part is
        // skipped for calls made before the table exists.
        fBgColor = color;
        super.setBackground(color);
        if (fFileTableView != null)
        {
            fScrollPane.getViewport().setBackground(fBgColor);
            fFileTableView.setBackground(fBgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setBackground(fBgColor);
            repaint();
        }
    }


    /**
     * Sets the foreground color of the panel
     * @param color
     */
    public void setForeground(Color color)
    {
        // Stored for the same reason as the background, and applied to the table and comment area
        // once they exist.
        fFgColor = color;
        super.setForeground(color);
        if (fFileTableView != null)
        {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setForeground(fFgColor);
            repaint();

        }
    }

    /**
     * Records the selected rows first and selects them again after the column changes, on the
     * event thread.
     */
    public void setDisplayedColumns(boolean showHelp, boolean showModTime, boolean showType)
    {
        int[] ids = getSelectedRows();
        setShowModifiedDates(showModTime);
        setShowHelp(showHelp);
        setShowFileTypes(showType);
        if (SwingUtilities.isEventDispatchThread())
            setSelectedIndexes(ids);
        else
            SwingUtilities.invokeLater(new SetSelectionOnEventThread(ids));
    }

    /**
     * Set the indices of the selected rows.
     * @param ids int array of ids to be selected
     */
    void setSelectedIndexes(int[] ids)
    {
        // Does nothing when the selection already matches. Entries that are -1 or past the last
        // row are skipped; the first id replaces the selection through selectRows and later ones
        // are added. Each pass scrolls to ids[0], so {4, 9} selects 4, adds 9 and leaves row 4 in
        // view.
        if (Arrays.equals(fFileTableView.getSelectedRows(), ids))
            return;

        for (int i = 0; i < ids.length; i++)
        {
            if ((ids[i] == -1) || (ids[i] >= fFileTableView.getRowCount()))
                continue;
            if (i == 0)
            {
                selectRows(ids[0], ids[0]);
            }
            else
            {
                fFileTableView.addRowSelectionInterval(ids[i], ids[i]);
                // warn selection listener that selection changed
                if (sFileListener != null)
                {
                    sFileListener.fileSelectionChanged(new FileEvent(this, 7));
                }
            }
            Rectangle rect = fFileTableView.getCellRect(ids[0], 0, false);
            fFileTableView.scrollRectToVisible(rect);
        }
    }

    /**
     * Add a row to the table selection.
     *
     * @param rowIndex  index of row to be added to selection
     */
    void addRowToSelection(int rowIndex)
    {
        fFileTableView.addRowSelectionInterval(rowIndex, rowIndex);
    }


    /**
     * Shows or hides the help column
     * @param bShowHelp true if the column should be added
     */
    public void setShowHelp(boolean bShowHelp)
    {
        // The description flag lives in the shared model, while the type and date flags are fields
        // of this view; the column change is posted when called off the event thread.
        if (getShowHelp() != bShowHelp)
        {
            sFileTableModel.setShowHelp(bShowHelp);
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fDescColumn, bShowHelp);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fDescColumn, bShowHelp));
        }
    }


    /**
     * Shows or hides the modified column
     * @param bShowModifiedDates true if the column should be
     * added else false
     */
    public void setShowModifiedDates(boolean bShowModifiedDates)
    {
        if (fShowModifiedDates != bShowModifiedDates)
        {
            fShowModifiedDates = bShowModifiedDates;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fModColumn, fShowModifiedDates);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fModColumn, fShowModifiedDates));
        }
    }


    /**
     * Shows or hides the file type column
     * @param bShowFileTypes true if the column is to
     * be added
     */
    public void setShowFileTypes(boolean bShowFileTypes)
    {
        if (fShowFileTypes != bShowFileTypes)
        {
            fShowFileTypes = bShowFileTypes;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileTypeColumn, fShowFileTypes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileTypeColumn, fShowFileTypes));
        }
    }

    /**
     * Set the wait cursor so the user does not try to interact with the file table
     * while it is busy.
     * @param state  true if the wait cursor is to be set, false to set default cursor
     */
    private void setWaitCursorOnEventThread(final boolean state)
    {
        // Called from load, timer and MATLAB callback threads. Off the event thread the change is
        // posted and applied to sFileView. Calls are not counted, so a false from one operation
        // clears a wait cursor that another set.
        if (SwingUtilities.isEventDispatchThread())
        {
            if (state)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else
                setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            SwingUtilities.invokeLater
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    if (state)
                                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    else
                                        sFileView.setCursor(Cursor.getDefaultCursor());
                                }
                            });
        }
    }


    /**
     * Returns whether or not the help is showing
     * @return true if help is showing
     */
    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }


    /**
     * Returns whether or not the comment block is showing
     * @return true if comment block is showing
     */
    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }


    /**
     * Returns whether or not the last modified column is showing
     * @return true if the last modified columns is showing
     */
    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }


    /**
     * Shows or hides the comment display depending on boolean
     * @param bShowCommentBlock true to show the comment display
     */
    private void showCommentBlockMethod(boolean bShowCommentBlock)
    {
        // Swaps the plain file panel for a vertical split with the comment area at 70 percent,
        // creating the area on first use, or swaps back. validate lays out the new child at once.
        // Showing also fills the area for the current selection.
        if (bShowCommentBlock)
        {
            remove(fFilePanel);
            if (fCommentDisplay == null)
                createCommentDisplay();
            fFileSplitter = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
            fFileSplitter.setDividerLocation(0.7);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            fShowCommentBlock = true;
            updateCommentBlock();
        }
        else
        {
            remove(fFileSplitter);
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }


    /**
     * Shows or hides the comment display depending on boolean
     * @param bShowCommentBlock true to show the comment display
     */
    public void showCommentBlock(boolean bShowCommentBlock)
    {
        // Runs directly on the event thread and is posted from other threads.
        if (SwingUtilities.isEventDispatchThread())
            showCommentBlockMethod(bShowCommentBlock);
        else
            SwingUtilities.invokeLater(new ShowCommentBlockThread(bShowCommentBlock));
    }

    /**
     * Read-only text area; its colors come from the last setForeground and setBackground calls and
     * are null if there were none.
     */
    private void createCommentDisplay()
    {
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea");
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    /**
     * Selects the filename in the filebrowser
     * @param fileName the filename of the file to be selected
     */
    public void selectFilename(String fileName)
    {
        // Selects the row with exactly this name (no change when the name is absent), scrolls to
        // the name last passed to editCommitted, refreshes the comment block and focuses the
        // table.
        int row = getRowContainingFileName(fileName);
        selectRows(row, row);
        scrollToFilename(fRenameString);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }


    /**
     * Scroll the file table to view the row
     * @param fileName - name of file to scroll to
     */
    private void scrollToFilename(String fileName)
    {
        int row = getDataVectorLocation(fileName);
        Rectangle rect = fFileTableView.getCellRect(row, 0, true);
        fFileTableView.scrollRectToVisible(rect);
    }


    /**
     * adjusts the state of the file types in the context sensitive menu
     * depending on the state of the filters.
     */
    private void enableFileFilters()
    {
        // All files overrides every other file filter, and MATLAB files overrides the single-type
        // ones, so those items are disabled while an overriding filter is on. With only MATLAB
        // files on, every single-type item is disabled but MATLAB files and All files stay
        // enabled. The Folders item is not touched here.
        boolean bShowAllFiles = getShowAllFiles();
        boolean bShowMatlabFiles = getShowMatlabFiles();
        fMFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMatFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMexFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMdlFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fFigFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fPFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fStateflowFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fRealtimeFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMatlabFilesAction.setEnabled(!bShowAllFiles);
    }

    /**
     * Invokes help when the user right clicks and selects to view help for the selected m file.
     */
    private void viewHelpForSelectedMFile()
    {
        // For an M file the two-character extension is dropped, so "solve.m" becomes doc('solve').
        // Other names are passed whole, after quoteSingleQuotes, inside the literal.
        if (fMatlab != null)
        {
            String fileName = getSelectedItem();
            if (fileExists(fileName))
            {
                // if we have an m-file get the basename (without ".m") to view help
                // for selected file.
                if (FileUtils.isMFile(fileName))
                    fileName = fileName.substring(0, (fileName.length() - 2));
                fMatlab.evalNoOutput("doc('" +
                                     StringUtils.quoteSingleQuotes(fileName) +
                                     "')");
            }
        }
    }

    /**
     * Gets the selected files in the Current Directory.
     *
     * @return Files[]
     */
    private File[] getSelectedFilesForEditOperation()
    {
        // Prefixes each selected name with the current folder plus one separator; at the
        // sRootDirName level on the platform getPlatform reports as 1, the bare name is used. A
        // row whose file no longer exists shows an alert and leaves a null slot at that index.
        // Paste is enabled because the files are about to be placed on the clipboard.
        String curDir = getCurrentDirectoryName();

        // if this is windows and the current dir is My Computer
        // just set curDir to an empty string.  Otherwise, ensure the current
        // dir is suffixed with the file separator.
        if ((PlatformInfo.getPlatform() == 1) && (curDir.equals(sRootDirName)))
        {
            curDir = "";
        }
        else if (!curDir.endsWith(sSeparator) &&
                 !curDir.equals(""))
        {
            curDir += sSeparator;
        }

        String fileName;
        String fullPath;
        int[] rows = getSelectedRows();
        File[] files = new File[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            fileName = getItemAt(rows[i]);
            if (fileExists(fileName))
            {
                fullPath = curDir + fileName;
                files[i] = new File(fullPath);
            }
        }
        // if this method is being called, it is either from the menu
        // or the context sensitive menu, so enable all paste operations.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        // return files...
        return files;
    }

    /**
     * adds the files to the system clipboard
     *
     * @param aFiles the files to add to the clipboard
     * @return Transferable the Transferable which contains the java file list flavor.
     */
    private Transferable addFilesToClipboard(File[] aFiles)
    {
        // Create a string buffer that contains the filenames in aFiles
        StringBuffer fileNames = new StringBuffer();
        // The clipboard gets both a java file list and a comma-separated name string, e.g. "a.m,
        // b.mat", so a text target receives the names. Ownership is recorded below even when the
        // clipboard is busy and only the error dialog appears.
        for (int i = 0; i < aFiles.length; i++)
        {
            if (i == 0)
                fileNames.append(aFiles[i].getName());
            else
                fileNames.append(", " + (aFiles[i]).getName());
        }

        // create a string selection object out of the string buffer and create
        // a java.io.File[] and put it in the system clipboard as a separate flavor
        final StringSelection ss = new StringSelection(fileNames.toString());
        Transferable javaFlavor = MJDataFlavor.encodeJavaFileListFlavor(aFiles);
        Transferable trans = MJTransferable.getCombinedTransferable(new Transferable[]{javaFlavor, ss});

        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(trans, this);
        }
        catch (IllegalStateException e)
        {
            //clipboard is currently unavailable
            MJOptionPane.showMessageDialog(null,
                                           MJUtilities.intlString("error.ClipboardUnavailable"),
                                           MJUtilities.intlString("error.ClipboardErrorTitle"),
                                           0);
        }

        // We know this FileView object is the owner of the clipboard contents.
        // Set this flag so we know not to display the clipboard contents as a
        // paste option.
        fIsClipboardOwner = true;
        return trans;
    }

    /**
     * Clears the clipboard ownership state when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable old)
    {
        // we no longer own the clipboard
        fIsClipboardOwner = false;
        // With ownership gone, enableEditCommandsContinued decides paste from the clipboard's
        // flavors instead of from sCutIsDone.
        sCutIsDone = true;
    }

    /**
     * gets the files from the system clipboard
     *
     * @return File[] the files to paste or null
     */
    private File[] getFilesFromClipboard()
    {
        // Returns null when no file list is offered, when the clipboard is busy (after a dialog),
        // or on any other failure; pasteFromClipboard then does nothing.
        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable transferable = clipboard.getContents(this);
            if (transferable.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
            {
                File[] fileList = MJDataFlavor.decodeJavaFileListFlavor(transferable);
                return fileList;
            }
            else
            {
                return null; // no files of the right type were in the system clipboard
            }
        }
        catch (IllegalStateException e)
        {
            //clipboard is currently unavailable
            MJOptionPane.showMessageDialog(null,
                                           MJUtilities.intlString("error.ClipboardUnavailable"),
                                           MJUtilities.intlString("error.ClipboardErrorTitle"),
                                           0);
            return null;  //unsuccessfull paste
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Paste the file named in the clipboard to the current directory
     *
     * @param operation   1 to copy, 2 to cut (move)
     */
    private void pasteFromClipboard(int operation)
    {
        // save some info to be used after the directory list has been refreshed
        int oldFileCount = fFileTableView.getRowCount();

        // Operation 1 copies and 2 moves, the same values as TransferHandler.COPY and MOVE. The
        // target is the current folder or, with fPastingIntoDir set, the drag-over folder row or a
        // single selected folder. The row count saved above and the flag set here decide the final
        // select-and-scroll, which is skipped when the selected row is a folder.
        boolean fileSelected = true;
        if (new File(getCurrentDirectoryName(), getItemAt(fFileTableView.getSelectedRow())).isDirectory())
            fileSelected = false;

        // get the current directory.
        String curDir = getCurrentDirectoryName();

        // get selected rows, making sure only one row is selected
        int[] rows = getSelectedRows();

        // Test if we are pasting into a directory (either selected in the context menu
        // or indicated with a drop into the directory in drag and drop
        if ((rows.length == 1) || (fDropFolderRow != -1))
        {
            // Pasting into a folder requires either exactly one selected row or a drag-over folder
            // row.
            if (fPastingIntoDir)
            {
                // if user has dropped on the folder indicated by the fDropFolderRow instance variable,
                // then we want to paste into that row.
                if (fDropFolderRow != -1)
                {
                    // The drag-over folder row takes precedence over the selection.
                    curDir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + getItemAt(fDropFolderRow));
                }
                else
                {
                    // user has selected paste from menu or drag and drop into a directory
                    // get the selected item in the currentFolderTable and append that to the current folder
                    // to derive the full path
                    String selectedItemName = getSelectedItem();
                    String newPath = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + selectedItemName);
                    File newFile = new File(newPath);

                    if (newFile.isDirectory())
                    {
                        curDir = newPath;
                    }
                }
            }
        }

        // get the clipboard contents out of the clipboard as files
        File[] fileList = getFilesFromClipboard();
        // nothing to paste if the clipboard holds no files
        if (fileList == null)
            return;

        // A missing source stops the paste at that file; files handled before it stay pasted.
        for (int i = 0; i < fileList.length; i++)
        {
            File clipFile = fileList[i];
            // verify the source file exists.  If it does not exist, show
            // a dialog to the user indicating this and return.
            if (!clipFile.exists())
            {
                alertUser(sRes.getString("error.SrcFileDoesNotExist"),
                          -1,
                          0);
                return;
            }
            File newFile = new File(curDir, clipFile.getName());

            if (operation == 1)
            {
                // if a file with that name already exists, present the 'overwrite dialog'
                // to the user
                if (newFile.exists())
                {
                    // if source and dest are the same, do not ask user but create a copy
                    // under the next free name in the same directory
                    if (clipFile.equals(newFile))
                    {
                        // The first increment has no incremental digit on it.
                        int i1 = 1;

                        // Look to see if a file with the next incremental suffix already exists.
                        // If it does, bump up the incremental count.  Continue looping until a
                        // suffix digit has been found not matching an already existing file or folder.
                        File newerFile = newFile;
                        // Copying a file onto itself makes a numbered copy named from the NextName
                        // pattern instead of asking. The first try uses an empty suffix and later
                        // tries use -2, -3 and so on, until a name is free.
                        while (newerFile.exists())
                        {
                            String suffix = "";
                            if (i1 > 1)
                                suffix = "-" + (i1);
                            Object[] nextName = {suffix, (newFile).getName()};
                            newerFile = new File(curDir,
                                                 MessageFormat.format(
                                                         sRes.getString("NextName"),
                                                         nextName));
                            i1++;
                        }
                        newFile = newerFile;
                    }
                    else
                    {
                        // call handleExistingFile to resolve the name conflict
                        handleExistingFile(clipFile, newFile);
                    }
                }

                // if file still does not exist then do the copy
                if (!newFile.exists())
                {
                    // Reached only when nothing is in the way, including after handleExistingFile
                    // deleted the old file with the user's consent. If the user declined, the copy
                    // is skipped.
                    try
                    {
                        // branch depending on whether the file copy or
                        // the directory/folder copy
                        if (clipFile.isDirectory())
                        {
                            File dest = newFile;
                            // A folder may not be copied into itself or into a subfolder of
                            // itself. For example, copying /w/data to /w/data/data is refused
                            // because the destination path starts with the source path without
                            // being equal to it.
                            if (dest.getAbsolutePath().startsWith(clipFile.getAbsolutePath()) &&
                                !dest.getAbsolutePath().equals(clipFile.getAbsolutePath()))
                            {
                                Object[] fileListNonWritable = {};
                                alertUser(MessageFormat.format(
                                        sRes.getString("error.TargetStartsWithSource"),
                                        fileListNonWritable),
                                          -1,
                                          0);
                                return;
                            }

                            copyDir(clipFile.getAbsolutePath(), newFile.getAbsolutePath());
                        }
                        else
                        {
                            // Streams are closed in nested finally blocks, so both close even when
                            // the copy throws.
                            FileInputStream in = new FileInputStream(clipFile);
                            try
                            {
                                FileOutputStream out = new FileOutputStream(newFile);
                                try
                                {
                                    FileUtils.copyStream(in, out);
                                }
                                finally
                                {
                                    out.close();
                                }
                            }
                            finally
                            {
                                in.close();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // A partial copy is removed so the check below reports the failure; one
                        // that cannot be removed is reported here.
                        if (!newFile.delete() && newFile.exists())
                            displayNoWritePermissionDialog();
                    }

                    // check for a NoWriteExcpetion.  If user has write access to
                    // source and not to target, then a IOException is not thrown.
                    if (!newFile.exists())
                    {
                        Object[] fileListNonWritable = {};
                        alertUser(MessageFormat.format(
                                sRes.getString("error.NoWritePermission"),
                                fileListNonWritable),
                                  -1,
                                  0);
                    }
                }
            }
            else  //this is a move operation
            {

                // verify the source file exists.  If it does not exist, show
                // a dialog to the user indicating this and return.
                if (clipFile.exists())
                {
                    if (newFile.exists()) // if a file with that name already exists, present the 'overwrite dialog'
                        // to the user
                    {
                        // A folder with the same name blocks the move with an alert; newFile still
                        // exists, so the rename below is skipped.
                        if (newFile.isDirectory())
                        {
                            Object[] args = {clipFile.getPath()};
                            alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), args),
                                      -1,
                                      0);
                        }
                        else
                        {
                            // Moving a file onto itself changes nothing, so no prompt is shown.
                            if (!clipFile.equals(newFile))
                            {
                                // call handleExistingFile to resolve the name conflict
                                handleExistingFile(clipFile, newFile);
                            }
                        }
                    }

                    // if file still does not exist then do the move

                    if (!newFile.exists())
                    {
                        // if destination file name starts with fully qualified source file
                        // name, error instead of renaming.
                        if (newFile.getAbsolutePath().startsWith(clipFile.getAbsolutePath()) &&
                            !newFile.getAbsolutePath().equals(clipFile.getAbsolutePath()))
                        {
                            Object[] fileListNonWritable = {};
                            alertUser(MessageFormat.format(
                                    sRes.getString("error.TargetStartsWithSource"),
                                    fileListNonWritable),
                                      -1,
                                      0);
                            return;
                        }
                        //move
                        clipFile.renameTo(newFile);
                    }

                    // check for a NoWriteExcpetion
                    if (!newFile.exists() && !fIsDroppingPaste)
                    {
                        // The result of renameTo is not used; success means newFile exists
                        // afterwards. Outside a drop, failure shows the permission alert. During a
                        // drop it retries the whole clipboard as a copy, and that call reads the
                        // clipboard again and handles every file.
                        Object[] fileListNonWritable = {};
                        alertUser(MessageFormat.format(
                                sRes.getString("error.NoWritePermission"),
                                fileListNonWritable),
                                  -1,
                                  0);
                    }
                    else if (!newFile.exists() && fIsDroppingPaste)
                    {
                        //move failed, do a copy instead
                        pasteFromClipboard(1);
                    }
                }
                else
                {
                    Object[] args = {clipFile.getPath()};
                    alertUser(MessageFormat.format(sRes.getString("error.SrcFileDoesNotExist"), args),
                              -1,
                              0);
                    return;
                }
            }
        }

        // After a move, paste is disabled and sCutIsDone set, so an owned clipboard no longer
        // enables paste.
        if (operation == 2)
        {
            // after a CUT operation, disable the Paste and clear the 'clipboard'
            fPasteAction.setEnabled(false);
            fPasteFromKeys.setEnabled(false);
            sCutIsDone = true;
        }

        // The incremental refresh lists the pasted names; it is skipped while a load runs.
        if ((fLoadNewDirThread == null) || (fLoadNewDirThread.isAlive() == false))
            refreshDirectory(false, false);

        // Rows from the old count to the new last row are the ones the refresh appended, and they
        // are selected below when no folder was selected.
        int newFileCount = fSorter.getRowCount();

        if ((newFileCount == 10) || (newFileCount == 20) || (newFileCount == 30) ||
            (newFileCount == 40) || (newFileCount == 50))
        {
            fireTableRowsInserted(newFileCount - 1, newFileCount - 1);
        }

        // if the new file count is different than the old and it was not a folder selected,
        // then scroll the new file into view.
        if ((fileSelected) && (oldFileCount != newFileCount))
        {
            // scroll to the newly added file (would be at the end of the new list).
            selectRowsAndScrollOnEventThread(oldFileCount, (newFileCount - 1));
        }
    }

    /**
     * Recursively copies a directory and all its contents.
     * @param src the path of the directory to be copied
     * @param dest the path of the new directory to which the src contents
     * will be copied.
     */
    private void copyDir(String src, String dest) throws IOException
    {
        //create the directory
        new File(dest).mkdirs();
        // mkdirs creates the destination, and its result is not checked. Each regular file is
        // copied in 1024-byte chunks and each subfolder recursively. An unreadable source folder,
        // where listFiles returns null, gives an empty copy. The first IOException stops the copy
        // and propagates, leaving what was already copied.
        File srcDir = new File(src);
        File[] files = srcDir.listFiles();
        byte[] buf = new byte[1024];

        if (files != null)
        {
            String newDest;
            for (int i = 0; i < files.length; i++)
            {
                newDest = dest + File.separator + files[i].getName();

                if (!files[i].isDirectory()) //it's a file
                {
                    FileInputStream in = new FileInputStream(files[i]);
                    try
                    {
                        FileOutputStream out = new FileOutputStream(newDest);
                        try
                        {
                            int charsRead;
                            while ((charsRead = in.read(buf)) != -1)
                                out.write(buf, 0, charsRead);
                        }
                        finally
                        {
                            out.close();
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
                else //it's a directory, recurse
                {
                    copyDir(files[i].getPath(), newDest);
                }
            }
        }
    }



    ////////////////////////////////////////////////////////////////////////
    // INNER CLASS DEFINITIONS
    ////////////////////////////////////////////////////////////////////////
    // Moves files to the Windows Recycle Bin; meant to run on its own
    // thread so the caller is not blocked.
    static class WindowsRecycleBin implements Runnable 
    {
        Component fComponent = null;
        private int fhWnd = 0;
        private String fFiles = null;

        private WindowsRecycleBin(Component component, String files)
        {
            fComponent = component;
            // The window handle is taken at construction, on the calling thread; 0 means none was
            // found, and then nothing is recycled.
            fhWnd = NativeJava.hWndFromComponent(component);
            fFiles = files;
        }

        /**
         * fFiles is the list built by deleteSelectedFiles: full paths, each followed by a NUL,
         * with one extra NUL at the end. A full refresh is posted to the event queue, and each
         * path that no longer exists is reported as deleted. The component must be a FileView,
         * because the posted event casts it.
         */
        public void run()
        {
            if (0 != fhWnd) {
                NativeJava.recycleFile(fhWnd, fFiles);
            }
            QueueEvent.postQueueEvent(new QueueEvent()
                {
                    public void dispatchEvent()
                    {
                        ((FileView)fComponent).refreshDirectory(true, false);
                    }
                });

            // Send a fileDeleted event for every file that no longer exists.
            StringTokenizer tokens = new StringTokenizer(fFiles, "\0");
            while(tokens.hasMoreTokens()) {
                String f = tokens.nextToken();
                if( !(new File(f).exists()) && (sFileListener != null)) {
                    sFileListener.fileDeleted(
                        new FileEvent(this, 6, f));
                }
            }
        }
    }

    /**
     * Resets the wait cursor that addSelectedFoldersToPath sets for each folder. The status
     * message appears only when the view has a frame.
     */
    private class AddToPathObserver implements CompletionObserver
    {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean addWithSubDirs)
        {
            faddWithSubDirs = addWithSubDirs;
        }

        public void completed(int i, Object o)
        {
            setWaitCursorOnEventThread(false);
            if (fFrame!= null) {
                if(faddWithSubDirs)
                    FileBrowser.setStatusBarMessage(
                        sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                else
                    FileBrowser.setStatusBarMessage(
                        sRes.getString("msg.SelectedFoldersAddedToPath"));
            }   
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // RENAME
    //
    /////////////////////////////////////////////////////////////////////////

    private class RenameOnEventThread implements Runnable
        {
            private String fName;
            private int fRow;
            RenameOnEventThread(String name, int row)
            {
                fName = name;
                fRow = row;
            }
            
            /**
             * Starts rename editing on the row, puts the name in the editor's field, and selects
             * and scrolls to the row.
             */
            public void run() 
            {
                fFileTableView.startRenameEditing(fRow, 0, fName);
                fFileTableView.fEditor.settheText(fName);
                selectRowsAndScrollOnEventThread(fRow, fRow);
            }
    }
    
    /**
     * Starts a rename only when the file exists; otherwise fileExists shows an alert. The edit
     * begins later, on the event thread.
     */
    final void doRename(String name, int row)
    {
        if (fileExists(name)) {
            SwingUtilities.invokeLater(new RenameOnEventThread(name, row));
        }
    } 
    ////////////////////////////////////////////////////////////////////////
    // METHOD DEFINITIONS
    ////////////////////////////////////////////////////////////////////////

    // closes the model of the given file if it is a model file
    private void closeModelSystem(String str)
    {
	// Takes the text before the first ".mdl", so "plant.mdl" gives close_system('plant'); names
	// without ".mdl" are ignored. Requires a MATLAB session.
	int index = str.indexOf(".mdl");
	
	if(index!=-1){
	    String name = str.substring(0,index);
	    fMatlab.evalNoOutput("close_system('"+StringUtils.quoteSingleQuotes(name)+"');");
	}
    }

    /**
     * Resolves a name clash before a paste. A folder in the way only raises an alert. A file in
     * the way is deleted only after the user confirms an overwrite message showing both files'
     * dates; the deletion is reported to the source-control listener, and a failed deletion raises
     * an alert. The caller then tests toFile.exists() to decide whether to go on.
     */
    private void handleExistingFile(File fromFile, File toFile)
    {
        if(toFile.exists()) {
            if(toFile.isDirectory()) {
                Object[] size = new Object[] {toFile.getPath()};
                alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), size),
                      -1, 0);
            } else {
                // Warn the user about over-writing regular files
                Object[] arguments = 
                        new Object[] {toFile.getName(), 
                                      sFileTableModel.getDateAndTimeOfFile(toFile),
                                      sFileTableModel.getDateAndTimeOfFile(fromFile)};
                if(alertUser(MessageFormat.format(sRes.getString("error.ConfirmOverwrite"), arguments),
                             0, 
                             3) == 0) {
                    if (!toFile.delete()) {
                        Object[] size = new Object[] {toFile.getPath()};
                        alertUser(MessageFormat.format(sRes.getString("error.CannotOverwriteDir"), size),
                              -1,
                              0);
                    } else if (sFileListener != null) {
                        sFileListener.fileDeleted(
                            new FileEvent(this, 6, toFile.getAbsolutePath()));
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // EDIT FILE ACTIONS
    //////////////////////////////////////////////////////////////////////////

    // runs the selected MATLAB file
    void runSelectedMFile() 
    {
        // Runs the name without its last extension, so "sim_run.m" runs sim_run at the console.
        // The loop stops at index 1, so a dot in the first position is never treated as the
        // extension dot.
        String filename = getSelectedItem();

        if (fileExists(filename) && fMatlab != null && FileUtils.isMatlabRunnableFile(filename))
        {
            for (int i = filename.length() - 1; i > 0; i--) {
                if (filename.charAt(i) == '.') {
                    MLExecuteServices.consoleEval(filename.substring(0, i));
                    break;
                }
            }
        }
    }

    // imports the first selected file
    private void loadSelectedFile() 
    {
        // Imports only the first selected row with uiimport. Nothing happens when that row is not
        // an existing regular file.
        if(fMatlab == null){
	    return;
        }
        String prefix = getCurrentDirectoryName();
        
        // fix up components for root
        if ((PlatformInfo.getPlatform() == 1) && prefix.equals(sRootDirName))
            prefix = "";

        if (!prefix.endsWith(sSeparator) && !prefix.equals(""))
            prefix += sSeparator;
        
        int[] indices = getSelectedRows();
        // Requires at least one selected row.
        String filename = getItemAt(indices[0]);
        prefix += filename;
        File file = new File(prefix);

        if (!fileExists(filename) || !file.isFile()) {
            return;
        }
        
        String cmd = "uiimport('" + StringUtils.quoteSingleQuotes(prefix) + "')";
        fMatlab.evalConsoleOutput(cmd);
    }


    // gets the selected items from fFileTableView
    int[] getSelectedRows()
    {
        // Returns an empty array for an empty table, so callers can loop without checking the row
        // count.
        if (fFileTableView.getRowCount() == 0)
            return new int[0];
        
        return fFileTableView.getSelectedRows();
    }

    // helper to return the row for a mouse event point
    int getRowForPoint(Point pt)
    {
        return fFileTableView.rowAtPoint(pt);
    }
    
    boolean isPointInFilenameColumn(Point pt)
    {
        // Compares the view column under the point with the recorded view position of the name
        // column.
        return (fColumnOrder[0] == fFileTableView.columnAtPoint(pt));
    }

    private int getSelectedRow()
    {
        // A lead row at or past the model's row count maps to -1, just like an empty selection.
        int row = fFileTableView.getSelectedRow();
        return row < sFileTableModel.getRowCount() ? row : -1;
    }
    
    /**
     * Applies a committed name according to fCurrentEditOperation, and returns false when the edit
     * should not count as done. RENAME renames fCurrentFilename to text, NEW_DIRECTORY creates the
     * folder, and NEW or NEW_MODEL writes a new file. New folders and files are then listed, and
     * rename editing starts on them so the default name can be changed.
     */
    private boolean editCommitted(String text)
    {
        fRenameString = text;
        boolean retValue = true;
        String directoryName = getCurrentDirectoryName();
        File file = new File(directoryName, text);
        String prefix = directoryName + sSeparator + file.getName();
        String fileName = null;// this is used for creating a file
        
        // no edit just go back to normal state
        if (fCurrentEditOperation == 13 && fCurrentFilename.equals(text)) {
            // An unchanged rename cancels the editor and returns false, so stopCellEditing neither
            // reselects nor refreshes.
            TableCellEditor editor = fFileTableView.getCellEditor();
            if (editor != null) {
                editor.cancelCellEditing();
                fEditCommitted = false;
            }
            return false;
        }
        
        // if the file exists already, tell the user that it can't be renamed
        boolean canonical = false;
        // A name counts as taken only when it exists and its canonical path equals its absolute
        // path. A name that resolves elsewhere, for example through a symbolic link, falls through
        // to the operation below.
        try {
            canonical = (file.getCanonicalPath().equals(file.getAbsolutePath()));
        } catch (Exception e) {e.printStackTrace();}

        if (file.exists() && canonical) {
            retValue = false;            
            alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                  -1, 0);
       
        } else if (fCurrentEditOperation != 18 && 
                   fCurrentEditOperation != 17) {
            
            if (fCurrentEditOperation == 13) {
                // Special case for UNIX: refuse to rename onto an existing file.
                if (PlatformInfo.isUnix() && file.exists()) {
                    alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                          -1, 0);
                } else {
                    // When renameTo fails, the alert tells a name clash apart from missing write
                    // permission, and a complete refresh shows the real state.
                    File oldFile = new File(directoryName, fCurrentFilename);
                    retValue = oldFile.renameTo(file);
                    if(!retValue) {
                        if (file.exists()) {
                            alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                                                  -1, 0);
                        } else {
                            displayNoWritePermissionDialog();
                        }
                        refreshDirectory(true, false);
                    } else if(sFileListener != null) {
                        sFileListener.fileRenamed(
                            new FileEvent(this, 3,
                                          oldFile.getAbsolutePath(),
                                          true, file.getAbsolutePath()));
                    }
                }
            } else if (fCurrentEditOperation == 15) {
                // mkdir creates no parents; false means the folder already exists or could not be
                // written.
                retValue = file.mkdir();
                if (!retValue) {
                    if (file.exists()) {
                        Object[] size = new Object[] {file.getName()};
                        alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), size),
                                  -1, 0);
                        // remove the directory we just added
                        sFileTableModel.removeRow(sFileTableModel.getRowCount() - 1);
                    } else {
                        displayNoWritePermissionDialog();
                    }
                } else {// select the row
                    // Lists the new folder as a single appended row and starts rename editing on
                    // it.
                    addFilesToView(directoryName, new String[]{text}, false);
                    int row = getRowContainingFileName(text);
                    doRename(text,row);
                    selectRowsAndScrollOnEventThread(row,row);
                }
            }
        } else {
            // create a new M-file or model
            String extraMsg = "";
            // A new M file gets a function template named after the file without .m: Untitled2.m
            // gives function [ output_args ] = Untitled2( input_args ), then two comment lines,
            // the first starting with UNTITLED2. A .mdl file is first written empty and then
            // replaced by saving a new model of that name from the console; fDoNotRefresh skips
            // the next refresh.
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(prefix));
                if (writer != null) {
                    if (FileUtils.isMFile(prefix)) {
                        String funName = text.substring(0, text.length() - 2);
                        writer.write("function [ output_args ] = " + funName + "( input_args )\n");
                        String topic = funName.toUpperCase() + " " + sRes.getString("newm.SummaryHere");
                        writer.write("%" + topic + "\n");
                        writer.write("%  "+ sRes.getString("newm.DetailsHere") + "\n");
                        fileName = funName + ".m";
                    }
                    writer.close();
                    if (FileUtils.isMdlFile(prefix)) {
                        String fileNameWithMdl = file.getName();
                        String modelName = fileNameWithMdl.substring(0, fileNameWithMdl.length() - 4);
                        fDoNotRefresh = true;
                        String cmd = "save_system(new_system('" + StringUtils.quoteSingleQuotes(modelName) + "'))";
                        fMatlab.evalConsoleOutput(cmd);
                        fileName = modelName + ".mdl";
                    }                            
                }
                // The new name is appended and rename editing starts on it.
                addFilesToView(directoryName, new String[]{fileName}, false);
                // do rename
                doRename(fileName,getRowContainingFileName(fileName));
                
            } catch (IOException ioe) {
                // Any failure to write the file shows the no-write-permission alert.
                displayNoWritePermissionDialog();
            }
        }
        return retValue;
    }

    // opens the selected files in the editor
    private void editSelectedFile() 
    {
        // Opens each selected row that is an existing regular file in the editor. Folders are
        // skipped, and each missing file raises an alert.
        if(fMatlab == null){
            return;
        }
        
        String prefix = getCurrentDirectoryName();
        // fix up components for root
        if ((PlatformInfo.getPlatform() == 1) && prefix.equals(sRootDirName))
            prefix = "";

        if (!prefix.endsWith(sSeparator) && !prefix.equals(""))
            prefix += sSeparator;
        
        int[] indices = getSelectedRows();
        
        for (int i = 0; i < indices.length; i++) {
            String filename = getItemAt(indices[i]);
            
            String fileName = prefix + filename;
            File f = new File(fileName);
            
            if (!fileExists(filename) || !f.isFile()) {
                continue;
            }

	    fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(fileName) + "')");
        }    
    }

    // add to path actions
    private void addCurrentDirectoryToPath()
    {
	// Prepends the current folder to the MATLAB path with no completion observer and reports it in
	// the status bar at once.
	if(fMatlab == null){
	    return;
	}
	String path = getCurrentDirectory();

        MatlabPath.prepend(path, null);

        Object[] args = {path};
        FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"), args));
    }
    
    /**
     * Prepends each selected existing folder, with its subfolders when addWithSubDirs is true. The
     * wait cursor set for each folder is reset by AddToPathObserver when MATLAB finishes. Regular
     * files in the selection are ignored.
     */
    private void addSelectedFoldersToPath(boolean addWithSubDirs)
    {
	if(fMatlab == null){
	    return;
	}
        int[] indices = getSelectedRows();
        boolean isDir = false;

        for (int i = 0; i < indices.length; i++) 
        {
            String filename = getItemAt(indices[i]);
            File f = new File(getCurrentDirectoryName(), filename);
                        
                
            if (fileExists(filename) && f.isDirectory()) {
                String path = f.getAbsolutePath();
                isDir = true;
                if(addWithSubDirs){
                    setWaitCursorOnEventThread(true);
                    MatlabPath.prependRecursively(path, new AddToPathObserver(true));
                } else {
                    setWaitCursorOnEventThread(true);
                    MatlabPath.prepend(path, new AddToPathObserver(false));
                }
            }                
        }

        if (fFrame != null && !isDir) {
            return;
        }
    }
    
    //
    // stores and returns the current column widths
    //
    public int[] getColumnWidths()
    {
        // Reads the live widths, including those of hidden columns, which keep their last widths.
        // Returns the field array itself, so a caller that changes it changes the stored widths.
        fColumnWidths[0] = fFileNameColumn.getWidth();
        fColumnWidths[1] = fFileTypeColumn.getWidth();
        fColumnWidths[2] = fModColumn.getWidth();
        fColumnWidths[3] = fDescColumn.getWidth();
        return fColumnWidths;
    }
    
    private void setColumnWidths()
    {
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fModColumn.setPreferredWidth(fColumnWidths[2]);
        fDescColumn.setPreferredWidth(fColumnWidths[3]);
    }
    
    private void reorderColumns()
    {
        // Moves each column in turn to its recorded position, reading each index again because
        // every move shifts the others. With fColumnOrder {1, 0, 2, 3}, the name column moves from
        // 0 to 1; that leaves the type column at 0, so no further moves are needed.
        TableColumnModel model = fFileTableView.getColumnModel();
        
        int fileNameColumn = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        if (fileNameColumn != fColumnOrder[0])
            model.moveColumn(fileNameColumn, fColumnOrder[0]);
        
        int fileTypeColumn = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        if (fileTypeColumn != fColumnOrder[1])
            model.moveColumn(fileTypeColumn, fColumnOrder[1]);
        
        int modColumn = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        if (modColumn != fColumnOrder[2])
            model.moveColumn(modColumn, fColumnOrder[2]);
        
        int descColumn = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        
        if (descColumn != fColumnOrder[3])
            model.moveColumn(descColumn, fColumnOrder[3]);
    }
    
    private void setColumnOrder(int[] newColOrder)
    {
        fColumnOrder = newColOrder;
    }
    
    int[] getColumnOrder()
    {
        return fColumnOrder;
    }
    
    ////////////////////////// CREATION OF NEW M/FILES AND DIRECTORIES //////////////////
 
    private void createNewMFile()
    {
       createNewFile(18);
    }

    private void createNewModel()
    {
       createNewFile(17);
    }
    void createNewDirectory()
    {
        createNewFile(15);
    }
    
    private void createNewFile(int operation)
    {
        // Picks the first free default name in the current folder, records the operation and posts
        // editCommitted with that name. The item is created under the default name and then opened
        // for renaming. An active edit is committed and listed first.
        fEditCommitted = true;
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            refreshDirectory(false, false);
        }
        
        Object[] size = null;
        String defaultFilename = null;

        // Starting from 1, the loop ends at the first number whose name is free; with Untitled1.m
        // and Untitled2.m present, the result is Untitled3.m.
        int counter = 1;
        if (operation == 18) {
            defaultFilename = "Untitled"+counter+".m";
            while (new File(getCurrentDirectory(), defaultFilename).exists()) {
                defaultFilename = "Untitled"+(counter++)+".m";
            }
        } else if (operation == 17) {
            defaultFilename = "Untitled"+counter+".mdl";
            while (new File(getCurrentDirectory(), defaultFilename).exists()) {
                defaultFilename = "Untitled"+(counter++)+".mdl";
            }
        } else {
            defaultFilename = "NewFolder"+counter;
            String previouslySelectedFilename = "";
            // If the table is editing, take the value being edited so the
            // new folder name does not clash with it.
            if (isTableEditing()) {
                previouslySelectedFilename = (String)fFileTableView.getModel().getValueAt(getSelectedRow(),0);
            }
            while (new File(getCurrentDirectory(), defaultFilename).exists() || defaultFilename.equals(previouslySelectedFilename)) {
                defaultFilename = "NewFolder"+(counter++);
            }
        }
        fCurrentEditOperation = operation;

	final String theFilename = defaultFilename;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                editCommitted(theFilename);
            }
        });
    }
    
    private void displayNoWritePermissionDialog()
    {
        alertUser(sRes.getString("error.NoWritePermission"), -1, 0);
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // Delete File
    //
    /////////////////////////////////////////////////////////////////////////
    void deleteSelectedFiles(boolean isShiftKeyDown) 
    {
        // On Windows without Shift, the whole selection goes to the recycle bin on a background
        // thread, after closing any selected models, and the method returns at once. Otherwise
        // each selected existing file is confirmed and deleted, and each deletion is reported to
        // the source-control listener. At the end the flags are reset and the listing refreshed
        // incrementally with the selection restored.
        setWaitCursorOnEventThread(true);
        // 0 = yes, 100 = yes to all, 1 = no, 2 = cancel
        int dialogResult = 1;
        String currentDirectoryName = getCurrentDirectoryName();
        boolean deleted = false;
        
        int[] indices = getSelectedRows();
        int numOfFiles = indices.length;
        
        // The recycle list joins full paths with NUL characters and ends with an extra NUL; two
        // files give dir\a.m NUL dir\b.m NUL NUL.
        if ((PlatformInfo.isWindows()) && !isShiftKeyDown) {
            StringBuffer filesToBeDeleted = new StringBuffer();
            int i = 0;
            for (i = 0; i < numOfFiles; i++) {
                int row = indices[i];
                filesToBeDeleted.append(currentDirectoryName);
                filesToBeDeleted.append(sSeparator);
                filesToBeDeleted.append(getItemAt(row));
                filesToBeDeleted.append("\0");
                
                if(getItemAt(row).indexOf(".mdl")!=-1){
                    closeModelSystem(getItemAt(row));
                }
            }
            
            filesToBeDeleted.append("\0");
            WindowsRecycleBin action = new WindowsRecycleBin(this, filesToBeDeleted.toString());
            Thread thread = new Thread(action);
            thread.start();
            return;
        } else if (numOfFiles > 0) {
            boolean popUp = true;
            for (int i = 0; i < numOfFiles; i++) {
                if (fCancelDelete == true) {
                    break;
                }
                int row = indices[i];
                String filename = getItemAt(row);
                File file = new File(currentDirectoryName, filename);
                if (file.exists()) {
                    deleted = false;
                    if (popUp) {
                        fAlerting = true;
                        Frame frame = getFrame();
                        Object[] size = new Object[] {file.getPath()};
                        String message = MessageFormat.format(sRes.getString("dialog.Delete"), size);
                        String[] options = { sRes.getString("dialog.Yes"), 
                                             sRes.getString("dialog.YesToAll"),
                                             sRes.getString("dialog.No"), 
                                             sRes.getString("dialog.Cancel") };
                        int choice = MJOptionPane.showOptionDialog(frame, 
                                          message, 
                                          sRes.getString("CurrentDirectory"),
                                          1, 
                                          3, 
                                          null, 
                                          options, 
                                          sRes.getString("dialog.Yes"));
                        // Choices map to 0 for Yes, 100 for Yes to All, 1 for No and 2 for Cancel;
                        // closing the dialog counts as Cancel.
                        if (choice == 0) {
                            dialogResult = 0;
                        } else if (choice == 1) {
                            dialogResult = 100;
                        } else if (choice == 2) {
                            dialogResult = 1;
                        } else {
                            dialogResult = 2;
                        }
                        fAlerting = false;
                    }
                    
                    // Deletes unless this prompt was answered No, and never after Cancel. After
                    // Yes to All, popUp is false and every remaining file is deleted without
                    // asking.
                    if ((!popUp || dialogResult != 1) && dialogResult != 2) {
                        if (file.canWrite()) {
                            deleted = file.delete();
                        } else {
                            deleted = false;
                        }
                        if (!deleted) {
                            // A plain delete fails for a non-empty folder or a file that cannot be
                            // written. Writable folders are emptied recursively; anything else
                            // goes to deleteReadOnlyFile, which asks before changing attributes.
                            if (file.isDirectory() && file.canWrite()) {
                                deleted = deleteDirectory(file);
                            }else {
                                deleted = deleteReadOnlyFile(file);
                            }
                        }
                    }
                    
                    if (deleted) {
                        if(filename.indexOf(".mdl")!=-1){
                            closeModelSystem(filename);
                        }
                        if(sFileListener != null)
                            sFileListener.fileDeleted(
                                new FileEvent(this, 6, file.getAbsolutePath()));
                    }
                }
                
                // Yes to All stops the prompts for the rest of the loop; Cancel sets
                // fCancelDelete, which ends the loop at the next file.
                if (dialogResult == 100)
                    popUp = false;
                else if (dialogResult == 2 ||
                         dialogResult == -1)
                    fCancelDelete = true;
                
                setWaitCursorOnEventThread(false);
            }
        }
        fChangeAll = false;
        fCancelDelete = false;
        refreshDirectory(false, true);
    }

    /**
     * Shows the open-failed alert when the execution status is 1 or 2, and resets the wait cursor
     * in every case.
     */
    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int executionId, Object result) {
            int status = Matlab.getExecutionStatus(executionId);
            if ( (status == 2) || (status == 1) ) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
        public EvalPCSysOpenObserver() {
        }
    }

    /**
     * The unix call was made with two outputs. A non-zero first output, the command's status,
     * shows the open-failed alert.
     */
    private class FevalMacSysOpenObserver implements CompletionObserver {
        public void completed(int executionId, Object result) {
            double[] doubleResult = (double[])((Object [])result)[0];
            if (doubleResult[0] != 0) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }

    /** Listen for when evals are completed...*/
    private class EvalObserver implements CompletionObserver {
        /**
         * Passed only with the last opened file, so the wait cursor is reset once, when the final
         * command completes.
         */
        public void completed(int executionId, Object result) {
            setWaitCursorOnEventThread(false);
        }
        public EvalObserver() {
        }
    }   

    private class EnableCommandsOnEventThread implements Runnable {
        public void run(){
            enableCommandsContinued();
        }
    }

    private class EnableEditCommandsOnEventThread implements Runnable {
        public void run(){
            enableEditCommandsContinued();
        }
    }

    /** deleteReadonlyFile:
     *
     * Asks the user whether a read-only file may be deleted, makes it writable
     * and deletes it.
     *
     */
    private boolean deleteReadOnlyFile(File f)
    {
        // Returns whether f was deleted. Asks once per file, unless an earlier answer set
        // fChangeAll (go ahead without asking) or fCancelDelete (skip). Answer 1 skips this file,
        // 2 or -1 cancels the rest, 0 goes ahead once, and any other answer goes ahead and sets
        // fChangeAll.
        boolean success = true;
        int choice;
		
		// 0: delete this one, 1: skip this one, 2 or -1: cancel, other: delete all
		if(fChangeAll)
			choice = 0;
		else if(fCancelDelete)
			choice = 1;
		else {
			Object [] errorTokens = { f.getPath() };
			String errorMessage = MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"),errorTokens);
                	
			choice = alertUser(errorMessage, 1, 3);
		}
	    		
            if (choice == 1) {
                success = false;
            }
            else if (choice != 2 && choice != -1) {
				if (choice != 0)
					fChangeAll = true;
                
                // Makes the file writable through NativeJava before deleting it. If it is still
                // not writable afterwards, only the permission alert is shown and false is
                // returned.
                NativeJava.changeFileAttribute(f.getPath(), "w");
                boolean wFlag = true; // By default Write permission ON.
                if (f.canWrite()) {

                    // Non-empty directories are deleted through deleteDirectory
                    boolean isEmpty = true;
                    if (f.isDirectory()) {
                        String [] children = f.list();
                        if (children.length > 0) {
                            isEmpty = false;
                        }
                    }

                    if (isEmpty == false) {
                        success = deleteDirectory(f);
                    }
                    else {
                        success = f.delete();
                        if ((success) && (sFileListener != null))
                            sFileListener.fileDeleted(new FileEvent(this, 6, f.getAbsolutePath()));
                    }
                }
                else {
                    wFlag = false;
                }
            
                if (!success) {
                    // File deletion failed.  Tell the user.
                    alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), f.getPath()), 
                              -1, 
                              0);

                }
                if (!wFlag) {
                    // File permissions couldn't be changed!  Tell the user.
                    Object [] errorTokens = new Object[1];
                    errorTokens[0] = f.getPath();
                    alertUser(MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"), errorTokens), 
                              -1, 
                              0);

                    // If the file remains read-only, we shouldn't delete it!
                    success = false;
                }
            }
            else {
				success = false;
				fCancelDelete = true;
            }
		    
	    return (success);
	    
	} // DeleteReadOnlyFile


    /** deleteDirectory:
     *
     * Deletes directory and the files; throws up warnings for non-deletable folders.
     * 
     */

	private boolean deleteDirectory(File f) {
	    
    	// Deletes each child: a writable child that a plain delete cannot remove is handled by
    	// recursion (folders) or the read-only path (files), and unwritable children go through
    	// deleteReadOnlyFile. Each successful child deletion is reported. f itself is removed only
    	// while success is still true. An empty or unwritable folder is deleted directly, or
    	// through the read-only prompt when unwritable.
    	boolean success = true;
	    	
	    String dirName = f.getPath();
    	String [] children = f.list();
    	int	length = children.length;

     	if (length > 0 && f.canWrite() ) {
    		for (int i=0; i < length; i++) {
                File child = new File(dirName, children[i]);
                
                if (child.exists() && child.canWrite()) {
                
                    if (!child.delete()) {
                        if (child.isDirectory())
                            success = deleteDirectory(child) && success;
                        else
                            success = deleteReadOnlyFile(child);
                    }
                    else {
                        if (sFileListener != null)
                            sFileListener.fileDeleted(new FileEvent(this, 6, child.getAbsolutePath()));
                    }
                }
                else if (child.exists() && !child.canWrite()) {
                    success = deleteReadOnlyFile(child);
                }
            }

            if (success) 
                f.delete();
        }
    	else {
            if (f.canWrite())
                f.delete();
            else 
                success = deleteReadOnlyFile(f);
        }	    

	    return (success);
        
	} // deleteDirectory


    /** selectAllFiles:
     *
     * Internal method to select all files listed
     */
	void selectAllFiles() {
		// Cancels an active edit. Then it selects from the first to the last row in the view
		// column showing model column 0, the name column, with the second call extending the
		// first.
		if (fFileTableView.isEditing())
			fFileTableView.removeEditor();
		
		if (fFileTableView.getRowCount() > 0) {
            // select from the first row to the last one, extending the selection
            int j = fFileTableView.convertColumnIndexToView(0);
                fFileTableView.changeSelection(0, j, false, false);
                fFileTableView.changeSelection(fFileTableView.getRowCount() - 1, j, false, true);
        }
    } 

    public String getCurrentDirectoryName() {
        return fPathName;
    }
	
    /**
     * Tests in order and stops at the first match: folders when shown, any file under All files,
     * then each known type when its own filter or MATLAB files is on. With only MATLAB files on,
     * "x.mat" is added and "notes.txt" is not. Realtime external files are added only when the
     * realtime filter is on and MATLAB files is off.
     */
    private boolean shouldAddFile(String filename, boolean isDirectory) {
		boolean shouldAddFile = false;
		// decide whether this file should be added based on which filters are enabled
		if (isDirectory && fShowDirectories) {
			shouldAddFile = true;
		}
		else if (fShowAllFiles && !isDirectory){
			shouldAddFile = true;
		}
		else if (FileUtils.isMFile(filename) && (fShowMFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isMatFile(filename) && (fShowMatFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isMdlFile(filename) && (fShowMdlFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isFigFile(filename) && (fShowFigFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isPFile(filename) && (fShowPFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isStateflowFile(filename) && (fShowStateflowFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
        else if (FileUtils.isRealtimeMatlabFile(filename) && (fShowRealtimeFiles||fShowMatlabFiles)){
            shouldAddFile = true;
        }
        else if (FileUtils.isRealtimeExternalFile(filename) && (fShowRealtimeFiles && !fShowMatlabFiles )){
            shouldAddFile = true;
        }
        else if ((fShowMexFiles||fShowMatlabFiles) && FileUtils.isAMexFile(filename)){
            shouldAddFile = true;
        }
        
        return shouldAddFile;
    }

    /**
     * Hands the selected existing items to the operating system. On Windows, only the first
     * existing item is opened through winopen before returning; on Mac, each item goes through the
     * shell's open command. At the empty-path drive list a separator is appended, so C: becomes a
     * root path. The completion observers reset the wait cursor.
     */
    private void sysOpenSelectedFiles() {

        int [] sel = getSelectedRows();
        String currentDir = getCurrentDirectoryName();

        if (sel.length > 0) {

            setWaitCursorOnEventThread(true);

            for (int i = 0; i < sel.length; i++) {
                String filename = getItemAt(sel[i]);

                if (currentDir.equals(""))
                    filename = filename + sSeparator;
                
                else if ( !currentDir.endsWith(sSeparator) )
                    currentDir = currentDir + sSeparator;

                String path = FileUtils.fromJavaPath(currentDir + filename);
            
                if (fileExists(filename) && fMatlab != null) {
                    if (PlatformInfo.isWindows()) {
                        String cmd = "winopen('" + StringUtils.quoteSingleQuotes(path) + "')";
                        fMatlab.eval(cmd, new EvalPCSysOpenObserver());
                        return;
                    }                            
                    if (PlatformInfo.isMacintosh()) {
                        // the path is quoted for the shell that "unix" runs
                        Object args[] = new String[1];
                        // Each single quote becomes '\'' so the path stays one shell word; it's.m
                        // gives open 'it'\''s.m'.
                        args[0] = "open '" + path.replace("'", "'\\''") + "'";
                        fMatlab.feval ("unix", (Object []) args, 2, new FevalMacSysOpenObserver());
                    }                            
                }           
                
            } // for (int i
        } // if (sel.length > 0) {
    } // sysOpenSelectedFiles()


    /** openSelectedFiles:
     *
     * Opens the selected files
     * 
     */
    private void openSelectedFiles() {

        // Opens each existing regular file through uiopen at the console. When exactly one folder
        // is selected, it navigates there, by a MATLAB cd when fAlwaysShowMatlabCwd is set and by
        // setPathName otherwise. Each missing file raises an alert. The wait cursor is reset by
        // EvalObserver after the last file, or directly when nothing was opened.
        int [] sel = getSelectedRows();
        String currentDir = getCurrentDirectoryName();

        if (sel.length > 0) {
            boolean openCompleted = false;

            setWaitCursorOnEventThread(true);

            StringBuffer testPathName;
            boolean isFirstSelection = true;

            String args[];
            args = new String[2];

            for (int i = 0; i < sel.length; i++) {
                String filename = getItemAt(sel[i]);

                // At the drive list the path is empty, so the separator is appended to the entry
                // itself, e.g. C: followed by the separator.
                if (currentDir.equals(""))
                    filename = filename + sSeparator;
                else if ( !currentDir.endsWith(sSeparator) )
                    currentDir = currentDir + sSeparator;

                testPathName = new StringBuffer(currentDir);
                testPathName.append( filename );
                args[0] = FileUtils.fromJavaPath(testPathName.toString());

                args[1] = "1";

                File file = new File(args[0]);
            
                if (fileExists(filename)) {
    					
                    if (file.isFile() && fMatlab != null) {
                        String cmd = "uiopen('" + StringUtils.quoteSingleQuotes(args[0]) + "',1)";

                        if (i < sel.length - 1) {
                            // only the last file resets the wait cursor when done
                            fMatlab.evalConsoleOutput(cmd);
                        }
                        else {
                            fMatlab.evalConsoleOutput(cmd, new EvalObserver());
                            openCompleted = true;
                        }
                    }
                    
                    // Only a single folder selection navigates; a folder inside a larger selection
                    // is ignored.
                    if (file.isDirectory() && sel.length == 1 && isFirstSelection ) {
                        // list() returns null when the folder can't be read
                        String[] files = file.list();
                        if (files == null) {
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), 
                                      -1, 
                                      0);
                        }
                        else {
                            if (fAlwaysShowMatlabCwd) {
                                String cmd = "cd('" + StringUtils.quoteSingleQuotes(args[0]) + "')";
                                fMatlab.evalConsoleOutput(cmd);
                            }
                            else {
                                String dirName = getCurrentDirectory();
                                if (!dirName.equals("")) { 
                                    dirName = dirName + "/";
                                }
								setPathName(FileUtils.fromJavaPath(args[0]));
                            }
                        }
                        setWaitCursorOnEventThread(false);
                        openCompleted = true;
                    }
                    
                } // if (exists) ...
				
                isFirstSelection = false;
                
            } // for (int i = 0; i < sel.length; i++) {

            if (openCompleted == false) 
                setWaitCursorOnEventThread(false);

		} // (sel.length > 0 )

	} // openSelectedFiles


    /** fileExists:
     *
     * If the file doesn't exist, give alert
     * 
     */
    private boolean fileExists(String filename) {

        // Resolves the name against the current folder and shows an alert with the absolute path
        // when it is missing, so every caller's existence check can open a dialog.
        File f = new File(getCurrentDirectoryName(), filename);
        boolean result = true;
        if (! f.exists()) {
            Object [] errorTokens = new Object[1];
            errorTokens[0] = f.getAbsolutePath();
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"),
                                           errorTokens),
                      -1, 0);
            result = false;
        }

	    return (result);
    }


    /**
     * Based on JTable's editing row, unlike FileListTable.isEditing, which reads the fEditing flag
     * set for rename edits.
     */
    private boolean isTableEditing() {
        return fFileTableView.getEditingRow() != -1;
    }

    /**
     * With fAlwaysShowMatlabCwd set, issues cd .. in MATLAB and needs a MATLAB session. Otherwise
     * it loads the parent; at a root the parent is null, which leads reallyLoadNewDirectory to the
     * top-level listing.
     */
    public void goUpDir() {
        if (fAlwaysShowMatlabCwd) {
            if (fFileTableView.isEditing())
                stopFilenameEditing();
            
            fMatlab.evalConsoleOutput("cd ..");
        }
        else {
            String currentDir = getCurrentDirectoryName();
            File curDir = new File(currentDir);
            String parent = curDir.getParent();
            
            setPathName(parent);
        }
    }

    /**
     * Acts only while the comment area is shown. A null result, which getCommentBlock returns for
     * MAT files while whos runs and for missing or unreadable files, leaves the previous text
     * until WhosCallback replaces it.
     */
    private void updateCommentBlock() {
        String commentBlock;

        if (fShowCommentBlock) {
            int selRow = getSelectedRow();
            if (selRow != -1) {
                String filename = FileUtils.getLocalizedFilename(getCurrentDirectoryName() + sSeparator + getItemAt(selRow));
                commentBlock = getCommentBlock(filename);
            }
            else {
                commentBlock = sRes.getString("msg.SelecttoDisplay");
            }
            if (commentBlock != null)
                fCommentDisplay.setText(commentBlock);
            fCommentDisplay.setCaretPosition(0);
        }
    }

    /**
     * Chooses the text for a path: the Contents.m of a folder, an M file itself, an asynchronous
     * whos listing for a MAT file (returning null), or a fixed message for anything else. It then
     * reads the chosen file, skipping lines until the first one starting with %, and collects the
     * consecutive % lines with the % removed and the rest trimmed.
     */
    private String getCommentBlock(String fileName) {
        String cBlockToDisplay = null;
        String contentsFile = null;

        if (fileName == null) {
            return cBlockToDisplay;
        }

        File f = null;
        f = new File(fileName);

        if (! f.exists()) {
            return cBlockToDisplay;
        }

        if ( f.isDirectory()) {
            contentsFile = fileName + sSeparator + "Contents.m";
            if ( !((new File(contentsFile)).exists()) ) {
                return sRes.getString("error.NoContents");
            }
        }
        else if (FileUtils.isMFile(fileName)) {
            // if a matlab file, make that the file to read
            contentsFile = fileName;
        }
        else if (FileUtils.isMatFile(fileName)) {
            if (fMatlab != null) {
                fMatlab.eval("whos('-file','" + StringUtils.quoteSingleQuotes(fileName) + "')", fWhosCallback);
            }
            return null;
        }
        else {
            // selection of a file other than a matlab file
            return sRes.getString("msg.SelecttoDisplay");
        }
        if (contentsFile == null) {
            return null;
        }

        BufferedReader s = null;
        String aLine = null;
        try{
            s = new BufferedReader(new FileReader(contentsFile));
        }
        catch (FileNotFoundException e) {
        }
        if ( s != null) {
            try {
                // find the beginning of the comment block
                while ( 1==1 ) {
                    // Lines that are neither empty nor comments are skipped too, so a function
                    // line before the help is passed over. "function f", "% F adds", "%  Use
                    // f(x)", "" gives "F adds", newline, "Use f(x)", newline.
                    aLine = s.readLine();
                    if (aLine == null) {
                        break;
                    }
                    else if (aLine.length() == 0) {
                        continue;
                    }
                    else if (aLine.charAt(0) == '%'){
                        break;
                    }
                }

                StringBuffer cBlock = new StringBuffer();

                while ((aLine!=null) && (aLine.length() != 0) && (aLine.charAt(0) == '%')) {
                    cBlock.append( aLine.substring(1).trim());
                    cBlock.append( "\n");
                    aLine = s.readLine();
                }
                s.close();
                cBlockToDisplay = cBlock.toString();
                // Clearing aLine marks success, so the fallback below applies only after a read
                // error.
                aLine = null;
            }
            catch (IOException e) {
                // fall back to the last line that was read
            }
        } 
     
        // After a read error, shows the last line read with its first character removed instead of
        // the block.
        if (aLine != null) {
            if (aLine.length() == 0)
                cBlockToDisplay = aLine;
            else
                cBlockToDisplay = aLine.substring(1,aLine.length()).trim();
        }
        return cBlockToDisplay;
    }

    void enableCommands() {
        if (SwingUtilities.isEventDispatchThread())
            enableCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableCommandsOnEventThread());
    }

    /**
     * Sets each action from the selection. Open and system open are enabled for any selection,
     * rename for exactly one row, and run, help and import only for a single non-folder (help only
     * for M files, run only for runnable files). Edit is enabled only when no selected row is a
     * folder, and the add-to-path items only when some selected row is. New items are disabled
     * while a load runs, and the source-control listener is told about the selection.
     */
    private void enableCommandsContinued() {

        int [] sel = getSelectedRows();
        String selItem = getSelectedItem();
        boolean loadingDir = ((fLoadNewDirThread != null)  && fLoadNewDirThread.isAlive());
        fNewMenu.setEnabled(!loadingDir);
        fNewDirAction.setEnabled(true);
        fNewModelAction.setEnabled(fSimulinkInstalled);
        
        enableEditCommands();
        
        if (sel.length != -1 && selItem != null) {
            fOpenAction.setEnabled(true);
            boolean isDir;

            if (fSysOpenAction != null) 
                fSysOpenAction.setEnabled(true);

            fRenameAction.setEnabled(sel.length == 1);
            isDir = (new File(getCurrentDirectoryName(), selItem)).isDirectory();
            fRunAction.setEnabled((sel.length == 1) && !isDir && FileUtils.isMatlabRunnableFile(selItem));

            fHelpAction.setEnabled((sel.length == 1) && !isDir && FileUtils.isMFile(selItem));
            fImportAction.setEnabled((sel.length == 1) && !isDir);

            //set Edit action enabled only if all selected items are files
            boolean isSelectionADirectory = false;
            for (int i = 0; i < sel.length; i++) { 
                StringBuffer dirName;
                dirName = new StringBuffer(getCurrentDirectoryName() + "/" );
                dirName.append(getItemAt(sel[i]));
                String currentDir = FileUtils.fromJavaPath(dirName.toString());
                if ( new File(currentDir).isDirectory() ) {                    
                    isSelectionADirectory = true;
                }
            }
            fEditAsTextAction.setEnabled(!isSelectionADirectory);

			// Add To path actions
			fAddSelFoldersToPathAction.setEnabled(isSelectionADirectory);
			fAddSelFoldersWithSubsToPathAction.setEnabled(isSelectionADirectory);
	    
        }
        else {
            fOpenAction.setEnabled(false);
            if (fSysOpenAction != null) {
                fSysOpenAction.setEnabled(false);
            }
            fRunAction.setEnabled(false);
            fHelpAction.setEnabled(false);
            fEditAsTextAction.setEnabled(false);
            fImportAction.setEnabled(false);
            fRenameAction.setEnabled(false);
            fDeleteAction.setEnabled(false);

			fAddSelFoldersToPathAction.setEnabled(false);
			fAddSelFoldersWithSubsToPathAction.setEnabled(false);
	    
        }
		if (sFileListener != null)
			sFileListener.fileSelectionChanged(new FileEvent(this, 7));
    }


	/** enableEditCommands
	  *
	  * Sets the enable property for the Cut, Copy, Paste, and Delete commands.
	  */
    void enableEditCommands() {
        if (SwingUtilities.isEventDispatchThread()) 
            enableEditCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableEditCommandsOnEventThread());
    }

    /**
     * With an owned clipboard, paste is enabled until a move paste finishes; otherwise it follows
     * whether the system clipboard offers a java file list. A busy clipboard enables the menu
     * paste, and any other failure is logged. Cut, copy and delete follow whether the lead row has
     * a name.
     */
    private void enableEditCommandsContinued() {
        String selItem = getSelectedItem();

        fPasteAction.setEnabled(fIsClipboardOwner && !sCutIsDone);
        fPasteFromKeys.setEnabled(fIsClipboardOwner && !sCutIsDone);
        if (!fIsClipboardOwner) {
            try {
                Transferable t =  Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
                fPasteAction.setEnabled(t.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
                fPasteFromKeys.setEnabled(t.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
            }
            catch(IllegalStateException e) {
                fPasteAction.setEnabled(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getSelectedRows().length != -1 && selItem != null) {
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else {
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }
    }

    private class SelectAndScrollOnEventThread implements Runnable {
        private int fBegin;
        private int fEnd;

        public SelectAndScrollOnEventThread(int begin, int end) {
            fBegin = begin;
            fEnd = end;
        }

        public void run() {
            selectRows(fBegin, fEnd);
            Rectangle cellRect = fFileTableView.getCellRect(fBegin, 0, true);
            fFileTableView.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Names the shown types in the name column's header. All files and MATLAB files have their own
     * labels; otherwise the active type names are joined with the localized separator, then a
     * space and the AfterListofTypes text, so M and MAT give M, separator, "MAT ", then that text.
     * With no types active, only the trailing text remains, without the space. The realtime filter
     * adds several extensions at once.
     */
    private void setColumnHeaders() {
        String headerValue = "";
        if (fShowAllFiles) {
            headerValue = sRes.getString("header.Allfiles");
        } else if (fShowMatlabFiles) {
            headerValue = sRes.getString("header.MATLABFiles");
        } else {
            boolean firstType = true;
            String listSeparator = sRes.getString("ListSeparator");
            if (fShowMFiles) {
                firstType = false;
                headerValue += "M";
            }
            if (fShowMatFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MAT";
            }
            if (fShowMexFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MEX";
            }
            if (fShowFigFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "FIG";
            }
            if (fShowPFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "P";
            }
            if (fShowMdlFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MDL";
            }
            if (fShowStateflowFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "CDR";
            }
            if (fShowRealtimeFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += ("RTW" + listSeparator + "TMF" + listSeparator + "TLC" + listSeparator
                        + "C" + listSeparator + "H" + listSeparator + "ADB" + listSeparator + "ADS" + listSeparator + "CGT");
            }

            if (!firstType) {
                headerValue += " ";
            }
            headerValue += sRes.getString("AfterListofTypes");
        }
        fFileNameColumn.setHeaderValue(headerValue);
    }

    /**
     * Packs the filter flags into the same bits as the SHOW_*_OPTION constants; M files and
     * folders give 0x1 | 0x20 = 0x21. Column and comment-block bits are not included.
     */
    public int getFileFilter() {
        int f=0;
        if (fShowMFiles) f|=0x1;
        if (fShowMatFiles) f|=0x4;
        if (fShowMexFiles) f|=0x2;
        if (fShowMdlFiles) f|=0x8;
        if (fShowFigFiles) f|=0x400;
        if (fShowPFiles) f|=0x800;
        if (fShowStateflowFiles) f|=0x2000;
        if (fShowRealtimeFiles) f|=0x4000;
        if (fShowMatlabFiles) f|=0x1000;
        if (fShowAllFiles) f|=0x10;
        if (fShowDirectories) f|=0x20;

        return f;
    }

    public void changeDirectory(String newDir) {
        setPathName(newDir);
    }

    /**
     * Reloads the folder completely and then reselects the previously selected names.
     */
    public void refreshView() {
        refreshDirectory(true, true);
    }

    public MJMenuBar getFileBrowserMenubar() {
        if(fMenuBar == null){
            fMenuBar = createMenuBar();
        }
        return fMenuBar;
    }

    /**
     * Every Edit item carries a merge tag. The View menu starts empty and is filled by
     * addCheckboxMenuItem, addReportItemsToViewMenu and addSwapViewMenuItem.
     */
    private MJMenuBar createMenuBar() {
        if(!fActionsInitialized){
            createActions();
        }

        fMenuBar = new MJMenuBar();

        fEditMenu = new MJMenu();
        fMenuBar.add(fEditMenu);
        DTMenuMergeTag.EDIT.setTag(fEditMenu);

        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        MJMenuItem cutItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(cutItem);
        fEditMenu.add(cutItem);

        MJMenuItem copyItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
        fEditMenu.add(copyItem);

        MJMenuItem pasteItem = new MJMenuItem(fPasteAction);
        DTMenuMergeTag.PASTE.setTag(pasteItem);
        fEditMenu.add(pasteItem);

        MJMenuItem deleteItem = new MJMenuItem(fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(deleteItem);
        fEditMenu.add(deleteItem);

        MJMenuItem selectAll = new MJMenuItem(fSelectAllAction);
        MLMenuMergeTag.SELECT_ALL.setTag(selectAll);
        fEditMenu.add(selectAll);

        return fMenuBar;
    }

    /**
     * Without completeRefresh, compares the folder on disk with the rows. Names that pass the
     * filters and are missing from the table are appended one by one, and rows whose file is gone
     * are removed. With completeRefresh the folder is reloaded on the load thread. When
     * fDoNotRefresh is set, one call does nothing but clear it. With updateSelection, the names
     * selected before are looked up again and reselected.
     */
    void refreshDirectory(boolean completeRefresh, boolean updateSelection) {
        String filenames[] = getSelectedFilesShortName();
        String directory;
        if (!fDoNotRefresh) {
            if (!completeRefresh) {
                directory = getCurrentDirectory();
                File dir = new File(directory);
                String tempFilenames[] = dir.list();
                if (tempFilenames == null)
                    return;
                for(int i=0; i< tempFilenames.length; i++) {
                    String filename = StringUtils.xlate(tempFilenames[i]);
                    File f = new File(dir, filename);
                    if (shouldAddFile(filename, f.isDirectory())) {
                        boolean different=true;
                        // Linear scan for each name, so the cost grows with entries times rows.
                        for(int j=0; j< fSorter.getRowCount(); j++) {
                            String compare = getItemAt(j);
                            if (filename.equals(compare)) {
                                different = false;
                                break;
                            }
                        }
                        if (different) {
                            addFileToView(f);
                        }
                    }
                    if (fStopRequested)
                        return;
                }
                // The removal pass runs only when the disk holds fewer entries than the table has
                // rows.
                if (tempFilenames.length < fSorter.getRowCount()) {
                    boolean[] deletedFile = new boolean[fFileTableView.getRowCount()];
                    // Loop through files and set boolean index to true if it is no longer in the directory
                    for (int i = 0; i < fFileTableView.getRowCount(); i++) {
                        File f = new File(directory, getItemAt(i));
                        if (!f.exists()) {
                            deletedFile[i] = true;
                        }
                    }
                    // Remove the file at this index if it isn't there anymore
                    for (int i = deletedFile.length - 1; i >= 0; i--) {
                        // Removal runs from the last row upward, so the indexes still to be
                        // removed stay valid.
                        if (deletedFile[i]) {
                            removeFileFromView(i);
                        }
                    }
                }
                if (fStopRequested)
                    return;
            } else {
                setPathName(getCurrentDirectoryName(), null, true, false);
            }
            if (fCurrentEditOperation == 13 && fRenameString != null) {
                fRenameString = null;
            }
            if (updateSelection) {
                int[] filename_ids = new int[filenames.length];
                int row;
                for (int j=0; j<filename_ids.length; j++ ) {
                    row = getRowContainingFileName(filenames[j]);
                    filename_ids[j] = row;
                }
                if (SwingUtilities.isEventDispatchThread())
                    setSelectedIndexes(filename_ids);
                else
                    SwingUtilities.invokeLater(new SetSelectionOnEventThread(filename_ids));
            }
        } else {
            fDoNotRefresh = false;
        }
        fEditCommitted = false;
    }


    public void toggleShowCommentBlock() {
        boolean showComment = !fShowCommentBlock;
        showCommentBlock(showComment);
    }

    /**
     * Each toggle flips one flag and calls updateInfoAfterFilterChange; the All files and MATLAB
     * files actions also run enableFileFilters again.
     */
    public void toggleShowMFiles() {
        fShowMFiles = !fShowMFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMatFiles() {
        fShowMatFiles = !fShowMatFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMexFiles() {
        fShowMexFiles = !fShowMexFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMdlFiles() {
        fShowMdlFiles = !fShowMdlFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowFigFiles() {
        fShowFigFiles = !fShowFigFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowPFiles() {
        fShowPFiles = !fShowPFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowStateflowFiles() {
        fShowStateflowFiles = !fShowStateflowFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowRealtimeFiles() {
        fShowRealtimeFiles = !fShowRealtimeFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMatlabFiles() {
        fShowMatlabFiles = !fShowMatlabFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowAllFiles() {
        fShowAllFiles = !fShowAllFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowDirectories() {
        fShowDirectories = !fShowDirectories;
        updateInfoAfterFilterChange();
    }

    /**
     * Relabels the header, reloads the folder with the new filter, then tells the filter listener.
     */
    private void updateInfoAfterFilterChange() {
        setColumnHeaders();
        refreshView();
        if (fFileFilterChangedListener != null)
            fFileFilterChangedListener.actionPerformed(new ActionEvent(this, 0, null));
    }

    public boolean getShowMFiles() {
        return fShowMFiles;
    }

    public boolean getShowMatFiles() {
        return fShowMatFiles;
    }

    public boolean getShowMdlFiles() {
        return fShowMdlFiles;
    }

    public boolean getShowMexFiles() {
        return fShowMexFiles;
    }

    public boolean getShowFigFiles() {
        return fShowFigFiles;
    }

    public boolean getShowPFiles() {
        return fShowPFiles;
    }

    public boolean getShowStateflowFiles() {
        return fShowStateflowFiles;
    }

    public boolean getShowRealtimeFiles() {
        return fShowRealtimeFiles;
    }

    public boolean getShowMatlabFiles() {
        return fShowMatlabFiles;
    }

    public boolean getShowAllFiles() {
        return fShowAllFiles;
    }

    public boolean getShowDirectories() {
        return fShowDirectories;
    }
    

    /**
     * Setting fStopRequested also stops any incremental refresh or row adding in progress; the
     * load thread clears it again.
     */
    public void stopTimerThread() {
        if (sTimer!=null) {
            fStopRequested = true;
            sTimer.cancel();
            sTimer = null;
        }
    }

    /**
     * Creates the shared timer only when none is running and auto refresh is enabled for a folder
     * of fewer than 1000 entries. The period is getTimerSize() seconds: 3 gives a check every 3000
     * ms after an initial 3000 ms delay. The stop flag is cleared even when no timer is created.
     */
    public void startTimerThread() {
        if (sTimer == null) {
            fStopRequested = false;
            // Auto refresh only runs for directories with fewer than 1000 files
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled() && fNumFilesInCurrentDir < 1000) {
                sTimer = new Timer();
                sTimer.scheduleAtFixedRate(
                    new FileView.UpdateListener(this),
                    CurrentDirectoryPrefs.getTimerSize()*1000,
                    CurrentDirectoryPrefs.getTimerSize()*1000);
            }
        }
    }

    public static void main(String args[]) {
        sFileView = new FileView();
        if (args.length > 0 && args[0] != null)
            sFileView.setPathName(args[0]);
    }

    /**
     * Type-ahead: searches from the row after the lead selection, wrapping to the top, for the
     * first name whose lower-cased first character equals c, and selects it; beeps when nothing
     * matches. With five rows, row 3 selected and a match at row 1, rows 4, 0 and 1 are tested.
     * With no selection the search starts at row 0.
     */
    private void finishKeyAction(char c) {
        boolean selectedItem = false;
        boolean reachedBottom = false;
        String tempStr;
        if (fFileTableView.getRowCount() != 0) {
            int selectedRow = getSelectedRow();
            if (selectedRow < fFileTableView.getRowCount()) {
                int row = selectedRow + 1;
                if (row == fFileTableView.getRowCount()) {
                    row = 0;
                    reachedBottom = true;
                }
                while (!selectedItem && (!reachedBottom || (row != selectedRow)) && row != fFileTableView.getRowCount()) {
                    tempStr = getItemAt(row);
                    if (tempStr != null && tempStr.toLowerCase().charAt(0) == c) {
                        selectRowsAndScrollOnEventThread(row, row);
                        selectedItem = true;
                        break;
                    }
                    // Wrap around to the top once the last row has been checked
                    if (row == fFileTableView.getRowCount() - 1 && !reachedBottom) {
                        row = -1;
                        reachedBottom = true;
                    }
                    row++;
                }
            }
        }
        if (!selectedItem)
            Toolkit.getDefaultToolkit().beep();
    }


    private void selectRowsAndScrollOnEventThread(int begin,int end) {
        if (SwingUtilities.isEventDispatchThread()) {
            selectRows(begin,end);
            Rectangle cellRect = fFileTableView.getCellRect(begin, 0, true);
            fFileTableView.scrollRectToVisible(cellRect);
        } else {
            SwingUtilities.invokeLater(new SelectAndScrollOnEventThread(begin, end));
        }
    }

    /**
     * Returns a copy of an image icon with ALPHA_SHADOW painted over it using SrcAtop, which tints
     * only the icon's non-transparent pixels. Other icon kinds are returned unchanged, and so is
     * every icon on Mac unless isMacOSX_2 is true.
     */
    public Icon createSelectedIcon(Icon icon) {
        if (!(icon instanceof ImageIcon)) {
            return icon;
        } else {
            if ((PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2())) {
                return icon;
            }
        }
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.drawImage(((ImageIcon)icon).getImage(), 0, 0, null);
        g.setComposite(AlphaComposite.SrcAtop);
        g.setColor(ALPHA_SHADOW);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * Source-control callbacks: status changes are ignored, save reports false, and dirty checks
     * and reloads go to the editor services.
     */
    public void sccStatusChange(String fileName, int status) {
    }

    public boolean save(String fileName) {
        return false;     
    }

    public boolean isDocumentDirty(String fileName) {
        return MLEditorServices.isDocumentDirty(fileName);
    }

    public void reload(String fileName) {
        MLEditorServices.reloadDocument(fileName, false);
    }

    public Frame getFrame(String fileName) {
        return getFrame();
    }

    /**
     * Only one listener is kept, shared by all instances. Adding replaces it; removing clears it
     * only if it is that same listener.
     */
    public void addSccFileListener(SccFileListener listener) {
        FileView.sFileListener = listener;
    }

    public void removeSccFileListener(SccFileListener listener) {
        if (listener == FileView.sFileListener) {
            FileView.sFileListener = null;
        }
    }

    /**
     * Installs the default handler if needed, records the transfer action through setCurrentAction
     * and writes the files to the system clipboard.
     */
    void addFilesToFileClipboard(File[] files, boolean isCut) {
        installDefaultTransferHandlerIfNecessary();
        fDefaultTransferHandler.setCurrentAction(isCut);
        addFilesToClipboard(files);
    }

    void setPasteFromDropFlag(boolean isDroppingPaste) {
        fIsDroppingPaste = isDroppingPaste;
    }

    /**
     * Runs the cut transfer only when the current folder is writable and the panel is enabled.
     * sCutIsDone is cleared either way.
     */
    public void cut() {
        boolean canWrite = new File(getCurrentDirectoryName()).canWrite();
        if(canWrite && isEnabled()) {
            invokeAction("cut", TransferHandler.getCutAction());
        }
        sCutIsDone = false;
    }

    public void copy() {
        sCutIsDone = false;
        invokeAction("copy", TransferHandler.getCopyAction());
    }

    public void doCopy() {
        sFileView.copy();
    }

    /**
     * Records whether a single selected folder should receive the files and runs the paste
     * transfer when the panel is enabled. It refreshes completely only when auto refresh is off,
     * since the timer otherwise picks up the change.
     */
    public void paste(boolean pastingIntoDir) {
        fPastingIntoDir = pastingIntoDir;
        if (isEnabled()) {
            invokeAction("paste", TransferHandler.getPasteAction());
        }
        if (!CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            refreshDirectory(true, true);
        }
    }


    /**
     * Uses the panel's own action of that name when its action map has one. Otherwise it installs
     * the default transfer handler and runs Swing's shared TransferHandler action, which calls
     * that handler's exportToClipboard or importData. The event carries the current modifiers and
     * event time.
     */
    private void invokeAction(String actionName, Action defaultAction) {
        ActionMap map = getActionMap();
        Action a = null;
        if (map != null) {
            a = map.get(actionName);
        }
        if (a == null) {
            installDefaultTransferHandlerIfNecessary();
            a = defaultAction;
        }
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            (String) a.getValue(Action.NAME), EventQueue.getMostRecentEventTime(),
            getCurrentEventModifiers());
        a.actionPerformed(ae);
    }

    private int getCurrentEventModifiers() {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent)currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent) currentEvent).getModifiers();
        }
        return modifiers;
    }

    /**
     * The handler is created once for all instances and bound to the view that created it; later
     * views install that same object.
     */
    private void installDefaultTransferHandlerIfNecessary() {
        if (getTransferHandler() == null) {
            if (fDefaultTransferHandler == null) {
                fDefaultTransferHandler = new FBDefaultTransferHandler(this);
            }
            setTransferHandler(fDefaultTransferHandler);
        }
    }

    /**
     * Connects Swing's cut, copy and paste actions to the file clipboard: export collects the
     * selected files and writes them, and import pastes them.
     */
    static class FBDefaultTransferHandler extends TransferHandler
    {
        private final FileView fileView;
        private int fCurrentAction;

        FBDefaultTransferHandler(FileView fileView)
        {
            super();
            this.fileView = fileView;
        }

        /**
         * The clipboard argument is not used, because addFilesToClipboard writes to the system
         * clipboard. The action Swing passes (COPY for copy, MOVE for cut) is recorded for a later
         * importData. Failures are swallowed and reported to exportDone as NONE.
         */
        public void exportToClipboard(JComponent comp,
                                      Clipboard clip,
                                      int action)
        {
            boolean success = false;
            Transferable transferable = null;
            File[] files;
            try
            {
                files = fileView.getSelectedFilesForEditOperation();
                transferable = fileView.addFilesToClipboard(files);
                fCurrentAction = action;
                success = true;
            }
            catch(Exception ex)
            {
                // Ignore.
            }

            if(success)
            {
                exportDone(comp, transferable, fCurrentAction);
            }
            else
            {
                exportDone(comp, null, NONE);
            }
        }
        
        /**
         * No cleanup after export; moved files are dealt with at paste time by pasteFromClipboard.
         */
        public void exportDone(JComponent source, 
                               Transferable data, 
                               int action)
        {
        }

        private void setCurrentAction(boolean pressed)
        {
            if (pressed)
                fCurrentAction = TransferHandler.COPY;
            else
                fCurrentAction = TransferHandler.MOVE;
        }
        
        /**
         * Pastes only when the transferable offers DataFlavor.javaFileListFlavor. The recorded
         * action is used when this view owns the clipboard and COPY otherwise, so files from
         * another application are never moved. COPY is 1 and MOVE is 2, the operation codes
         * pasteFromClipboard expects.
         */
        public boolean importData(JComponent comp, 
                                  Transferable t)
        {
            int action = TransferHandler.COPY;
            if (fileView.fIsClipboardOwner)
                action = fCurrentAction;

            if (getFlavor(t.getTransferDataFlavors()) != null)
            {
                fileView.pasteFromClipboard(action);
                return true;            
            }
            return false;
        }
        
        private DataFlavor getFlavor(DataFlavor[] flavors)
        {
            if (flavors != null)
            {
                for (int i=0; i < flavors.length; i++)
                {
                    if (flavors[i].equals(DataFlavor.javaFileListFlavor))
                    {
                        return flavors[i];
                    }                    
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Table of folder entries with selection limited to the name column, a custom renderer and
     * editor, a delayed click-to-rename gesture through MouseL, and selection colors that follow
     * focus.
     */
    static class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
        private int fSortedColumn;
        boolean fEditing;
        private Font fFont;
        private MyCellEditor fEditor;
        private boolean fIsPrimaryFocusOwner;
        private AutoScroller fAutoscroller;
        private MJLabel fCellPainter;
        final FileView fileView;

        public FileListTable(final FileView fileView, TableModel theModel)
        {
            super(theModel);
            this.fileView = fileView;
            // -1 marks no sorted column until FileView sets one.
            fSortedColumn = -1;
            fEditing = false;
            fAutoscroller = null;
            fFont = getFont();
            // Initial height; setTableRowHeight replaces it from the font once the table can be
            // drawn.
            setRowHeight(18);

            setRightSelectionEnabled(true);
            setCellSelectionEnabled(true);
            setDefaultRenderer(Object.class, new MyCellRenderer(this));
            fEditor = new MyCellEditor(this, new JTextField());
            setDefaultEditor(Object.class, fEditor);
            setShowGrid(false);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());
            // Column selection model whose setSelectionInterval adds every index between the two
            // ends, in either order, to the existing selection instead of replacing it; (3, 1)
            // adds columns 1, 2 and 3. An end of -1 gets the default behavior.
            ListSelectionModel selectionModel = new DefaultListSelectionModel() {
                    public void setSelectionInterval(final int index0, final int index1) {
                        int min = index0;
                        int max = index1;
                        if(min == -1 || max == -1)
                        {
                            super.setSelectionInterval(index0, index1);
                        }
                        else
                        {
                            if(min > max)
                            {
                                int s = min;
                                min = max;
                                max = s;
                            }
                            for(int i=min;i<=max;i++)
                            {
                                super.addSelectionInterval(i,i);
                            }
                        }
                    }
                };

            getColumnModel().setSelectionModel(selectionModel);
            selectionModel.addListSelectionListener(new ColumnSelectionRecorder());
            
            addMouseListener(new MouseL(this));
            fIsPrimaryFocusOwner = true;

            AppearanceFocusDispatcher afd = new AppearanceFocusDispatcher();
            afd.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(afd);
           // While a folder row is a drop target, autoscroll feedback repaints the table so the
           // highlight moves with the rows.
           fAutoscroller = new AutoScroller(this) {
                    public void paintAutoscrollFeedback() {
                        if(fileView.fDropFolderRow != -1)
                            FileListTable.this.repaint();
                    }
                };
        }

        /**
         * The cached fFont is what the renderer and editor apply to each cell, and the cell
         * painter takes the same font.
         */
        public void setFont(Font f)
        {
            super.setFont(f);
            initCellPainter();
            fCellPainter.setFont(f);
            fFont = f;
        }

        /**
         * Reports the rename flag rather than JTable's editor state; startRenameEditing sets it,
         * and stopping the edit clears it.
         */
        public boolean isEditing()
        {
            return fEditing;
        }

        public void setSortedColumn(int columnIndex)
        {
            fSortedColumn = columnIndex;
        }

        public int getSortColumn()
        {
            return fSortedColumn;
        }

        /**
         * 0 when the sorter's direction is true, 1 otherwise.
         */
        public int getSortDirection()
        {
            if(fileView.fSorter.getSortDirection())
                return 0;
            else
                return 1;
        }

        /**
         * Cancels the editor after removing it, so nothing is committed.
         */
        public void removeEditor()
        {
            TableCellEditor editor = getCellEditor();
            super.removeEditor();
            if (editor != null)
                editor.cancelCellEditing();
        }

        /**
         * Uses the font height plus one, with a floor of 17: 13 gives 17 and 19 gives 20. Nothing
         * happens while the table has no Graphics, which is why doLayout retries.
         */
        private void setTableRowHeight()
        {
            Graphics g = getGraphics();
            if (g != null)
            {
                FontMetrics fm = g.getFontMetrics();
                int height = fm.getHeight();
                height = Math.max(height + 1, 17); // add 1 for slight space between rows
                if (height != getRowHeight())
                {
                    setRowHeight(height);
                }
                g.dispose();
            }
        }

        /**
         * Only the name column, view index fColumnOrder[0], can be selected. On Mac, a click in
         * another column selects the name cell of that row. Elsewhere it clears the selection but
         * keeps the row anchor and sets the column anchor to the name column, so shift-clicks
         * still extend from the same row.
         */
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
        {
            if (columnIndex == fileView.fColumnOrder[0])
            {
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            }
            else if (PlatformInfo.isMacintosh())
            {
                super.changeSelection(rowIndex, fileView.fColumnOrder[0], toggle, extend);
            }
            else
            {
                int anchorRowIndex =
                    getSelectionModel().getAnchorSelectionIndex();
                clearSelection();
                getSelectionModel().setAnchorSelectionIndex(anchorRowIndex);
                getColumnModel().getSelectionModel().
                    setAnchorSelectionIndex(fileView.fColumnOrder[0]);
            }
        }

        /**
         * Records the rows and time of each row selection change for MouseL's rename timing and
         * refreshes the comment block.
         */
        class SelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent e)
            {
                fileView.fLastSelectedRows = getSelectedRows();
                fileView.fLastDateSelectionChanged = new Date();
                fileView.updateCommentBlock();
            }
    }

        /**
         * Records the column anchor and time once a column selection change has settled.
         */
        class ColumnSelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    fileView.fLastAnchorColumn = getColumnModel().getSelectionModel().
                        getAnchorSelectionIndex();
                    fileView.fLastDateSelectionChanged = new Date();
                }
            }
    }

        /**
         * Climbs from the component that received focus through its parents. When the table is not
         * among them, focus has left it and the selection switches to the secondary colors.
         */
        private class MyAppearanceFocusListener implements AppearanceFocusListener
        {
            public void appearanceFocusLost(AppearanceFocusEvent e)
            {
                Component comp = e.getFocusEvent().getComponent();
                Component opposite = e.getFocusEvent().getOppositeComponent();

                boolean lostFocusWithinFilePane = false;
                while(!lostFocusWithinFilePane && opposite != null)
                {
                    lostFocusWithinFilePane = opposite.equals(comp);
                    opposite = opposite.getParent();
                }

                // if focus moved outside the files pane, we are no longer the primary focus owner
                if (!lostFocusWithinFilePane)
                {
                    fileView.setIsPrimaryFocusOwner(false);
                }
            }

            public void appearanceFocusGained(AppearanceFocusEvent e)
            {
                fileView.setIsPrimaryFocusOwner(true);
            }
    }

        /**
         * One label, reused for every cell by the cell viewer, showing the cell text with three
         * pixels of padding on each side.
         */
        public Component getCellPainter(final int row, final int column)
        {
            initCellPainter();
            Object value = getValueAt(row, column);
            fCellPainter.setText((value == null) ? "" : value.toString());
            return fCellPainter;
        }

        private void initCellPainter()
        {
            if (fCellPainter == null)
            {
                fCellPainter = new MJLabel();
                fCellPainter.setBackground(getBackground());
                fCellPainter.setForeground(getForeground());
                fCellPainter.setFont(getFont());
                fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            }
        }
        
        public void setForeground(Color color)
        {
            super.setForeground(color);
            initCellPainter();
            fCellPainter.setForeground(color);
        }

        public void setBackground(Color color)
        {
            super.setBackground(color);
            initCellPainter();
            fCellPainter.setBackground(color);
        }

        /**
         * Adds one pixel, plus 16 for the icon in the name column, to the text width before asking
         * CellViewer whether the text is clipped in the visible area.
         */
        public boolean shouldShowCellViewer(final int row, final int column)
        {
            Rectangle viewRect = getVisibleRect();
            Rectangle cellRect = getCellRect(row, column, false);
            Dimension textSize = getCellPainter(row, column).getPreferredSize();
            int leftMargin = 1;
            if (column == fileView.fColumnOrder[0])
            {
                leftMargin += 16;
            }
            textSize.width += leftMargin;
            return CellViewer.shouldShow(viewRect, cellRect, textSize);
        }

        protected Dimension getCellViewerOffset(int row, int column)
        {
            Dimension prefSize = super.getCellViewerOffset(row, column);
            if (column == fileView.fColumnOrder[0])
                prefSize.width = 16;
            else
                prefSize.width--;
            return prefSize;
        }

        /**
         * Only the cell recorded by startRenameEditing is editable, so typing or double clicks
         * never start JTable's own editing.
         */
        public boolean isCellEditable(final int row, final int column)
        {
            boolean editable = (fileView.fCurrentlyEditingRow == row) && (fileView.fCurrentlyEditingCol == column);
            return editable;
        }

        /**
         * Builds new components on every call. On Mac, selection is shown by background color;
         * elsewhere by highlight colors with a dashed focus border. The name column cell combines
         * the row's icon, tinted when selected, with the text label.
         */
        public static class MyCellRenderer implements TableCellRenderer
        {
            private final FileListTable fileListTable;

            public MyCellRenderer(FileListTable fileListTable)
            {
                this.fileListTable = fileListTable;
            }

            public Component getTableCellRendererComponent(final JTable table, final Object  value, final boolean isSelected,
                                                           final boolean hasFocus, final int row, final int column)
            {
                    Color bg = table.getBackground();

                    Color fg = table.getForeground();
                    // On Mac, the selected background depends on whether the table is the primary
                    // focus owner.
                    if (PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row))
                    {
                        if (fileListTable.fIsPrimaryFocusOwner)
                            bg = MAC_BACKGROUND_COLOR;
                        else
                            bg = MJUtilities.getSecondarySelectionBackground(table);
                    }
                    
                    JLabel label = new JLabel((value == null) ? "" : value.toString());
                    label.setBackground(bg);
                    label.setForeground(fg);
                    label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
                    label.setOpaque(true);
            
                    label.setFont(fileListTable.fFont);
                    Icon icon = null;
            
                    if (!PlatformInfo.isMacintosh())
                    {
                        // Outside Mac, the drop-target folder row gets the selected look in the
                        // name column.
                        if (isSelected || (row == fileListTable.fileView.fDropFolderRow && column == fileListTable.fileView.fColumnOrder[0]))
                        {
                            if (hasFocus)
                            {
                                label.setBackground(SystemColor.textHighlight);
                                label.setForeground(SystemColor.textHighlightText);
                                label.setBorder(
                                    BorderFactory.createCompoundBorder(
                                        new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                                        BorderFactory.createEmptyBorder(0, 1, 0, 5)
                                    )
                                );
                            }
                            else
                            {
                                label.setBackground(table.getSelectionBackground());
                                label.setForeground(table.getSelectionForeground());
                            }
                        }
                        else if (hasFocus)
                            label.setBorder(
                                BorderFactory.createCompoundBorder(
                                    new DashedBorder(SystemColor.textText, bg),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)
                                )
                            );
                    }
                    
                    // handle the first column special because we have an icon to deal with
                    if (column == fileListTable.fileView.fColumnOrder[0])
                    {
                        
                        if ((String)fileListTable.fileView.fSorter.getValueAt(row, 0) != null)
                        {
                            icon = fileListTable.fileView.fSorter.getIconAt(row);
                            if (isSelected && !PlatformInfo.isMacintosh())
                                icon = fileListTable.fileView.createSelectedIcon(icon);
                        }
                        JPanel iconTextSpa = new JPanel();
                        iconTextSpa.setLayout(new BorderLayout());
                        iconTextSpa.setBackground(bg);
                        IconPanel ipan = new IconPanel(this);
                        ipan.setBackground(bg);
                        ipan.setLayout(new BorderLayout());
                        JLabel iconLab = new JLabel();
                        iconLab.setBackground(bg);
                        iconLab.setIcon(icon);
                        JPanel labelSpa = new JPanel();
                        labelSpa.setLayout(new BorderLayout());
                        labelSpa.setBackground(bg);
                        labelSpa.add(label, BorderLayout.WEST);
                        iconTextSpa.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
                        iconTextSpa.add(labelSpa, BorderLayout.CENTER);
                        ipan.add(iconLab, BorderLayout.WEST);
                        ipan.add(iconTextSpa, BorderLayout.CENTER);
                        int labelWidthSubtractor = 0;
                        if (icon != null)
                            labelWidthSubtractor = 16;                        
                        Dimension prefSize = label.getPreferredSize();
                        // Caps the label at the column width, minus 16 pixels when an icon is
                        // shown, so long names are cut at the cell edge.
                        label.setPreferredSize(
                            new Dimension(Math.min(
                                table.getColumnModel().getColumn(column).getWidth()- labelWidthSubtractor,
                                prefSize.width),
                                prefSize.height));
                        // Accessibility reads the label's context, so the name text is exposed
                        // rather than the panel.
                        ipan.setAccessibleContextSource(label);
                        return ipan;
                    }
                    else
                    {
                        return label;
                    }
            }

            /**
             * Delegates accessibility to the component given to setAccessibleContextSource, which
             * must be called before the context is requested.
             */
            static class IconPanel extends MJPanel
            {
                private Component fComp;
                private final MyCellRenderer cellRenderer;

                IconPanel(MyCellRenderer cellRenderer)
                {
                    super();
                    this.cellRenderer = cellRenderer;
                }

                void setAccessibleContextSource(Component comp)
                {
                    this.fComp = comp;
                }

                public AccessibleContext getAccessibleContext()
                {
                    return this.fComp.getAccessibleContext();
                }
    }
    }
        
        /**
         * Text field editor for renames, wrapped with the row icon in the name column; a permanent
         * focus loss commits the edit.
         */
        public static class MyCellEditor extends DefaultCellEditor
        {
            private JTextField fTheField;
            final FileListTable fileListTable;

            public MyCellEditor(FileListTable fileListTable, JTextField field)
            {
                super(field);
                this.fileListTable = fileListTable;
                fTheField = field;

                // On Mac (unless isMacOSX_2 is true) the line border is one pixel thicker and the
                // top and bottom padding one pixel thinner, so the field's height stays the same.
                boolean isMac = PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2();
                int pixelsTaller = 0;
                if (isMac)
                    pixelsTaller = 1;

                field.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(EDITING_BORDER,1 + pixelsTaller),
                        BorderFactory.createEmptyBorder(
                            1 - pixelsTaller, isMac ? 1 : 4, 1 - pixelsTaller, isMac ? 1 : 13)));
                
                field.addFocusListener(new FocusAdapter()
                {
                    public void focusLost(FocusEvent event)
                    {
                        // Only stop editing when the focus loss is not temporary.
                        if(!event.isTemporary())
                        {
                            stopCellEditing();
                        }
                    }
                });
            }

            void settheText(final String selectionTextValue)
            {
                fTheField.setText(selectionTextValue);
            }

            /**
             * Wraps the default text field in a panel with the row icon, in its selected tint, on
             * the west side. The field gets a white background and the table's cached font.
             */
            public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                         final int row, final int column)
            {
                ImageIcon inScopeIcon = null;
                // handle the first column special because we have an icon to deal with
                if (column == fileListTable.fileView.fColumnOrder[0])
                {
                    if ((String)fileListTable.fileView.fSorter.getValueAt(row, 0) != null)
                    {
                        inScopeIcon = fileListTable.fileView.fSorter.getIconAt(row);
                    }
                }
                Color bgColor = table.getBackground();
                if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2())
                    bgColor = MAC_BACKGROUND_COLOR;
                Component ret = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                ret.setBackground(Color.white);
                ret.setFont(fileListTable.fFont);

                JPanel iconTextSpa = new JPanel();
                iconTextSpa.setLayout(new BorderLayout());
                iconTextSpa.setBackground(bgColor);

                JPanel ipan = new JPanel();
                ipan.setLayout(new BorderLayout());
                JLabel iconLab = new JLabel();
                iconLab.setBackground(bgColor);
                Icon showIcon = null;
                if (column == fileListTable.fileView.fColumnOrder[0])
                    showIcon = fileListTable.fileView.createSelectedIcon(inScopeIcon);
                iconLab.setIcon(showIcon);
                iconLab.setOpaque(true);

                iconTextSpa.add(ret, BorderLayout.CENTER);

                ipan.add(iconLab, BorderLayout.WEST);
                ipan.add(iconTextSpa, BorderLayout.CENTER);

                return ipan;
            }

            /**
             * Ends editing before committing, so the editor is gone when editCommitted shows
             * dialogs or reloads. An empty name is not committed: the folder is reloaded and the
             * edit counts as done. After a successful commit the file is reselected under its new
             * name, a model with the old name is closed, the editing cell and rename flag are
             * cleared, and the folder is reloaded when auto refresh is off. fEditing is cleared in
             * every case.
             */
            public boolean stopCellEditing()
            {
                // Holds the name from before editing; it is used to close a model that had that
                // name.
                String fRenameString = fileListTable.fileView.fCurrentFilename;
                boolean proceed = true;
                String fileName = (String)getCellEditorValue();
                final FileView fileView = fileListTable.fileView;

                fireEditingStopped();

                if (!fileName.equals(""))
                { 
                    proceed = fileView.editCommitted(fileName);
                }
                else
                {
                    fileView.refreshDirectory(true, true);
                }

                if (proceed)
                {
                    sFileTableModel.fireTableDataChanged();
                    
                    fileView.fEditCommitted = false;
                    // select the file under its new name
                    fileView.selectFilename(fileName);
                    
                    int index = fRenameString.indexOf(".mdl");
                    if(index != -1)
                        fileView.closeModelSystem(fRenameString);

                    fileView.fCurrentlyEditingRow = -1;
                    fileView.fCurrentlyEditingCol = -1;
                    fileView.fDoRename = false;

                    if (!CurrentDirectoryPrefs.isAutoRefreshEnabled())
                        fileView.refreshDirectory(true, true);
                }
                fileListTable.fEditing = false;
                return proceed;
            }
    }

        /**
         * Alternate constructor taking explicit models. Column selection is single-selection, and
         * autoscrolling goes through an AutoscrollAdapter aimed at the owning view's table.
         */
        FileListTable(FileView fileview,
                      TableModel tablemodel,
                      TableColumnModel tablecolumnmodel,
                      ListSelectionModel listselectionmodel) {
            super(tablemodel, tablecolumnmodel, listselectionmodel);
            fileView = fileview;
            fEditing = false;
            fIsPrimaryFocusOwner = true;
            AutoscrollAdapter autoscrollAdapter = new AutoscrollAdapter(this);
            fAutoscroller = new AutoScroller(fileview.fFileTableView, autoscrollAdapter);
            MouseListener mouseListener = new MouseL(this);
            addMouseListener(mouseListener);
            tablecolumnmodel.getSelectionModel().addListSelectionListener(
                    new ColumnSelectionRecorder());
            getColumnModel().getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());

            addAppearanceFocusListener(new FileListTable.MyAppearanceFocusListener());
        }

        static class MouseL extends MouseAdapter {
            private final FileListTable fileListTable;

            MouseL(final FileListTable fileListTable) {
                this.fileListTable = fileListTable;
            }

            /**
             * A left double click opens the selection. The popup check also runs on release
             * because some platforms send the trigger then.
             */
            public void mouseReleased(final MouseEvent event) {
                if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                    this.fileListTable.fileView.openSelectedFiles();
                }
                this.showPopup(event);
            }

            /**
             * Show popup for right-mouse button or when control key held down
             */
            public void mousePressed(final MouseEvent event) {
                this.fileListTable.fileView.enableCommands();
                switch (event.getClickCount()) {
                    case 2:
                        break;
                    case 1: {
                        int row;
                        int col;
                        int contentWidth;
                        int fontWidth;
                        Rectangle cellBounds;
                        Point mousePos;
                        mousePos = event.getPoint(); // location of mouse in unit coordinates
                        row = this.fileListTable.rowAtPoint(mousePos); // get row number which mouse is in
                        col = this.fileListTable.columnAtPoint(mousePos); // get col number which mouse is in
                        // A press outside any cell only checks for the popup.
                        if (row == -1 || col == -1) {
                            this.showPopup(event);
                            return;
                        }
                        if (PlatformInfo.isMacintosh()) {
                            this.showPopup(event);
                            break;
                        } // if
                        // Outside Mac, a single press to the right of the text clears the
                        // selection. The text width plus 20 bounds the clickable part, so for a
                        // 60-pixel name, presses 80 or more pixels into the cell deselect.
                        fontWidth = this.fileListTable.getFontMetrics(this.fileListTable.getFont())
                                .stringWidth(this.fileListTable.getValueAt(row, col).toString());
                        //offset of 20 was chosen based on the column's preferred size
                        contentWidth = fontWidth + 20;
                        cellBounds = this.fileListTable.getCellRect(row, col, true);
                        if (mousePos.x - cellBounds.x >= contentWidth) {
                            this.fileListTable.changeSelection(-1, -1, false, false);
                        } // if
                        this.showPopup(event);
                        break;
                    } // case 1
                    default:
                        break;
                } // switch
            } // mousePressed

            void showPopup(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    final Object source = event.getSource();
                    if (source instanceof Component) {
                        this.fileListTable.fileView.enableCommands();
                        this.fileListTable.fileView.fFilePopupMenu.show((Component) source, event.getX(), event.getY());
                    }
                }
            } // showPopup

            /**
             * Detects the slow second click that starts a rename. The click must be a single left
             * click inside the text (but not in its leftmost 20 pixels), in the same column as the
             * last click, on a row selected at the last selection change, and more than a fifth of
             * the multi-click interval after that change. Rename editing is then scheduled one
             * full interval later. With 500 ms, a click 300 ms after the selection changed waits
             * 500 ms and then edits, unless a mouse press cancels it.
             */
            public void mouseClicked(final MouseEvent event) {
                switch (event.getClickCount()) {
                    case 1:
                        if (SwingUtilities.isLeftMouseButton(event)) {
                            int stringSize;
                            int contentWidth;
                            Rectangle cellBounds;
                            final Date currentClickTime = new Date();
                            int offset = 20;// offset of 20 was choosen based on column's preferred size

                            // double click and drag after dbl click will cause another click event
                            final Point mousePos = event.getPoint();// location of mouse in unit coordinates
                            final int rowUnderMouse = this.fileListTable.rowAtPoint(mousePos); // get row number which mouse is in
                            final int colUnderMouse = this.fileListTable.columnAtPoint(mousePos);// get col number which mouse is in
                            stringSize = this.fileListTable.getFontMetrics(this.fileListTable.getFont())
                                    .stringWidth(this.fileListTable.getValueAt(rowUnderMouse, colUnderMouse).toString());
                            contentWidth = stringSize + offset;  // offset of 20 was choosen based on column's preferred size
                            cellBounds = this.fileListTable.getCellRect(rowUnderMouse, colUnderMouse, true);

                            // Clicks right of the text clear the selection and are consumed; on
                            // Mac the clearing happens only when isMacOSX_2 is true.
                            if (mousePos.x - cellBounds.x >= contentWidth) {
                                if (!PlatformInfo.isMacintosh() || PlatformInfo.isMacOSX_2()) {
                                    // don't clear selection on Mac except 10.2+
                                    this.fileListTable.changeSelection(-1, -1, false, false);
                                } // if
                                event.consume();
                                break;
                            } // if

                            if (mousePos.x - cellBounds.x < offset) {
                                // if within the leftmost margin of the column
                                // do nothing
                                event.consume();
                                break;
                            } // if
                            // Boolean columns never enter edit mode.
                            final Class colClass = this.fileListTable.getColumnClass(colUnderMouse);
                            if (colClass.equals(Boolean.class)) {
                                // don't support edit mode for checkboxes
                                break;
                            } // if
                            // check for edit mode click
                            // 1. same column as previous click
                            if (colUnderMouse == this.fileListTable.fileView.fLastAnchorColumn) {
                                // 2. selected row was also clicked last time
                                for (int loopIndex = 0; loopIndex < this.fileListTable.fileView.fLastSelectedRows.length; loopIndex++) {
                                    if (this.fileListTable.fileView.fLastSelectedRows[loopIndex] == rowUnderMouse) {
                                        // yes, previous click was a single click
                                        // on the same cell that is now selected
                                        // check the timing between the last selection change and this event
                                        // to determine whether this is a edit-mode click
                                        final long startTime = currentClickTime.getTime();
                                        final long endTime = this.fileListTable.fileView.fLastDateSelectionChanged.getTime();
                                        if (sMultiClickInterval == -1) {
                                            // once-only expense
                                            final Object temp = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                                            if (temp == null || !(temp instanceof Integer)) {
                                                sMultiClickInterval = 500;
                                            }
                                            else {
                                                sMultiClickInterval = ((Integer)temp).intValue();
                                            }
                                            sEditModeSelChangeBuf = (int)sMultiClickInterval / 5;
                                        } //if
                                        // The click that changes the selection records its change
                                        // only moments earlier, so it stays under this buffer and
                                        // cannot start a rename itself.
                                        if (startTime - endTime > sEditModeSelChangeBuf) {
                                            // 3. will this cell be editable
                                            final int[] colToEdit = new int[1];
                                            final int[] rowToEdit = new int[1];
                                            rowToEdit[0] = rowUnderMouse;
                                            final int[] editableColumns = new int[2];
                                            editableColumns[0] = 0;
                                            editableColumns[1] = 1;
                                            int returnedIndex;
                                            returnedIndex = -1;
                                            // Only the name column can be renamed, and only when
                                            // its view index is 0 or 1, the entries of
                                            // editableColumns.
                                            if (colUnderMouse == this.fileListTable.fileView.fColumnOrder[0]) {
                                                for (int editIndex = 0; editIndex < editableColumns.length; editIndex++) {
                                                    returnedIndex = colUnderMouse == editableColumns[editIndex]
                                                            ? editIndex : returnedIndex;
                                                }
                                                if (returnedIndex != -1) {
                                                    colToEdit[0] = editableColumns[returnedIndex];
                                                    if (sEditingTimer == null) {
                                                        sEditingTimer = new Timer();
                                                    }
                                                    final EditTT doTT = new EditTT(this, rowToEdit[0], colToEdit[0]);
                                                    sEditingTimer.schedule(doTT, sMultiClickInterval);
                                                } // if
                                            } // if
                                        } // if -  2 clicks are too close to each other to be
                                        // to be considered a edit mode click
                                    } // if (row last clicked and selected)
                                } // if (loop through prev selected rows)
                            } // if (column last clicked and selected)
                            // Recorded on every left single click so the next click can be
                            // compared with it.
                            this.fileListTable.fileView.fLastAnchorColumn = colUnderMouse;
                        } // if (left mouse button)
                        break;
                    default:
                        break;
                } // switch

            } // click

            /**
             * The following inner class declaration implements the wait
             * listener for "edit mode enabling". The wait listener schedules a
             * task to start cell editing after a delay if the user does not
             * perform any action that cancels this event. A mouse press
             * causes the event to be cancelled.
             */
            static class EditTT extends TimerTask implements MouseListener {
                private final MouseL mouseListener;
                int fRow, fCol;

                public EditTT(final MouseL mouseListener, final int row, final int col) {
                    this.mouseListener = mouseListener;
                    fRow = -1;
                    fCol = -1;

                    // Registers itself as a mouse listener so the next press cancels the pending
                    // rename.
                    mouseListener.fileListTable.addMouseListener(this);

                    fRow = row;
                    fCol = col;
                } // EditTT constructor

                /**
                 * Remove the MouseListener and start rename editing on the
                 * event thread when the timer goes off.
                 */
                public void run() {
                    mouseListener.fileListTable.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                } // run

                /**
                 * Unregisters the mouse listener before cancelling the timer task.
                 */
                public boolean cancel() {
                    mouseListener.fileListTable.removeMouseListener(this);
                    return super.cancel();
                } // cancel

                public void mousePressed(final MouseEvent evt) {
                    cancel();
                } // mousePresed

                public void mouseEntered(final MouseEvent evt) {
                }

                public void mouseExited(final MouseEvent evt) {
                }

                public void mouseClicked(final MouseEvent evt) {
                }

                public void mouseReleased(final MouseEvent evt) {
                }

                /**
                 * A runnable class whose run() method calls
                 * startRenameEditing(...).
                 */
                class DoEdit implements Runnable {
                    /**
                     * Edits the clicked cell, using the lead selection's name as the original name
                     * for editCommitted.
                     */
                    public void run() {
                        mouseListener.fileListTable.startRenameEditing(
                                fRow, fCol, mouseListener.fileListTable.fileView.getSelectedItem());
                    }
    }
    }
    } // MouseL

        /**
         * Sets the rename flag, operation RENAME (13), the editable cell and the original name
         * before editCellAt, because isCellEditable accepts only the cell recorded here; then
         * moves focus to the field.
         */
        private void startRenameEditing(final int row, final int col, final String fileName) {
            fEditing = true;
            fileView.fCurrentEditOperation = 13;
            fileView.fCurrentlyEditingRow = row;
            fileView.fCurrentlyEditingCol = col;
            fileView.fCurrentFilename = fileName;
            editCellAt(row, col);
            if (!fEditor.getComponent().hasFocus())
                fEditor.getComponent().requestFocus();
        } // MyAppearanceFocusedListener

        /**
         * Switches to the primary highlight colors when the table has focus and to secondary ones
         * otherwise. It calls the superclass setter because the override below ignores foreground
         * changes while the table is unfocused.
         */
        private void setIsPrimaryFocusOwner(final boolean b) {
            if (b) {
                if (PlatformInfo.isMacintosh()) {
                    setSelectionBackground(MAC_BACKGROUND_COLOR);
                }
                else {
                    setSelectionBackground(SystemColor.textHighlight);
                }
                super.setSelectionForeground(SystemColor.textHighlightText);
            }
            else {
                if (!PlatformInfo.isMacintosh()) {
                    setSelectionBackground(SystemColor.activeCaptionBorder);
                }
                else {
                    setSelectionBackground(SystemColor.controlHighlight);
                }
                super.setSelectionForeground(this.getForeground());
            }
            fIsPrimaryFocusOwner = b;

        }

        // the selection foreground only changes while this table is the primary focus owner
        public void setSelectionForeground(final Color c) {
            if (fIsPrimaryFocusOwner) {
                super.setSelectionForeground(c);
            }
        }

        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }

        /** Autoscrolling support. */
        public void autoscroll(final Point p) {
            fAutoscroller.autoscroll(p);
        }

        public Insets getAutoscrollInsets() {
            return fAutoscroller.getAutoscrollInsets();
        }
    }

    /**
     * This listener tracks changes made by moving the column sequence by the end user.
     */
    private class ColumnOrderListener implements TableColumnModelListener {
        public void columnAdded(final TableColumnModelEvent e) {
        }

        public void columnRemoved(final TableColumnModelEvent e) {
        }

        /** Called when a column move has finished. */
        public void columnMoved(final TableColumnModelEvent e) {
            // Reads the current view index of each visible column; hidden columns keep their
            // previously recorded positions. The result goes into fColumnOrder, which the
            // renderer, editor and mouse code use to find the name column.
            int[] columnOrder = getColumnOrder();
            // current column order (from left to right)
            int fileNameFinalPos = columnOrder[0];
            int fileExtFinalPos = columnOrder[1];
            int fileModFinalPos = columnOrder[2];
            int fileDescFinalPos = columnOrder[3];

            int fileNameTempPos = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            fileNameFinalPos = fileNameTempPos;
            if (fShowFileTypes) {
                int fileTypeTempPos = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
                fileExtFinalPos = fileTypeTempPos;
            }
            if (fShowModifiedDates) {
                int fileModTempPos = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
                fileModFinalPos = fileModTempPos;
            }
            if (getShowHelp()) {
                int fileDescTempPos = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
                fileDescFinalPos = fileDescTempPos;
            }
            columnOrder = new int[]{fileNameFinalPos, fileExtFinalPos, fileModFinalPos, fileDescFinalPos};
            setColumnOrder(columnOrder);
        }

        public void columnMarginChanged(final ChangeEvent e) {
        }

        public void columnSelectionChanged(final ListSelectionEvent e) {
        }
    } // ColumnOrderListener

    /**
     * Filter actions: each is labelled from the resource bundle and toggles one flag through the
     * matching toggle method.
     */
    static class ShowDirsListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowDirsListener(final FileView fileView) {
            super(sRes.getString("filter.Folders"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowDirectories();
        }
    } // ShowDirsListener

    static class ShowRealtimeFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowRealtimeFilesListener(final FileView fileView) {
            super(sRes.getString("filter.RealtimeFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowRealtimeFiles();
        }
    } // ShowRealtimeFilesListener

    static class ShowStateflowFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowStateflowFilesListener(final FileView fileView) {
            super(sRes.getString("filter.StateflowFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowStateflowFiles();
        }
    } // ShowStateflowFilesListener

    static class ShowPFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowPFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Pfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowPFiles();
        }
    } // ShowPFilesListener

    static class ShowFigFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowFigFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Figurefiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowFigFiles();
        }
    } // ShowFigFilesListener

    static class ShowMdlFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMdlFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Models"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMdlFiles();
        }
    } // ShowMdlFilesListener

    static class ShowMexFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMexFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MEXfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMexFiles();
        }
    } // ShowMexFilesListener

    static class ShowMatFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMatFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MATfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMatFiles();
        }
    } // ShowMatFilesListener

    static class ShowMFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Mfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMFiles();
        }
    } // ShowMFilesListener

    /**
     * All files and MATLAB files also enable or disable the single-type items, since they override
     * them.
     */
    static class ShowAllFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowAllFilesListener(final FileView fileView) {
            super(sRes.getString("filter.AllFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowAllFiles();
            fileView.enableFileFilters();
        }
    } // ShowAllFilesListener

    static class ShowMatlabFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMatlabFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MATLABFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMatlabFiles();
            fileView.enableFileFilters();
        }
    } // ShowMatlabFilesListener

    /**
     * Add-to-path actions: the first two pass whether subfolders are included, and the third adds
     * the current folder.
     */
    static class AddSelFoldersWithSubsToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddSelFoldersWithSubsToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addSelectedFoldersToPath(true);
        }
    } // AddSelFoldersWithSubsToPathAction

    static class AddSelFoldersToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddSelFoldersToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addSelectedFoldersToPath(false);
        }
    } // AddSelFoldersToPathAction

    static class AddCurrentDirToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddCurrentDirToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addCurrentDirectoryToPath();
        }
    } // AddCurrentDirToPathAction

    /**
     * PasteActionFromMenu
     * This action is used for Paste actions invoked from a menu;
     * it pastes into the selected folder.
     */
    static class PasteActionFromMenu extends AbstractPasteAction {
        private final FileView fileView;

        PasteActionFromMenu(final FileView fileView) {
            this.fileView = fileView;
        }

        /**
         * Passing true lets a single selected folder receive the files.
         */
        public void actionPerformed(final ActionEvent ae) {

            // set the wait cursor on the event thread
            fileView.setWaitCursorOnEventThread(true);

            // do the actual TRANSFER here (potentially time consuming)
            fileView.paste(true);

            // reset the cursor
            fileView.setWaitCursorOnEventThread(false);
        }
    } // PasteActionFromKeys

    /**
     * Copies through sFileView, the last constructed view, not through the view this action was
     * created for.
     */
    static class CopyAction extends AbstractCopyAction {
        private final FileView fileView;

        CopyAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            sFileView.copy();
        }
    }

    static class CutAction extends AbstractCutAction {
        private final FileView fileView;

        CutAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.cut();
        }
    } // BackspaceAction

    /**
     * Ignored while a rename edit is active.
     */
    static class SelectAllAction extends MJAbstractAction {
        private final FileView fileView;

        public SelectAllAction(final FileView fileView) {
            super(MJUtilities.intlString("menuitem.SelectAll"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {
            if (fileView.fFileTableView.isEditing()) {
                return;
            } // if
            fileView.selectAllFiles();
        }
    }

    /**
     * Auto-refresh timer task, run on the timer thread. It compares the folder's entry count and
     * modification time with the previous tick's values and refreshes incrementally when either
     * changed, unless a load is running, a rename is being edited or an alert is open. The stored
     * directory starts as a placeholder, so the first tick normally only records a snapshot.
     */
    private static class UpdateListener extends TimerTask {
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory = "initialDirectory";
        /**
         * Prevents overlapping runs of this task.
         */
        private boolean iIsRefreshing = false;
        private final FileView fileView;

        private UpdateListener(FileView view) {
            fileView = view;
        }

        public void run() {
            if ( !iIsRefreshing && !fileView.fStopRequested ) {
				iIsRefreshing = true;
				if( fileView.fLoadNewDirThread == null || !fileView.fLoadNewDirThread.isAlive() ) {
					String currentDirectory = fileView.getCurrentDirectory();
					if (currentDirectory != null && fileView.fCurrentDir .exists()){
                        long newTimeStamp = fileView.fCurrentDir.lastModified();
                        String[] currentFiles = fileView.fCurrentDir.list();
                        int newNumItems = 0;
                        if (currentFiles != null) newNumItems = currentFiles.length;

                        // A snapshot of 12 entries followed by a listing of 13 for the same path
                        // triggers a refresh and records 13 with the new time.
                        if ( iLastCurrentDirectory.equals( currentDirectory ) &&
                            (iNumItems != newNumItems || iTimeStamp != newTimeStamp) && !fileView.isTableEditing() &&
							!fileView.fAlerting) {
                             if( fileView.fLoadNewDirThread == null || !fileView.fLoadNewDirThread.isAlive() ) {
                                 fileView.refreshDirectory( false, false );
                             }
                             iNumItems = newNumItems;
                             iTimeStamp = fileView.fCurrentDir.lastModified();
                        }
                        else {
                            // Any other path takes a fresh snapshot of the new folder, so changing
                            // folders never triggers a refresh by itself.
                            if ( iLastCurrentDirectory != currentDirectory ) {
                                iLastCurrentDirectory = currentDirectory;
                                fileView.fCurrentDir = new File(iLastCurrentDirectory);
                                iTimeStamp = fileView.fCurrentDir.lastModified();
                                if (fileView.fCurrentDir.list() != null) {
                                    iNumItems = fileView.fCurrentDir.list().length;
                                }
                            }
                        }
                    }
				}
				iIsRefreshing = false;
			}
        }
    }

    /**
     * Replays a typed character as type-ahead once the load that was running has finished.
     */
    private class ThreadFinishedActionListenerForKey implements ActionListener {
        private char fKey = ' ';

        public ThreadFinishedActionListenerForKey( char key ) {
            fKey = key;
        }

        public void actionPerformed( ActionEvent e ) {
            finishKeyAction(fKey);
        }
    }

    /**
     * Enter opens the selection. Lower-case letters and digits, typed outside an edit and without
     * Ctrl, start type-ahead. During a load the key is queued on the load thread and the stop flag
     * is cleared, so the load finishes before the search.
     */
    private static class FileViewKeyListener extends KeyAdapter {
        private final FileView fileView;

        private FileViewKeyListener(FileView view) {
            fileView = view;
        }

        public void keyPressed( KeyEvent e ) {
            final int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER) {
                fileView.openSelectedFiles();
                e.consume();
            } else if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE && !fileView.fFileTableView.isEditing() && !e.isControlDown()) {
                char key = e.getKeyChar();
                if ( key >= 'a' && key <= 'z' || key >= '0' && key <= '9' ) {
                    if ( fileView.fLoadNewDirThread != null && fileView.fLoadNewDirThread.isAlive() ) {
                        fileView.fLoadNewDirThread.addThreadFinishedListenerForKey( fileView.new ThreadFinishedActionListenerForKey( key ) );
                        fileView.fStopRequested = false;
                    } else {
                        fileView.finishKeyAction( key );
                    }

                    int rowIndex = fileView.getSelectedRow();
					if ( rowIndex == -1 ) {
						int rowCount = fileView.fFileTableView.getRowCount();
						rowIndex = rowCount - 1;
					}
                }
            }
        }
    }

    /**
     * Re-sorts by the clicked column once the running load has finished.
     */
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        private int fCol;

        public ThreadFinishedActionListenerForMouseReleased( int col ) {
            fCol = col;
        }

        public void actionPerformed( ActionEvent e ) {
            fSorter.sort( fCol, fSorter.getSortDirection() );
        }
    }

    /**
     * A click on a new header column sorts ascending (direction true); a click on the same column
     * flips the direction. The names selected before the sort are looked up again and reselected,
     * since sorting moves rows.
     */
    private static class SorterMouseAdaptor extends MouseAdapter {
        private final FileView fileView;

        private SorterMouseAdaptor(FileView view) {
            fileView = view;
        }

        public void mouseClicked( MouseEvent e ) {
            // Save the before and after selections so we can preserve state...
            String[] beforeFiles = fileView.getSelectedFilesShortName();
            // .. do the sort..

            TableColumnModel columnModel2 = fileView.fFileTableView.getColumnModel();
            int viewColumn      = columnModel2.getColumnIndexAtX(e.getX());
            int column          = fileView.fFileTableView.convertColumnIndexToModel(viewColumn);
            // Clicks outside any column are ignored.
            if (column == -1) return;
            fileView.setWaitCursorOnEventThread(true);

            // Switch the sort direction
            if ( column != fileView.fLastSortByClick ) {
              fileView.fSorter.sort( column, true );
            } else {
              fileView.fSorter.sort( column, !fileView.fSorter.getSortDirection() );
            }
            fileView.fLastSortByClick = column;
            fileView.fFileTableView.setSortedColumn( column );
            fileView.setWaitCursorOnEventThread(false);
            // Then refresh all the selection state
            int[] afterIds = new int[beforeFiles.length];
            for( int i=0 ; i < afterIds.length ; i++ ) {
                afterIds[i] = fileView.getRowContainingFileName(beforeFiles[i]);
            }
            if (SwingUtilities.isEventDispatchThread()) {
                fileView.setSelectedIndexes( afterIds );
            } else {
                SwingUtilities.invokeLater( fileView.new SetSelectionOnEventThread( afterIds ) );
            }
        }
    }

    /**
     * Ignored during a rename edit; passes false, so on Windows the files go to the recycle bin.
     */
    static class DeleteAction extends MJAbstractAction{
        private final FileView fileView;
        public DeleteAction(FileView view) {
            super(sRes.getString("action.Delete"));
            fileView=view;
        }
        public void actionPerformed(ActionEvent e) {
            if (!fileView.fFileTableView.isEditing()) {
				fileView.deleteSelectedFiles(false);
            }
        }
    }

    /**
     * Starts a rename on the lead row; nothing happens when its file no longer exists.
     */
    static class RenameAction extends MJAbstractAction{
        private final FileView fileView;
        public RenameAction(FileView view) {
            super(sRes.getString("action.Rename"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.fEditCommitted = false;
            fileView.doRename( fileView.getSelectedItem(), fileView.getSelectedRow());
        }
    }

    static class RefreshAction extends MJAbstractAction{
        private final FileView fileView;
        public RefreshAction(FileView view) {
            super(sRes.getString("action.Refresh"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.refreshView();
        }
    }

    /**
     * New-item actions: each calls createNewFile with NEW_DIRECTORY, NEW_MODEL or NEW through its
     * create method.
     */
    static class NewFolderAction extends MJAbstractAction {
        private final FileView fileView;
        public NewFolderAction(FileView view) {
            super(sRes.getString("action.Folder"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            // NewFolder event
            fileView.createNewDirectory();
        }
    }

    static class NewModelAction extends MJAbstractAction {
        private final FileView fileView;
        public NewModelAction(FileView view) {
            super(sRes.getString("action.Model"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.createNewModel();
        }
    }

    static class NewFileAction extends MJAbstractAction {
        private final FileView fileView;
        public NewFileAction(FileView view) {
            super(sRes.getString("action.File"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.createNewMFile();
        }
    }

    /**
     * Menu actions that forward to the matching command on the view.
     */
    static class ImportAction extends MJAbstractAction {
        private final FileView fileView;
        public ImportAction(FileView view) {
            super(sRes.getString("action.ImportData"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.loadSelectedFile();
        }
    }

    static class HelpAction extends MJAbstractAction {
        private final FileView fileView;
        public HelpAction(FileView view) {
            super(sRes.getString("action.Help"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.viewHelpForSelectedMFile();
        }
    }

    static class EditAsTextAction extends MJAbstractAction {
        private final FileView fileView;
        public EditAsTextAction(FileView view) {
            super(sRes.getString("action.EditasText"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.editSelectedFile();
        }
    }

    static class RunAction extends MJAbstractAction {
        private final FileView fileView;
        public RunAction(FileView view) {
            super(sRes.getString("action.Run"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.runSelectedMFile();
        }
    }

    static class SystemOpenAction extends MJAbstractAction {
        private final FileView fileView;
        public SystemOpenAction(FileView view) {
            super(sRes.getString("action.SysOpen"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.sysOpenSelectedFiles();
        }
    }

    static class OpenAction extends MJAbstractAction {
        private final FileView fileView;
        public OpenAction(FileView view) {
            super(sRes.getString("action.Open"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.openSelectedFiles();
        }
    }

    /**
     * Loads one folder off the event thread. The constructor clears fStopRequested so a stop meant
     * for an earlier load does not cancel this one. When done, it updates the comment block,
     * restarts auto refresh, calls each finished listener once (the queued path, a queued sort, a
     * queued type-ahead key and the external load listener), and then refreshes command states.
     */
    private static class LoadNewDirectoryThread extends Thread {
        private final FileView fileView;
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        private ThreadFinishedActionListenerForKey fKeyListener;

        LoadNewDirectoryThread(FileView view, String newDir) {
            fileView = view;
        	fNewDir = newDir;
            fileView.fStopRequested = false;
        }

        /**
         * Each add method keeps one listener and replaces any earlier one, so only the latest
         * queued path is loaded.
         */
        public void addThreadFinishedListener( ThreadFinishedActionListener listener ) {
            fListener = listener;
        }

        public void addThreadFinishedListenerForMouseReleased( ThreadFinishedActionListenerForMouseReleased listener ) {
            fMouseListener = listener;
        }

        public void addThreadFinishedListenerForKey( ThreadFinishedActionListenerForKey listener ) {
            fKeyListener = listener;
        }

        public void run() {
            // The cell viewer is disabled for the whole load and enabled again at the end.
            fileView.fFileTableView.setCellViewerEnabled(false);
            fileView.updateNewDirectory( fNewDir );
            if (fileView.fCommentDisplay != null) {
                fileView.updateCommentBlock();
            }
            fileView.fStopRequested = false;
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fileView.startTimerThread();
            }

            // The queued path starts its own load from this thread, after this load's rows are in
            // place.
            if ( fListener != null ) {
                fListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if ( fMouseListener != null ) {
                fMouseListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if ( fKeyListener != null ) {
                fKeyListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if (fileView.fLoadThreadListener != null) {
                fileView.fLoadThreadListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            fileView.enableCommands();
            fileView.fFileTableView.setCellViewerEnabled(true);
        }
    }
}
