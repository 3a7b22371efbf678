package com.mathworks.mde.filebrowser;

import com.jidesoft.swing.TableSearchable;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
 * File browser view: a sortable table of the files in the current folder, with
 * menus, drag and drop, and an optional comment panel below the table.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver  {

    // Shows the text returned by MATLAB in the comment area.
    private class WhosCallback implements CompletionObserver {
        public void completed(int status, Object result) {
            // The result must be a non-null String. Anything else throws here, and the comment
            // area is left unchanged.
            String text = ((String) result).trim();
            fCommentDisplay.setText(text);
        }
    }

    // Popup menu for clicks on the empty area around the table.
    private class PanelPopupMouseAdapter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // An open filename edit is ended before the selection is cleared and the menu shown.
            if (fFileTableView.isEditing()) {
                stopFilenameEditing();
            }
            // The popup is checked on both press and release because isPopupTrigger is true on
            // press on some platforms and on release on others.
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        /**
         * The selection is cleared on every press and release, not only on popup triggers, so the
         * menu applies to the folder rather than to files.
         */
        void showPopup(MouseEvent e) {
            fFileTableView.clearSelection();
            if (e.isPopupTrigger()) {
                Object source = e.getSource();
                if (source instanceof Component) {
                    // Commands are enabled before the menu appears so its items match the
                    // now-empty selection.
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
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                openSelectedFiles();
                // Consuming Enter keeps JTable's own Enter binding from also moving the selection
                // to the next row.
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
            // Only the header whose view index equals fColumnOrder[2] is right-aligned. If the
            // meaning of that array changes, this check has to change with it.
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

        protected boolean isFindPreviousKey(KeyEvent e) {
            return false;
        }

        protected boolean isFindNextKey(KeyEvent e) {
            return false;
        }

        @Override
        protected void keyTypedOrPressed(KeyEvent e) {
            // A deactivate key hides the search popup and is not passed on to the base class.
            if (isDeactivateKey(e)) {
                hidePopup();
                return;
            }
            super.keyTypedOrPressed(e);
        }
    }

    private static final int FILE_LIMIT = 1000;

    /**
     * The value 0x2000 has no option assigned here.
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

    public static final boolean kRevealSelection = true;
    public static final boolean kDontRevealSelection = false;
    
    enum EditAction { RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE};
    
    private static String sSeparator = System.getProperty("file.separator");
    private static FileView sFileView = null;
    private static FileViewTableModel sFileTableModel;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    private final static String NEXT_NAME = "Copy{0}_of_{1}";
    /**
     * On platform code 1 the root is shown with the localized MyComputer label. On every other
     * platform the file separator is shown as the root.
     */
    private final static String sRootDirName = (PlatformInfo.getPlatform() == 1) ? sRes.getString("MyComputer") : sSeparator;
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
    private int fRowHeight = -1;
    private Color fBgColor;
    private Color fFgColor;
    private File fCurrentDir;
    private int fNumFilesInCurrentDir = 0;
 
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
    private boolean fStopLoadNewDir = false;
    private boolean fSimulinkInstalled = false;
    private boolean fAlerting = false;
    private boolean fActionsInitialized = false;
    private EditAction fCurrentEditOperation;
    
    /**
     * Default widths in pixels for model columns 0 to 4. The order starts as the identity, with no
     * columns moved.
     */
    private int [] fColumnWidths = {150, 100, 75, 100, 100};
    private int [] fColumnOrder = {0, 1, 2, 3, 4};
    private int fLastSortByClick = 0;
    private WhosCallback fWhosCallback;
    
    private String fPathName = "";
    private String fCurrentFilename;
    private String fRenameString;
    private Matlab fMatlab;
    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;
    private MJMenuBar fMenuBar;
    private MJMenu fViewMenu;
    private boolean fIsNewFileRename = false;
    private boolean fIsNewClassRename = false;

    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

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
    private boolean fIsClipboardOwner = false;
    private static FBDefaultTransferHandler fDefaultTransferHandler;
    private boolean fPastingIntoDir = true;
    private int fDropFolderRow = -1;
    private int fLastAnchorColumn = -2;
    private int[] fLastSelectedRows = new int[0];
    private Date fLastDateSelectionChanged = new Date();
    private static long sMultiClickInterval = -1L;
    private static int sEditModeSelChangeBuf = -1;
    
    private static Timer sEditingTimer = null;
    private int fCurrentlyEditingRow = -1;
    private int fCurrentlyEditingCol = -1;

    private FileDiffToolMenu fFileDiffToolMenu;
    private SelectedFilesDiffToolAction  fSelectedFilesDiffAction;   

    private static final Color EDITING_BORDER = UIManager.getColor("textText");
    
    public FileView() {
        // Passing -1 has every bit set, so every (option & FLAG) != 0 test below is true and all
        // columns and filters start on. Null widths and order keep the field defaults.
        this(null, -1, null, null);
    }
    
    public FileView(MJFrame frame, int showOptionsSetting,
            int[] columnWidths, int[] columnOrder) 
    {
            if (Matlab.isMatlabAvailable()) 
        {
            fMatlab = new Matlab();
        }
            
            // Each option is one bit, and bits are combined with |. For example, 0x0061 = 0x0001 |
            // 0x0020 | 0x0040 shows M files, folders and modified dates, with everything else off.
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
            if ( columnWidths != null ) {
                // Exactly five entries are copied, one per column. A shorter array throws
                // ArrayIndexOutOfBoundsException, and entries past the fifth are ignored.
                System.arraycopy(columnWidths, 0, fColumnWidths, 0, 5);
            }

            if ( columnOrder != null ) {
                // Same rule as the widths: at least five entries are needed, and only the first
                // five are used.
                System.arraycopy(columnOrder, 0, fColumnOrder, 0, 5);
            }   

            // These statics point at the most recently built view and model, and each new FileView
            // replaces them.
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
            // The table shows the sorter, which wraps sFileTableModel. Data changes go to the
            // wrapped model, and the sorter supplies the row order seen in the view.
            fFileTableView.setModel(fSorter);
            fFileTableView.addKeyListener(new FileViewKeyListener());
            fFileTableView.setCellViewerEnabled(true);
            // use the shared list colors for the table
            ListColorUtils.setupForList(fFileTableView);

            sFileTableModel.setShowHelp(showHelp);

            // Apply the sorted header renderer based on TableSorter
            JTableHeader fileTableHeader = fFileTableView.getTableHeader();
            TableCellRenderer fileTableRenderer = fileTableHeader.getDefaultRenderer();
            TableCellRenderer sorterHeaderRenderer = new MySortedTableHeaderRenderer(fileTableRenderer);
            fileTableHeader.setDefaultRenderer(sorterHeaderRenderer);

            // Sort the Name column on by default
            fFileTableView.setSortedColumn(0);

            // The five TableColumn objects are fetched while all columns are still in the view.
            // Model columns 0 to 4 are name, type, size, modified date and description. The
            // references remain valid after removeColumn drops a column from the view.
            fFileNameColumn = fFileTableView.getColumn(fFileTableView.getColumnName(0));
            fFileTypeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(1));
            fFileSizeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(2));
            fModColumn = fFileTableView.getColumn(fFileTableView.getColumnName(3));
            fDescColumn = fFileTableView.getColumn(fFileTableView.getColumnName(4));

            // clicking a column header sorts on that column
            fFileTableView.getTableHeader().addMouseListener(new SorterMouseAdaptor());

            fScrollPane = new MJScrollPane(fFileTableView);
            // A white viewport keeps the area below the last row white.
            fScrollPane.getViewport().setBackground(Color.white);
            PanelPopupMouseAdapter adaptor = new PanelPopupMouseAdapter();
            // The same adapter is added to the file panel below, so clicks on empty space in
            // either place get the folder popup.
            fScrollPane.getViewport().addMouseListener(adaptor);       
            // With auto-resize off, the stored widths are kept, and the horizontal scroll bar
            // appears when the columns are wider than the view.
            fFileTableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            fScrollPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
            // activate JIDE for searching
            MJUtilities.initJIDE();
            // keep F3 & Shift-F3 from being taken by the search
            final TableSearchable tsearcher = new NoFindKeysSearchable(fFileTableView);
            // Type-to-search matches against column 0, the file names.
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
            // Widths, order and headers are applied while all five columns are present, before the
            // hidden ones are removed below.
            setColumnWidths();
            reorderColumns();
            setColumnHeaders();

            // removeColumn only takes the column out of the view; the model still has five
            // columns.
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

            // The menu and the action share one info object, so both read the same table
            // selection.
            FileViewDiffToolInfo info = new FileViewDiffToolInfo();
            fFileDiffToolMenu = new FileDiffToolMenu(info);
            fSelectedFilesDiffAction = new SelectedFilesDiffToolAction(info); 

            fMenuBar = createMenuBar();
            MWSccManager.registerSccFileProvider(this);
            
            createPopupMenus();
            registerActions();
            fFilePanel = new MJPanel(new BorderLayout());

            fFilePanel.addMouseListener(adaptor);
            fFilePanel.add(fScrollPane, BorderLayout.CENTER);

            // Set up the Whos response handler to take the comment block from
            // the file(s)
            fWhosCallback = new WhosCallback();

            if (fShowCommentBlock) {
                createCommentDisplay();
                // the file list gets all extra space when the split pane is resized
                fFileSplitter = new  MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
                // A weight of 1 gives all extra height to the file list when the pane grows. The
                // divider starts at 70% of the height.
                fFileSplitter.setResizeWeight(1);
                add(fFileSplitter, BorderLayout.CENTER);
                fFileSplitter.setDividerLocation(.7);
            } else {
                add(fFilePanel, BorderLayout.CENTER);
            }
            // Set up new member variable fSimulinkInstalled
            if(fMatlab != null) 
        {
                // The path is built with '/' regardless of the platform separator.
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
                                          // MATLAB's exist returns 7 when the name is a folder.
                                          // The New Model action is enabled only when the call
                                          // succeeds with a single value of 7. On an error status
                                          // or a non-double result, neither the action nor
                                          // fSimulinkInstalled is touched, so the flag stays at
                                          // its false default.
                                          simulinkInstalled = (vals.length == 1) && (vals[0] == 7.0);
                                          fNewModelAction.setEnabled(simulinkInstalled);
                                          fSimulinkInstalled = simulinkInstalled;
                                      }
                                  }
                              });
            }

            String dirName = System.getProperty("user.dir");
            // A null or empty user.dir leaves the path at its empty default.
            if (dirName != null && !dirName.equals("")) {
                setPathNameWithoutChangingCWD(dirName);
            }

            enableFileFilters();
            // when the order of columns changes, set the ordering of
            // columns to be what was set last
            fFileTableView.getColumnModel().addColumnModelListener(new ColumnOrderListener());

            startTimerThread();

            // Allow drag and drop transfers from outside of this.  This does not
            // handle drags originating inside.
            FileViewDragDropImpl dndi = FileViewDragDropImpl.getInstance(this);
            // Drop targets are set on both the viewport and the table, so drops onto the empty
            // area below the rows are accepted too.
            new DropTarget(fScrollPane.getViewport(), dndi);
            new DropTarget(fFileTableView, dndi); 
            // Make this a dragsource for drags initiated inside.
            fDragSource = new DragSource();
            // The drag-and-drop object must also implement DragGestureListener, or this cast
            // throws ClassCastException.
            DragGestureListener dgl = (DragGestureListener) dndi;             
            fDragSource.createDefaultDragGestureRecognizer(fFileTableView, 
                                                           DnDConstants.ACTION_COPY_OR_MOVE,
                                                           dgl);
        }
    
    public class FileViewDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo {
        public File getFile() {
            String[] selList = getSelectedFiles();
            // Only the first selected file is used. With no selection, or a null list, the result
            // is null.
            return selList == null || selList.length < 1 ? null : new File(selList[0]);
        }
        public File[] getFiles() {
            String[] selList = getSelectedFiles();
            // A null selection gives null, and an empty selection gives an empty array.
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
                File autoSaveFile = AutoSaveUtils.translateToAutoSaveFile(file.getName(), file.getParent());
                // The autosave file is returned only if it exists on disk.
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
            // True only when exactly one file is selected.
            return  selList != null && selList.length == 1;            
        }
        public void executeDiffRunnable(Runnable r) {
            // in browser, no extra work to be done to get context
            r.run();
        }        
        /**
         * Files listed in the browser are never treated as dirty or as editor buffers.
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

}
