/*
 * Shows one folder's contents in a sortable Swing table and runs file operations on them: open,
 * run, edit, help, import, rename, create, delete, cut, copy and paste, and adding folders to the
 * MATLAB path. A folder change flows from setPathName through reallyLoadNewDirectory to a
 * LoadNewDirectoryThread, which lists the folder, filters names with shouldAddFile and fills the
 * static sFileTableModel. The table reads that model only through the fSorter decorator, so every
 * row index used by the view is a sorted row. A static timer polls the folder, merges changes
 * through refreshDirectory, and is stopped while a load runs and restarted afterwards. Creating a
 * file goes through createNewFile, editCommitted and doRename into an in-place editor, whose
 * stopCellEditing calls editCommitted again to apply the rename. Actions must exist before the
 * menus are built, and the last FileView constructed becomes the static instance that several
 * callbacks use.
 */
package com.mathworks.mde.filebrowser;

import com.jidesoft.swing.TableSearchable;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.IconUtils;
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
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TableCell;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import sun.awt.shell.ShellFolder;

/*
 * File browser view: a sortable table of the files in the current folder, with
 * menus, drag and drop, and an optional comment panel below the table.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver  {

    // Shows the text returned by MATLAB in the comment area.
    private class WhosCallback implements CompletionObserver {
        /**
         * Completion callback for the whos call made in getCommentBlock; the result is expected to
         * be a String, and its trimmed text replaces whatever the comment area showed.
         */
        public void completed(int status, Object result) {
            String text = ((String) result).trim();
            fCommentDisplay.setText(text);
        }
    }

    // Popup menu for clicks on the empty area around the table.
    private class PanelPopupMouseAdapter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // Commits a pending name edit first, so a click in the blank area ends renaming before
            // any popup appears.
            if (fFileTableView.isEditing()) {
                stopFilenameEditing();
            }
            // The popup check runs on both press and release because MouseEvent.isPopupTrigger is
            // true on press on some platforms and on release on others.
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        void showPopup(MouseEvent e) {
            // Any press or release in the empty area clears the selection, even when no popup
            // follows, so clicking below the last row deselects everything.
            fFileTableView.clearSelection();
            if (e.isPopupTrigger()) {
                Object source = e.getSource();
                if (source instanceof Component) {
                    // Commands are re-enabled against the now-empty selection before the menu
                    // shows, so file-specific items appear disabled.
                    enableCommands();
                    fFilePopupMenu.show((Component) source, e.getX(), e.getY());
                }
            }
        }
    }

    // Enter opens the selected files.
    private class FileViewKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            // Consuming the event matters because Swing runs key listeners before key bindings, so
            // the "open_files" binding set up in registerActions does not open the same files a
            // second time.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                openSelectedFiles();
                e.consume();
            }
        }
    }

    // Right-aligns the size column header on Windows.
    private class MySortedTableHeaderRenderer extends SortedTableHeaderRenderer {
        public MySortedTableHeaderRenderer(TableCellRenderer renderer) {
            super(renderer);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // fColumnOrder[2] holds the view position of the size column, so the header cell in
            // that position is right-aligned to match the right-aligned size cells drawn by
            // MyCellRenderer.
            if (rendererComponent instanceof JLabel && column == fColumnOrder[2]
                    && PlatformInfo.isWindows()) {
                JLabel label = (JLabel) rendererComponent;
                label.setHorizontalTextPosition(SwingConstants.RIGHT);
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return rendererComponent;
        }
    }

    // Table search that leaves the find-next / find-previous keys alone.
    private static class NoFindKeysSearchable extends TableSearchable {
        NoFindKeysSearchable(JTable table) {
            super(table);
        }

        /**
         * Returning false leaves F3 and Shift-F3 unclaimed by the search popup, so they reach the
         * table's other bindings.
         */
        protected boolean isFindPreviousKey(KeyEvent e) {
            return false;
        }

        protected boolean isFindNextKey(KeyEvent e) {
            return false;
        }

        @Override
        protected void keyTypedOrPressed(KeyEvent e) {
            // A deactivate key hides the search popup and stops here; every other key goes to the
            // normal search handling.
            if (isDeactivateKey(e)) {
                hidePopup();
                return;
            }
            super.keyTypedOrPressed(e);
        }
    }

    /**
     * Folder-size threshold: at 1000 or more listed entries the post-load sort and the
     * auto-refresh timer are skipped, and above 1000 the incremental row notifications during
     * loading stop.
     */
    private static final int FILE_LIMIT = 1000;

    /**
     * Each option owns one bit, and callers OR them together; for example 0x0001 | 0x0020 | 0x0040
     * = 0x0061 asks for M files, folders and the modified-date column.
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
    public static final int SHOW_REALTIME_FILES_OPTION = 0x4000;
    public static final int SHOW_FILE_SIZE_OPTION = 0x8000;

    /**
     * Integer ids distinct from the bit options above; each is a plain value, not a flag to be
     * combined.
     */
    static final int SHOW_M_FILES = 2220;
    static final int SHOW_MEX_FILES = 2221;
    static final int SHOW_MAT_FILES = 2222;
    static final int SHOW_FIG_FILES = 2223;
    static final int SHOW_P_FILES = 2224;
    static final int SHOW_MDL_FILES = 2225;
    static final int SHOW_REALTIME_FILES = 2227;
    static final int SHOW_MATLAB_FILES = 2228;
    static final int SHOW_ALL_FILES = 2229;
    static final int SHOW_DIRECTORIES = 2230;

    static final int ADD_TO_PATH = 30;
    static final int ADD_SELECTED_TO_PATH = 31;
    static final int ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH = 32;
    static final int SHOW_CWD = 34;
    static final int SET_CWD = 35;
    static final int ALWAYS_SHOW_CWD = 36;

    public static final int IDCUT = 900;
    public static final int IDCOPY = 910;

    /**
     * Named booleans so callers can pass reveal or don't-reveal instead of a bare true or false.
     */
    public static final boolean kRevealSelection = true;
    public static final boolean kDontRevealSelection = false;
    
    /**
     * The kind of edit in progress; editCommitted branches on it, and startRenameEditing switches
     * any of them to RENAME once the editor opens.
     */
    enum EditAction { RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE
    }
    
    private static String sSeparator = System.getProperty("file.separator");
    /**
     * Static reference to the most recently constructed view; off-thread cursor changes,
     * CopyAction, doCopy, update and the new-model callbacks all go through it rather than through
     * a particular instance.
     */
    private static FileView sFileView = null;
    /**
     * Static table model, replaced by every constructor, so all views share the one built last.
     */
    private static FileViewTableModel sFileTableModel;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    /**
     * MessageFormat pattern for copy names: argument 0 is "" or "_n" and argument 1 the original
     * name, giving "Copy_of_a.m" and then "Copy_2_of_a.m".
     */
    private final static String NEXT_NAME = "Copy{0}_of_{1}";
    /**
     * Label used for the top of the folder tree: a localized string on platform id 1, the file
     * separator on every other platform.
     */
    private final static String sRootDirName = (PlatformInfo.getPlatform() == 1) ? sRes.getString("MyComputer") : sSeparator;
    /**
     * Static auto-refresh timer; startTimerThread only creates one while this is null, so at most
     * one exists at a time.
     */
    private static Timer sTimer;
    
    private final static String CDB_DIALOG_TITLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").
        getString("title.CurrentDirectory");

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
     * doLayout recomputes the row height on every layout while this stays -1.
     */
    private int fRowHeight = -1;
    private Color fBgColor;
    private Color fFgColor;
    /**
     * File for the folder last loaded; updateNewDirectory sets it and the refresh timer resets it
     * when it notices a different current folder.
     */
    private File fCurrentDir;
    /**
     * Raw entry count from File.list, before filtering; it gates the post-load sort and whether
     * the refresh timer may start.
     */
    private int fNumFilesInCurrentDir = 0;
 
    /**
     * These defaults are overwritten by the constructor, which sets every show flag from the
     * option bits.
     */
    private boolean fShowCommentBlock = false;
    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;
    private boolean fShowFileSizes = true;
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowRealtimeFiles = false;
    private boolean fShowAllFiles = false;
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;
    /**
     * Set when a new folder is requested during a load; addFilesToView checks it after each file
     * and stops early.
     */
    private boolean fStopLoadNewDir = false;
    /**
     * Filled asynchronously by the folder check started in the constructor;
     * enableCommandsContinued copies it into the new-model action.
     */
    private boolean fSimulinkInstalled = false;
    /**
     * True while a modal dialog is up; the refresh timer and the editor's focus-loss commit both
     * hold off while it is set.
     */
    private boolean fAlerting = false;
    /**
     * Guards createActions so the actions are built once, whichever of createMenuBar or
     * createPopupMenus runs first.
     */
    private boolean fActionsInitialized = false;
    private EditAction fCurrentEditOperation;
    
    /**
     * Preferred widths indexed name, type, size, modified date, description; the constructor
     * copies caller values over these defaults.
     */
    private int [] fColumnWidths = {150, 100, 75, 100, 100};
    /**
     * View position of each column in the same index order as fColumnWidths; renderers, selection
     * and editing all compare view columns against these entries.
     */
    private int [] fColumnOrder = {0, 1, 2, 3, 4};
    /**
     * Model column of the last header-click sort, 0 (name) until the user clicks another header;
     * loads re-sort on it.
     */
    private int fLastSortByClick = 0;
    private WhosCallback fWhosCallback;
    
    private String fPathName = "";
    private String fCurrentFilename;
    private String fRenameString;
    private Matlab fMatlab;
    /**
     * The most recent loader thread; isAlive checks on it tell other code whether a load is still
     * running.
     */
    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;
    private MJMenuBar fMenuBar;
    private MJMenu fViewMenu;
    /**
     * Set by startRenameEditing from the edit that preceded the rename, and read by editRename to
     * write the function or class template under the final name.
     */
    private boolean fIsNewFileRename = false;
    private boolean fIsNewClassRename = false;

    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    /**
     * Each listener slot holds a single listener; the add methods replace whatever was stored
     * before.
     */
    private ActionListener fFileFilterChangedListener = null;
    private ActionListener fPathChangedListener = null;
    private ActionListener fLoadThreadListener = null;
    private UpdateListener fTimerUpdateListener = null;

    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewFileAction;
    private MJAbstractAction fNewDirAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fNewClassAction;
    private MJAbstractAction fNewBlankMFileAction;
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
    private MJAbstractAction fAddCurrentDirToPathAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;
    private MJAbstractAction fHelpReportsAction;
    
    private DragSource fDragSource = null;
    private static SccFileListener sFileListener = null;
    /**
     * True from addFilesToClipboard until lostOwnership; while set, paste is enabled without
     * querying the system clipboard and importData keeps the recorded copy or move action.
     */
    private boolean fIsClipboardOwner = false;
    /**
     * Created lazily and shared by every view, but installed on a view only when that view has no
     * transfer handler.
     */
    private static FBDefaultTransferHandler fDefaultTransferHandler;
    /**
     * Set by paste: menu paste passes true and may paste into a selected folder, keyboard paste
     * passes false and stays in the current folder.
     */
    private boolean fPastingIntoDir = true;
    /**
     * Row under a drag that is a valid folder target, or -1; the renderer highlights it and
     * pasteFromClipboard uses it as the destination.
     */
    private int fDropFolderRow = -1;
    /**
     * Starts at -2 so it cannot equal any column index returned by columnAtPoint, which is -1 or
     * higher, until a real anchor column is recorded.
     */
    private int fLastAnchorColumn = -2;
    /**
     * Selection snapshot and its time, kept by SelectionRecorder for the click-to-rename timing in
     * MouseL.mouseClicked.
     */
    private int[] fLastSelectedRows = new int[0];
    private Date fLastDateSelectionChanged = new Date();
    /**
     * Read lazily from the desktop double-click property; sEditModeSelChangeBuf is then set to one
     * fifth of it.
     */
    private static long sMultiClickInterval = -1L;
    private static int sEditModeSelChangeBuf = -1;
    
    /**
     * Shared timer for delayed rename edits, created on the first click-to-rename.
     */
    private static Timer sEditingTimer = null;
    /**
     * The single cell that isCellEditable allows; -1 means no cell is open for editing.
     */
    private int fCurrentlyEditingRow = -1;
    private int fCurrentlyEditingCol = -1;

    private FileDiffToolMenu fFileDiffToolMenu;
    private SelectedFilesDiffToolAction  fSelectedFilesDiffAction;   

    private static final Color EDITING_BORDER = UIManager.getColor("textText");
    
    /**
     * Passes -1 for the options, and since -1 has every bit set, this view starts with every
     * filter, column and the comment block turned on.
     */
    public FileView() {
        this(null, -1, null, null);
    }
    
    public FileView(MJFrame frame, int showOptionsSetting,
            int[] columnWidths, int[] columnOrder) 
    {
            // fMatlab stays null without a MATLAB session, and the open, run, help, import, edit
            // and path commands then do nothing.
            if (Matlab.isMatlabAvailable()) 
        {
            fMatlab = new Matlab();
        }
            
            // Each show flag is true when its bit is present in showOptionsSetting; with 0x0061,
            // for example, M files, folders and modified dates are shown and all other filters are
            // off.
            fShowFileTypes = (showOptionsSetting & SHOW_FILE_TYPES_OPTION) != 0;
            fShowModifiedDates = (showOptionsSetting & SHOW_LAST_MODIFIED_OPTION) != 0;
            fShowFileSizes = (showOptionsSetting & SHOW_FILE_SIZE_OPTION) != 0;
            boolean showHelp = (showOptionsSetting & SHOW_DESCRIPTIONS_OPTION) != 0;
        // file type filters
            fShowMFiles = (showOptionsSetting & SHOW_M_FILES_OPTION) != 0;
            fShowMatFiles = (showOptionsSetting & SHOW_MAT_FILES_OPTION) != 0;
            fShowMexFiles = (showOptionsSetting & SHOW_MEX_FILES_OPTION) != 0;
            fShowMdlFiles = (showOptionsSetting & SHOW_MDL_FILES_OPTION) != 0;
            fShowFigFiles = (showOptionsSetting & SHOW_FIG_FILES_OPTION) != 0;
            fShowPFiles = (showOptionsSetting & SHOW_P_FILES_OPTION) != 0;
            fShowRealtimeFiles = (showOptionsSetting & SHOW_REALTIME_FILES_OPTION) != 0;
            fShowMatlabFiles = (showOptionsSetting & SHOW_MATLAB_FILES_OPTION) != 0;
            fShowAllFiles = (showOptionsSetting & SHOW_ALL_FILES_OPTION) != 0;
            fShowDirectories =  (showOptionsSetting & SHOW_DIRECTORIES_OPTION) != 0;
            fShowCommentBlock =  (showOptionsSetting & SHOW_COMMENT_BLOCK_OPTION) != 0;

        fFrame = frame;
            // Copies exactly five entries, so a non-null columnWidths or columnOrder must hold at
            // least five values.
            if ( columnWidths != null ) {
                System.arraycopy(columnWidths, 0, fColumnWidths, 0, 5);
            }

            if ( columnOrder != null ) {
                System.arraycopy(columnOrder, 0, fColumnOrder, 0, 5);
            }   

            // Any earlier instance stops being the static view from this point on.
            sFileView = this;        
            setLayout(new BorderLayout());

            // Create the model to back the table view.
            sFileTableModel = new FileViewTableModel();

            // Create the file table view for the node.
            fFileTableView = new FileListTable(sFileTableModel);
            fFileTableView.setName("File Browser Table View");
            fFileTableView.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
            fFileTableView.enableDragHandling(true);
            // Replace the TableModel with the sorter that decorates it.
            fSorter = new FileViewSortDecorator(sFileTableModel);        
            // From here the table's model is the sorter, so view rows are sorter rows and
            // getItemAt reads through it.
            fFileTableView.setModel(fSorter);
            fFileTableView.addKeyListener(new FileViewKeyListener());
            fFileTableView.setCellViewerEnabled(true);
            // use the shared list colors for the table
            ListColorUtils.setupForList(fFileTableView);

            // The description-column flag lives in the model rather than a field, and getShowHelp
            // reads it back from there.
            sFileTableModel.setShowHelp(showHelp);

            // Apply the sorted header renderer based on TableSorter
            JTableHeader fileTableHeader = fFileTableView.getTableHeader();
            TableCellRenderer fileTableRenderer = fileTableHeader.getDefaultRenderer();
            TableCellRenderer sorterHeaderRenderer = new MySortedTableHeaderRenderer(fileTableRenderer);
            fileTableHeader.setDefaultRenderer(sorterHeaderRenderer);

            // Sort the Name column on by default
            fFileTableView.setSortedColumn(0);

            // The five columns are captured by name while all are present and in model order, so
            // each field maps to model column 0 through 4 even after columns are hidden or moved.
            fFileNameColumn = fFileTableView.getColumn(fFileTableView.getColumnName(0));
            fFileTypeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(1));
            fFileSizeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(2));
            fModColumn = fFileTableView.getColumn(fFileTableView.getColumnName(3));
            fDescColumn = fFileTableView.getColumn(fFileTableView.getColumnName(4));

            // clicking a column header sorts on that column
            fFileTableView.getTableHeader().addMouseListener(new SorterMouseAdaptor());

            fScrollPane = new MJScrollPane(fFileTableView);
            fScrollPane.getViewport().setBackground(Color.white);
            PanelPopupMouseAdapter adaptor = new PanelPopupMouseAdapter();
            fScrollPane.getViewport().addMouseListener(adaptor);       
            // With auto-resize off the preferred widths are kept as set, and the horizontal scroll
            // bar appears when they exceed the viewport.
            fFileTableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            fScrollPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
            // activate JIDE for searching
            MJUtilities.initJIDE();
            // keep F3 & Shift-F3 from being taken by the search
            final TableSearchable tsearcher = new NoFindKeysSearchable(fFileTableView);
            // Main index 0 makes type-to-search match against the name column.
            tsearcher.setMainIndex(0);
            tsearcher.setHeavyweightComponentEnabled(true);
            tsearcher.setSearchLabel(sRes.getString("jide.Search") + " ");
            fFileTableView.addMouseListener(new MouseAdapter(){
                @Override
                public void mousePressed(MouseEvent e) {
                    // hide the search popup when the mouse is pressed on the file table
                    tsearcher.hidePopup();
                }
            });
            // reorderColumns looks up every column by identifier, and
            // TableColumnModel.getColumnIndex throws IllegalArgumentException for an absent
            // column, so widths and order are applied before the hidden columns are removed below.
            setColumnWidths();
            reorderColumns();
            setColumnHeaders();

            // Hidden columns leave the view only; their TableColumn objects stay in the fields so
            // addRemoveColumn can add them back.
            if(!showHelp) {
                fFileTableView.removeColumn(fDescColumn);
            }        

            if(!fShowFileTypes) {
                fFileTableView.removeColumn(fFileTypeColumn);
            }
            if(!fShowFileSizes) {
                fFileTableView.removeColumn(fFileSizeColumn);
            }
            if(!fShowModifiedDates) {
                fFileTableView.removeColumn(fModColumn);
            }

            // One info object serves both the diff menu and the selected-files diff action, so
            // both see the same selection.
            FileViewDiffToolInfo info = new FileViewDiffToolInfo();
            fFileDiffToolMenu = new FileDiffToolMenu(info);
            fSelectedFilesDiffAction = new SelectedFilesDiffToolAction(info); 

            // createMenuBar builds the actions and fViewMenu, which createPopupMenus needs because
            // each filter check item is also added to the View menu.
            fMenuBar = createMenuBar();
            MWSccManager.registerSccFileProvider(this);
            
            createPopupMenus();
            // Runs after createPopupMenus because the key bindings take the action objects that
            // createActions built.
            registerActions();
            fFilePanel = new MJPanel(new BorderLayout());

            fFilePanel.addMouseListener(adaptor);
            fFilePanel.add(fScrollPane, BorderLayout.CENTER);

            // Set up the Whos response handler to take the comment block from
            // the file(s)
            fWhosCallback = new WhosCallback();

            // The file list gets all extra height because the resize weight is 1, and the divider
            // starts at 70 percent of the height.
            if (fShowCommentBlock) {
                createCommentDisplay();
                // the file list gets all extra space when the split pane is resized
                fFileSplitter = new  MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
                fFileSplitter.setResizeWeight(1);
                add(fFileSplitter, BorderLayout.CENTER);
                fFileSplitter.setDividerLocation(.7);
            } else {
                add(fFilePanel, BorderLayout.CENTER);
            }
            // Set up new member variable fSimulinkInstalled
            if(fMatlab != null) 
        {
                // Asks MATLAB asynchronously whether the model toolbox folder exists; the callback
                // enables the new-model action only when the call succeeds and returns exactly one
                // value equal to 7.0.
                String pathToFind = Matlab.matlabRoot() + "/toolbox/simulink/simulink";
                Object[] message = new Object[2];
                message[0] = pathToFind;
                message[1] = "dir";
                fMatlab.feval("exist",
                              message,
                              1,
                              new MatlabListener() {
                                  public void matlabEvent(MatlabEvent event) {
                                      Object result = event.getResult();
                                      boolean simulinkInstalled = false;
                                      if(Matlab.getExecutionStatus(event.getStatus()) == 0 &&
                                         result instanceof double [])
                                      {
                                          double [] vals = (double []) result;
                                          simulinkInstalled = (vals.length == 1) && (vals[0] == 7.0);
                                          fNewModelAction.setEnabled(simulinkInstalled);
                                          fSimulinkInstalled = simulinkInstalled;
                                      }
                                  }
                              });
            }

            // The JVM working folder is shown first without asking MATLAB to change folder.
            String dirName = System.getProperty("user.dir");
            if (dirName != null && !dirName.equals("")) {
                setPathNameWithoutChangingCWD(dirName);
            }

            enableFileFilters();
            // when the order of columns changes, set the ordering of
            // columns to be what was set last
            fFileTableView.getColumnModel().addColumnModelListener(new ColumnOrderListener());

            // startTimerThread does nothing if a timer already exists, is disabled in preferences,
            // or the folder holds 1000 or more entries.
            startTimerThread();

            // Allow drag and drop transfers from outside of this.  This does not
            // handle drags originating inside.
            FileViewDragDropImpl dndi = FileViewDragDropImpl.getInstance(this);
            new DropTarget(fScrollPane.getViewport(), dndi);
            new DropTarget(fFileTableView, dndi); 
            // Make this a dragsource for drags initiated inside.
            fDragSource = new DragSource();
            // The same object handles drops and drag gestures, so the cast requires it to
            // implement DragGestureListener.
            DragGestureListener dgl = (DragGestureListener) dndi;             
            fDragSource.createDefaultDragGestureRecognizer(fFileTableView, 
                                                           DnDConstants.ACTION_COPY_OR_MOVE,
                                                           dgl);
        }
    
    /**
     * Adapts the current selection for the diff tools: the first selected file, all selected
     * files, and an existing autosave copy of the first one.
     */
    public class FileViewDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo {
        public File getFile() {
            // getSelectedFiles builds full paths from the current folder, and an empty selection
            // gives null here.
            String[] selList = getSelectedFiles();
            return selList == null || selList.length < 1 ? null : new File(selList[0]);
        }
        public File[] getFiles() {
            String[] selList = getSelectedFiles();
            if (selList == null) {
            	return null;
            }
            File[] files = new File[selList.length];
            for (int i = 0 ; i != files.length ; ++i) {
            	files[i] = new File(selList[i]);
            }
            return files;
        }
        public File getAutoSaveFile() {
            File file = getFile();
            if (file != null) {
                // Returns the autosave copy only when it exists on disk; otherwise null.
                File autoSaveFile = AutoSaveUtils.translateToAutoSaveFile(file.getName(), file.getParent());
                if (autoSaveFile != null && autoSaveFile.exists()) {
                    return autoSaveFile;
                }
            }
            return null;
        }
        public Component getComponentForDialog() {
            return FileView.this;
        }
        public boolean isSingleFileActive() {                        
            String[] selList = getSelectedFiles();
            return  selList != null && selList.length == 1;            
        }
        public void executeDiffRunnable(Runnable r) {
            // in browser, no extra work to be done to get context
            r.run();
        }        
        /**
         * Files shown here are on disk, so they are never reported as unsaved buffers.
         */
        public boolean isDirty() {
            return false;
        }
        public boolean isBuffer() {
            return false;
        }
    }
    DragSource getDragSource() {
        return fDragSource;
    }
    
    // Used by setPathName() to reload the new directory once the previous
    // running thread has exited.
    private class ThreadFinishedActionListener implements ActionListener {
        
        private String fNewPathName;
        
        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }
        
        /**
         * Runs on the finishing loader thread, not the event thread, and starts the next load for
         * the path requested during the previous one.
         */
        public void actionPerformed(ActionEvent e) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
    }
    
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        
        private int fCol;
        
        public ThreadFinishedActionListenerForMouseReleased(int col) {
            fCol = col;
        }
        
        /**
         * Re-sorts on the stored column while keeping the sorter's current direction.
         */
        public void actionPerformed(ActionEvent e) {
            fSorter.sort(fCol, fSorter.getSortDirection());
        }
    }
	
    /** Compares names case-insensitively, in the sorter's current direction. */
    private class LowerCaseComparator implements Comparator {
        /**
         * Compares b to a, then flips the sign according to direction; for "apple" against "Beta",
         * "beta".compareTo("apple") is positive, so direction false returns 1 and puts apple after
         * Beta, while true returns -1 and gives A to Z order.
         */
        public int compare(Object a, Object b) {
            int result = b.toString().toLowerCase().compareTo(a.toString().toLowerCase());
            
            if (!fSorter.getSortDirection()) {
                return result < 0 ? -1 : result > 0 ? 1 : 0;
            }
            
            return result < 0 ? 1 : result > 0 ? -1 : 0;            
        }
    }


    /**
     * The bindings go into the table's focused input map, so they apply only while the table
     * itself has focus.
     */
    private void registerActions() {
                
        // Cut and copy.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK), "copy");
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK), "copy");
        fFileTableView.getActionMap().put("copy", fCopyAction);
        
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('X', KeyEvent.CTRL_MASK), "cut");
        fFileTableView.getActionMap().put("cut", fCutAction);
        
        // Paste.
        fPasteFromKeys = new PasteActionFromKeys();
        // Keyboard paste uses PasteActionFromKeys, which pastes with fPastingIntoDir false, so it
        // never targets a selected folder.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('V', KeyEvent.CTRL_MASK), "paste");
        fFileTableView.getActionMap().put("paste", fPasteFromKeys);
        
        // Find.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('F', KeyEvent.CTRL_MASK), "find");
        fFileTableView.getActionMap().put("find", new FindAction());
        
        // Select all.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('A', KeyEvent.CTRL_MASK), "select_all");
        fFileTableView.getActionMap().put("select_all", fSelectAllAction);
        
        // Delete.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        fFileTableView.getActionMap().put("delete", fDeleteAction);
        
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_MASK), "shift_delete");
        fFileTableView.getActionMap().put("shift_delete", new ShiftDeleteAction());

        // Open.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open_files");
        fFileTableView.getActionMap().put("open_files", fOpenAction);
        
        // CWD up a level.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
        fFileTableView.getActionMap().put("backspace", new BackspaceAction());
        
    }
    
    class ShiftDeleteAction extends MJAbstractAction {
        
        /**
         * Passing true asks UIFileUtils to delete permanently instead of recycling.
         */
        public void actionPerformed(ActionEvent arg0) {
            
            // If editing, we don't want to use the delete command.
            if (!fFileTableView.isEditing()) {
                deleteSelectedFiles(true);
            }
        }
    }
    
    class BackspaceAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent arg0) {
            
            // If editing, we don't want to go up a directory.
            if (!fFileTableView.isEditing()) {
                goUpDir();
            }
        }
    }
    
    class FindAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent arg0) {
            // The wait cursor covers the launch of the find dialog and is reset afterwards.
            setWaitCursorOnEventThread(true);
            FindFilesLauncher.launch();
            setWaitCursorOnEventThread(false);
        }
    }

    // The following area is the clipboard commands section. ///////////////////////
         
    class PasteActionFromKeys extends AbstractPasteAction {
        
        public void actionPerformed(ActionEvent e) {
            // Paste here targets the current folder or a drop folder, but not the selected folder.
            setWaitCursorOnEventThread(true);
            paste(false);
            setWaitCursorOnEventThread(false);
        }
    }
    

    /**
     * Add a listener for changes to the file filter.
     */  
    public void addFileFilterChangedListener(ActionListener l) {
        // Replaces any previous filter listener; only one is kept.
        fFileFilterChangedListener = l;
    }
    
    public void addPathChangedListener(ActionListener l) {
        fPathChangedListener = l;
    }
    
    public void addLoadThreadListener(ActionListener l) {
        fLoadThreadListener = l;
    }
    
    public static FileView getFileView() {
        return sFileView;
    }

    /**
     *  Overridden to set focus on the table rather than panel.
     */
    public void requestFocus() {
        // Focus goes to the table so key bindings and type-to-search work right away.
        fFileTableView.requestFocus();
    }
    
    /**
     * @return Current directory.
     */
    public String getCurrentDirectory() {
        // May be "" while the Windows drive list is shown, since handleRootDirectory sets it that
        // way.
        return fPathName;
    }
    
    /**
     * Get all of the selected files.
     * @return the selected files
     */
    public String[] getSelectedFiles() {
        // Each path is fPathName, the separator and the row name; with fPathName "/home/u" and row
        // "a.m" the entry is "/home/u/a.m".
        int[] rows = getSelectedRows();
        
        String[] files = new String[rows.length];
        for (int count = 0; count < rows.length; count++) {
            files[count] = fPathName + sSeparator + getItemAt(rows[count]);
        }
        
        return files;
    }
    
    private String[] getSelectedFilesShortName() {
        int[] rows = getSelectedRows();
        
        String[] files = new String[rows.length];
        for (int count = 0; count < rows.length; count++) {
            files[count] = getItemAt(rows[count]);
        }
        
        return files;
    }
    
    /**
     * @return The item in the selected row, or null if no row is selected.
     */
    public String getSelectedItem() {
        
        String rv = null;
        // getSelectedRow returns -1 when the view row is past the model's row count, and that case
        // gives null here too.
        int selectedRow = getSelectedRow();
        
        if (selectedRow != -1)
            rv = (String) fSorter.getValueAt(selectedRow, 0);
       
        return rv;
        
    }
    
    /**
     * Sets the row the mouse is hovering over during a drag.  (-1 is used here
     * to indicate that the mouse doesn't lie over a valid target directory.)
     */
    void setDragOverRow(int row) {
        fDropFolderRow = row;
    }
   
    /**
     * @return Return the item in the indicated row (after sorting takes place).
     */
    public String getItemAt(int row) {
        // The row is a sorted view row, read from sorter column 0.
        return (String) fSorter.getValueAt(row, 0);
    }
    
    /**
     * @param fileName The name of the file (e.g., "acre.m").
     * @return The row number of the indicated file.
     */
    public int getRowContainingFileName(String fileName) {
    
        // Linear, case-sensitive search over the name column that returns the first exact match or
        // -1; each value is cast to String.
        int rows = fFileTableView.getRowCount();
        for (int count = 0; count < rows; count++) {
            if (((String) fSorter.getValueAt(count, 0)).equals(fileName)) {
                return count;
            }
        }
        
        return -1;
    }
    

    // No real cd takes place, but the table will be updated.  
	void setPathNameWithoutChangingCWD(String newPathName) {
        // Reloads the table for the new path without asking MATLAB to change folder.
        setPathName(newPathName,      // newPathName
                    null,             // extra
                    false,            // force
                    true);            // setCWDOK
    }
    
    public void setPathName(String newPathName) {
        // Not forced, so asking for the folder already shown does nothing.
        setPathName(newPathName, null, false, false);
    }
 
    // With force set, the directory is reloaded even if it is the current one.
    public void setPathName(String newPathName, String mAirCommand, boolean force, boolean setCWDOK) {
       
        // Sanity check before getting down to business.
        if (!force) {
            // Without force, a request for the folder already shown returns at once;
            // refreshDirectory passes force to reload the same folder.
            if (getCurrentDirectoryName() != null && newPathName != null && newPathName.equals(getCurrentDirectoryName())) {
                return;
            }
        }
        
        // An empty path means the root on Unix, so it becomes "/"; elsewhere "" is kept and shows
        // nothing new.
        if (newPathName != null && newPathName.equals("")) {
            if (PlatformInfo.isUnix()) {
            	newPathName = "/";
            }
        }
        
        // If a load thread is running, set the value upon its exit.
        if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
            fLoadNewDirThread.addThreadFinishedListener(new ThreadFinishedActionListener(newPathName));
            fStopLoadNewDir = true;
            fSorter.stopSortRequest();
        } else {
            fPathName = newPathName;
            reallyLoadNewDirectory();
            
        }
    }
    
    private void reallyLoadNewDirectory() {
        
	    // A rename in progress is committed before the rows it refers to are cleared.
	    if (fFileTableView.isEditing())
	        stopFilenameEditing();
	    
	    // Notify that the path has changed.
	    
	    if (fPathChangedListener != null) {
	        fPathChangedListener.actionPerformed(new ActionEvent(this, 0, null));
	    }
	    
	    // Each time the current directory is changed, disable the open files
	    // action.  It will be enabled after it has finished listing the files.
	    fOpenAction.setEnabled(false);
	    
	    // Change directory to the root directory.
	    if (fPathName == null) {
	        // A null path shows the top level instead of starting a loader thread.
	        handleRootDirectory();
        }
        
	    else {
	        // Stop the refresh thread during a directory change.
	        if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
	            // The timer only exists when auto-refresh is enabled; the loader restarts it when
	            // it finishes.
	            stopTimerThread();
	        }
	
	        // The thread's constructor clears fStopLoadNewDir, so a stop requested for the
	        // previous load cannot end this one.
	        fLoadNewDirThread = new LoadNewDirectoryThread(fPathName);
	        
            // Notify the listener that a new load thread is starting.
	        if (fLoadThreadListener != null) {
	            fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "thread started"));
	        }
	        
            fLoadNewDirThread.start();
        }
    }
    
    /** Handles displaying the root directory.
     *  @post Sets fPathName
     */
    private void handleRootDirectory() {
        
        // On Windows the drive letters A to Z that exist are listed; for C the path "C:\\" exists
        // and the row is named "C:" from its first two characters.
        if (PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();
            // Display the drive letters that exist.
            for (char a = 'A'; a <= 'Z'; a++) {
                File driveLetter = new File(a + ":\\");
                
                if (driveLetter.exists()) {
                    addFileToView(new File(driveLetter.getPath().substring(0, 2)));
                }
            }
            
            // An empty path marks the drive list; updateNewDirectory returns straight away for "".
            fPathName = "";
            
        } else {
            // Other platforms only record the root name here; no listing is started from this
            // method.
            fPathName = sRootDirName;
        }

    }

    /**
     *  Enable or disable the "New Directory" command.
     */
    void enableNewDirCommand(final boolean enable) {
        // Action state is changed on the event thread whatever thread asks for it.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                fNewDirAction.setEnabled( enable );
            }
        });
    }    
    
    /** Set the FileView's Font, which sets the font of the fileViewTable. */
    public void setFileViewFont(Font f) { setFont(f); }
    /**
     * The null checks let this run before the constructor has built the table, because the Swing
     * panel constructor can already set a font.
     */
    public void setFont(Font f) {
        super.setFont(f);
        
        if (fFileTableView != null) {
            fFileTableView.setFont(f);
            
            // The row height follows the new font's ascent and descent, with a minimum of 17
            // pixels.
            fFileTableView.setTableRowHeight();
            
            if (fCommentDisplay != null) {
                fCommentDisplay.setFont(f);
            }
        }
    }
    
    // Keeps the cell height the correct size.
    public void doLayout() {
        super.doLayout();

        // Recomputed on each layout while fRowHeight is -1, because setTableRowHeight needs a
        // Graphics, which only exists once the table is displayable.
        if (fRowHeight == -1) {
            fFileTableView.setTableRowHeight();
        }
    }
    
    /**
     * Lists and fills a folder off the event thread, then restarts the timer, runs queued
     * callbacks and refreshes command state.
     */
    private class LoadNewDirectoryThread extends Thread {
        
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        
        LoadNewDirectoryThread(String newDir) {
            fNewDir = newDir;
            
            // In order for updateNewDirectory() to start we have to reset the stop boolean here.
            fStopLoadNewDir = false;
        }
        
        /**
         * Only one successor listener is kept, so the latest folder requested during a load
         * replaces earlier requests.
         */
        public void addThreadFinishedListener(ThreadFinishedActionListener listener) {
            fListener = listener;
        }
        
        public void addThreadFinishedListenerForMouseReleased(ThreadFinishedActionListenerForMouseReleased listener) {
            fMouseListener = listener;
        }
        
        /**
         * The steps run in order: fill rows, refresh the comment, clear the stop flag, restart the
         * timer, then notify the queued path change, the mouse listener and the load listener.
         */
        public void run() {
            // Disable the cell viewer while the directory loads.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
		         public void run() {
                     // The cell viewer is off during the load so its tooltips are not drawn from
                     // rows that are being replaced.
                     fFileTableView.setCellViewerEnabled(false);
    		    }
	        });

            updateNewDirectory(fNewDir);
            if (fCommentDisplay != null) {
                updateCommentBlock();
            }
            
            // Cleared before the successor listener runs, since that listener may start another
            // load at once.
            fStopLoadNewDir = false;
            
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                startTimerThread();
            }
            if (fListener != null) {
                fListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fMouseListener != null) {
                fMouseListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fLoadThreadListener != null) {
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            
            // Enables the commands for the new contents; the cell viewer is then switched back on
            // directly from this thread.
            enableCommands();
            
            // Re-enable the cell viewer.
            fFileTableView.setCellViewerEnabled(true);
        }
    }
    
    /**
     * Set fCurrentDir and fill the table with the files found in that dir.
     */
    private void updateNewDirectory(String newDir) {
        
        // Put up the wait cursor (until list() is done).
        setWaitCursorOnEventThread(true);
        
        // "" is the drive-list marker from handleRootDirectory, so there is nothing to list and
        // the cursor is reset.
        if (newDir.equals("")) {
            setWaitCursorOnEventThread(false);
            return;
        }
        
        // Clear out the existing directory.
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();
        fireTableDataChanged(false);
        fCurrentDir = new File(newDir);
        
        // A missing folder shows one message row instead of files.
        if (!fCurrentDir.exists()) {
            
            // Set the dir field with the appropriate information.
            sFileTableModel.appendMessage(sRes.getString("error.DirDoesNotExist"));
            fireTableDataChanged(false);
            setWaitCursorOnEventThread(false);

            return;
        }
        
        // Use list(), which returns a list of pure strings
        // (file.listFiles() returns a list of File objects, whose
        // toString's return the entire path name).
        
        // list() returns null if the directory can't be read.
        String[] files = fCurrentDir.list();
        // File.list returns null for a folder that cannot be read; the table is then left empty.
        if (files == null)
        {
        	setWaitCursorOnEventThread(false);
            return;
        }
        // Arrays.asList writes through to the array, so the case-insensitive sort orders the names
        // in place before they are added.
        List l = Arrays.asList(files);
        Collections.sort(l, new LowerCaseComparator());
        files = (String[]) l.toArray(new String[0]);
        
        // A stop requested during listing skips filling rows, but the count and command state
        // below are still updated.
        if (!fStopLoadNewDir) {
            addFilesToView(newDir, files, true);
        }
        
        fNumFilesInCurrentDir = files.length;
        
        // Sort here only when the directory holds fewer than 1000 files.
        if (fNumFilesInCurrentDir < FILE_LIMIT) {
        	fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
        }
        
        enableCommands();

        
        setWaitCursorOnEventThread(false);
    }
    
    
    /**
     * Adds all the non-filtered files in the specified dir.
     * 
     */
    private void addFilesToView(String dirName, String[] fileNames, boolean firstPopulation) {

        // Rows go into the shared model; the sorted view is updated through the fire methods
        // below.
        int numFiles = fileNames.length;
        int counter = 0;
        int repaintCount = 0;

        // If there are more than 1000 files we don't want to sort the table while we're building it.
        if (numFiles > FILE_LIMIT) {
            // Above 1000 entries the header indicator is reset to the name column, matching the
            // name order the rows arrive in.
            fFileTableView.setSortedColumn(0);
        }
        
        for (int n = 0; n < fileNames.length; n++) {
            File aFile = new File(dirName, fileNames[n]);
            String fileName = fileNames[n];
            boolean isDir = aFile.isDirectory();
            
            // Filtering uses the bare name plus whether it is a folder; see shouldAddFile for the
            // rules.
            if (shouldAddFile(fileName, isDir)) {
            
                // A single name is appended even when it is a folder; this is the case used after
                // creating one file or folder.
                if (numFiles == 1) {
                    sFileTableModel.appendItem(aFile);
                } else if (isDir) {
                    // Folders are inserted at increasing positions from the top, so the list [a.m,
                    // dirB, c.m, dirD] ends up as dirB, dirD, a.m, c.m.
                    sFileTableModel.insertItem(aFile, counter++);
                } else {
                    sFileTableModel.appendItem(aFile);
                }
                
                repaintCount++;
                int rowCount = fSorter.getRowCount();
                
                // While there are fewer than 1000 rows, update the view after every
                // 100 files are read in (saves time in repainting).
                if (rowCount < FILE_LIMIT && repaintCount == 100) {
                    fireTableRowsInserted(rowCount - repaintCount, rowCount - 1);
                    repaintCount = 0;
                }
            }

            // Checked after each file, so a new folder request returns within one file and skips
            // the final change event.
            if (fStopLoadNewDir) {
                return;
            }
        }

        // Sort only on the first population and when there are fewer than 1000 files.
        fireTableDataChanged(numFiles < FILE_LIMIT && firstPopulation);
    }
       
    private void fireTableRowsInserted(final int firstRow, final int lastRow) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                // The selection is cleared before the insert event so it cannot point at rows that
                // have moved.
                fFileTableView.clearSelection();
                sFileTableModel.fireTableRowsInserted(firstRow, lastRow);
            }
        });
    }
        
    private void fireTableDataChanged(final boolean doSort) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                // Every full change clears the selection; callers that must keep it restore it
                // afterwards by name.
                fFileTableView.clearSelection();
                
                sFileTableModel.fireTableDataChanged();
                 // No sort while renaming, so the row being edited stays where the editor is.
                 if (doSort && fCurrentEditOperation != EditAction.RENAME) {
                     fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
                     
                     fFileTableView.repaint();
                 }
            }
        });
    }

    /** 
     *  If a filename is being edited, dismiss its editor and update the table's model. 
     */
    private void stopFilenameEditing() {
	    TableCellEditor te = fFileTableView.getCellEditor();
	    // With a live editor, stopCellEditing commits the name through editCommitted.
	    if (te != null) {
	        te.stopCellEditing();
	    } else {
	        // isEditing is overridden to return fEditing, which can be true when no cell editor
	        // exists, so the flag is cleared by hand here.
	        fFileTableView.fEditing = false;
	    }
	}
	

    /** Selects the rows from begin to end; does nothing if either is -1. */
    void selectRows(final int begin, final int end) {
        // A -1 at either end means no row was found, and the selection is left as it was.
        if (begin != -1 && end != -1) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
	        // The column interval is set to the name column's view position because
	        // FileListTable.changeSelection keeps selections to that column.
	        fFileTableView.setRowSelectionInterval(begin, end);
	        // Ensure the first column is selected.  Otherwise, selections made with e.g.
	        // shift-click in the other columns are ignored.
	        fFileTableView.setColumnSelectionInterval(fColumnOrder[0],
	            fColumnOrder[0]);
	        
	        // Notify the file listener of the changes.
	        if (sFileListener != null) {
	            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
	    	}
	    }});
        }
    }

    void clearSelectedRows() {
        fFileTableView.clearSelection();
    }

    /** Add or remove a column. */
    private void addRemoveColumn(TableColumn col, boolean insert) {
        // addColumn appends at the end of the view, so a column shown again appears last rather
        // than at its saved position.
        if (insert) {
            fFileTableView.getColumnModel().addColumn(col);
        } else {
            fFileTableView.getColumnModel().removeColumn(col);
        }
    }
    
    /** Add the specified file to the view. */
    private void addFileToView(File newFile) { 
        
        // Appended without sorting, so the new row shows at the end until the next sort.
        sFileTableModel.appendItem(newFile);
        fireTableDataChanged(false);
    }

    /**
     * Removes the row on the event dispatch thread.
     */
    private void removeFileFromView(final int finalRow) {
        // Off the event thread the removal is posted back to it; callers removing several rows do
        // so from the highest index down so earlier removals do not shift later ones.
        if (SwingUtilities.isEventDispatchThread()) {
            fSorter.removeRow(finalRow);
            fireTableDataChanged(false);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeFileFromView(finalRow);
                }
            });
        }
    }
    
    /**
     * @param fileName The name of the file (e.g., "xor3.m").
     * @return Row of the indicated file in the sorter, or -1.
     */
    private int getDataVectorLocation(String fileName) {
       
        // Same search as getRowContainingFileName, bounded by the sorter's row count instead of
        // the table's.
        int rows = fSorter.getRowCount();
        for (int count = 0; count < rows; count++) {
            if (((String) fSorter.getValueAt(count, 0)).equals(fileName)) {
                return count;
            }
        }
        
        // If the file isn't found return the unmatchable value, -1.
        return -1;
    }

    /**
     * @return The JOptionPane's response (e.g., JoptionPane.YES_OPTION).
     */
    private int alertUser(Object message, int optionType, int messageType) {
        
        // fAlerting is set while the modal dialog is open so the refresh timer and the editor's
        // focus handler hold off; the chosen option is returned.
        fAlerting = true;
        int result =  MJOptionPane.showConfirmDialog(getFrame(), message, CDB_DIALOG_TITLE, optionType, messageType);
        fAlerting = false;
        return result;
    }
    
        
    /**
     * Put up an alert, then rename the file.
     * @param message The alert message to display.
     * @param optionType The option type, e.g.,JOptionPane.YES_NO_OPTION
     * @param messageType The message type, e.g., JOptionPane.ERROR_MESSAGE
     * @param row The row number of the file to rename.
     * @param newName The new name for the file at row (including the extension).
     */
    private void alertUserAndRename(Object message, int optionType, int messageType, int row, String newName) {
        
        // After the dialog the row is put back into rename editing with the given name, usually
        // the old name, so the user can try again.
        alertUser(message, optionType, messageType);
        
	// Change the file's name.
        doRename(newName, row);
	
        // Update the fSorter's cache map.
	fSorter.setValueAt(newName, row, fColumnOrder[1]);
    }


    // Return the frame that this panel relates to.
    private Frame getFrame() {
        // Walks up the component parents and returns the first Frame, or null when the panel is
        // not inside one.
        Component parent = this;
        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof Frame) {
                return (Frame) parent;
            }
        }
    
        return null;
    }

    /**
     * Menu and key action that opens every selected item through openSelectedFiles.
     */
    class OpenAction extends MJAbstractAction
    {
        public OpenAction()
        {
            super(sRes.getString("action.Open")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            openSelectedFiles();
        }
    }
    
    /**
     * Opens selected items with the operating system; only created on Mac and Windows.
     */
    class SystemOpenAction extends MJAbstractAction
    {
        public SystemOpenAction()
        {
            super(sRes.getString("action.SysOpen")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            sysOpenSelectedFiles();
        }
    }
    
    /**
     * Runs the selected file in MATLAB through runSelectedMFile.
     */
    class RunAction extends MJAbstractAction
    {
        public RunAction()
        {
            super(sRes.getString("action.Run")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            runSelectedMFile();
        }
    }
    
    /**
     * Opens the selected regular files in the editor as text.
     */
    class EditAsTextAction extends MJAbstractAction
    {
        public EditAsTextAction()
        {
            super(sRes.getString("action.EditasText")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            editSelectedFile();
        }
    }

    /**
     * Shows MATLAB documentation for the selected M file.
     */
    class HelpAction extends MJAbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("action.Help")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            viewHelpForSelectedMFile();
        }
    }

    /**
     * Starts the import tool for the first selected file.
     */
    class ImportAction extends MJAbstractAction
    {
        public ImportAction()
        {
            super(sRes.getString("action.ImportData")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            loadSelectedFile();
        }
    }
    
    /**
     * Creates an untitled M file with a function template, then puts it into rename editing.
     */
    class NewFileAction extends MJAbstractAction
    {
        public NewFileAction()
        {
            super(sRes.getString("action.File")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewMFile();
        }
    }

    /**
     * Creates an untitled model through MATLAB, then puts it into rename editing.
     */
    class NewModelAction extends MJAbstractAction
    {
        public NewModelAction()
        {
            super(sRes.getString("action.Model")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewModel();
        }
    }

    /**
     * Creates an untitled M file with a class template, then puts it into rename editing.
     */
    class NewClassAction extends MJAbstractAction
    {
        public NewClassAction()
        {
            super(sRes.getString("action.Class")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewClass();
        }
    }
    
    /**
     * Creates an empty untitled M file, then puts it into rename editing.
     */
    class NewBlankMFileAction extends MJAbstractAction
    {
        public NewBlankMFileAction()
        {
            super(sRes.getString("action.BlankMFile")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewBlankMFile();
        }
    }
    
    /**
     * Creates a folder named from "NewFolder", then puts it into rename editing.
     */
    class NewFolderAction extends MJAbstractAction
    {
        public NewFolderAction()
        {
            super(sRes.getString("action.Folder")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewDirectory();
        }
    }
    
    class RenameAction extends MJAbstractAction
    {
        public RenameAction()
        {
            super(sRes.getString("action.Rename")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            // doRename checks the file still exists, showing an alert if not, before opening the
            // editor.
            doRename(getSelectedItem(), getSelectedRow());
        }
    }

    class CutAction extends AbstractCutAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // cut only acts when the current folder is writable and the view is enabled.
            cut();
        }
    }

    private void createActions()
    {
        // The flag makes this safe to call from both createMenuBar and createPopupMenus; the
        // system-open action stays null on other platforms, so its users check for null.
        if (!fActionsInitialized) {
            fOpenAction = new OpenAction();
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows()) {
                fSysOpenAction = new SystemOpenAction();
            }
            fNewFileAction = new NewFileAction();
            fNewClassAction = new NewClassAction();
            fNewBlankMFileAction = new NewBlankMFileAction();
            fNewDirAction = new NewFolderAction();
            fNewModelAction = new NewModelAction();
            fPasteAction = new PasteActionFromMenu();
            fCopyAction = new CopyAction();
            fCutAction = new CutAction();
            fHelpAction = new HelpAction();
            fRenameAction = new RenameAction();
            fDeleteAction = new DeleteAction();
            fSelectAllAction = new SelectAllAction();
            // Select All starts enabled; the other actions are enabled later by enableCommands.
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction();
            fEditAsTextAction = new EditAsTextAction();
            fRunAction = new RunAction();
            fAllFilesAction = new ShowAllFilesListener();
            fDirsAction = new ShowDirsListener();
            fFigFilesAction = new ShowFigFilesListener();
            fMatlabFilesAction = new ShowMatlabFilesListener();
            fMFilesAction = new ShowMFilesListener();
            fMatFilesAction = new ShowMatFilesListener();
            fMdlFilesAction = new ShowMdlFilesListener();
            fMexFilesAction = new ShowMexFilesListener();
            fPFilesAction = new ShowPFilesListener();
            fRealtimeFilesAction = new ShowRealtimeFilesListener();
            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction();
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction();
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction();
            fHelpReportsAction = new HelpOnReportsAction();
            fActionsInitialized = true;
        }
    }

    private void createPopupMenus()
    {
        // Actions must be created before popup menus can be created.
        if (!fActionsInitialized) {
            // The popup adds the action objects, so they must exist first.
            createActions();
        }
        
        fFilePopupMenu = new MJPopupMenu();
        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);   
        
        if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows()) {
            fFilePopupMenu.add(fSysOpenAction);
        }
        
        fFilePopupMenu.add(fImportAction);
        fFilePopupMenu.addSeparator();
        
        fNewMenu = new MJMenu(sRes.getString("action.New")); //$NON-NLS-1$
        fNewMenu.add(fNewBlankMFileAction);
        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewClassAction);
        fNewMenu.addSeparator();
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        
        fFilePopupMenu.add(fNewMenu);
        
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);
        
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(fSelectedFilesDiffAction.getAction());
        fFilePopupMenu.add(fFileDiffToolMenu.getMenu());
        // A failure to get the source-control menu is printed and the popup is built without it.
        try {
            /* Add SCC menu */
            MJMenu sccMenu = MWSccManager.getSccMenu(this);
            if (sccMenu != null) {
                fFilePopupMenu.add(sccMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        /* Add Cut/Copy/Paste Actions */
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);
        fFilePopupMenu.addSeparator();

        /* Add Filter Submenu */
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter")); //$NON-NLS-1$
        fFilePopupMenu.add(fFilterSubmenu);

        /* Add Paths Submenu */
        MJMenu pathsSubmenu = new MJMenu(sRes.getString("action.AddToPath")); //$NON-NLS-1$
        pathsSubmenu.add(fAddCurrentDirToPathAction);
        pathsSubmenu.add(fAddSelFoldersToPathAction);
        pathsSubmenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(pathsSubmenu);
        
        fFilePopupMenu.addSeparator();
        // Refresh reloads the whole folder and keeps the selection.
        fFilePopupMenu.add(new RefreshAction());
        // Each filter becomes a check item in both the Filter submenu and the View menu,
        // initialised from the current flags.
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);
        fFilterSubmenu.addSeparator();

        // fViewMenu gets matching separators so the View menu groups filters the same way as the
        // popup's submenu.
        if (fMenuBar != null) {
            fViewMenu.addSeparator();
        }

        // The MATLAB-files and all-files items override the per-type filters; enableFileFilters
        // greys those out when they are on.
        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);
        fFilterSubmenu.addSeparator();
        if (fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        
        addCheckboxMenuItem(fShowDirectories, fDirsAction);
    }

    // Adds report items to the view menu.
    void addReportItemsToViewMenu(String[] reportNames, AbstractAction[] reportActions)
    {
        // Inserts at fixed positions counted from the top of the View menu: a separator at 1, the
        // reports submenu at 2 and another separator at 3.
        if (fMenuBar != null) {
            fViewMenu.insertSeparator(1);
            MJMenu reportMenu = new MJMenu(sRes.getString("report.tooltip")); //$NON-NLS-1$
            fViewMenu.add(reportMenu, 2);
            for (int i = 0; i < reportActions.length; i++) {
                // reportNames and reportActions are parallel arrays; each action replaces the
                // label of the item created from its name.
                reportMenu.add(reportNames[i]).setAction(reportActions[i]);
            }
            fViewMenu.insertSeparator(3);
        }
    }
    
    void addSwapViewMenuItem(Action viewAction) {
        if (fMenuBar != null) {
            // Inserted at the top of the View menu, ahead of the report items placed at positions
            // 1 to 3.
            fViewMenu.insert(viewAction, 0);
        }
    }

    private JMenuItem addCheckboxMenuItem(boolean currentState, Action action)
    {
        // Two separate check items share one action, so either menu toggles the same flag while
        // each item keeps its own check mark.
        MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(action);
        JMenuItem menuItem = item;
        item.setSelected(currentState);
        fFilterSubmenu.add(menuItem);

        if (fMenuBar == null) {
            // Creates the menu bar if needed, because the second item goes into fViewMenu.
            fMenuBar = createMenuBar();
        }
        item = new MJCheckBoxMenuItem(action);
        item.setSelected(currentState);
        fViewMenu.add(item);
        return menuItem;
    }

    public void setBackground(Color bgColor)
    {
        // The color is kept so a comment area created later can use it, and the null check covers
        // calls made before the table exists.
        fBgColor = bgColor;
        super.setBackground(fBgColor);

        if (fFileTableView != null) {
            fScrollPane.getViewport().setBackground(bgColor);
            fFileTableView.setBackground(bgColor);
            if (fCommentDisplay != null) {
                fCommentDisplay.setBackground(fBgColor);
            }
            repaint();
        }
    }

    public void setForeground(Color fgColor)
    {
        // Kept for a comment area created later.
        fFgColor = fgColor;
        super.setForeground(fgColor);

        if (fFileTableView != null) {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null) {
                fCommentDisplay.setForeground(fFgColor);
            }
            repaint();
        }
    }
    
    public void setDisplayedColumns(final boolean useHelpBlock,
                                    final boolean showModifiedDates,
                                    final boolean showFileTypes,
                                    final boolean showFileSizes) {
        // Selected rows are captured first and restored on the event thread after the column
        // changes.
        final int[] selectedIds = getSelectedRows();
        setShowModifiedDates(showModifiedDates);
        setShowHelp(useHelpBlock);
        setShowFileTypes(showFileTypes);
        setShowFileSizes(showFileSizes);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setSelectedIndexes(selectedIds, true);
            }
        });
    }

    void setSelectedIndexes(int[] indexes, boolean init)
    {
        // Returns early when the table already has exactly this selection.
        if (Arrays.equals(fFileTableView.getSelectedRows(), indexes)) {
            return;
        }

        for (int i = 0; i < indexes.length; i++) {
            // -1 entries (names no longer found) and indexes past the last row are skipped.
            if (indexes[i] == -1) {
                continue;
            }
            if (indexes[i] >= fFileTableView.getRowCount()) {
                continue;
            }

            // The first valid index replaces the selection through selectRows, and the rest are
            // added to it; if index 0 is skipped, the later ones are only added to the existing
            // selection.
            if (i == 0) {
                selectRows(indexes[0], indexes[0]);
            } else {
                fFileTableView.addRowSelectionInterval(indexes[i], indexes[i]);
                if (sFileListener != null) sFileListener.fileSelectionChanged(new FileEvent(this, 7));
            }
        }

        if (init) {
            if (indexes.length > 0) {
                // Scrolls so the first requested row is visible.
                fFileTableView.scrollRectToVisible(fFileTableView.getCellRect(indexes[0], 0, false));
            }
        }
    }

    void addRowToSelection(int row)
    {
        fFileTableView.addRowSelectionInterval(row, row);
    }

    /*
     * Set whether there is a column for help block information
     * or not.
     */
    public void setShowHelp(boolean showHelpBlock)
    {
        // Only a real change touches the model and the column; the model flag is updated now and
        // the column on the event thread.
        if (getShowHelp() != showHelpBlock) {
            sFileTableModel.setShowHelp(showHelpBlock);
            final boolean showHelp = showHelpBlock;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fDescColumn, showHelp);
                }
            });
        }
    }

    public void setShowModifiedDates(boolean showModifiedDates)
    {
        // The field is updated before the runnable is posted, so the runnable reads the new value.
        if (fShowModifiedDates != showModifiedDates) {
            fShowModifiedDates = showModifiedDates;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fModColumn, fShowModifiedDates);
                }
            });
        }
    }

    public void setShowFileTypes(boolean showFileTypes)
    {
        if (fShowFileTypes != showFileTypes) {
            fShowFileTypes = showFileTypes;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fFileTypeColumn, fShowFileTypes);
                }
            });
        }
    }

    public void setShowFileSizes(boolean showFileSizes)
    {
        if (fShowFileSizes != showFileSizes) {
            fShowFileSizes = showFileSizes;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fFileSizeColumn, fShowFileSizes);
                }
            });
        }
    }

    private void setWaitCursorOnEventThread(final boolean state)
    {
        // On the event thread the cursor changes at once; from other threads the change is posted
        // to the static view, not necessarily this one.
        if (SwingUtilities.isEventDispatchThread()) {
            if (state) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        } else {
            final boolean b = state;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (b) {
                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    } else {
                        sFileView.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });
        }
    }

    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }

    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }

    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }

    private void showCommentBlockMethod(boolean showCommentBlock)
    {
        if (showCommentBlock) {
            // The panel is removed first and then placed in a newly built split pane each time the
            // block is shown.
            remove(fFilePanel);
            if (fCommentDisplay == null) {
                createCommentDisplay();
            }
            fFileSplitter = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
            fFileSplitter.setDividerLocation(0.7);
            fFileSplitter.setResizeWeight(1.0);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            // Set before updateCommentBlock, which does nothing while the flag is false.
            fShowCommentBlock = true;
            updateCommentBlock();
        } else {
            remove(fFileSplitter);
            // Added back with BorderLayout's default constraint, which is CENTER.
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }

    public void showCommentBlock(boolean showCommentBlock)    
    {
        // Layout changes run on the event thread; other threads post them.
        if (SwingUtilities.isEventDispatchThread()) showCommentBlockMethod(showCommentBlock);
        else SwingUtilities.invokeLater(new ShowCommentBlockThread(showCommentBlock));
    }

    private class ShowCommentBlockThread implements Runnable
    {
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock)
        {
            fShowBlock = showBlock;
        }

        public void run()
        {
            showCommentBlockMethod(fShowBlock);
        }
    }

    private void createCommentDisplay()
    {
        // Read-only; its colors come from fFgColor and fBgColor, which stay null until
        // setForeground or setBackground is called.
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea"); //$NON-NLS-1$
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    public void selectFilename(String fullPath) {
        // Matching is against the names in column 0, so the argument must be a bare name as shown
        // in the table; an unknown name gives -1 and the selection is left alone.
        int row = getRowContainingFileName(fullPath);
        selectRows(row, row);
        scrollToFilename(fullPath);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }

    private void scrollToFilename(String filename) {
        Rectangle location =
            fFileTableView.getCellRect(getDataVectorLocation(filename), 0, true);
        fFileTableView.scrollRectToVisible(location);
    }
    
    private void enableFileFilters() {
        // All files disables every other filter, and MATLAB files disables the per-type ones; with
        // all files on and MATLAB files off, for example, every type filter and the MATLAB filter
        // are greyed out.
        final boolean showAllFiles = getShowAllFiles();
        final boolean showMatlabFiles = getShowMatlabFiles();
        fMFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMatFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMexFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMdlFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fFigFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fPFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fRealtimeFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMatlabFilesAction.setEnabled(!showAllFiles);
    }
    
    private void viewHelpForSelectedMFile()
    {
        // Needs MATLAB; fileExists shows an alert for a missing file.
        if (fMatlab != null) {
            String filename = getSelectedItem();

            if (fileExists(filename)) {
                if (MLFileUtils.isMFile(filename)) {
                    // Removes the two-character ".m" suffix, so "foo.m" becomes doc('foo'); other
                    // names are passed whole.
                    filename = filename.substring(0, filename.length() - 2);
                }
                String cmd = StringUtils.quoteSingleQuotes(filename);
                fMatlab.evalNoOutput("doc('" + cmd + "')"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    private File[] getSelectedFilesForEditOperation() {
        // On platform id 1 at the top level the prefix is empty so each row name stands as its own
        // path.
        String directory = getCurrentDirectoryName();
        // If we are at the root directory make sure filenames are consistent.
        if ((PlatformInfo.getPlatform() == 1) && (directory.equals(sRootDirName))) {
            directory = ""; //$NON-NLS-1$
        }
        if (!directory.endsWith(sSeparator) && !directory.equals("")) { //$NON-NLS-1$
            directory = directory + sSeparator;
        }
        
        int[] selected = getSelectedRows();

        File[] files = new File[selected.length];
        for (int i = 0; i < selected.length; i++) {
            String relativeFilename = getItemAt(selected[i]);
            // Rows whose file has vanished leave their array slot null and trigger fileExists's
            // alert.
            if (fileExists(relativeFilename)) {
                /*
                 * Only add this file if it still exists in the current 
                 * directory.
                 */
                String newFilename = directory + relativeFilename;
                files[i] = new File(newFilename);
            }
        }

        // Paste is enabled as soon as files are gathered for the clipboard.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        return files;
    }

	/**
	 * Puts the given files on the system clipboard, both as a file list and
	 * as a comma separated list of their names.
	 */
	private Transferable addFilesToClipboard(File[] fileList) {
		// The text flavor lists the names joined by ", ", for example "a.m, b.mat", for pasting
		// into text fields.
		StringBuffer strForClipboard = new StringBuffer();
		for (int a = 0; a < fileList.length; a++) {
			if (a == 0) {
				strForClipboard.append(fileList[a].getName());
			} else {
				strForClipboard.append(", ").append(fileList[a].getName());
			}
		}
		StringSelection forClipboard = new StringSelection(strForClipboard
				.toString());

		Transferable fileListXfer = MJDataFlavor
				.encodeJavaFileListFlavor(fileList);
		// One transferable offers both the file list and the text, so file browsers and text
		// fields can each take what they read.
		Transferable tempTrans = MJTransferable
				.getCombinedTransferable(new Transferable[] { fileListXfer,
						forClipboard });
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					tempTrans, this);
		} catch (IllegalStateException isex) {
			MJOptionPane.showMessageDialog(null, MJUtilities
					.intlString("error.ClipboardUnavailable"), MJUtilities
					.intlString("error.ClipboardErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
		// Ownership is recorded even when the clipboard was busy and the dialog was shown.
		fIsClipboardOwner = true;
		return tempTrans;
	}

	/**
	 * Lose clipboard ownership
	 */
	public void lostOwnership(Clipboard clip, Transferable trans) {
		// Called by the clipboard when another owner takes over; paste then queries the system
		// clipboard.
		fIsClipboardOwner = false;
	}

	private File[] getFilesFromClipboard() {
		try {
			Transferable trans = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(this);
			// Anything other than a file list gives null, and so do a busy clipboard and any
			// decoding failure.
			if (!trans.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
				return null;
			}
			return MJDataFlavor.decodeJavaFileListFlavor(trans);
		} catch (IllegalStateException isex) {
			MJOptionPane.showMessageDialog(null, MJUtilities
					.intlString("error.ClipboardUnavailable"), MJUtilities
					.intlString("error.ClipboardErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Pastes the files on the clipboard into the current directory, or into
	 * the selected or drop target folder. A paste type of 1 copies the files,
	 * any other type moves them.
	 */
	private void pasteFromClipboard(int thePasteType) {
		// Row count before pasting, used to select the appended rows afterwards.
		int beforePasteRowCount = fFileTableView.getRowCount();
		String dir = getCurrentDirectoryName();

		if ((getSelectedRows().length == 1 || fDropFolderRow != -1)
				&& fPastingIntoDir) {
			// A drop row wins over the selection, and a single selected row counts only when it is
			// a folder.
			if (fDropFolderRow != -1) {
				dir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/"
						+ getItemAt(fDropFolderRow));
			} else {
				String folderName = getSelectedItem();
				String temp = FileUtils.fromJavaPath(getCurrentDirectoryName()
						+ "/" + folderName);
				if (new File(temp).isDirectory()) {
					dir = temp;
				}
			}
		}

		File[] files = getFilesFromClipboard();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File oldFile = files[i];
			// A vanished source stops the paste at that file; files already pasted stay.
			if (!oldFile.exists()) {
				alertUser(sRes.getString("error.SrcFileDoesNotExist"), JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			File newFile = new File(dir, oldFile.getName());

			// Type 1 matches TransferHandler.COPY; importData passes the recorded action, and
			// TransferHandler.MOVE (2) takes the move branch.
			if (thePasteType == 1) {
				if (newFile.exists()) {
					// Copying a file onto itself makes a new name: "a.m" becomes "Copy_of_a.m",
					// then "Copy_2_of_a.m" if that exists, and so on.
					if (oldFile.equals(newFile)) {
						int copyNumber = 1;
						File copyName = newFile;
						while (copyName.exists()) {
							String copyNumberStr = "";
							if (copyNumber > 1) {
								copyNumberStr = "_" + copyNumber;
							}
							Object[] messageArgs = { copyNumberStr,
									newFile.getName() };
							copyName = new File(dir, MessageFormat.format(
									"Copy{0}_of_{1}", messageArgs));
							copyNumber++;
						}
						newFile = copyName;
					} else {
						// A different existing file is offered for overwrite; if the user
						// declines, the target still exists and the copy below is skipped.
						handleExistingFile(oldFile, newFile);
					}
				}

				if (!newFile.exists()) {
					try {
						if (oldFile.isDirectory()) {
							// a directory cannot be pasted into one of its
							// own subdirectories
							if (newFile.getAbsolutePath().startsWith(
									oldFile.getAbsolutePath())
									&& !newFile.getAbsolutePath().equals(
											oldFile.getAbsolutePath())) {
								Object[] messageArgs = {};
								alertUser(MessageFormat.format(sRes
										.getString("error.TargetStartsWithSource"),
										messageArgs), JOptionPane.DEFAULT_OPTION,
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							FileUtils.copyDir(oldFile, newFile);
						} else {
							FileInputStream fis = new FileInputStream(oldFile);
							try {
								FileUtils.copyStreamToFile(fis, newFile);
							} finally {
								fis.close();
							}
							// The copy keeps the source's modification time.
							newFile.setLastModified(oldFile.lastModified());
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						// A partial copy is removed, so the check below reports the failure.
						newFile.delete();
					}

					// A missing target after the attempt is reported as a write-permission
					// failure.
					if (!newFile.exists()) {
						Object[] messageArgs = {};
						alertUser(MessageFormat.format(sRes
								.getString("error.NoWritePermission"),
								messageArgs), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				if (!oldFile.exists()) {
					Object[] args = { oldFile.getPath() };
					alertUser(MessageFormat.format(sRes
							.getString("error.SrcFileDoesNotExist"), args), JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// An existing folder target is reported, and an existing different file is offered
				// for overwrite; the same file needs no action.
				if (newFile.exists()) {
					if (newFile.isDirectory()) {
						Object[] args = { oldFile.getPath() };
						alertUser(MessageFormat.format(sRes
								.getString("error.DirectoryExists"), args), JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE);
					} else if (!oldFile.equals(newFile)) {
						handleExistingFile(oldFile, newFile);
					}
				}

				if (!newFile.exists()) {
					if (newFile.getAbsolutePath().startsWith(
							oldFile.getAbsolutePath())
							&& !newFile.getAbsolutePath().equals(
									oldFile.getAbsolutePath())) {
						Object[] messageArgs = {};
						alertUser(MessageFormat.format(sRes
								.getString("error.TargetStartsWithSource"),
								messageArgs), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
						return;
					}
					try {
						if (oldFile.isDirectory()) {
							FileUtils.copyDir(oldFile, newFile);
							// A folder move copies the tree first and then deletes the original
							// through UIFileUtils, which reports its dialogs back through
							// alertingUser.
							UIFileUtils.deleteDirectory(oldFile, this, this,
									CDB_DIALOG_TITLE);
						} else {
							FileInputStream fis = new FileInputStream(oldFile);
							try {
								FileUtils.copyStreamToFile(fis, newFile);
							} finally {
								fis.close();
							}
							newFile.setLastModified(oldFile.lastModified());
							// A file move is copy, keep the modification time, delete the source.
							oldFile.delete();
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}
				if (!newFile.exists()) {
					Object[] messageArgs = {};
					alertUser(MessageFormat.format(sRes
							.getString("error.NoWritePermission"), messageArgs),
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				// A source still present after the move is reported as not deletable.
				if (oldFile.exists()) {
					alertUser(MessageFormat.format(sRes
							.getString("error.CannotDelete"), oldFile.getPath()),
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		// disable paste button if it's a cut/paste operation
		if (thePasteType == 2) {
			// After a move the clipboard's files are gone from their old place, so paste is
			// disabled.
			fPasteAction.setEnabled(false);
			fPasteFromKeys.setEnabled(false);
		}

		// don't do this if the current load thread is busy
		if (fLoadNewDirThread == null || !fLoadNewDirThread.isAlive()) {
			refreshDirectory(false, false);
		}

		int afterPasteRowCount = fSorter.getRowCount();

		// When the row count after the refresh is exactly 10, 20, 30, 40 or 50, the last row is
		// also announced as inserted.
		if (afterPasteRowCount == 10 || afterPasteRowCount == 20
				|| afterPasteRowCount == 30 || afterPasteRowCount == 40
				|| afterPasteRowCount == 50) {
			fireTableRowsInserted(afterPasteRowCount - 1,
					afterPasteRowCount - 1);
		}

		// The merge refresh appends new rows unsorted at the end, so going from 12 to 14 rows
		// selects rows 12 and 13; pastes into another folder select nothing.
		if (dir.equals(getCurrentDirectoryName())
				&& beforePasteRowCount != afterPasteRowCount) {
			selectRowsAndScrollOnEventThread(beforePasteRowCount,
					afterPasteRowCount - 1);
		}
	}

	/**
	 * Common comment writer, used for any empty new files Settings comments at
	 * the top of new files
	 */
	private boolean setNewComment(String theNewFileName) {
		// FileWriter creates or truncates the file; non-M names end up as an empty file.
		boolean fileCreated = true;
		String path = getCurrentDirectoryName() + sSeparator + theNewFileName;
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {

			// For "foo.m" the first line is "function [ output_args ] = foo( input_args )",
			// followed by a "%FOO" summary line, a details line and "end".
			if (MLFileUtils.isMFile(path)) {
				String functionName = theNewFileName.substring(0,
						theNewFileName.length() - 2);
				String functionDec = "function [ output_args ] = "
						+ functionName + "( input_args )\n";
				bw.write(functionDec);
				String help = functionName.toUpperCase() + " "
						+ "" + sRes.getString("newm.SummaryHere");
				bw.write("%" + help + "\n");
				bw.write("%   " + sRes.getString("newm.DetailsHere") + "\n\n"
						+ "\n");
				bw.write("end\n");
			}
		} catch (IOException e) {
			// Any write failure shows the permission dialog and reports the file as not created.
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	private boolean setNewClass(String theNewFileName) {
		boolean fileCreated = true;
		String path = getCurrentDirectoryName() + sSeparator + theNewFileName;
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(path))) {

			// For "Foo.m" this writes "classdef Foo", a summary comment, and empty properties and
			// methods blocks.
			if (MLFileUtils.isMFile(path)) {
				String className = theNewFileName.substring(0,
						theNewFileName.length() - 2);
				String functionDec = "classdef " + className + "\n";
				bw.write(functionDec);
				String help = className.toUpperCase() + " "
						+ "" + sRes.getString("newcls.SummaryHere");
				bw.write("%" + help + "\n");
				bw.write("%   " + sRes.getString("newm.DetailsHere") + "\n");
				bw.write("\n");
				bw.write("   properties\n");
				bw.write("   end\n");
				bw.write("\n");
				bw.write("   methods\n");
				bw.write("   end\n");
				bw.write("end \n");
			}
		} catch (IOException e) {
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	/**
	 * Create new blank file
	 */
	private boolean setNewBlankMFile(String theNewFileName) {
		boolean fileCreated = true;
		try {
			File newFile = new File(getCurrentDirectoryName(), theNewFileName);
			// createNewFile's false return for an existing file is not checked, so that case
			// counts as created; only an exception counts as failure.
			newFile.createNewFile();
		} catch (Exception e) {
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	/**
	 * Put a file into rename edit mode
	 */
	private void doRename(final String theName, final int theRow) {
		// A missing file gets fileExists's alert and no editor.
		if (fileExists(theName)) {
			if (SwingUtilities.isEventDispatchThread()) {
				// Need to ensure that the file view has focus first
				if (!fFileTableView.hasFocus()) {
					requestFocus();
				}
				// start editing the name, then select the row and scroll it
				// on screen
				fFileTableView.startRenameEditing(theRow, fColumnOrder[0],
						theName);
				// The editor text is set explicitly so it shows the passed name rather than the
				// model value.
				fFileTableView.fEditor.settheText(theName);
				selectRowsAndScrollOnEventThread(theRow, theRow);
			} else {
				// Off the event thread the whole call is reposted to it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						doRename(theName, theRow);
					} // end run
				});
			}
		}
	}

	private void handleExistingFile(File oldFile, File newFile) {
		if (newFile.exists()) {
			// An existing folder cannot be overwritten, so it is only reported.
			if (newFile.isDirectory()) {
				Object[] messageArgs = { newFile.getPath() };
				String mesg = MessageFormat.format(
						sRes.getString("error.DirectoryExists"), messageArgs);
				alertUser(mesg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			} else {
				// The confirmation shows the name and both modification times, target first.
				Object[] messageArgs = {
						newFile.getName(),
						sFileTableModel.getDateAndTimeOfFile(newFile),
						sFileTableModel.getDateAndTimeOfFile(oldFile) };
				String mesg = MessageFormat.format(
						sRes.getString("error.ConfirmOverwrite"), messageArgs);
				int ans = alertUser(mesg, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (ans == JOptionPane.YES_OPTION) {
					// delete the new file
					if (!newFile.delete()) {
						Object[] ma = { newFile.getPath() };
						String message = MessageFormat.format(sRes
								.getString("error.CannotOverwriteDir"), ma);
						alertUser(message, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
					} else if (sFileListener != null) {
						FileEvent deleteFileEvent = new FileEvent( 
                                this, 6,
								newFile.getAbsolutePath());
						sFileListener.fileDeleted(deleteFileEvent);
					}
				}
			}
		}
	}

	void runSelectedMFile() {
		String filename = getSelectedItem();
		// Needs a selection, an existing file, a MATLAB session and a runnable file type.
		if (filename != null && fileExists(filename)) {
			if (fMatlab != null) { // i.e. we're "connected" to MATLAB
				if (MLFileUtils.isMatlabRunnableFile(filename)) {
					int i = 0;

					// Strips everything from the last dot, so "script.m" runs "script"; the loop
					// stops at index 1, so a name whose only dot is its first character is not
					// run.
					for (i = filename.length() - 1; i > 0; i--) {
						if (filename.charAt(i) == '.') {
							MLExecuteServices.consoleEval(filename.substring(0,
									i));
							break;
						}
					}
				}
			}
		}
	}

	private void loadSelectedFile() {
		// The import tool needs MATLAB.
		if (fMatlab == null) {
			return;
		}

		String wdir = getCurrentDirectoryName();
		if (PlatformInfo.getPlatform() == 1
				&& wdir.equals(sRootDirName)) {
			wdir = "";
		} else {
			if (!wdir.endsWith(sSeparator) && !wdir.equals("")) {
				wdir = wdir + sSeparator;
			}
		}
		// Only the first selected row is used, so at least one row must be selected; fImportAction
		// is only enabled with exactly one.
		String fname = getItemAt(getSelectedRows()[0]);
		String fullPathToFile = wdir + fname;
		File file = new File(fullPathToFile);
		// Folders are skipped; only existing regular files reach the import tool.
		if (fileExists(fname) && file.isFile()) {
			fMatlab.evalConsoleOutput("uiimport('"
                    + StringUtils.quoteSingleQuotes(fullPathToFile) + "')");
		}
	}

	int[] getSelectedRows() {
		// An empty table gives an empty array rather than asking the table.
		if (fFileTableView.getRowCount() == 0) {
			return new int[0];
		} else {
			return fFileTableView.getSelectedRows();
		}

	}

	int getRowForPoint(Point p) {
		return fFileTableView.rowAtPoint(p);
	}

	boolean isPointInFilenameColumn(Point p) {
		// Compares against the stored view position of the name column.
		return (fColumnOrder[0] == fFileTableView.columnAtPoint(p));
	}

	private int getSelectedRow() {
		int theRow = fFileTableView.getSelectedRow();
		// A view row at or past the model's row count is treated as no selection.
		if (theRow < sFileTableModel.getRowCount()) {
			return theRow;
		} else {
			return -1;
		}
	}

	// Observes the creation and then the saving of a new model; once the
	// model is saved it is added to the view and put into rename mode.
	private class NewModelObserver implements CompletionObserver {
		/**
		 * State for the two-stage model creation: the file name with extension, the folder it was
		 * created for, and which stage this observer handles.
		 */
		String fFileName;

		String fDirName;

		boolean fNewsystem;

		public NewModelObserver(String theFile, String theDirName,
				boolean newsystem) {
			fFileName = theFile;
			fDirName = theDirName;
			fNewsystem = newsystem;
		}

		/**
		 * Stage one follows new_system and starts saving and closing with a stage-two observer;
		 * stage two adds the row, clears the busy cursor, starts rename editing and restarts the
		 * timer.
		 */
		public void completed(int executionDepth, Object result) {
			if (Matlab.getExecutionStatus(executionDepth) == 0) {
				if (fNewsystem) {
					fMatlab.eval("close_system(save_system())",
							new NewModelObserver(fFileName, fDirName, false));
				} else {
					String[] fileNames = new String[1];
					fileNames[0] = fFileName;
					addFilesToView(fDirName, fileNames, false);
					int newModelRow = getRowContainingFileName(fFileName);
					GlobalCursor.clear(SwingUtilities
							.windowForComponent(sFileView));
					doRename(fFileName, newModelRow);
					startTimerThread();
				}
			} else {
				GlobalCursor.clear(SwingUtilities
						.windowForComponent(sFileView));
				if (fNewsystem) {
					alertUser(sRes.getString("error.NewModelFailed"), JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Drops the four-character ".mdl" suffix to get the model name that
					// close_system expects.
					String fn = fFileName.substring(0,
							fFileName.length() - 4);
					fMatlab.evalNoOutput("close_system('"
                            + StringUtils.quoteSingleQuotes(fn) + "',0)");
					displayNoWritePermissionDialog();
				}
				startTimerThread();
			}
		}
    }

	private void newModel(String theFile) {
		String fName = theFile;
		String dirName = getCurrentDirectoryName();
		// Removes the four-character ".mdl" suffix, so "untitled.mdl" creates the system
		// "untitled".
		fName = fName.substring(0, (fName.length() - 4));
		GlobalCursor.clear(SwingUtilities.windowForComponent(sFileView));
		// The timer is stopped so an auto-refresh cannot add the saved file before the observer
		// does; both final observer paths restart it.
		stopTimerThread();
		fMatlab.eval("new_system('" + StringUtils.quoteSingleQuotes(fName) + "')",
				new NewModelObserver(theFile, dirName, true));
	}

	private boolean editRename(File newName, int tableRow) {
		boolean editCommitted;
		// On Unix File.renameTo replaces an existing target, so an existing name is refused before
		// renaming.
		if (PlatformInfo.isUnix() && newName.exists()) {
			editCommitted = false;
			alertUserAndRename(sRes.getString("error.RenameFileAlreadyExists"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, tableRow, fCurrentFilename);
		} else {
			File oldFile = new File(getCurrentDirectoryName(),
					fCurrentFilename);
			// A failed rename reports an existing name and reopens the editor on the old name.
			boolean didRename = oldFile.renameTo(newName);
			if (!didRename) {
				alertUserAndRename(sRes
						.getString("error.RenameFileAlreadyExists"), JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, tableRow, fCurrentFilename);
				editCommitted = false;
			} else {
				// A successful rename is reported to the source-control listener with old and new
				// absolute paths.
				if (sFileListener != null) {
					FileEvent renameFileEvent = new FileEvent(this,
							3,
							oldFile.getAbsolutePath(), true, newName
									.getAbsolutePath());
					sFileListener.fileRenamed(renameFileEvent);
				}
				editCommitted = true;

				// After renaming a freshly created file the template is rewritten, so "untitled.m"
				// renamed to "foo.m" declares the function foo.
				if (fIsNewFileRename && !setNewComment(newName.getName())) {
					editCommitted = false;
				}
				if (fIsNewClassRename && !setNewClass(newName.getName())) {
					editCommitted = false;
				}
				// The sorter row is mapped to its model row before the displayed data is refreshed
				// for the new name.
				sFileTableModel.refreshDisplayedData(fSorter
						.getRealRow(tableRow), newName);
			} // end of renaming succeeded
		} // end of normal rename path
		return editCommitted;
	}

	private boolean editCommitted(String filename, int tableRow) {
		// Kept so a later refresh can tell a rename result is pending.
		fRenameString = filename;
		boolean editCommitted = true;
		String dirName = getCurrentDirectoryName();
		// A new model is created asynchronously and counts as committed here; NewModelObserver
		// finishes it.
		if (fCurrentEditOperation == EditAction.NEW_MODEL) {
			newModel(fRenameString);
		} else {
			File newFile = new File(dirName, fRenameString);
			// Renaming to the same name, or with no original name recorded, just closes the editor
			// and reports no commit.
			if (fCurrentEditOperation == EditAction.RENAME
					&& (fCurrentFilename == null || (fCurrentFilename != null && fCurrentFilename
							.equals(fRenameString)))) {
				TableCellEditor cellEdit = fFileTableView.getCellEditor();
				if (cellEdit != null) {
					cellEdit.cancelCellEditing();
				}
				editCommitted = false;
			} else {
				// File.exists() matches filenames case-insensitively on
				// some file systems, so File.getCanonicalPath() is used to
				// check that the existing file really has this name
				boolean sameNameForIOAndJava = false;
				// The canonical path carries the on-disk case, so renaming "foo.m" to "Foo.m" on a
				// case-insensitive file system finds the file existing but with a different
				// spelling and is not blocked.
				try {
					sameNameForIOAndJava = newFile.getCanonicalPath().equals(
							newFile.getAbsolutePath());
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A genuine name clash reopens the editor on the original name with the matching
				// message.
				if (newFile.exists() && sameNameForIOAndJava) {
					editCommitted = false;
					// File Exists
					if (fCurrentEditOperation == EditAction.RENAME) {
						alertUserAndRename(sRes
								.getString("error.RenameFileAlreadyExists"),
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, tableRow,
								fCurrentFilename);
					} else {
						alertUserAndRename(sRes
								.getString("error.FileAlreadyExists"), JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, tableRow,
								fCurrentFilename);
					}
				} else {
					// New files are written under the untitled name first, added as one row, and
					// then put into rename editing so the user can type the final name.
					if (fCurrentEditOperation == EditAction.NEW) {
						if (setNewComment(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.NEW_CLASS) {
						if (setNewClass(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.NEW_BLANKMFILE) {
						if (setNewBlankMFile(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.RENAME) {
						editCommitted = editRename(newFile, tableRow);
					} else if (fCurrentEditOperation == EditAction.NEW_DIRECTORY) {
						// mkdir fails both for an existing name and for a folder without write
						// permission; those two cases get different messages.
						editCommitted = newFile.mkdir();
						if (!editCommitted) {
							if (newFile.exists()) {
								Object[] messageArgs = { newFile.getName() };
								String mesg = MessageFormat.format(sRes
										.getString("error.DirectoryExists"),
										messageArgs);
								alertUser(mesg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
								/* remove the row from the table */
								sFileTableModel.removeRow(sFileTableModel
										.getRowCount() - 1);
							} else {
								displayNoWritePermissionDialog();
							}
						} else {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							// If an editor is already open, the operation is switched to RENAME so
							// the open editor commits as a rename.
							if (!fFileTableView.fEditing) {
								int newDirRow = getRowContainingFileName(fRenameString);
								doRename(fRenameString, newDirRow);
								selectRowsAndScrollOnEventThread(newDirRow,
										newDirRow);
							} else {
								fCurrentEditOperation = EditAction.RENAME;
							}
						}
					}
				}
			}
		}

		return editCommitted;
	}

    private class EvalObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            // Clears the wait cursor once the last open command has finished.
            setWaitCursorOnEventThread(false);
        }
    }

    private class FevalMacSysOpenObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            // The result is an Object array whose first element is a double array; a nonzero first
            // value is reported as a failed system open.
            double errno = ((double[]) ((Object[]) o) [0])[0];

            if (errno != 0) {
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }

            setWaitCursorOnEventThread(false);
        }
    }

    private class EvalPCSysOpenObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            // Execution status 1 or 2 is reported as a failed system open, and the cursor is
            // cleared either way.
            if (Matlab.getExecutionStatus(id) == 2 ||
                Matlab.getExecutionStatus(id) == 1) {
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            setWaitCursorOnEventThread(false);
        }
    }


    private class AddToPathObserver implements CompletionObserver
    {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean faddWithSubDirs){
            this.faddWithSubDirs = faddWithSubDirs;
        }

        /**
         * Each folder added ends its own wait cursor; the status message only appears when the
         * view was given a frame.
         */
        public void completed(int id, Object o)
        {
            setWaitCursorOnEventThread(false);
            if (fFrame != null){
                if (faddWithSubDirs) {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
            }
        }
    }


    /**
     * Edit the currently selected files
     */
    private void editSelectedFile()
    {
        // Needs MATLAB.
        if (fMatlab == null) { return; }

        String dirName = getCurrentDirectoryName();
        if (PlatformInfo.getPlatform() == 1 &&
            dirName.equals(sRootDirName)) {
            // At the top level on platform id 1 each row name is used as its own path.
            dirName = "";
        }

        // Make sure the directory ends with a separator.
        // Empty string is accepted as the path to the current dir.
        if (!dirName.endsWith(sSeparator) && !dirName.equals("")) {
            dirName = dirName + sSeparator;
        }

        int[] selectedRows = getSelectedRows();
        // Each selected regular file is opened in the editor; folders are skipped and missing
        // files get an alert each.
        for (int i = 0; i < selectedRows.length; i++) {
            String fileName = getItemAt(selectedRows[i]);
            String fullFileName = dirName + fileName;
            File file = new File(fullFileName);
            if (fileExists(fileName) && file.isFile()) {
                fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(fullFileName) + "')");
            }
        }
    }


    private void addCurrentDirectoryToPath(){
         // The status message is posted straight after prepend is called, since no observer is
         // given.
         if (fMatlab != null){
             String currDir = getCurrentDirectory();
             MatlabPath.prepend(currDir, null);
             Object[] args = { currDir };
             FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"),
                                                                  args));
         }
    }

    /**
     * Add a folder or folders recursively to the MATLAB path.
     * @param faddWithSubDirs controls whether just the selected
     * directory or the directory and its subdirectories will be added.
     */
    private void addSelectedFoldersToPath(boolean faddWithSubDirs){
        // Only selected rows that are existing folders are added; each gets a validity check
        // first.
        if (fMatlab != null)
        {
            int everythingAdded = 0;
            int[] selectedRows = getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                File file = new File(getCurrentDirectoryName(), fileName);
                if (fileExists(fileName) && file.isDirectory())
                {
                    String newDir = file.getAbsolutePath();

                    // A folder the MATLAB path cannot accept shows a dialog and is skipped.
                    if (! MatlabPath.isValidPathEntry(newDir)){
                        PathUtils.showInvalidPathEntryDialog(this, CDB_DIALOG_TITLE);
                    } else {
                        everythingAdded = 1;
                        if (faddWithSubDirs) {
                            // The wait cursor is set per folder and cleared by that folder's
                            // observer.
                            setWaitCursorOnEventThread(true);
                            MatlabPath.prependRecursively(newDir, new AddToPathObserver(true));
                        } else {
                            setWaitCursorOnEventThread(true);
                            MatlabPath.prepend(newDir, new AddToPathObserver(false));
                        }
                    }
                }
            }

            if (fFrame != null)
            {
                if (everythingAdded == 0)
                {
                }
            }
        }
    }

    /**
     * Gets the preferred width of each column.
     */
    public int[] getColumnWidths()
    {
        // Reads widths from all five column objects, hidden ones included, and returns the
        // internal array itself.
        fColumnWidths[0] = fFileNameColumn.getPreferredWidth();
        fColumnWidths[1] = fFileTypeColumn.getPreferredWidth();
        fColumnWidths[2] = fFileSizeColumn.getPreferredWidth();
        fColumnWidths[3] = fModColumn.getPreferredWidth();
        fColumnWidths[4] = fDescColumn.getPreferredWidth();

        return fColumnWidths;
    }

    private void setColumnWidths() {
        // Applies stored widths to all five columns whether or not they are visible.
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fFileSizeColumn.setPreferredWidth(fColumnWidths[2]);
        fModColumn.setPreferredWidth(fColumnWidths[3]);
        fDescColumn.setPreferredWidth(fColumnWidths[4]);
    }

    private void reorderColumns() {

        // Moves each column to its stored position in name, type, size, date, description order;
        // with order {1, 0, 2, 3, 4} the name column moves to 1 and the type column lands at 0
        // without its own move.
        TableColumnModel t = fFileTableView.getColumnModel();
        //Move each column to its stored location
        int offset = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        int index = fColumnOrder[0];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        index = fColumnOrder[1];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
        index = fColumnOrder[2];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        index = fColumnOrder[3];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        index = fColumnOrder[4];
        if (offset != index) {
            t.moveColumn(offset, index);
        }
    }

    private void setColumnOrder(int[] columnOrder){
        // Stores the caller's array itself.
        fColumnOrder = columnOrder;
    }

    int[] getColumnOrder()
    {
        return fColumnOrder;
    }

    private void createNewMFile() {
        createNewFile(EditAction.NEW);
    }

    private void createNewModel() {
        createNewFile(EditAction.NEW_MODEL);
    }

    private void createNewClass() {
        createNewFile(EditAction.NEW_CLASS);
    }

    private void createNewBlankMFile() {
        createNewFile(EditAction.NEW_BLANKMFILE);
    }

    void createNewDirectory() {
        createNewFile(EditAction.NEW_DIRECTORY);
    }

    private void createNewFile(final EditAction type) {

        // Captured before stopping the edit, because a successful commit resets
        // fCurrentlyEditingRow to -1.
        final int row = fCurrentlyEditingRow;

        // An open editor is committed and the rows are merged with the folder before a new item is
        // made.
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            //Remove any editing that might exist and refresh the rows
            refreshDirectory(false, false);
        }

        fCurrentEditOperation = type;

        // Posted so the naming and creation run after the commit and refresh above have been
        // handled on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Name in the selected row while an editor is open; the folder-name filter
                    // skips it when choosing the next free "NewFolder" name.
                    final String editingName = (isTableEditing() ?
                        (String)fFileTableView.getModel().getValueAt(getSelectedRow(),0) : "");

                    FileFilter filter = new FileFilter() {
                        public boolean accept(File file) {
                            return !file.getName().equals(editingName);
                        }
                    };

                    if (type == EditAction.NEW || type == EditAction.NEW_MODEL || type == EditAction.NEW_CLASS || type == EditAction.NEW_BLANKMFILE)
                    {
                        // Models get the "mdl" extension and every other file type "m";
                        // getNextUntitledFile picks a name not yet used in the folder.
                        String extension = (type == EditAction.NEW_MODEL) ? "mdl" : "m";
                        File newUntitledFileName = FileUtils.getNextUntitledFile(new File(getCurrentDirectory()), extension, new FileFilter[]{});
                        editCommitted(newUntitledFileName.getName(), row);
                    }
                    else
                    {
                        File newNameFile = FileUtils.getNextNamedFile(new File(getCurrentDirectory()), "NewFolder",
                                                                      "", new FileFilter[]{filter});
                        editCommitted(newNameFile.getName(), row);
                    }
                }
            });
    }

    private void displayNoWritePermissionDialog(){
        // MessageFormat with no arguments, so the message text is shown as written apart from
        // quote handling.
        alertUser(MessageFormat.format(sRes.getString("error.NoWritePermission"), new Object[0]), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Paints directly without clearing the background first.
     */
    @Override
    public void update(Graphics g)
    {
        this.paint(g);
    }


    // Deletes or recycles all selected files.
    void deleteSelectedFiles(boolean deletePermanently) {
        // Selected names are resolved against the current folder; UIFileUtils confirms, recycles
        // or deletes, and reports its dialogs through alertingUser.
        String dirName = getCurrentDirectoryName();
        int count = 0;
        boolean filesToDelete = true;

        int[] selectedRows = getSelectedRows();

        final int iSelLength = selectedRows.length;
        final File[] files = new File[iSelLength];

        if (iSelLength > 0) {
            for (int i = 0; i < iSelLength; i++) {
                String currentFileName = getItemAt(selectedRows[i]);
                files[i] = new File(dirName, currentFileName);
            }

            UIFileUtils.deleteOrRecycleFiles(this, CDB_DIALOG_TITLE, files, this,
                                             deletePermanently);

            // The merge refresh removes rows for deleted files and restores the selection for
            // names that remain.
            refreshDirectory(false, true);


        }
    }

    void selectAllFiles() {
        //Remove any editing that might be going on
        if (fFileTableView.isEditing()) fFileTableView.removeEditor();
        final int rowCount = fFileTableView.getRowCount();
        if (rowCount > 0) {
            int colIndex = fFileTableView.convertColumnIndexToView(0);
            // Selects from the first row to the last in the name column by anchoring at row 0 and
            // extending to the last row.
            fFileTableView.changeSelection(0,colIndex,
                                           false,false);
            fFileTableView.changeSelection(fFileTableView.getRowCount()-1,colIndex,
                                           false,true);
        }
    }

    /**
     * Returns the name of the current directory.
     */
    public String getCurrentDirectoryName()
    {
        // Same value as getCurrentDirectory.
        return fPathName;
    }

    /**
     * Decides from the display attributes whether a file is shown.
     */
    private boolean shouldAddFile(String fullFileName, boolean isDir)
    {
        // The first matching rule decides; folders are shown only by the folder flag, all-files
        // shows every non-folder, and the MATLAB-files flag turns on each MATLAB type, so "x.mat"
        // shows with the MAT flag off when the MATLAB flag is on.
        boolean result = false;
        if (isDir && fShowDirectories)
        {
            result = true;
        }
        else if (fShowAllFiles && !isDir)
        {
            result = true;
        }
        else if (MLFileUtils.isMFile(fullFileName) &&
                 (fShowMFiles || fShowMatlabFiles))
        {
            result =  true;
        }
        else if (MLFileUtils.isMatFile(fullFileName) &&
                 (fShowMatFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isMdlFile(fullFileName) &&
                 (fShowMdlFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isFigFile(fullFileName) &&
                 (fShowFigFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isPFile(fullFileName) &&
                 (fShowPFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isRealtimeMatlabFile(fullFileName) &&
                 (fShowRealtimeFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (FileUtils.isRealtimeExternalFile(fullFileName) &&
                 (fShowRealtimeFiles && !fShowMatlabFiles))
        {
            result = true;
        }
        else if ((fShowMexFiles || fShowMatlabFiles) && MLFileUtils.isMexFile(fullFileName))
        {
            result = true;
        }
        return result;
    }

    private void sysOpenSelectedFiles(){
        int[] selectedRows = getSelectedRows();
        String directoryName = getCurrentDirectoryName();

        // The cursor is cleared by the observers when the open commands finish.
        if (selectedRows.length > 0)
        {
            setWaitCursorOnEventThread(true);
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                // In the drive list the row "C:" becomes "C:" plus the separator, so a drive root
                // is opened.
                if (directoryName.equals(""))
                {
                    fileName += sSeparator;
                }
                else if(!directoryName.endsWith(sSeparator))
                {
                    directoryName += sSeparator;
                }
                String fullFileName = directoryName + fileName;

                fullFileName = FileUtils.fromJavaPath(fullFileName);

                if (fileExists(fileName) && fMatlab != null)
                {
                    if (PlatformInfo.isMacintosh()) {
                        String[] args = new String[1];
                        // The path is wrapped in single quotes for the shell, with each embedded
                        // quote written as '\'' so "it's.txt" becomes 'it'\''s.txt'.
                        args[0] = "open '" + fullFileName.replace("'", "'\\''") + "'";

                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                    } else if (PlatformInfo.isWindows()) {
                        String evalString = "winopen('"
                            + StringUtils.quoteSingleQuotes(fullFileName) + "')";
                        fMatlab.eval(evalString, new EvalPCSysOpenObserver());
                        // On Windows only the first existing selected file is opened.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hook up the open item. This method opens all selected files.
     */
    private void openSelectedFiles()
    {
        // Selection is read before the editor is stopped.
        int[] selectedRows = getSelectedRows();

        if (fFileTableView.isEditing())
        {
            stopFilenameEditing();
        }
        String dirName = getCurrentDirectoryName();

        if (selectedRows.length > 0)
        {
            boolean cwdChange=false;
            setWaitCursorOnEventThread(true);
            boolean singleSelect=true;
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                // Same drive-root handling as in sysOpenSelectedFiles.
                if (dirName.equals(""))
                {
                    fileName += sSeparator;
                }
                else if(!dirName.endsWith(sSeparator))
                {
                    dirName += sSeparator;
                }
                String fullFileName = dirName + fileName;

                fullFileName = FileUtils.fromJavaPath(fullFileName);

                File file = new File(fullFileName);
                if (fileExists(fileName)) {
                    //Use uiopen to open the selected files
                    if (file.getPath().endsWith(".lnk") && PlatformInfo.isWindows()) {
                        try {
                            file = ShellFolder.getShellFolder(file).getLinkLocation();
                        } catch (FileNotFoundException ex) {
                            //Continue on and let the next if handle the file (it will provide an error message)
                        }
                    }
                    if (file.isFile() && fMatlab != null)
                    {
                        String evalString;
                        // MAT files are loaded into the workspace, and other files go through
                        // uiopen.
                        if (MLFileUtils.isMatFile(fullFileName))
                        {
                            evalString = "load('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "')";
                        } else {
                            evalString = "uiopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "',1)";
                        }

                        // Only the last selected file gets an observer, so the wait cursor is
                        // cleared once, after the final command.
                        if (i < selectedRows.length - 1) {
                            fMatlab.evalConsoleOutput(evalString);
                        } else {
                            fMatlab.evalConsoleOutput(evalString, new EvalObserver());
                            cwdChange = true;
                        }
                    }

                    //Use cd if a single directory is selected
                    if (file.isDirectory() && selectedRows.length == 1 && singleSelect &&
                        !FileUtils.isANativeMacPackage(file)) {
                        // An unreadable folder is reported instead of being entered.
                        if (file.list() == null) {
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        } else {
                            MatlabPath.setCWD(file.getAbsolutePath());
                        }

                        setWaitCursorOnEventThread(false);
                        cwdChange = true;
                    }
                    // Native Mac packages are opened with the system open command.
                    if (FileUtils.isANativeMacPackage(file)) {
                        String[] args = new String[1];
                        args[0] = "open '" + fullFileName.replace("'", "'\\''") + "'";

                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                        cwdChange = true;
                    }
                }

                singleSelect=false;
            }

            // When no command was started, nothing else will clear the cursor, so it is cleared
            // here.
            if (!cwdChange)
            {
                setWaitCursorOnEventThread(false);
            }
        }
    }

    private boolean fileExists(String fileName)
    {
        // Resolved against the current folder; a missing file shows an alert here, so callers need
        // not report it themselves.
        File file = new File(getCurrentDirectoryName(), fileName);
        if (!file.exists())
        {
            Object args[] = { file.getAbsolutePath() };
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"), args), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    private boolean isTableEditing() {
      // Uses JTable's editing row rather than the overridden isEditing flag.
      return (fFileTableView.getEditingRow() != -1);
    }

    /**
     * Moves the current directory up one directory.
     */
    public void goUpDir() {
        //Need to stop table editing first
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        // Asks MATLAB to change to the parent folder; the table is not reloaded by this method
        // itself.
        MatlabPath.setCWD("..");
    }

    private void updateCommentBlock() {
        // Does nothing while the comment area is hidden.
        if (fShowCommentBlock)
        {
            int row = getSelectedRow();
            String commentBlock = null;
            if (row != -1)
            {
                // A null result leaves the previous text in place, which is the case for MAT
                // files, whose variable list arrives later through WhosCallback.
                commentBlock = getCommentBlock(FileUtils.getLocalizedFilename(
                    getCurrentDirectoryName() + sSeparator + getItemAt(row)));
                if (commentBlock != null)
                {
                    fCommentDisplay.setText(commentBlock);
                }
            }
            else
            {
                fCommentDisplay.setText(sRes.getString("msg.SelecttoDisplay"));
            }

            // Scroll to start of the text.

            fCommentDisplay.setCaretPosition(0);
        }
    }

    private String getCommentBlock(String fileName)
    {
        String commentText = null;
        if (fileName == null)
        {
           return null;
        }
        File file = new File(fileName);
        if (!file.exists())
        {
            return null;
        }

        // Folders, M files and model files use the cached description from sorter column 5 of
        // their row.
        if( file.isDirectory() || MLFileUtils.isMFile(fileName) || MLFileUtils.isMdlFile(fileName) ) {

            int row = getRowContainingFileName(file.getName());
            commentText = (String)fSorter.getValueAt(row, 5);

        } else if (MLFileUtils.isMatFile(fileName)) {
            // The variable list is shown asynchronously by the whos callback
            if (fMatlab != null)
            {
                // MAT files ask MATLAB for their variable list asynchronously, and this method
                // returns null meanwhile.
                String eval = "whos('-file','"+ StringUtils.quoteSingleQuotes(fileName)+"')";
                fMatlab.eval(eval, fWhosCallback);
            }
        }
        else
        {
            // Any other file type shows the prompt text instead.
            commentText = sRes.getString("msg.SelecttoDisplay");
        }
        return commentText;
    }


    void enableCommands() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    enableCommandsContinued();

                }
            });
    };

    private void enableCommandsContinued()
    {
        int[] numRows = getSelectedRows();
        String value = getSelectedItem();
        // New-item commands are disabled while a load runs so nothing is created into a
        // half-listed folder.
        boolean waiting = fLoadNewDirThread != null && fLoadNewDirThread.isAlive();

        fNewMenu.setEnabled(!waiting);
        fNewDirAction.setEnabled(true);
        // The model toolbox check in the constructor decides whether new-model is available.
        fNewModelAction.setEnabled(fSimulinkInstalled);
        
        fSelectedFilesDiffAction.updateActionStatus();
        fFileDiffToolMenu.updateActionStatus();
        
        enableEditCommands();
        
        // A selected item, meaning value is not null, takes the enabling branch.
        if ((numRows.length != -1) && (value != null))
        {
            fOpenAction.setEnabled(true);
            if (fSysOpenAction != null) {
                fSysOpenAction.setEnabled(true);
            }
            // Rename, run, help and import need exactly one selected row; run also needs a
            // runnable type, help an M file, and import a non-folder.
            fRenameAction.setEnabled(numRows.length==1);
            File f = new File(getCurrentDirectoryName(),
                              value);
            boolean isDirectory = f.isDirectory();
            fRunAction.setEnabled(numRows.length == 1
                                      && !isDirectory && MLFileUtils.isMatlabRunnableFile(value));
            fHelpAction.setEnabled(numRows.length == 1
                                       && !isDirectory
                                       && MLFileUtils.isMFile(value));
            fImportAction.setEnabled(numRows.length == 1 && !isDirectory);

            // Check if any of the selected files are a directory:
            boolean isDirSelected = false;
            // Every selected row is checked, so one folder in a mixed selection disables
            // edit-as-text and enables the add-to-path actions.
            for(int i = 0; i < numRows.length; i++) {
                String fileToImport = FileUtils.fromJavaPath(getCurrentDirectoryName()
                                                                 + "/" + getItemAt(numRows[i]));
                f = new File(fileToImport);
                if(f.isDirectory())
                    isDirSelected = true;
            }
            
            fEditAsTextAction.setEnabled(!isDirSelected);
            fAddSelFoldersToPathAction.setEnabled(isDirSelected);
            fAddSelFoldersWithSubsToPathAction.setEnabled(isDirSelected);
        }
        else
        {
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
        // The source-control listener is told the selection may have changed.
        if (sFileListener != null)
        {
            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        }
    }
    
    void enableEditCommands() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                enableEditCommandsContinued();
            }
        });
    }
    
    private void enableEditCommandsContinued()
    {
        String value = getSelectedItem();

        // Paste is enabled while we own the clipboard.
        fPasteAction.setEnabled(fIsClipboardOwner);
        fPasteFromKeys.setEnabled(fIsClipboardOwner);

        // Otherwise enable paste only if the system clipboard holds a file list.
        if (!fIsClipboardOwner) {
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable clip = cb.getContents(this);
                // Otherwise paste follows whether the system clipboard offers a file list.
                boolean supported = clip.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor);

                fPasteAction.setEnabled(supported);
                fPasteFromKeys.setEnabled(supported);
            } catch (IllegalStateException e) {
                // A busy clipboard enables paste anyway, since its contents cannot be checked now;
                // any other failure leaves paste disabled as set above.
                fPasteAction.setEnabled(true);
                fPasteFromKeys.setEnabled(true);
            } catch (Exception e) {

            }
        }

        // Cut, copy and delete follow whether a selected item exists.
        if ((getSelectedRows().length != -1) && (value != null) )
        {
            // one or more selection on a item
            // enable Cut, Copy, Delete
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else
        {
            // no select
            // disable Cut, Copy, Delete
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }

    }

    private void setColumnHeaders() {
        String s = "";
        // The name column's header describes the active filter: all files, MATLAB files, or the
        // chosen types.
        if (fShowAllFiles)
            s = sRes.getString("header.Allfiles");
        else if (fShowMatlabFiles)
            s = sRes.getString("header.MATLABFiles");
        else {
            // Chosen types are joined with the localized list separator, so M and MAT give "M",
            // separator, "MAT", then a space and the closing text.
            String choice = sRes.getString("ListSeparator");
            boolean isFirst = true;
            if (fShowMFiles) {
                s = "M";
                isFirst = false;
            }
            if (fShowMatFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MAT";
            }
            if (fShowMexFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MEX";
            }
            if (fShowFigFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "FIG";
            }
            if (fShowPFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "P";
            }
            if (fShowMdlFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MDL";
            }
            if (fShowRealtimeFiles) {
                if (!isFirst) s += choice;
                else isFirst = false;
                // The real-time filter expands into its whole list of extensions.
                s += "RTW" + choice +
                     "TMF" + choice +
                     "TLC" + choice +
                     "C"   + choice +
                     "H"   + choice +
                     "ADB" + choice +
                     "ADS" + choice +
                     "CGT";
            }
            if (!isFirst) s += " ";
            s += sRes.getString("AfterListofTypes");
        }
        fFileNameColumn.setHeaderValue(s);
    }

    public int getFileFilter() {
        // Uses the same bits as the SHOW_*_OPTION constants, so M files plus folders gives 0x21;
        // column and comment-block bits are not included.
        int filterFlag = 0;
        filterFlag |= (fShowMFiles ? 0x1 : 0);
        filterFlag |= (fShowMatFiles ? 0x4 : 0);
        filterFlag |= (fShowMexFiles ? 0x2 : 0);
        filterFlag |= (fShowMdlFiles ? 0x8 : 0);
        filterFlag |= (fShowFigFiles ? 0x400 : 0);
        filterFlag |= (fShowPFiles ? 0x800 : 0);
        filterFlag |= (fShowRealtimeFiles ? 0x4000 : 0);
        filterFlag |= (fShowMatlabFiles ? 0x1000 : 0);
        filterFlag |= (fShowAllFiles ? 0x10 : 0);
        filterFlag |= (fShowDirectories ? 0x20 : 0);
        return filterFlag;
    }
        
    public void changeDirectory(String newDir){
        // Same as setPathName, so asking for the folder already shown does nothing.
        setPathName(newDir);
    }

    public void refreshView(){
        // Forces a full reload and restores the selection by name.
        refreshDirectory(true, true);
    }
    
    public MJMenuBar getFileBrowserMenubar() {
        // Built on first request if the constructor has not built it yet.
        if (fMenuBar == null) {
            fMenuBar = createMenuBar();
        }
        return fMenuBar;
    }

    private MJMenuBar createMenuBar()
    {
        JMenu m;
        
        // The menus use the action objects, so they are created first.
        if(!fActionsInitialized){
            createActions();
        }

        fMenuBar = new MJMenuBar();

        // Create edit menu
        m = new MJMenu();
        fMenuBar.add(m);
        DTMenuMergeTag.EDIT.setTag(m);

        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        //create cut
        MJMenuItem menuItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(menuItem);
        m.add(menuItem);

        //create copy
        menuItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(menuItem);
        m.add(menuItem);

        //create paste
        menuItem = new MJMenuItem(fPasteAction);
        DTMenuMergeTag.PASTE.setTag(menuItem);
        m.add(menuItem);
        
        //create delete
        menuItem = new MJMenuItem(fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(menuItem);
        m.add(menuItem);

        //create select all
        menuItem = new MJMenuItem(fSelectAllAction);
        MLMenuMergeTag.SELECT_ALL.setTag(menuItem);
        m.add(menuItem);
        
     // Create help menu
        m = new MJMenu();
        fMenuBar.add(m);
        DTMenuMergeTag.HELP.setTag(m);
        
        // Add the reports action to the help menu
        m.add(new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP));
        m.add(fHelpReportsAction);
        
        return fMenuBar;
    }

    /* refreshDirectory
     *   rl: reload the whole directory instead of merging in changes
     *   keepSelection: restore the previously selected files afterwards
     */
    synchronized void refreshDirectory(boolean rl, boolean keepSelection)
    {
        // Synchronized so a timer refresh and an event-thread refresh do not merge into the table
        // at the same time.
        String currentDirectory;
        // Selected names are taken before anything changes, so the selection can be restored by
        // name afterwards.
        String[] sel = getSelectedFilesShortName();

        // Keep a local reference to the timer listener while refreshing
        UpdateListener u;

        // The timer listener is kept in a local variable so a stop request can still be seen if
        // the field is cleared meanwhile.
        u = fTimerUpdateListener;

        // A full reload goes through setPathName with force, so even the same folder is listed
        // again on the loader thread.
        if(rl)
            setPathName(getCurrentDirectoryName(),
                    null, true, false);
        else {
            currentDirectory = getCurrentDirectory();
            File file = new File(currentDirectory);
            String[] files = file.list();
            // only append the last items that are not visible yet.
            if(files == null) return;

            boolean found = true;
            
            for(int i = 0; i < files.length; i++){
                String fn = files[i];
                File f = new File(file, fn);
                //deal with show dirs
                boolean isDir = f.isDirectory();
                if (shouldAddFile(fn, isDir)) {

                    // Don't add files/directories that are already in the view
                    found = true;
                    // Each listed name is compared with every row, so a refresh costs rows times
                    // entries; the 1000-entry limit keeps the timer off large folders.
                    for(int j = 0; j < fSorter.getRowCount(); j++) {
                        String it = getItemAt(j);
                        if(fn.equals(it)) {
                            found = false;
                            break;
                        }
                        else if(fn.equalsIgnoreCase(it) && PlatformInfo.isWindows()) {
                            found = false;
                            final int index = j;
                            final String itemAtMoreThanNoUpperCase = fn;
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                public void run() {
                                    fSorter.setValueAt(itemAtMoreThanNoUpperCase, index, 0);
                                }
                            });
                            break;
                        }
                    }

                    if(found) {
                        addFileToView(f);
                    }
                    
                    // A timer stop request ends the merge between files.
                    if(u!=null && u.iStopTimerRequested){
                        return;
                    }
                }
            }
            
            // The removal pass only runs when the folder lists fewer entries than there are rows,
            // for example 9 entries against 10 rows.
            if(files.length < fSorter.getRowCount()){
                boolean[] marked = new boolean[fFileTableView.getRowCount()];
                for(int i=0; i<marked.length; i++){
                    File f = new File(currentDirectory, getItemAt(i));
                    if(!f.exists()) marked[i] = true;
                }
                // Rows are removed from the highest index down, so queued removals do not shift
                // rows still waiting to be removed.
                for(int i=marked.length-1; i>=0; i--){
                    if(marked[i]){
                        removeFileFromView(i);
                    }
                }
            }
            if(u!=null && u.iStopTimerRequested){
                return;
            }
        }
        
        //If we refresh the directory the renamed item is gone
        if(fCurrentEditOperation == EditAction.RENAME && fRenameString != null){
            fRenameString = null;
        }
        if (keepSelection) {
            // Names that are no longer found map to -1, which setSelectedIndexes skips.
            final int[] selectedRows = new int[sel.length];
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = getRowContainingFileName(sel[i]);
            }
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    setSelectedIndexes(selectedRows, true);
                }
            });
        }
    }


    //
    // toggle methods (called from the menu)
    // 
    public void toggleShowCommentBlock() {
        // Shows or hides the comment area, on the event thread.
        showCommentBlock(!fShowCommentBlock);
    }
    
    public void toggleShowMFiles() {
        // Each toggle flips its flag and then updates the header, reloads the folder and notifies
        // the filter listener.
        fShowMFiles = fShowMFiles ? false : true;
        updateInfoAfterFilterChange();
    }
        
    public void toggleShowMatFiles() {
        fShowMatFiles = fShowMatFiles ? false : true;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMexFiles() {
        fShowMexFiles = fShowMexFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowMdlFiles() {
        fShowMdlFiles = fShowMdlFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowFigFiles() {
        fShowFigFiles = fShowFigFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowPFiles() {
        fShowPFiles = fShowPFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowRealtimeFiles() {
        fShowRealtimeFiles = fShowRealtimeFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowMatlabFiles() {
        fShowMatlabFiles = fShowMatlabFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowAllFiles() {
        fShowAllFiles = fShowAllFiles ? false : true;
        updateInfoAfterFilterChange();
    }

    public void toggleShowDirectories() {
        fShowDirectories = fShowDirectories ? false : true;
        updateInfoAfterFilterChange();
    }

    private void updateInfoAfterFilterChange() {
        // The header changes first, then a full reload applies the new filter to the rows, then
        // the listener is told.
        setColumnHeaders();
        refreshView();

        if (fFileFilterChangedListener != null) {
            fFileFilterChangedListener.actionPerformed(new ActionEvent(this,
                                                                       0,
                                                                       null));
        }        
    }

    //
    // get methods (called from the menu)
    // 
        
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

    public void stopTimerThread() {
        // Relies on fTimerUpdateListener being set whenever sTimer is, which startTimerThread does
        // together; the stop flag ends a refresh already running at its next check.
        if (sTimer != null) {
            fTimerUpdateListener.stopActiveTimer();
            sTimer.cancel();
            fTimerUpdateListener = null;
            sTimer = null;
        }
    }

    public void startTimerThread() {
        // Only start one timer
        if (sTimer == null && CurrentDirectoryPrefs.isAutoRefreshEnabled() &&
            fNumFilesInCurrentDir < FILE_LIMIT) {
            sTimer = new Timer();
            fTimerUpdateListener = new UpdateListener();
            sTimer.scheduleAtFixedRate(fTimerUpdateListener,
                    CurrentDirectoryPrefs.getTimerSize()*1000, 
                    CurrentDirectoryPrefs.getTimerSize()*1000);
        }
    }

    /**
     * Runs on the timer thread and polls the current folder's entry count and modification time,
     * merging changes into the table when either differs.
     */
    private class UpdateListener extends TimerTask
    {
        /**
         * Snapshot starts at 0 entries and time 0, so the first run in the starting folder usually
         * sees a change and refreshes once.
         */
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory;
        private boolean iIsRefreshing = false;
        private boolean iStopTimerRequested = false;

        public UpdateListener(){
            String currentDirectory = getCurrentDirectory();

            // A null current folder is stored as "".
            if (currentDirectory != null)
                iLastCurrentDirectory = currentDirectory;
            else
                iLastCurrentDirectory = "";
        }

        public void stopActiveTimer() {
            // Checked at the start of run and between files in refreshDirectory.
            iStopTimerRequested = true;
        }

        public void run()
        {
            // Do not refresh the view if we are in the process of doing it already
            // or some other stop request has been issued.
            if(iIsRefreshing || iStopTimerRequested){
                return;
            }

            iIsRefreshing = true;
            // Do not refresh if we are in the process of moving from one dir to another
            if(fLoadNewDirThread != null && fLoadNewDirThread.isAlive()){
                iIsRefreshing = false;
                return;
            }
            String currentDirectory;

            currentDirectory = getCurrentDirectory();
            if(currentDirectory == null || !fCurrentDir.exists()) {
                // Nothing to refresh without an existing current directory.
                iIsRefreshing = false;
                return;
            }

            long newModifiedDate = fCurrentDir.lastModified();
            String[] files = fCurrentDir.list();
            int numItems = 0;

            if(files != null)
                numItems = files.length;

            // If the number of items or the modification time has changed, refresh the directory
            // Note: we don't have to do setColumn stuff because this is the current dir
            // Check fAlerting and don't mess with rows if a dialog box is popped up
            if(iLastCurrentDirectory.equals(currentDirectory) && 
                    (iNumItems != numItems  || iTimeStamp != newModifiedDate) && 
                    !isTableEditing() && !fAlerting) {

                if(fLoadNewDirThread == null || !fLoadNewDirThread.isAlive())
                    refreshDirectory(false, true);                 

                // The snapshot is updated after a refresh so the same change is not merged twice.
                iNumItems = numItems;
                iTimeStamp = fCurrentDir.lastModified();

            } else if(!iLastCurrentDirectory.equals(currentDirectory)) {
				// A new directory has been set, so reset for this FileView.
                iLastCurrentDirectory = currentDirectory;
                fCurrentDir = new File(currentDirectory);
                iTimeStamp = fCurrentDir.lastModified();
                if(fCurrentDir.list() != null)
                    iNumItems = fCurrentDir.list().length;
            } 
            iIsRefreshing = false;
        }
    } // private class UpdateListener


    public static void main(String[] args)
    {
        // Builds a view and shows the folder given as the first argument, so at least one argument
        // is needed.
        sFileView = new FileView();
		if (args[0] != null) {
			sFileView.setPathName(args[0]);
		}
    }

    private class SorterMouseAdaptor extends MouseAdapter {

        /**
         * Selected names are kept so the same files can be selected again after the rows are
         * reordered.
         */
        public void mouseClicked(MouseEvent me) {
            // Get the currently selected file names.
            String[] selectedFileNames = getSelectedFilesShortName();

            TableColumnModel columnModel = fFileTableView.getColumnModel();
            // The click position is converted to a view column and then to a model column, since
            // the sorter works in model columns.
            int sortingColumn = columnModel.getColumnIndexAtX(me.getX());
            sortingColumn = fFileTableView.convertColumnIndexToModel(sortingColumn);

            if (sortingColumn != -1) {
                setWaitCursorOnEventThread(true);

                Object[] messageArgs = { Integer.toString(fFileTableView.getRowCount()) };
                FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.Sorting"), messageArgs), true);

                // A new column starts sorting with direction true, and clicking the same column
                // again flips the direction.
                if (sortingColumn != fLastSortByClick) {
                    fSorter.sort(sortingColumn, true);
                } else {
                    fSorter.sort(sortingColumn, ! fSorter.getSortDirection());
                }
                fLastSortByClick = sortingColumn;
                FileBrowser.setStatusBarMessage(null);

                // Tell the table the sorted column.
                fFileTableView.setSortedColumn(sortingColumn);

                setWaitCursorOnEventThread(false);

                // Now we have sorted, preserve the selection:
                final int[] rowIndexesToSelect = new int[selectedFileNames.length];
                for (int i = 0; i < rowIndexesToSelect.length; ++i) {
                    rowIndexesToSelect[i] = getRowContainingFileName(selectedFileNames[i]);
                }
                // Select the rows that hold the same files in the newly sorted table.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        setSelectedIndexes(rowIndexesToSelect, /* scroll */ true);
                    }
                });
            }
        }
    }


    private void selectRowsAndScrollOnEventThread(final int rowBegin, final int rowEnd) {
        // -1 means nothing to select, so no work is posted.
        if (rowBegin != -1) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    selectRows(rowBegin, rowEnd);
                    Rectangle r = fFileTableView.getCellRect(rowBegin, 0, true);
                    fFileTableView.scrollRectToVisible(r);
                }
            });
        }
    }

    class RefreshAction extends MJAbstractAction {

        public RefreshAction() {
            super(sRes.getString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Full reload, keeping the selection.
            refreshView();
        }
    }

    class DeleteAction extends MJAbstractAction {

        public DeleteAction() {
            super(sRes.getString("action.Delete"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Delete is ignored while editing, so the key edits text instead.
            if (! fFileTableView.isEditing()) {
                deleteSelectedFiles(false);
            }
        }
    }

    class SelectAllAction extends MJAbstractAction {

        public SelectAllAction() {
            super(MJUtilities.intlString("menuitem.SelectAll"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Ignored while editing, so Ctrl+A selects the editor's text instead.
            if (! fFileTableView.isEditing()) {
                selectAllFiles();
            }
        }
    }

    class HelpOnReportsAction extends MJAbstractAction {

        public HelpOnReportsAction() {
            super(sRes.getString("action.HelpReports"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Opens the help topic for folder reports.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_directory_rpts");
        }
    }

    class CopyAction extends AbstractCopyAction {

        public void actionPerformed(ActionEvent evt) {
            // Copies from the static view, which is the most recently constructed one.
            sFileView.copy();
        }
    }

    class PasteActionFromMenu extends AbstractPasteAction {

        public void actionPerformed(ActionEvent evt) {
            // Menu paste may target a single selected folder.
            setWaitCursorOnEventThread(true);
            paste(true);
            setWaitCursorOnEventThread(false);
        }
    }

    class AddCurrentDirToPathAction extends MJAbstractAction {

        public AddCurrentDirToPathAction() {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Adds the folder shown to the MATLAB path.
            addCurrentDirectoryToPath();
        }
    }

    class AddSelFoldersToPathAction extends MJAbstractAction {

        public AddSelFoldersToPathAction() {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Adds each selected folder alone.
            addSelectedFoldersToPath(false /*withSubdirs*/);
        }
    }

    class AddSelFoldersWithSubsToPathAction extends MJAbstractAction {

        public AddSelFoldersWithSubsToPathAction() {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Adds each selected folder with all its subfolders.
            addSelectedFoldersToPath(true /*withSubdirs*/);
        }
    }

    class ShowMatlabFilesListener extends MJAbstractAction {

        public ShowMatlabFilesListener() {
            super(sRes.getString("filter.MATLABFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            // This filter and all-files change which per-type filters apply, so the filter
            // enablement is updated after toggling.
            toggleShowMatlabFiles();
            enableFileFilters();
        }
    }

    class ShowAllFilesListener extends MJAbstractAction {

        public ShowAllFilesListener() {
            super(sRes.getString("filter.AllFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowAllFiles();
            enableFileFilters();
        }
    }

    class ShowMFilesListener extends MJAbstractAction {

        public ShowMFilesListener() {
            super(sRes.getString("filter.Mfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Per-type filters only toggle their own flag; their enablement does not depend on
            // them.
            toggleShowMFiles();
        }
    }

    class ShowMatFilesListener extends MJAbstractAction {

        public ShowMatFilesListener() {
            super(sRes.getString("filter.MATfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMatFiles();
        }
    }

    class ShowMexFilesListener extends MJAbstractAction {

        public ShowMexFilesListener() {
            super(sRes.getString("filter.MEXfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMexFiles();
        }
    }

    class ShowMdlFilesListener extends MJAbstractAction {

        public ShowMdlFilesListener() {
            super(sRes.getString("filter.Models"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMdlFiles();
        }
    }

    class ShowFigFilesListener extends MJAbstractAction {

        public ShowFigFilesListener() {
            super(sRes.getString("filter.Figurefiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowFigFiles();
        }
    }

    class ShowPFilesListener extends MJAbstractAction {

        public ShowPFilesListener() {
            super(sRes.getString("filter.Pfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowPFiles();
        }
    }

    class ShowRealtimeFilesListener extends MJAbstractAction {

        public ShowRealtimeFilesListener() {
            super(sRes.getString("filter.RealtimeFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowRealtimeFiles();
        }
    }

    class ShowDirsListener extends MJAbstractAction {

        public ShowDirsListener() {
            super(sRes.getString("filter.Folders"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowDirectories();
        }
    }

    private class ColumnOrderListener implements TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent evt) {
        }

        public void columnMarginChanged(ChangeEvent evt) {
        }

        /**
         * Records the new view position of each visible column; hidden columns keep their saved
         * position, so showing one again can still be ordered from fColumnOrder.
         */
        public void columnMoved(TableColumnModelEvent evt) {
            int[] colorder = getColumnOrder();

            // Hidden columns keep their saved position; visible ones take the current one:
            int nameCol = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            int typeCol = (fShowFileTypes)? (fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier())) : colorder[1];
            int sizeCol = (fShowFileSizes)? (fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier())) : colorder[2];
            int dateCol = (fShowModifiedDates)? (fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier())) : colorder[3];
            int descCol = (getShowHelp())? (fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier())) : colorder[4];

            setColumnOrder(new int[] { nameCol, typeCol, sizeCol, dateCol, descCol });
        }

        public void columnRemoved(TableColumnModelEvent evt) {
        }

        public void columnSelectionChanged(ListSelectionEvent evt) {
        }
    }

    /**
     * Table with a sorted-column indicator, selection kept to the name column, in-place rename
     * editing, cell viewer support and autoscroll during drags.
     */
    class FileListTable extends MJTable implements SortedTable, Autoscroll {

        /**
         * Model column shown as sorted in the header; -1 until set.
         */
        private int fSortedColumn = -1;
        /**
         * This table's own editing flag, returned by isEditing and set by startRenameEditing
         * before the editor opens.
         */
        private boolean fEditing = false;
        private Font fFont;
        /**
         * The default editor for every cell, reachable from FileView for setting its text.
         */
        private MyCellEditor fEditor;
        /**
         * False while focus is outside the table; the renderer passes it to the list color
         * utilities.
         */
        private boolean fIsPrimaryFocusOwner;
        private AutoScroller fAutoscroller = null;
        /**
         * Label used by the cell viewer for text that does not fit its cell.
         */
        private MJLabel fCellPainter;
        class SelectionRecorder implements ListSelectionListener
        {
            /**
             * Records the selection and its time for click-to-rename, then refreshes the comment
             * area and edit commands; it runs on every selection event, including adjusting ones.
             */
            public void valueChanged(ListSelectionEvent e) {
                fLastSelectedRows = getSelectedRows();
                fLastDateSelectionChanged = new Date();
                updateCommentBlock();
                enableEditCommands();
            }
    }
        
        class ColumnSelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                // Only settled column selections update the anchor column used for
                // click-to-rename.
                if (!e.getValueIsAdjusting()) {
                    fLastAnchorColumn = getColumnModel().getSelectionModel().
                        getAnchorSelectionIndex();
                    fLastDateSelectionChanged = new Date();
                }
            }
    }
        
        private class MyAppearanceFocusListener implements AppearanceFocusListener {
            
            /**
             * Focus moving into a child of the table, such as the editor's text field, keeps the
             * table marked as primary focus owner.
             */
            public void appearanceFocusLost(AppearanceFocusEvent event){
                Component target = event.getFocusEvent().getComponent();
              
                Component newFocusTarget = event.getFocusEvent().getOppositeComponent();
                // walk up newFocusTarget's parents to see whether focus stays within target
                boolean fFocusIsContainedWithinTarget = false;
                // Walks up from the new focus owner to see whether it lies inside the component
                // that lost focus.
                while (!fFocusIsContainedWithinTarget && newFocusTarget != null) {
                    fFocusIsContainedWithinTarget = newFocusTarget.equals(target);
                    newFocusTarget = newFocusTarget.getParent();
                }

                if (!fFocusIsContainedWithinTarget) {
                    FileListTable.this.setIsPrimaryFocusOwner(false);
                }
            }
            public void appearanceFocusGained(AppearanceFocusEvent event){
                // Gaining focus also refreshes the commands and the comment area for the current
                // selection.
                FileListTable.this.setIsPrimaryFocusOwner(true);
                enableCommands();
                updateCommentBlock();
            }
    }

        public FileListTable(TableModel model) {
            super(model);
            
            fFont = getFont();
            // Starts at 18 pixels; setTableRowHeight later fits it to the font.
            setRowHeight(18);
            setRightSelectionEnabled(true);
            // Cell selection is on so the single name column can be selected, which
            // changeSelection enforces.
            setCellSelectionEnabled(true);
            
            // set the default renderer for all the cells
            setDefaultRenderer(Object.class, new MyCellRenderer());
            fEditor = new MyCellEditor(new MJTextField());
            setDefaultEditor(Object.class, fEditor);
            setShowGrid(false);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());
//            The following hack is for the mac platform. Both row selection
//            cursor and column selection cursor are painted. ColumnSelectionModel
//            is the model whose method has to be changed.   
            javax.swing.ListSelectionModel columnSelectionModel = 
                new javax.swing.DefaultListSelectionModel(){
                public void removeSelectionInterval(int index0, int index1){
                    // Removing one column while rows are selected is ignored, so toggling a row
                    // does not deselect the name column; ranges, negative indexes and the no-row
                    // case pass through.
                    if (index0 < 0 || index0 != index1 || getSelectedRowCount() < 1) { 
                        super.removeSelectionInterval(index0, index1);
                    }
                }};
            getColumnModel().setSelectionModel(columnSelectionModel);
            columnSelectionModel.addListSelectionListener(new ColumnSelectionRecorder());
            
            addMouseListener(new MouseL());
            // Starts as the primary focus owner until the focus listener says otherwise.
            fIsPrimaryFocusOwner = true;
            
            AppearanceFocusDispatcher disp = new AppearanceFocusDispatcher();
            disp.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(disp);

            // Autoscroll moves one row vertically and one "n" width horizontally.
            fAutoscroller = new AutoScroller(this) {
                public int getAutoscrollRowHeight() {
                    return FileListTable.this.getRowHeight();
                }
                public int getAutoscrollColumnWidth() {
                    return FileListTable.this.getFontMetrics(FileListTable.this.getFont()).charWidth('n');
                }
            };
        }
        
        @Override
        public void setFont(Font font) {
            // The cell viewer label and the font used by renderer and editor follow the table
            // font.
            super.setFont(font);
            initCellPainter();
            fCellPainter.setFont(font);
            fFont = font;
        }
            
        @Override
        public boolean isEditing() {
            // Returns the table's own flag rather than JTable's editor state.
            return fEditing;
        }
        
        public void setSortedColumn(int col) {
            fSortedColumn = col;
        }

        public int getSortColumn() {
            return fSortedColumn;
        }

        public int getSortDirection() {
            // The sorter's true direction maps to 0 and false to 1.
            if (fSorter.getSortDirection()) {
                return 0;
            }
            return 1;
        }

        public void removeEditor() {
            TableCellEditor editor = getCellEditor();
            // After the base removal getCellEditor returns null, so stopFilenameEditing then only
            // clears fEditing.
            super.removeEditor();
            if(editor!=null) {
                // The old editor is cancelled too, which resets the editing cell and flag.
                editor.cancelCellEditing();
            }
            stopFilenameEditing();
        }

        private void setTableRowHeight()
        {
            // Needs a Graphics, which only exists once the table is displayable; before that
            // nothing changes.
            Graphics g = getGraphics();
            if (null == g)
                return;
            int h = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
            // Ascent plus descent with a floor of 17, so a font measuring 12 + 4 = 16 pixels gets
            // 17-pixel rows.
            int desiredRowHeight = Math.max(h, 17);
            if (desiredRowHeight != getRowHeight())
                setRowHeight(desiredRowHeight);
            g.dispose();
        }
            
        // Selection is kept to the name column; selecting another column
        // selects the name column on the Mac and clears the selection elsewhere.
        @Override
        public void changeSelection(int rowIndex, int columnIndex,
                                    boolean toggle, boolean extend) 
        {
            // Only the name column keeps a selection: the Mac redirects other columns to it, while
            // elsewhere a click in another column clears the selection but keeps the row anchor.
            if (columnIndex == fColumnOrder[0])
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            else if (PlatformInfo.isMacintosh())
                super.changeSelection(rowIndex, fColumnOrder[0], toggle, extend);
            else {
                int rowAnchor = getSelectionModel().getAnchorSelectionIndex();
                clearSelection();
                // The anchors are restored after clearing so keyboard extension still starts from
                // the old row in the name column.
                getSelectionModel().setAnchorSelectionIndex(rowAnchor);
                getColumnModel().getSelectionModel().setAnchorSelectionIndex(
                    fColumnOrder[0]);
            }
        } 
        
        public Component getCellPainter(TableCell tableCell) {
            // The label is created on first use and shows the cell's text, or "" for null.
            initCellPainter();
            Object o = getValueAt(tableCell.getRow(), tableCell.getColumn());
            fCellPainter.setText(o == null ? "" : o.toString());
            return fCellPainter;
        }
        private void initCellPainter() {
            if (fCellPainter == null) {
                // Built once with the current colors and font; the setters below keep it in step.
                fCellPainter = new MJLabel();
                fCellPainter.setBackground(getBackground());
                fCellPainter.setForeground(getForeground());
                fCellPainter.setFont(getFont());
                fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            }
        }
        
        @Override
        public void setForeground(Color foreground) {
            super.setForeground(foreground);
            initCellPainter();
            fCellPainter.setForeground(foreground);
        }
        
        @Override
        public void setBackground(Color background) {
            super.setBackground(background);
            initCellPainter();
            fCellPainter.setBackground(background);
        }
        
        public boolean shouldShowCellViewer(TableCell tableCell) {
            Rectangle visible = getVisibleRect();
            Rectangle drawnRect = getCellRect(tableCell.getRow(), 
                                              tableCell.getColumn(), 
                                              false);
            Dimension size = getCellPainter(tableCell).getPreferredSize();
            // The name column adds 16 pixels for the icon, plus 1 for every cell, before asking
            // whether the text overflows the visible cell.
            int extraWidth = 1;
            if (tableCell.getColumn() == fColumnOrder[0]) {
                extraWidth += 16;
            }
            size.width += extraWidth;
            return CellViewer.shouldShow(visible, 
                                         drawnRect, 
                                         size);
        }

        public Dimension getCellViewerOffset(TableCell tableCell) {
            Dimension offset = super.getCellViewerOffset(tableCell);
            // The viewer is shifted past the 16-pixel icon in the name column and one pixel left
            // elsewhere.
            if (tableCell.getColumn() == fColumnOrder[0]) {
                offset.width = 16;
            } else {
                offset.width--;
            }
            return offset;
        }

        
        
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the cell recorded by startRenameEditing is editable, so typing or clicking
            // cannot open editors elsewhere.
            if ((row != -1) && (column != -1) &&
                    (fCurrentlyEditingRow == row) && (fCurrentlyEditingCol == column))
                return true;

            return false;
        }

        // Renders the cells of the file table; the name column also shows
        // the file icon. One renderer instance serves the whole table, so
        // its components are kept in fields and reused.
        public class MyCellRenderer implements TableCellRenderer {
            
            /**
             * Field initializers run before this body, so panel, iconPanel and col0CellLabel
             * already exist; the tree is iconPanel with the icon on the west and the text panel in
             * the center.
             */
            public MyCellRenderer() {
                iconLabel = new MJLabel();
                westSelectionPanel = new JPanel();
                panel.setLayout(new BorderLayout());
                iconPanel.setLayout(new BorderLayout());
                westSelectionPanel.setLayout(new BorderLayout());
                panel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
                panel.add(westSelectionPanel, BorderLayout.CENTER);
                westSelectionPanel.add(col0CellLabel, BorderLayout.WEST);
                iconPanel.add(iconLabel, BorderLayout.WEST);
                iconPanel.add(panel, BorderLayout.CENTER);
            }

            /**
             * One renderer serves the whole table, so these components are reused for every cell.
             */
            MJLabel cellLabel = new MJLabel();
            JPanel  panel = new JPanel();
            MJLabel col0CellLabel = new MJLabel();
            MJLabel  iconLabel;
            JPanel westSelectionPanel;
            IconPanel iconPanel = new IconPanel();
            Dimension d;
            public Component getTableCellRendererComponent(JTable table, 
                                                           Object value,
                                                           boolean isSelected, 
                                                           boolean hasFocus,
                                                           int row, 
                                                           int col) {
                // The name column is found by its stored view position.
                if (col == fColumnOrder[0]) {
                    return buildColumn0Cell(table, value, isSelected, hasFocus, row, col, col0CellLabel);
                } else {
                    return buildCell(table, value, isSelected, hasFocus, row, col, cellLabel);
                }
            }

            private Component buildCell(JTable table, Object value, 
                                        boolean isSelected, boolean hasFocus,
                                        int row, int col, MJLabel label) {
                // Base colors come from the shared list colors, which also give the Mac selection
                // colors.
                Color background = getTableBackgroundColor(table, row);
                Color foreground = getTableForegroundColor(table, row);

                label.setText(value == null ? "" : value.toString(), 
                        false);
                label.setBackground(background);
                label.setForeground(foreground);
                label.setBorder(BorderFactory.
                                createEmptyBorder(1, 2, 1, 6));
                label.setOpaque(true);
                label.setFont(fFont);
                // Away from the Mac, selected cells and the drop-target folder's name cell use the
                // table's selection colors, and focus is shown with a dashed border.
                if (!PlatformInfo.isMacintosh()) {
                    if (isSelected ||
                        (row == fDropFolderRow && col == fColumnOrder[0])) {
                        // When unselected rows have the focus (and are not
                        // selected), show a focus border.
                        
                        // When the selected rows have the focus, show
                        // a lighter-background border to indicate selection.
                        label.setBackground(table.getSelectionBackground());
                        label.setForeground(table.getSelectionForeground());
                        if (hasFocus) {
                            label.setBorder(
                                BorderFactory.createCompoundBorder(
                                    new DashedBorder(table.getSelectionBackground(),
                                    new Color(247, 219, 148)),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)));
                        }
                    } else if (hasFocus) {
                        label.setBorder(BorderFactory.createCompoundBorder(
                                            new DashedBorder(UIManager.
                                                                getColor("textText"), 
                                                             background),
                                            BorderFactory.
                                            createEmptyBorder(0, 1, 0, 5)));
                    }
                }
                // right-align the third column, left-align the others
                if (col == fColumnOrder[2]) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                }
                return label;
            }
            private Component buildColumn0Cell(JTable table, Object value, 
                                        boolean isSelected, boolean hasFocus,
                                        int row, int col, MJLabel label) {
                // The preferred size is reset so the label measures this cell's text rather than
                // the previous cell's.
                label.setPreferredSize(null);
                MJLabel textLabel = (MJLabel)buildCell(table, value, isSelected, hasFocus, row, col, label);
                
                Color background = getTableBackgroundColor(table, row);
                
                Icon icon = null;
                // for empty row ...
                if ((String)fSorter.getValueAt(row, 0) != null) {
                    icon = fSorter.getIconAt(row);
                    if (isSelected) {
                        if (!PlatformInfo.isMacintosh()) {
                            // Selected rows use a selected-look icon except on the Mac.
                            icon = IconUtils.createSelectedIcon(icon);
                        }
                    }
                }
            
                // put panel/label of icons on cellrenderer background
                panel.setBackground(background);
                iconPanel.setBackground(background);
                iconLabel.setBackground(background);
                iconLabel.setIcon(icon);
                westSelectionPanel.setBackground(background);
                // compute width of icons for this cell
                int width = 0;
                if (icon != null) {
                    width = 16;
                }
                d = textLabel.getPreferredSize();
                // Don't exceed column width 
                textLabel.setPreferredSize(new Dimension(Math.min(
                    table.getColumnModel().getColumn(col).getWidth() - width, 
                    d.width), d.height));
                
                iconPanel.setAccessibleContextSource(textLabel);
                // add remaining columns for accessibility
                String description = textLabel.getText();
                for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
                    if (fSorter.getValueAt(row, i) == null || 
                        ((String)fSorter.getValueAt(row, i)).length() <=0) {
                    } else
                        description = description 
                            + "," + " "
                            + table.getColumnModel().getColumn(i).getHeaderValue()
                            + " " + fSorter.getValueAt(row, i);
                }
                textLabel.getAccessibleContext().setAccessibleName(description);
                return iconPanel;
            }
            private Color getTableBackgroundColor(JTable table, int row) {
                // The selected flag only applies on the Mac, where selection is shown through
                // these colors.
                return ListColorUtils.getListBackgroundColor(table,
                                                             row,
                                                             PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row),
                                                             fIsPrimaryFocusOwner);
            }
            private Color getTableForegroundColor(JTable table, int row) {
                return ListColorUtils.getListForegroundColor(table,
                                                             PlatformInfo.isMacintosh() && table.getSelectionModel().isSelectedIndex(row),
                                                             fIsPrimaryFocusOwner);
            }

            // A cell has an icon and a MJLabel Component
            // java.awt.Component.getAccessibleContext() method is overridden
            // to return the accessible context from the the MJLabel Component
            class IconPanel extends MJPanel{
                // to provide accesibleContext for this compound JPanel
                private Component fComp;
                /**
                 * Set on each render to the text label, whose accessible context this panel
                 * reports.
                 */
                void setAccessibleContextSource(Component c){
                    fComp = c;
                }
                @Override
                public AccessibleContext getAccessibleContext(){
                    return fComp.getAccessibleContext();
                }
    }
    }
        

        public class MyCellEditor extends DefaultCellEditor {

            /**
             * The editor's text field, kept so its text can be set directly.
             */
            private MJTextField fTheField;
            
            public MyCellEditor(final MJTextField textfield) {
                super(textfield);
                fTheField = textfield;
                boolean isMacintosh = PlatformInfo.isMacintosh();
                // The field is framed in the editing color, with extra right padding except on the
                // Mac.
                textfield.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(EDITING_BORDER, 1),
                        BorderFactory.createEmptyBorder(1,
                                                        isMacintosh ? 1 : 4,
                                                        1, 
                                                        isMacintosh ? 1 : 13)));
                textfield.addFocusListener(new FocusListener() {
                        // Select all text when receiving focus.
                        public void focusGained(FocusEvent e) {
                            // All text is selected on focus so typing replaces the name.
                            JTextComponent aTextComponent = 
                                    (JTextComponent)e.getSource();
                            aTextComponent.selectAll();
                        }

                        // Commit editing when focus is lost, unless renaming or alerting.
                        public void focusLost(FocusEvent e) {
                            // Focus loss commits only for non-rename operations and never while a
                            // dialog is open; renames are committed by Enter or by
                            // stopFilenameEditing.
                            if (FileListTable.this.fEditing && fCurrentEditOperation != EditAction.RENAME) {
                                if (!fAlerting)
                                    MyCellEditor.this.stopCellEditing();
                            }
                        }
                    });

            }
            void settheText(String text) {
                // Sets the field text directly, bypassing the model value.
                fTheField.setText(text);
            }

            public Component getTableCellEditorComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         int row,
                                                         int column) {
                Icon icon = null;
                // set icon if needed
                if (column == fColumnOrder[0]) {
                    // for empty row ...
                    if ((String)fSorter.getValueAt(row, 0) != null) {
                        icon = fSorter.getIconAt(row);
                    }
                }

                Color background = ListColorUtils.getListBackgroundColor(table,
                                                                              row,
                                                                              PlatformInfo.isMacintosh() && isSelected,
                                                                              true);
                Component realEditor = super.getTableCellEditorComponent
                    (table, value, isSelected, row, column);

                // make sure the real editors background is white
                realEditor.setBackground(Color.white);
                realEditor.setFont(fFont);

                // create empty panel with the proper background
                JPanel temp = new JPanel();

                temp.setLayout(new BorderLayout());
                temp.setBackground(background);
                JPanel tempLeft = new JPanel();
                tempLeft.setLayout(new BorderLayout());
                MJLabel lab = new MJLabel();
                lab.setBackground(background);
                lab.setIcon(column == fColumnOrder[0] ? IconUtils.createSelectedIcon(icon): 
                            null);
                lab.setOpaque(true);
                // add realEditor and child with icon only in first column
                temp.add(realEditor, BorderLayout.CENTER);
                tempLeft.add(lab, BorderLayout.WEST);
                tempLeft.add(temp, BorderLayout.CENTER);
                return tempLeft;

            }

            public void cancelCellEditing() {
                // editingStopped is fired, not editingCanceled, so JTable stores the editor value
                // and removes the editor through FileListTable.removeEditor.
                fireEditingStopped();
    
                fCurrentlyEditingRow = -1;
                fCurrentlyEditingCol = -1;

                FileListTable.this.fEditing = false;
            }
            
            public boolean stopCellEditing() {

                String theName = fCurrentFilename;
                int theRow = fCurrentlyEditingRow;

                boolean didSomething = true;
                // The edited text is trimmed before any check.
                String theEditedName = ((String)getCellEditorValue()).trim();
                // Prevent changing the name to end with a '.' when in Windows
                if (PlatformInfo.isWindows()) {
                    // On Windows trailing dots are removed, so "foo.m.." becomes "foo.m".
                    while (theEditedName.endsWith(".")) {
                        theEditedName = theEditedName.substring(0, theEditedName.length()-1);
                    }
                }
                settheText(theEditedName);
                // The editor is removed before the rename or creation runs, since editCommitted
                // may open a new edit.
                fireEditingStopped();
                
                // An empty name reloads the folder and restores the selection rather than renaming
                // anything.
                if (theEditedName.equals("")) {
                    refreshDirectory(true,true);
                } else {
                    didSomething = 
                        editCommitted(theEditedName, theRow);
                }
                // Only a commit clears the editing state; failure paths have already reopened the
                // editor through alertUserAndRename.
                if (didSomething) {
                    sFileTableModel.fireTableDataChanged();

                    // highlight the selected row
                    selectFilename(theEditedName);

                    // A renamed model file also has its old system closed.
                    if (theName.endsWith(".mdl")) {
                        UIFileUtils.closeModelSystem(theName);
                    }

                    FileListTable.this.fEditing = false;
                    fCurrentlyEditingRow = -1;
                    fCurrentlyEditingCol = -1;
                }

                return didSomething;
            }
    }

        class MouseL extends MouseAdapter {

            public void mouseReleased(MouseEvent e) {
                // Any even click count with the left button, such as a double click, opens the
                // selection.
                if ((e.getClickCount() % 2 == 0)
                        && (SwingUtilities.isLeftMouseButton(e))) {
                    FileView.this.openSelectedFiles();
                }
                showPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                enableCommands();
                int clicks = e.getClickCount();
                // Presses with no click count are ignored.
                if (clicks == 0) {
                    return;
                }
                // Even counts belong to a double click and are handled on release.
                switch (clicks % 2) {
                case 0: // Will get this on double click
                    break;
                case 1:

                    Point p = e.getPoint();
                    int row = FileListTable.this.rowAtPoint(p);
                    int col = FileListTable.this.columnAtPoint(p);
                    // making sure we have a real row and
                    // column
                    if ((row != -1) && (col != -1)) {
                        if (PlatformInfo.isMacintosh()) {
                            // The Mac checks for the popup on press.
                            showPopup(e); // Use mousePressed on Mac
                        } else {
                            // calculate a TextX
                            Font f = FileListTable.this.getFont();
                            FontMetrics m = FileListTable.this.getFontMetrics(f);
                            // The clickable area is the text width plus 20 pixels; with 60 pixels
                            // of text, a press 95 pixels into the cell clears the selection.
                            int textX = m.stringWidth(FileListTable.this.getValueAt(
                                    row, col).toString())
                                    + 20;
                            // getting the cell data's x and y
                            Rectangle theCellR = FileListTable.this.getCellRect(row,
                                    col, true);
                            // figuring out if the string was
                            // clicked on
                            if (p.x - theCellR.x >= textX) {
                                FileListTable.this
                                        .changeSelection(-1, -1, false, false);
                            }
                            showPopup(e);
                        }
                    } else {
                        showPopup(e);
                    }
                    break;
                }
            }

            void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    Object thisObj = e.getSource();
                    if (thisObj instanceof Component) {
                        // Commands are refreshed before showing so cut and paste match the
                        // selection.
                        enableCommands(); // Enable cut and paste in popup menu
                        fFilePopupMenu.show((Component) thisObj, e.getX(), e.getY());
                    }
                }
            }

            public void mouseClicked(MouseEvent e) {
                int clicks = e.getClickCount();
                if (clicks == 0) {
                    return;
                }
                switch (clicks % 2) {
                case 0: // Will get this on double click
                    break;
                case 1:

                    // Click-to-rename: a single left click on an already selected name, inside its
                    // text, schedules an edit unless another press arrives first.
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        Date nextDate = new Date();
                        Point p = e.getPoint();
                        int row = FileListTable.this.rowAtPoint(p);
                        int col = FileListTable.this.columnAtPoint(p);
                        // calculate a TextX
                        Font f = FileListTable.this.getFont();
                        FontMetrics m = FileListTable.this.getFontMetrics(f);
                        int textX = m.stringWidth(FileListTable.this.getValueAt(row, col)
                                .toString())
                                + 20;

                        // getting the cell data's x and y
                        Rectangle theCellRect = FileListTable.this.getCellRect(row, col,
                                true);
                        int pClickx = p.x - theCellRect.x;
                        // figuring out if the string was clicked on
                        // if the click is past the string, this is
                        // how we deselect all the cells
                        if (pClickx >= textX) {
                            // Clicking past the text clears the selection away from the Mac and
                            // ends handling of this click.
                            if (!PlatformInfo.isMacintosh()) {
                                FileListTable.this.changeSelection(-1, -1, false,
                                        false);
                            }
                            e.consume();
                            break; // out of switch block
                        }

                        // clicks within the left padding are ignored
                        int padding = 20;

                        // The first 20 pixels are ignored for renaming.
                        if (pClickx < padding) {
                            e.consume();
                            break; // out of switch block
                        }

                        if (getColumnClass(col).equals(Boolean.class)) {
                            return;
                        }

                        boolean isPopupTrigger = MJUtilities
                                .isMacintoshPopupTrigger(e);
                        // Only clicks in the same anchor column as last time, and not Mac popup
                        // clicks, can start a rename.
                        if ((col == fLastAnchorColumn) && !isPopupTrigger) {
                            for (int rowNum = 0; rowNum < fLastSelectedRows.length; rowNum++) {
                                if (fLastSelectedRows[rowNum] == row) {
                                    long nextTime = nextDate.getTime();
                                    long lastTime = fLastDateSelectionChanged.getTime();
                                    // Read once from the desktop double-click time, or 500 ms if
                                    // unavailable; the selection buffer is one fifth of it, so 500
                                    // gives 100 ms.
                                    if (sMultiClickInterval == -1) {
                                        // use desktop preference for double-click
                                        // time
                                        Object intProp = Toolkit.getDefaultToolkit()
                                                .getDesktopProperty(
                                                        "awt.multiClickInterval");
                                        if ((intProp != null)
                                                && (intProp instanceof Integer)) {
                                            sMultiClickInterval = ((Integer) intProp)
                                                    .intValue();
                                        } else {
                                            // default interval
                                            sMultiClickInterval = 500;
                                        }
                                        sEditModeSelChangeBuf = ((int) sMultiClickInterval) / 5;
                                    }
                                    // A click that has just selected the row normally falls inside
                                    // the buffer, so only rows that were already selected start
                                    // editing, and only in the name column.
                                    if ((nextTime - lastTime > sEditModeSelChangeBuf)
                                            && (col == fColumnOrder[0])) { // only allow editing of Name
                                        if (sEditingTimer == null) {
                                            sEditingTimer = new Timer(); // working with a
                                            // static variable
                                        }
                                        EditTT editTask = new EditTT(row, col);
                                        // schedule an edit to occur after the click
                                        // is officially a single click
                                        sEditingTimer.schedule(editTask,
                                                sMultiClickInterval);
                                    }
                                }
                            }
                        }
                        // Recorded for the next click's column check.
                        fLastAnchorColumn = col;
                    }
                    break;
                }
            }

            class EditTT extends TimerTask implements MouseListener {
                int fRow = -1;
                int fCol = -1;

                /**
                 * Registers itself as a mouse listener so any press on the table before it fires
                 * cancels it.
                 */
                public EditTT(int row, int col) {
                    FileListTable.this.addMouseListener(this);
                    fRow = row;
                    fCol = col;
                }

                public void run() {
                    // Runs on the timer thread, so it stops listening and posts the edit to the
                    // event thread.
                    FileListTable.this.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                }

                public boolean cancel() {
                    // Any cancellation also stops listening.
                    FileListTable.this.removeMouseListener(this);
                    return super.cancel();
                }

                public void mousePressed(MouseEvent e) {
                    // Another press means a double click or a new selection, so the pending rename
                    // is dropped.
                    cancel();
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseClicked(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                class DoEdit implements Runnable {
                    public void run() {
                        // Uses the clicked cell and whichever item is selected when the edit
                        // fires.
                        FileListTable.this.startRenameEditing(fRow, fCol,
                                FileView.this.getSelectedItem()); // gets selected
                                                                  // item from
                                                                  // parent
                    }
    }
    }
    }

        private void startRenameEditing(int row, int col, String filename) {
            // The editing flag and cell are set before editCellAt, because isCellEditable checks
            // this cell.
            fEditing = true;
            // Records whether the rename follows a new file or class, so editRename writes the
            // template after renaming.
            fIsNewFileRename = (fCurrentEditOperation == FileView.EditAction.NEW);
            fIsNewClassRename = (fCurrentEditOperation == FileView.EditAction.NEW_CLASS);
            fCurrentEditOperation = FileView.EditAction.RENAME;
            fCurrentlyEditingRow = row;
            fCurrentlyEditingCol = col;
            fCurrentFilename = filename;
            editCellAt(row, col);
            if (!fEditor.getComponent().hasFocus()) {
                // The editor takes focus so its focus handler selects the whole name.
                fEditor.getComponent().requestFocus();
            }
        }

        private void setIsPrimaryFocusOwner(boolean isPrimaryFocusOwner) {
            fIsPrimaryFocusOwner = isPrimaryFocusOwner;
        }

        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }

        public void autoscroll(Point cursor) {
            // Delegates to the AutoScroller built in the constructor.
            fAutoscroller.autoscroll(cursor);
        }

        public Insets getAutoscrollInsets() {
            return fAutoscroller.getAutoscrollInsets();
        }
    }

    /***************** SccFileProvider Methods **********************/

    public void sccStatusChange(String aFile, int aStatus) {
        // do nothing
    }

    /**
     * No saving is done here, so false is reported.
     */
    public boolean save(String aFile) {
        return false;
    }

    /**
     * @param aFile
     *            file in question
     * @return true if open in editor and has unsaved changes, false otherwise
     */
    public boolean isDocumentDirty(String aFile) {
        // Answers from the editor's open documents.
        return MLEditorServices.isDocumentDirty(aFile);
    }

    public void reload(String aFile) {
        // Reloads the document in the editor, passing false.
        MLEditorServices.reloadDocument(aFile, false);
    }

    public java.awt.Frame getFrame(String file) {
        // Uses the enclosing frame whatever the file.
        return getFrame();
    }

    public void addSccFileListener(SccFileListener aListener) {
        // One static slot shared by all views, replaced by each call.
        sFileListener = aListener;
    }

    public void removeSccFileListener(SccFileListener aListener) {
        // if its me unregister
        if (aListener == sFileListener) {
            // Only the listener currently stored is removed.
            sFileListener = null;
        }
    }

    /***************** End SccFileProvider Methods **********************/

    void addFilesToFileClipboard(File[] files, boolean copy) {
        // The handler must exist before its action is set; copy true records COPY and false
        // records MOVE.
        installDefaultTransferHandlerIfNecessary();
        fDefaultTransferHandler.setCurrentAction(copy);
        addFilesToClipboard(files);
    }

    public void cut() {
        // Cut needs a writable current folder and an enabled view.
        if (new File(getCurrentDirectoryName()).canWrite() && this.isEnabled()) {
            invokeAction("cut",TransferHandler.getCutAction());
        }
    }

    public void copy() {
        invokeAction("copy",TransferHandler.getCopyAction());
    }

    public void doCopy() {
        sFileView.copy();
    }

    public void paste(boolean pastingIntoDir) {
        fPastingIntoDir = pastingIntoDir;
        if (this.isEnabled()) {
            // Paste runs only while the view is enabled.
            invokeAction("paste",TransferHandler.getPasteAction());
        }
        // Without auto-refresh the table is reloaded here so pasted files appear.
        if (!CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            // Need to refresh after copy and paste
            this.refreshDirectory(true, true);
        }
    }

        /**
             * Invokes the specified action.
             *
             * @param name  the name of the action specified in the
             * component's map; this map is assumed to be the
             * map returned by <code>getActionMap</code>.
             * @param defaultAction the default action to use if the name
             * lookup fails
             * @see JComponent#getActionMap
             */
            private void invokeAction(String name, Action defaultAction) {
                // Looks in this panel's action map; registerActions put its entries into the
                // table's map, not this one.
                ActionMap am = getActionMap();
                Action a = null;
                if (am != null) {
                    a = am.get(name);
                }
                if (a == null) {
                    // fall back to the default transfer handler's action
                    installDefaultTransferHandlerIfNecessary();
                    a = defaultAction;
                }
                // The event carries the action's name, the latest event time and the current
                // modifiers.
                a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                        (String) a.getValue(Action.NAME),
                        EventQueue.getMostRecentEventTime(), getCurrentEventModifiers()));
            }

            private int getCurrentEventModifiers() {
                int modifiers = 0;
                // Modifiers are taken from the event being dispatched, if it is an input or action
                // event.
                AWTEvent currentEvent = EventQueue.getCurrentEvent();
                if (currentEvent instanceof InputEvent) {
                    modifiers = ((InputEvent) currentEvent).getModifiers();
                } else if (currentEvent instanceof ActionEvent) {
                    modifiers = ((ActionEvent) currentEvent).getModifiers();
                }
                return modifiers;
            }

            private void installDefaultTransferHandlerIfNecessary() {
                // Installed only when the panel has no handler, reusing the shared instance.
                if (getTransferHandler() == null) {
                    if (fDefaultTransferHandler == null) {
                        fDefaultTransferHandler = new FBDefaultTransferHandler();
                    }
                    setTransferHandler(fDefaultTransferHandler);
                }
            }

    /**
     * Clipboard bridge for the TransferHandler cut, copy and paste actions: export puts the
     * selected files on the clipboard and records COPY or MOVE, and import pastes them with that
     * action.
     */
    class FBDefaultTransferHandler extends TransferHandler {
        /**
         * TransferHandler.COPY or MOVE, recorded at export and reused by importData while this
         * view owns the clipboard.
         */
        private int fCurrentAction;

        /**
         * Puts the selected files on the clipboard and records the action.
         */
        @Override
        public void exportToClipboard(JComponent comp, Clipboard clipboard, int action) {
            // The cut action calls this with MOVE and the copy action with COPY; any failure is
            // reported to exportDone as NONE.
            boolean ok = false;
            Transferable t = null;
            try {
                File[] theFiles = getSelectedFilesForEditOperation();
                t = addFilesToClipboard(theFiles);
                fCurrentAction = action;
                ok = true;
            } catch (Exception ce) {
            }
            if (ok) {
                exportDone(comp, t, fCurrentAction);
            } else {
                exportDone(comp, null, NONE);
            }
        }

        @Override
        public void exportDone(JComponent c, Transferable data, int action) {
            // nothing to clean up after an export
        }

        private void setCurrentAction(boolean copy) {
            // Maps the copy flag onto the TransferHandler constants.
            if (copy) {
                fCurrentAction = TransferHandler.COPY;
            } else {
                fCurrentAction = TransferHandler.MOVE;
            }
        }

        public boolean importData(JComponent comp, Transferable t) {
            // Files copied by another program are always pasted as a copy; a cut made here becomes
            // a move.
            int action = TransferHandler.COPY;
            if (fIsClipboardOwner) {
                action = fCurrentAction;
            }
            // Only a standard file-list flavor is accepted; the files themselves are then read
            // from the system clipboard.
            DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
            if (flavor != null) {
                FileView.this.pasteFromClipboard(action);
                return true;
            } else {
                return false;
            }
        }

        private DataFlavor getFlavor(DataFlavor[] flavors) {
            // A null flavor array gives null.
            if (flavors != null) {
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].equals(DataFlavor.javaFileListFlavor)) {
                        return flavors[i];
                    }
                }
            }
            return null;
        }
    }

    public void update() {
        // Merges folder changes into the static view and keeps its selection.
        sFileView.refreshDirectory(false, true);
    }

    public void fileDeleted(FileEvent e) {
        // Forwards deletions to the source-control listener, if one is set.
        if (sFileListener != null) {
            sFileListener.fileDeleted(e);
        }
    }

    /*
     * Implementation of RecycleBinObserver
     */
    public void alertingUser(boolean aStart) {
        // UIFileUtils calls this around its dialogs, so the refresh timer and editor hold off just
        // as they do for alertUser.
        fAlerting = aStart;
    }
}
