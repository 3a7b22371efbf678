package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.Vector;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

/**
 * Panel showing one directory as a sortable table of files, with menus, key bindings, drag and
 * drop and an optional comment area. Each construction replaces the static sFileView and
 * sFileTableModel, so the newest instance is the one reachable through them.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

  private static final int FILE_LIMIT = 1000;

  /**
   * Each option is a distinct bit. Callers combine them with OR and the constructor tests each
   * with AND. For example, SHOW_M_FILES_OPTION | SHOW_DIRECTORIES_OPTION is 0x0021 and shows only
   * M-files and folders.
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
   * Command identifiers. They only need to differ from each other, and the filter commands below
   * use their own 2220 to 2230 range.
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

  private static final int YES_TO_ALL = 100;
  
  private static String sSeparator = System.getProperty("file.separator");
  static FileView sFileView = null;

  private static FileViewTableModel sFileTableModel;

  static ResourceBundle sRes =
      ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
  /**
   * Platform 1 gets a localized root name; every other platform uses the file separator as its
   * root.
   */
  private static final String sRootDirName =
      (PlatformInfo.getPlatform() == 1) ?
          sRes.getString("MyComputer") : sSeparator;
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
  private int fRowHeight = -1;
  private Color fBgColor, fFgColor;
  private File fCurrentDir; // currently displayed Directory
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
  private boolean fStopRequested     = false;
  private boolean fDoNotRefresh      = false;
  private boolean fSimulinkInstalled = false;
  private boolean fAlwaysShowMatlabCwd = false;

  private boolean fChangeAll = false;
  private boolean fCancelDelete = false;
  boolean fAlerting = false;
  private boolean fEditCommitted = false;
  private boolean fActionsInitialized = false;
  private int     fCurrentEditOperation;
  boolean fDoRename = false;

  /**
   * Default widths for the name, type, modified and description columns, in model order. The
   * constructor overwrites exactly four entries from a caller's array, so that array needs at
   * least four elements.
   */
  private int[] fColumnWidths = { 150, 100, 100, 100 };
  /**
   * Identity order: column i of the model is shown at position i.
   */
  private int[] fColumnOrder = {0, 1, 2, 3 };
  private int fLastSortByClick   = 0;
  private WhosCallback fWhosCallback;

  private String  fPathName = "";
  String  fCurrentFilename;
  private String  fRenameString;
  private Matlab  fMatlab;

  private Vector fColumnIds = new Vector();
  private LoadNewDirectoryThread fLoadNewDirThread;

  private FileViewSortDecorator fSorter;

  private MJMenuBar fMenuBar;
  private MJMenu fEditMenu, fViewMenu;

  // File Browser Columns
  private TableColumn fFileNameColumn, fFileTypeColumn, fModColumn, fDescColumn;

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

  private DropTargetListener fDropTargetListener = null;
  private DragGestureListener fDragGestureListener = null;
  private DragSource fDragSource = null;
  private boolean fIsDroppingPaste = false;

  private static SccFileListener sFileListener = null;

  private boolean fIsClipboardOwner = false;
  private static FBDefaultTransferHandler fDefaultTransferHandler;

  private static boolean sCutIsDone = true;

  private boolean fPastingIntoDir = true;
  private int fDropFolderRow = -1;
  private int fLastAnchorColumn = -2;

  /**
   * Rows selected before the latest selection change.
   */
  private int[] fLastSelectedRows = new int[0];

  private Date fLastDateSelectionChanged = new Date();

  private static long sMultiClickInterval = -1;

  private static int sEditModeSelChangeBuf = -1;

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

  private boolean isMacOSX10_2() {
    return PlatformInfo.isMacintosh() && System.getProperty("os.version").startsWith("10.2");
  }

  // Null constructor.
  public FileView() {
    // Options of -1 set every bit, so every show flag below turns on, including descriptions and
    // the comment block. Null widths and order keep the field defaults.
    this(null, -1, null, null);
  }

  public FileView(MJFrame fFrame, int options, int[] columnWidths, int[] columnOrder) {
    // fMatlab stays null without MATLAB. In that case the Simulink check below is skipped, and
    // fSimulinkInstalled remains false.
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

    if (columnWidths != null)
      System.arraycopy(columnWidths, 0, fColumnWidths, 0, 4);

    if (columnOrder != null)
      System.arraycopy(columnOrder, 0, fColumnOrder, 0, 4);

    sFileView = this;

    /* Create the file table */
    setLayout(new BorderLayout());

    sFileTableModel = new FileViewTableModel();
    fFileTableView = new FileListTable(this, sFileTableModel);

    fFileTableView.setName("File Browser Table View");
    fFileTableView.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
    fFileTableView.enableDragHandling(true);
    // The table shows the sorter, not the model, so table row indices follow sorted order.
    fSorter = new FileViewSortDecorator(sFileTableModel);
    fFileTableView.setModel(fSorter);
    fFileTableView.addKeyListener(new FileViewKeyListener(this));
    fFileTableView.setCellViewerEnabled(true);

    // set default table show descriptions
    sFileTableModel.setShowHelp(showHelp);

    SortedTableHeaderRenderer renderer = new SortedTableHeaderRenderer();
    fFileTableView.getTableHeader().setDefaultRenderer(renderer);
    fFileTableView.setSortedColumn(0);

    // All four columns are looked up while still in the table. This way the fields keep them even
    // after some are removed from view below, and fColumnIds holds their identifiers in model
    // order 0 to 3.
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

    fFileTableView.getTableHeader().addMouseListener(new SorterMouseAdaptor(this));

    fScrollPane = new MJScrollPane(fFileTableView);
    fScrollPane.getViewport().setBackground(Color.white);

    PanelPopupMouseAdapter adapter = new PanelPopupMouseAdapter(this);
    fScrollPane.getViewport().addMouseListener(adapter);

    // With auto-resize off, the widths from fColumnWidths are kept as given and the horizontal
    // scroll bar appears when they overflow.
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

    // registerActions puts the current fCopyAction, fCutAction, fSelectAllAction, fDeleteAction
    // and fOpenAction into the action map, so it comes after the menu and popup setup.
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

    // With the comment block on, the file list sits above the comment area, and the divider is
    // placed at 70 percent of the height.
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
      // Asks MATLAB asynchronously whether the Simulink folder exists. The answer arrives in
      // SimulinkAvailableObserver, not here.
      fMatlab.feval("exist",
          new Object [] {
            Matlab.matlabRoot() + "/toolbox/simulink/simulink",
            "dir"
          },
          new SimulinkAvailableObserver());
    }

    // The view opens in the JVM working directory. A null or empty value leaves the path unset.
    String dirName = System.getProperty("user.dir");
    if (dirName != null && !dirName.equals("")) {
      setPathNameWithoutChangingCWD(dirName);
    }
    enableFileFilters();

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
    // One object serves as both drop listener and drag gesture listener. The cast fails with
    // ClassCastException if getInstance returns something that is not a DragGestureListener.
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
    // Backspace climbs a folder only when no cell is being edited, so it still deletes characters
    // while a name is being renamed.
    fFileTableView.getActionMap().put("backspace", new BackspaceAction(this));
  }

  /**
   * Only one listener is kept for each of these three kinds. A later call replaces the earlier
   * listener instead of adding to it.
   */
  public void addFileFilterChangedListener(ActionListener fileFilterChangedListener) {
    fFileFilterChangedListener = fileFilterChangedListener;
  }

  public void addPathChangedListener(ActionListener pathChangedListener) {
    fPathChangedListener = pathChangedListener;
  }

  public void addLoadThreadListener(ActionListener loadThreadListener) {
    fLoadThreadListener = loadThreadListener;
  }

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

  private class SimulinkAvailableObserver implements CompletionObserver {

    public void completed(int id, Object argout) {
      boolean enabled;

      // A failed evaluation or a result that is not a double array leaves fNewModelAction and
      // fSimulinkInstalled unchanged.
      if (Matlab.getExecutionStatus(id) != 0)
        return;

      if (!(argout instanceof double[]))
        return;

      double[] values = (double[]) argout;
      // MATLAB exist returns 7 for a folder. Any other value, or a result with more than one
      // element, disables the new model action.
      enabled = (values.length == 1) && ((values[0] == 7.));

      fNewModelAction.setEnabled(enabled);
      fSimulinkInstalled = enabled;

    }
  }

  private static class PanelPopupMouseAdapter extends MouseAdapter {
    private final FileView fileView;

    private PanelPopupMouseAdapter(FileView fileView) {
      this.fileView = fileView;
    }

    /**
     * Any filename edit in progress is committed or stopped before a popup can appear over it.
     */
    public void mousePressed(MouseEvent e) {
      if (fileView.fFileTableView.isEditing()) {
        fileView.stopFilenameEditing();
      }
      showPopup(e);
    }

    /**
     * The popup trigger fires on press on some platforms and on release on others, so both are
     * checked.
     */
    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    void showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        Object source = e.getSource();

        if (source instanceof Component) {
          // Command enablement is refreshed before the menu is shown, so items reflect the current
          // state.
          fileView.enableCommands();
          fileView.fFilePopupMenu.show(((Component) source),
              e.getX(), e.getY());
        }
      }
    }
  }

  /**
   * Shows the trimmed text from MATLAB in the comment area. fCommentDisplay is created only when
   * the comment block option is set.
   */
  private class WhosCallback implements CompletionObserver {

    public void completed(int id, Object argout) {
      String comment = (String) argout;
      comment = comment.trim();
      fCommentDisplay.setText(comment);
    }
  }

}
