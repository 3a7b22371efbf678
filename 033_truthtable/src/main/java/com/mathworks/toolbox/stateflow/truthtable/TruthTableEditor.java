/*
 * Edits a truth table as two grids, a condition grid (predTblEditor) and an action grid
 * (actTblEditor), in one frame, and relays edits, settings and commands to MATLAB by calling the
 * sf function with this object's id. The constructor builds the grid editors first, then the
 * action objects, then the menus and toolbar that wrap those actions, then places the two grid
 * panels in a split pane or a tabbed pane. Most edit commands go to whichever grid editor is
 * active, and the updateSf* methods push changes back unless the static synchronizeData flag is
 * off. Shared state is a lock flag that freezes the controls, a dirty flag shown as a trailing '*'
 * in the title, and an undo stack. Many public setters queue their Swing work on the event thread
 * with invokeLater.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* package */
class TruthTableEditor extends MJFrame {
    /**
     * UNDERSPEC_* values are stored in diag_under_spec and sent unchanged as the mode of
     * updateSfDiagnostic("underspec", ...); when ticking the menu, setUnderSpecDiagMode treats any
     * value other than WARNING or IGNORE as ERROR.
     */
    public static final int UNDERSPEC_ERROR = 0;

    public static final int UNDERSPEC_WARNING = 1;

    public static final int UNDERSPEC_IGNORE = 2;

    /**
     * OVERSPEC_* values play the same role for diag_over_spec and the "overspec" diagnostic;
     * unknown values tick the Error item.
     */
    public static final int OVERSPEC_ERROR = 0;

    public static final int OVERSPEC_WARNING = 1;

    public static final int OVERSPEC_IGNORE = 2;

    /**
     * LANG_* values are held in lang_setting and passed to updateSfLanguage; the menu ticks the
     * classic item for any value other than LANG_EM.
     */
    public static final int LANG_SFCLASSIC = 0;

    public static final int LANG_EM = 1;

    /**
     * LAYOUT_NO_VIEW only holds until initializeTTEditor installs the split view; after that
     * layout_setting is only ever split or tabbed.
     */
    public static final int LAYOUT_NO_VIEW = -1;

    public static final int LAYOUT_SPLIT_VIEW = 0;

    public static final int LAYOUT_TABBED_VIEW = 1;

    /* EDIT MODES */
    protected static final int EDIT_MODE_CELL = 0;
    /**
     * EDIT_MODE_* label the kind of change recorded on the undo stack; stopEditingCell registers
     * EDIT_MODE_CELL when a typed cell value differs from the stored one.
     */
    protected static final int EDIT_MODE_SWAP = 1;
    protected static final int EDIT_MODE_ADD = 2;
    protected static final int EDIT_MODE_DELETE = 3;
    protected static final int EDIT_MODE_COMPACT = 4;
    protected static final int EDIT_MODE_UNCOMPACT = 5;
    protected static final int EDIT_MODE_MOVE = 6;
    
    /* EDIT TYPES */
    protected static final int EDIT_TYPE_ROW = 0;
    protected static final int EDIT_TYPE_COLUMN = 1;

    /* EDIT TABLE TYPES */
    protected static final int EDIT_TABLE_PREDICATE = 0;
    /**
     * EDIT_TABLE_* select a grid: they are the tableType argument of every updateSf* call, the
     * first field of stopEditingCell's result, and also the tab index in tabbed view (condition
     * tab 0, action tab 1).
     */
    protected static final int EDIT_TABLE_ACTION = 1;
    
    /* macros for row height */
    protected static final int ROW_HEIGHT_DEFAULT = 55;
    protected static final int ROW_HEIGHT_MINIMUM = 30;

    // ======================== STATIC DATA ========================

    private static Matlab fMatlab = new Matlab();
    /**
     * Installation root with forward slashes and a trailing slash, set once by the static
     * initializer below; iconPath is built from it.
     */
    private static String matlabRoot;
    private static String iconPath;

    /**
     * Package access so other classes in this package can build paths under the same normalized
     * root.
     */
    static String getMatlabRoot() {
        return matlabRoot;
    }

    /**
     * Source images for the two custom drag cursors built in the static initializer.
     */
    private static Image moveRowCursorImg;
    private static Image moveColumnCursorImg;
    /**
     * Cursors are created once per class load and shared by every editor instance.
     */
    protected static Cursor defaultCursor;
    protected static Cursor sResizeCursor;
    protected static Cursor eResizeCursor;
    protected static Cursor moveRowCursor;
    protected static Cursor moveColumnCursor;

    static {
        // Backslashes become slashes and a slash is appended, so a root such as C:\apps\m becomes
        // C:/apps/m/ and file names can be appended directly.
        matlabRoot = Matlab.matlabRoot();
        matlabRoot = matlabRoot.replace('\\','/')+"/";
        iconPath = getMatlabRoot() + "toolbox/shared/dastudio/resources/";
        // Toolkit.getImage returns at once and loads the image in the background, so the images
        // may still be loading when the cursors are created.
        moveRowCursorImg = Toolkit.getDefaultToolkit().getImage(iconPath + "move_row_up_down.gif");
        moveColumnCursorImg = Toolkit.getDefaultToolkit().getImage(iconPath + "move_col_left_right.gif");
        defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        sResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        eResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        // The hotspot (15,15) is the pixel of the cursor image that marks the pointer position.
        moveRowCursor = Toolkit.getDefaultToolkit().createCustomCursor(moveRowCursorImg, new Point(15,15), "MoveRow");
        moveColumnCursor = Toolkit.getDefaultToolkit().createCustomCursor(moveColumnCursorImg, new Point(15,15), "MoveColumn");
    }

    /**
     * Static, so this one switch covers every editor: when false, each updateSf* method except
     * updateSfData returns before calling MATLAB, and the constructor's push of default tables is
     * skipped too.
     */
    private static boolean synchronizeData = true;
    public static void setSynchronizeData(boolean doSync) {
        TruthTableEditor.synchronizeData = doSync;
    }
    public static boolean useSynchronizeData() {
        return TruthTableEditor.synchronizeData;
    }

    // ======================== INSTANCE DATA ========================

    private int diag_over_spec = UNDERSPEC_ERROR;

    /**
     * Last mode accepted by setUnderSpecDiagMode; compared there so an unchanged mode sends no
     * update.
     */
    private int diag_under_spec = OVERSPEC_ERROR;

    /**
     * Last language accepted by setLanguage; compared there the same way.
     */
    private int lang_setting = LANG_SFCLASSIC;

    private int layout_setting = LAYOUT_NO_VIEW;

    /**
     * Set by setIsTruthTableBlock; that method decides which menus hold the input and output data
     * items.
     */
    private boolean fIsTTBlock = false;

    /**
     * Passed as the object id in every request this class sends to MATLAB; setObjectId changes it
     * for later requests only.
     */
    private int _sfObjectId;

    /**
     * Mirrors a trailing '*' in the window title; only setDirty changes it, and setTitleFromSf
     * reads it to keep the marker.
     */
    private boolean isDirty;

    /**
     * Only changed inside lock, on the event thread; while true every set*ButtonEnable method
     * returns without effect.
     */
    private boolean isLocked = false;

    /**
     * At most one grid editor is active at a time, switched by setActiveTable; most commands test
     * predTblEditor.isActive() and otherwise go to actTblEditor.
     */
    private PredicateTableEditor predTblEditor;

    private ActionTableEditor actTblEditor;

    /**
     * Reset whenever a whole table is replaced or the editor is recycled.
     */
    private TruthTableEditorUndoStack undoStack;

    /**
     * Supplies every visible string; it is loaded in a static initializer, so a missing bundle
     * makes class initialization fail.
     */
    private static ResourceBundle res;

    static {
        res = ResourceBundle
                .getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    }

    /**
     * Toolbar buttons; most wrap the same action object as the matching menu item.
     */
    private MJButton btnAddRow;

    private MJButton btnAddCol;

    private MJButton btnCompact;

    private MJButton btnGotoEditor;

    private MJButton btnGotoExplorer;

    private MJButton btnCompile;

    private MJButton btnViewContent;
    
    private MJButton btnUndo;

    private MJButton btnRedo;
    
    private MJButton btnSave;
    
    private MJButton btnPrint;
    
    private MJButton btnCut;
    
    private MJButton btnCopy;
    
    private MJButton btnPaste;

    /**
     * Snapshot fields written by saveButtonStates before locking and read by restoreButtonStates
     * after unlocking.
     */
    private boolean btnAddRowState;

    private boolean btnAddColState;

    private boolean btnCompactState;

    private boolean btnCompileState;

    private boolean btnUndoState;

    private boolean btnRedoState;

    private boolean btnSaveState;

    private boolean btnPrintState;

    private boolean btnCutState;

    private boolean btnCopyState;

    private boolean btnPasteState;
    
    /**
     * Delete has no toolbar button, so its snapshot is taken from deleteMenuItem.
     */
    private boolean btnDeleteState;
    
    private JMenu fileMenu;

    private JMenu langMenu;

    private JMenu editMenu;

    private JMenu deMenu;
    
    private JMenu addDataMenu;

    private JMenu addPortsMenu;
        
    private JMenu helpMenu;

    private JMenu settingMenu;

    /**
     * The two diagnostic submenus are disabled as a whole while locked.
     */
    private JMenu underSpec;

    private JMenu overSpec;

    private JMenu layoutMenu;
    
    /**
     * Listens to both table models; removed around programmatic table changes so those changes are
     * not reported to it.
     */
    private TruthTableModelListener dirtyListener;
    
    /**
     * Maps the selected tab to the active grid; detached whenever this code changes the tab
     * selection itself.
     */
    private ChangeListener tabbedPaneChangeListener;
    
    private JMenuBar menuBar = new JMenuBar();

    /**
     * Both containers exist for the frame's whole life; only one of them is in the content pane at
     * a time.
     */
    private JSplitPane splitPane;

    private JTabbedPane tabbedPane;
    
    private JPanel topPanel;    
    
    private TruthTableGlassPane glassPane;
    
    private MJToolBar toolBar;

    // action objects
    private GenerateTableAction generateTableAction;

    /**
     * Action objects are created once in addTruthTableActions, each bound to this editor, and then
     * shared by buttons and menu items.
     */
    private PrintTableAction printTableAction;

    private HelpTableAction helpTableAction;

    private HelpDeskTableAction helpDeskAction;

    private AddRowAction rowAddAction;

    private AddColumnAction columnAddAction;

    private DeleteRowColumnAction rowColumnDeleteAction;

    private CompactionAction compactionAction;

    private MoveColumnLeftAction moveColumnLeftAction;

    private MoveColumnRightAction moveColumnRightAction;

    private UpRowAction upRowAction;

    private DownRowAction downRowAction;

    private CloseTruthTableAction closeTruthTableAction;
    
    private GotoExplorerTableAction gotoExplorerTableAction;
    
    private GotoEditorTableAction gotoEditorTableAction;
    
    private UndoTableAction undoAction;

    private RedoTableAction redoAction;

    private CutTableAction cutAction;

    private CopyTableAction copyAction;

    private PasteTableAction pasteAction;

    private DeleteTableAction deleteAction;

    private SaveModelTableAction saveModelAction;

    private LangSfClassicAction langSfClassicAction;

    private LangEmAction langEmAction;

    private UnderSpecErrorTruthTableAction underSpecErrorAction;

    private UnderSpecWarningTruthTableAction underSpecWarningAction;

    private UnderSpecNoneTruthTableAction underSpecNoneAction;

    private OverSpecErrorTruthTableAction overSpecErrorAction;

    private OverSpecWarningTruthTableAction overSpecWarningAction;

    private OverSpecNoneTruthTableAction overSpecNoneAction;
    
    private ExportAsHtmlTableAction exportAsHtmlAction;
    
    // file menu menu items
    private MJMenuItem closeMenuItem;

    private MJMenuItem printMenuItem;

    // edit menu items

    private MJMenuItem addRowMenuItem;

    private MJMenuItem addColumnMenuItem;

    private MJMenuItem compactMenuItem;

    private MJMenuItem generateMenuItem;

    private MJMenuItem moveColumnLeftMenuItem;

    private MJMenuItem moveColumnRightMenuItem;

    private MJMenuItem upRowMenuItem;

    private MJMenuItem downRowMenuItem;

    // help menu items
    private MJMenuItem truthTableHelpMenuItem;

    private MJMenuItem helpDeskMenuItem;

    private MJMenuItem cutMenuItem;

    private MJMenuItem pasteMenuItem;

    private MJMenuItem deleteMenuItem;

    private MJMenuItem copyMenuItem;

    private MJMenuItem undoMenuItem;

    private MJMenuItem redoMenuItem;

    private MJMenuItem saveModelMenuItem;

    private MJMenuItem exportAsHtmlMenuItem;
    
    /**
     * Check-box items for the diagnostic modes; the one-ticked-per-group rule is kept by the
     * invokeLater code in setUnderSpecDiagMode and setOverSpecDiagMode, not by a button group.
     */
    private MJCheckBoxMenuItem underSpecErrorMenuItem;

    private MJCheckBoxMenuItem underSpecWarningMenuItem;

    private MJCheckBoxMenuItem underSpecNoneMenuItem;

    private MJCheckBoxMenuItem overSpecErrorMenuItem;

    private MJCheckBoxMenuItem overSpecWarningMenuItem;

    private MJCheckBoxMenuItem overSpecNoneMenuItem;

    /**
     * Language check boxes; setLanguage clears both and ticks one.
     */
    private MJCheckBoxMenuItem langSfClassicMenuItem;

    private MJCheckBoxMenuItem langEmMenuItem;

    /**
     * Layout check boxes; setSplitViewLayout and setTabbedViewLayout always set both so exactly
     * one stays ticked.
     */
    private MJCheckBoxMenuItem tabbedViewMenuItem;

    private MJCheckBoxMenuItem splitViewMenuItem;

    // Add data menu items
    private MJMenuItem addDataLocalMenuItem;
    /**
     * The input and output items move between addDataMenu and addPortsMenu in
     * setIsTruthTableBlock.
     */
    private MJMenuItem addDataInputMenuItem;
    private MJMenuItem addDataOutputMenuItem;
    private MJMenuItem addDataConstMenuItem;
    private MJMenuItem addDataParamMenuItem;
    private MJMenuItem addDataDSMMenuItem;
    private MJMenuItem addDataTmpMenuItem;
    private MJMenuItem manageDeMenuItem;
    
    // Add Port data items
    private MJMenuItem addFcnCallOutputMenuItem;
    /**
     * Port items call addSfEvent rather than addSfData.
     */
    private MJMenuItem addInputTriggerMenuItem;


    /**
     * Either table argument may be null: a default grid editor is then built and its initial
     * contents are sent to MATLAB as a whole array; given arrays are used as they are and nothing
     * is sent for them.
     */
    public TruthTableEditor(int objectId, String[][] predicateTable, String[][] actionTable) {
        super("Truth Table Editor"); 
        // Stored first because the updateSfArray calls below send this id.
        _sfObjectId = objectId;

        if(predicateTable == null) {
            predTblEditor = new PredicateTableEditor();
            updateSfArray(EDIT_TABLE_PREDICATE, predTblEditor.getStringArray());
        } else {
            predTblEditor = new PredicateTableEditor(predicateTable);
        }
        predTblEditor.setTruthTable(this);

        if(actionTable == null) {
            actTblEditor = new ActionTableEditor();
            updateSfArray(EDIT_TABLE_ACTION, actTblEditor.getStringArray());
        } else {
            actTblEditor = new ActionTableEditor(actionTable);
        }

        actTblEditor.setTruthTable(this);
        // Closing is left to the window listener installed in initializeTTEditor, which stops
        // editing and asks MATLAB to destroy the UI instead of letting Swing hide the frame.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Needs both grid editors to exist, since it lays out their panels and sets the active
        // one.
        initializeTTEditor();       
    }


    public void setObjectId(int objectId) {
        _sfObjectId = objectId;
    }

    /**
     * Moves keyboard focus to the active grid's title label, which takes focus out of any cell;
     * requestFocusInWindow may be refused, and then nothing changes.
     */
    protected void cellLoseFocus() {
        JLabel titleLabel;
        if (predTblEditor.isActive()) {
            titleLabel = predTblEditor.getTitleLabel();
        } else {
            titleLabel = actTblEditor.getTitleLabel();
        }
        titleLabel.requestFocusInWindow();
    }

    /**
     * Goes through the set*Enable methods, which are ignored once isLocked is true, so lock calls
     * this before setting the flag. Language actions, data and port menus, and all six diagnostic
     * actions are disabled directly.
     */
    private void disableButtons() {
        setAddRowButtonEnable(false);
        setAddColButtonEnable(false);
        setGenerateButtonEnable(false);
        setUndoButtonEnable(false);
        setRedoButtonEnable(false);
        setCompactButtonEnable(false);
        setLeftButtonEnable(false);
        setRightButtonEnable(false);
        setUpButtonEnable(false);
        setDownButtonEnable(false);
        setCutButtonEnable(false);
        setCopyButtonEnable(false);
        setPasteButtonEnable(false);
        setDeleteButtonEnable(false);
        langSfClassicAction.setEnabled(false);
        langEmAction.setEnabled(false);
        addDataMenu.setEnabled(false);
        addPortsMenu.setEnabled(false);
        underSpecErrorAction.setEnabled(false);
        underSpecWarningAction.setEnabled(false);
        underSpecNoneAction.setEnabled(false);
        overSpecErrorAction.setEnabled(false);
        overSpecWarningAction.setEnabled(false);
        overSpecNoneAction.setEnabled(false);
        underSpec.setEnabled(false);
        overSpec.setEnabled(false);
    }

    /**
     * Reapplies the snapshot; lock clears isLocked first so these setters take effect. Language,
     * data and port menus and diagnostic controls are simply re-enabled, not restored from a
     * snapshot.
     */
    private void restoreButtonStates() {
        setCutButtonEnable(btnCutState);
        setCopyButtonEnable(btnCopyState);
        setPasteButtonEnable(btnPasteState);
        setDeleteButtonEnable(btnDeleteState);
        setAddRowButtonEnable(btnAddRowState);
        setAddColButtonEnable(btnAddColState);
        setUndoButtonEnable(btnUndoState);
        setRedoButtonEnable(btnRedoState);
        setGenerateButtonEnable(btnCompileState);
        setCompactionButtonEnable(btnCompactState);
        langSfClassicAction.setEnabled(true);
        langEmAction.setEnabled(true);
        addDataMenu.setEnabled(true);
        addPortsMenu.setEnabled(true);
        underSpecErrorAction.setEnabled(true);
        underSpecWarningAction.setEnabled(true);
        underSpecNoneAction.setEnabled(true);
        overSpecErrorAction.setEnabled(true);
        overSpecWarningAction.setEnabled(true);
        overSpecNoneAction.setEnabled(true);
        underSpec.setEnabled(true);
        overSpec.setEnabled(true);
    }

    /**
     * Must run before disableButtons, or the snapshot would record every control as disabled.
     */
    private void saveButtonStates() {
        btnAddRowState = btnAddRow.isEnabled();
        btnAddColState = btnAddCol.isEnabled();
        btnCompileState = btnCompile.isEnabled();
        btnUndoState = btnUndo.isEnabled();
        btnRedoState = btnRedo.isEnabled();
        btnCompactState = btnCompact.isEnabled();
        btnCopyState = btnCopy.isEnabled();
        btnPasteState = btnPaste.isEnabled();
        btnCutState = btnCut.isEnabled();
        btnDeleteState = deleteMenuItem.isEnabled();
        btnPrintState = btnPrint.isEnabled();
        btnSaveState = btnSave.isEnabled();         
    }    
           
    /**
     * Callers keep add and remove balanced, bracketing each programmatic table change between
     * removeModelDirtyListener and addModelDirtyListener.
     */
    protected void addModelDirtyListener() {
        predTblEditor.getPredicateTableModel().addTableModelListener(dirtyListener);
        actTblEditor.getActionTableModel().addTableModelListener(dirtyListener);
    }

    protected void removeModelDirtyListener() {
        predTblEditor.getPredicateTableModel().removeTableModelListener(dirtyListener);
        actTblEditor.getActionTableModel().removeTableModelListener(dirtyListener);
    }

    /**
     * Appends '*' when dirty so a title set from MATLAB keeps the unsaved marker, e.g. "chart"
     * becomes "chart*". isDirty is read at call time; setTitle itself is queued on the event
     * thread.
     */
    public void setTitleFromSf(String title) {
        final String  titleStr;

        if (isDirty) {
            titleStr = title.concat("*");
        } else {
            titleStr = title;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setTitle(titleStr);
            }
        });
    }
    
    /**
     * Requires the action objects and topPanel to exist; the toolbar goes on the south side of
     * topPanel, which sits at the top of the content pane.
     */
    private void addTruthTableToolBar() {
        toolBar = new MJToolBar();
        toolBar.setFloatable(false);

        // One-pixel margins keep the icon buttons compact.
        Insets insets = new Insets(1, 1, 1, 1);

        btnAddRow = new MJButton(rowAddAction);
        btnAddRow.setName("addRowButton");
        btnAddRow.setIcon(new ImageIcon(iconPath + "append_row.gif"));
        btnAddRow.setMargin(insets);
        btnAddRow.setToolTipText(res.getString("truthTable.addRowToolTip"));

        btnAddCol = new MJButton(columnAddAction);
        btnAddCol.setIcon(new ImageIcon(iconPath + "append_col.gif"));
        btnAddCol.setMargin(insets);
        btnAddCol.setName("addColumnButton");
        btnAddCol.setToolTipText(res.getString("truthTable.addColumnToolTip"));

        btnCompact = new MJButton(compactionAction);
        btnCompact.setName("compactButton");
        btnCompact.setIcon(new ImageIcon(iconPath + "compaction.gif"));
        btnCompact.setMargin(insets);
        btnCompact.setToolTipText(res.getString("truthTable.compactToolTip"));

        btnCompile = new MJButton(generateTableAction);
        btnCompile.setName("generateButton");
        btnCompile.setIcon(new ImageIcon(iconPath + "error_check.gif"));
        btnCompile.setMargin(insets);
        btnCompile.setToolTipText(res.getString("truthTable.generateDiagramTip"));

        btnGotoEditor = new MJButton(gotoEditorTableAction);
        btnGotoEditor.setName("gotoEditorButton");
        btnGotoEditor.setIcon(new ImageIcon(iconPath + "up.gif"));
        btnGotoEditor.setMargin(insets);
        btnGotoEditor.setToolTipText(res.getString("truthTable.gotoEditorTip"));
        btnGotoEditor.setEnabled(true);

        // This button is built from an icon, not an action, and lock does not disable it.
        btnViewContent = new MJButton(new ImageIcon(iconPath + "view_gen_code.gif"));        
        btnViewContent.setName("viewContentButton");
        btnViewContent.setMargin(insets);
        btnViewContent.setToolTipText(res.getString("truthTable.viewContentTip"));
        btnViewContent.setEnabled(true);
        btnViewContent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewContent();
            }
        });
        
        btnGotoExplorer = new MJButton(gotoExplorerTableAction);
        btnGotoExplorer.setName("gotoExplorerrButton");
        btnGotoExplorer.setIcon(new ImageIcon(iconPath + "data_ports_manager.gif"));
        btnGotoExplorer.setMargin(insets);
        btnGotoExplorer.setToolTipText(res.getString("truthTable.gotoExplorerTip"));
        btnGotoExplorer.setEnabled(true);
        
        btnSave = new MJButton(saveModelAction);
        btnSave.setName("saveModelButton");
        btnSave.setIcon(new ImageIcon(iconPath + "save.gif"));
        btnSave.setMargin(insets);
        btnSave.setToolTipText(res.getString("truthTable.saveModelMenuText"));
        btnSave.setEnabled(true);       
        
        btnPrint = new MJButton(printTableAction);
        btnPrint.setName("printButton");
        btnPrint.setIcon(new ImageIcon(iconPath + "print.gif"));
        btnPrint.setMargin(insets);
        btnPrint.setToolTipText(res.getString("truthTable.printMenuItemText"));
        btnPrint.setEnabled(true);    
        
        btnCut = new MJButton(cutAction);
        btnCut.setName("cutButton");
        btnCut.setIcon(new ImageIcon(iconPath + "cut.gif"));
        btnCut.setMargin(insets);
        btnCut.setToolTipText(res.getString("truthTable.cutMenuText"));
        btnCut.setEnabled(true);
        
        btnCopy = new MJButton(copyAction);
        btnCopy.setName("copyButton");
        btnCopy.setIcon(new ImageIcon(iconPath + "copy.gif"));
        btnCopy.setMargin(insets);
        btnCopy.setToolTipText(res.getString("truthTable.copyMenuText"));
        btnCopy.setEnabled(true);
        
        btnPaste = new MJButton(pasteAction);
        btnPaste.setName("pasteButton");
        btnPaste.setIcon(new ImageIcon(iconPath + "paste.gif"));
        btnPaste.setMargin(insets);
        btnPaste.setToolTipText(res.getString("truthTable.pasteMenuText"));
        btnPaste.setEnabled(true);
        
        btnUndo = new MJButton(undoAction);
        btnUndo.setName("undoButton");
        btnUndo.setIcon(new ImageIcon(iconPath + "undo.gif"));
        btnUndo.setMargin(insets);
        btnUndo.setToolTipText(res.getString("truthTable.undoTip"));
        btnUndo.setEnabled(true);

        btnRedo = new MJButton(redoAction);
        btnRedo.setName("redoButton");
        btnRedo.setIcon(new ImageIcon(iconPath + "redo.gif"));
        btnRedo.setMargin(insets);
        btnRedo.setToolTipText(res.getString("truthTable.redoTip"));
        btnRedo.setEnabled(true);

        // The add order below fixes the left-to-right layout: save and print, row, column and
        // compact, undo and redo, generate, then view, explorer and editor.
        toolBar.addSeparator();
        
        toolBar.add(btnSave);
        toolBar.add(btnPrint);
        
        toolBar.addSeparator();
        
        toolBar.add(btnAddRow);
        toolBar.add(btnAddCol);
        toolBar.add(btnCompact);
        
        toolBar.addSeparator();        
        
        toolBar.add(btnUndo);
        toolBar.add(btnRedo);
        
        toolBar.addSeparator();

        toolBar.add(btnCompile);

        toolBar.addSeparator();

        toolBar.add(btnViewContent);

        toolBar.add(btnGotoExplorer);
        toolBar.add(btnGotoEditor);
        topPanel.add(toolBar, BorderLayout.SOUTH);
    }

   /**
    * Add "File" Menu items to the TT Editor.
    */

    private void addFileMenuItems() {
        // Accelerators here use CTRL_MASK, which is the Control key on every platform.
        saveModelMenuItem = new MJMenuItem(saveModelAction);
        saveModelMenuItem.setText(res.getString("truthTable.saveModelMenuText"));
        saveModelMenuItem.setName("saveModelMenuItem");
        
        KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        saveModelMenuItem.setAccelerator(ctrlS);
        
        closeMenuItem = new MJMenuItem(closeTruthTableAction);
        closeMenuItem.setName("closeMenuItem");
        closeMenuItem.setText(res.getString("truthTable.closeMenuItemText"));

        KeyStroke ctrlW = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK);
        closeMenuItem.setAccelerator(ctrlW);

        printMenuItem = new MJMenuItem(printTableAction);
        printMenuItem.setText(res.getString("truthTable.printMenuItemText"));
        printMenuItem.setName("printMenuItem");     

        KeyStroke ctrlP = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
        printMenuItem.setAccelerator(ctrlP);
        
        exportAsHtmlMenuItem = new MJMenuItem(exportAsHtmlAction);
        exportAsHtmlMenuItem.setText(res.getString("truthTable.exportHTMLMenuItemText"));
        exportAsHtmlMenuItem.setName("exportAsHtmlMenuItem");     
        KeyStroke ctrlE = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK);
        exportAsHtmlMenuItem.setAccelerator(ctrlE);

        fileMenu.add(saveModelMenuItem);
        fileMenu.add(printMenuItem);
        fileMenu.add(exportAsHtmlMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(closeMenuItem);
    }

   /**
    * Add "Edit" Menu items to the TT Editor.
    */

    private void addEditMenuItems() {
        undoMenuItem = new MJMenuItem(undoAction);
        KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
        undoMenuItem.setAccelerator(ctrlZ);
        undoMenuItem.setText(res.getString("truthTable.undoMenuText"));
        undoMenuItem.setName("undoMenuItem");

        redoMenuItem = new MJMenuItem(redoAction);
        redoMenuItem.setText(res.getString("truthTable.redoMenuText"));
        redoMenuItem.setName("redoMenuItem");
        KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK);
        redoMenuItem.setAccelerator(ctrlY);

        cutMenuItem = new MJMenuItem(cutAction);
        cutMenuItem.setName("cutMenuItem");
        cutMenuItem.setText(res.getString("truthTable.cutMenuText"));
        KeyStroke ctrlX = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
        cutMenuItem.setAccelerator(ctrlX);

        deleteMenuItem = new MJMenuItem(deleteAction);
        deleteMenuItem.setName("delMenuItem");
        deleteMenuItem.setText(res.getString("truthTable.DeleteMenuItemText"));
        // Plain Delete with no modifier.
        KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        deleteMenuItem.setAccelerator(del);

        copyMenuItem = new MJMenuItem(copyAction);
        copyMenuItem.setText(res.getString("truthTable.copyMenuText"));
        copyMenuItem.setName("copyMenuItem");
        KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        copyMenuItem.setAccelerator(ctrlC);

        pasteMenuItem = new MJMenuItem(pasteAction);
        pasteMenuItem.setText(res.getString("truthTable.pasteMenuText"));
        pasteMenuItem.setName("pasteMenuItem");
        KeyStroke ctrlV = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
        pasteMenuItem.setAccelerator(ctrlV);

        addRowMenuItem = new MJMenuItem(rowAddAction);
        addRowMenuItem.setText(res.getString("truthTable.addRowMenuItemText"));
        addRowMenuItem.setName("addRowMenuItem");

        addColumnMenuItem = new MJMenuItem(columnAddAction);
        addColumnMenuItem.setText(res.getString("truthTable.addColumnMenuItemText"));
        addColumnMenuItem.setName("addColumnMenuItem");

        /*
         * Move column left
         */
        moveColumnLeftMenuItem = new MJMenuItem(moveColumnLeftAction);
        moveColumnLeftMenuItem.setName("moveColumnLeftMenuItem");
        moveColumnLeftMenuItem.setText(res.getString("truthTable.moveColumnLeftMenuItemText"));
        // Move items start disabled; setLeftButtonEnable and its siblings enable them later.
        moveColumnLeftMenuItem.setEnabled(false);
        KeyStroke leftKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
        moveColumnLeftMenuItem.setAccelerator(leftKey);
        /*
         * Move column right
         */
        moveColumnRightMenuItem = new MJMenuItem(moveColumnRightAction);
        moveColumnRightMenuItem.setName("moveColumnRightMenuItem");
        moveColumnRightMenuItem.setText(res.getString("truthTable.moveColumnRightMenuItemText"));
        moveColumnRightMenuItem.setEnabled(false);
        KeyStroke rightKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
        moveColumnRightMenuItem.setAccelerator(rightKey);
        /*
         * Move row up menu item
         */
        upRowMenuItem = new MJMenuItem(upRowAction);
        upRowMenuItem.setName("moveRowUpMenuItem");
        upRowMenuItem.setText(res.getString("truthTable.moveRowUpMenuItemText"));
        upRowMenuItem.setEnabled(false);
        KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK);
        upRowMenuItem.setAccelerator(upKey);
        /*
         * Move row down menu item
         */
        downRowMenuItem = new MJMenuItem(downRowAction);
        downRowMenuItem.setName("moveRowDownMenuItem");
        downRowMenuItem.setText(res.getString("truthTable.moveRowDownMenuItemText"));
        downRowMenuItem.setEnabled(false);
        KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
        downRowMenuItem.setAccelerator(downKey);

        compactMenuItem = new MJMenuItem(compactionAction);
        compactMenuItem.setName("compactMenuItem");
        compactMenuItem.setText(res.getString("truthTable.compactDiagramMenuItemText"));
        
        // The layout submenu is created here because addLayoutMenuItems fills it before it is
        // added to the edit menu at the end.
        layoutMenu = new JMenu(res.getString("truthTable.layoutMenu"));
        addLayoutMenuItems();

        editMenu.add(undoMenuItem);
        editMenu.add(redoMenuItem);
        editMenu.addSeparator();
        editMenu.add(cutMenuItem);
        editMenu.add(copyMenuItem);
        editMenu.add(pasteMenuItem);
        editMenu.add(deleteMenuItem);
        editMenu.addSeparator();
        editMenu.add(addRowMenuItem);
        editMenu.add(addColumnMenuItem);
        editMenu.add(compactMenuItem);
        editMenu.addSeparator();
        editMenu.add(moveColumnLeftMenuItem);
        editMenu.add(moveColumnRightMenuItem);
        editMenu.add(upRowMenuItem);
        editMenu.add(downRowMenuItem);
        editMenu.addSeparator();
        editMenu.add(layoutMenu);
    }

   /**
    * Add "Language" Menu items to the TT Editor.
    */

    private void addLangMenuItems() {
        langSfClassicMenuItem = new MJCheckBoxMenuItem(langSfClassicAction);
        langSfClassicMenuItem.setText(res.getString("truthTable.langStateflowClassicMenuItemText"));
        langSfClassicMenuItem.setName("langSfClassicMenuItem");

        langEmMenuItem = new MJCheckBoxMenuItem(langEmAction);        
        langEmMenuItem.setText(res.getString("truthTable.langEmMenuItemText"));
        langEmMenuItem.setName("langEmMenuItem");

        langMenu.add(langSfClassicMenuItem);
        langMenu.add(langEmMenuItem);
    }

    /**
     * Layout items use plain listeners rather than actions, so lock does not disable them; each
     * click passes show=true, which also calls setVisible(true).
     */
    private void addLayoutMenuItems() {

        splitViewMenuItem = new MJCheckBoxMenuItem(res
                .getString("truthTable.splitViewMenuItemText"), false);

        tabbedViewMenuItem = new MJCheckBoxMenuItem(res
                .getString("truthTable.tabbedViewMenuItemText"), false);

        splitViewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setSplitViewLayout(true);
            }
        });
        tabbedViewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setTabbedViewLayout(true);
            }
        });

        layoutMenu.add(splitViewMenuItem);
        layoutMenu.add(tabbedViewMenuItem);
    }

   /**
    * Add "DE" Menu items to the TT Editor.
    */

    private void addDeMenuItems() {
        // These two submenus are rearranged later by setIsTruthTableBlock and disabled as wholes
        // by lock.
        addDataMenu = new JMenu(res.getString("truthTable.addDataMenu"));
        addDataMenu.setName("addDataMenu");
        addPortsMenu = new JMenu(res.getString("truthTable.addPortsMenu"));
        addPortsMenu.setName("addPortsMenu");

        // Reuses the explorer action, so this item does the same as the toolbar explorer button.
        manageDeMenuItem = new MJMenuItem(gotoExplorerTableAction);
        manageDeMenuItem.setText(res.getString("truthTable.manageDeMenuItemText"));
        manageDeMenuItem.setName("manageDeMenuItem");
        KeyStroke ctrlR = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK);
        manageDeMenuItem.setAccelerator(ctrlR);
        
        deMenu.add(addPortsMenu);
        deMenu.add(addDataMenu);
        deMenu.addSeparator();
        deMenu.add(manageDeMenuItem);

        /* Add to Data menu */
        addDataLocalMenuItem = new MJMenuItem(res.getString("truthTable.addDataLocalMenuItemText"));
        // Each data item passes its type string to addSfData, which forwards it to MATLAB exactly
        // as written.
        addDataLocalMenuItem.setName("addDataLocalMenuItem");
        addDataLocalMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Local");
            }
        });

        addDataDSMMenuItem = new MJMenuItem(res.getString("truthTable.addDataDSMMenuItemText"));
        addDataDSMMenuItem.setName("addDataDSMMenuItem");
        addDataDSMMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Data Store Memory");
            }
        });

        addDataTmpMenuItem = new MJMenuItem(res.getString("truthTable.addDataTmpMenuItemText"));
        addDataTmpMenuItem.setName("addDataTmpMenuItem");
        addDataTmpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Temporary");
            }
        });

        addDataInputMenuItem = new MJMenuItem(res.getString("truthTable.addDataInputMenuItemText"));
        addDataInputMenuItem.setName("addDataInputMenuItem");
        addDataInputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Input");
            }
        });

        addDataOutputMenuItem = new MJMenuItem(res.getString("truthTable.addDataOutputMenuItemText"));
        addDataOutputMenuItem.setName("addDataOutputMenuItem");
        addDataOutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Output");
            }
        });

        addDataConstMenuItem = new MJMenuItem(res.getString("truthTable.addDataConstMenuItemText"));
        addDataConstMenuItem.setName("addDataConstMenuItem");
        addDataConstMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Constant");
            }
        });

        addDataParamMenuItem = new MJMenuItem(res.getString("truthTable.addDataParamMenuItemText"));
        addDataParamMenuItem.setName("addDataParamMenuItem");
        addDataParamMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfData("Parameter");
            }
        });
     
        // Added in display order; setIsTruthTableBlock later re-adds input and output at positions
        // 0 and 1 of whichever menu should hold them.
        addDataMenu.add(addDataInputMenuItem);
        addDataMenu.add(addDataOutputMenuItem);
        addDataMenu.add(addDataLocalMenuItem);
        addDataMenu.add(addDataConstMenuItem);
        addDataMenu.add(addDataParamMenuItem);
        addDataMenu.add(addDataDSMMenuItem);
        addDataMenu.add(addDataTmpMenuItem);
        
        /* Add to Ports menu */
        addFcnCallOutputMenuItem = new MJMenuItem(res.getString("truthTable.addFcnCallOutputMenuItemText"));
        // Function-call output and input trigger items send "Output" and "Input" through
        // addSfEvent.
        addFcnCallOutputMenuItem.setName("addFcnCallOutputMenuItem");
        addFcnCallOutputMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfEvent("Output");
            }
        });

        addInputTriggerMenuItem = new MJMenuItem(res.getString("truthTable.addInputTriggerMenuItemText"));
        addInputTriggerMenuItem.setName("addInputTriggerMenuItem");
        addInputTriggerMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSfEvent("Input");
            }
        });

        addPortsMenu.add(addFcnCallOutputMenuItem);
        addPortsMenu.add(addInputTriggerMenuItem);
    }

   /**
    * Add "Settings" and "Language" Menu items to the TT Editor.
    */

    private void addSettingMenuItems() {

        // Generate is in the settings menu with Ctrl+D; the toolbar's compile button wraps the
        // same action.
        generateMenuItem = new MJMenuItem(generateTableAction);
        generateMenuItem.setName("generateMenuItem");
        generateMenuItem.setText(res.getString("truthTable.generateDiagramMenuItemText"));
        KeyStroke ctrlD = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK);
        generateMenuItem.setAccelerator(ctrlD);

        underSpec = new JMenu(res.getString("truthTable.underSpecifiedMenuItemText"));
        underSpec.setName("underSpecifiedMenuItem");

        overSpec = new JMenu(res.getString("truthTable.overSpecifiedMenuItemText"));
        overSpec.setName("overSpecifiedMenuItem");

        // Built inside the settings menu; setIsTruthTableBlock hides it for a block.
        langMenu = new JMenu(res.getString("truthTable.langMenu"));
        addLangMenuItems();

        settingMenu.add(underSpec);
        settingMenu.add(overSpec);
        settingMenu.add(generateMenuItem);
        settingMenu.add(langMenu);

        // Each check box wraps a diagnostic action, but its tick is set by setUnderSpecDiagMode or
        // setOverSpecDiagMode.
        underSpecErrorMenuItem = new MJCheckBoxMenuItem(underSpecErrorAction);
        underSpecErrorMenuItem.setName("underSpecifiedErrorMenuItem");
        underSpecErrorMenuItem.setText(res.getString("truthTable.errorMenuItemText"));

        underSpecWarningMenuItem = new MJCheckBoxMenuItem(underSpecWarningAction);
        underSpecWarningMenuItem.setName("underSpecifiedWarningMenuItem");
        underSpecWarningMenuItem.setText(res.getString("truthTable.warningMenuItemText"));

        underSpecNoneMenuItem = new MJCheckBoxMenuItem(underSpecNoneAction);
        underSpecNoneMenuItem.setName("underSpecifiedNoneMenuItem");
        underSpecNoneMenuItem.setText(res.getString("truthTable.noneMenuItemText"));

        overSpecErrorMenuItem = new MJCheckBoxMenuItem(overSpecErrorAction);
        overSpecErrorMenuItem.setName("overSpecifiedErrorMenuItem");
        overSpecErrorMenuItem.setText(res.getString("truthTable.errorMenuItemText"));

        overSpecWarningMenuItem = new MJCheckBoxMenuItem(overSpecWarningAction);
        overSpecWarningMenuItem.setName("overSpecifiedWarningMenuItem");
        overSpecWarningMenuItem.setText(res.getString("truthTable.warningMenuItemText"));

        overSpecNoneMenuItem = new MJCheckBoxMenuItem(overSpecNoneAction);
        overSpecNoneMenuItem.setName("overSpecifiedNoneMenuItem");
        overSpecNoneMenuItem.setText(res.getString("truthTable.noneMenuItemText"));

        underSpec.add(underSpecErrorMenuItem);
        underSpec.add(underSpecWarningMenuItem);
        underSpec.add(underSpecNoneMenuItem);

        overSpec.add(overSpecErrorMenuItem);
        overSpec.add(overSpecWarningMenuItem);
        overSpec.add(overSpecNoneMenuItem);

    }

   /**
    * Add "Help" Menu items to the TT Editor.
    */

    private void addHelpMenuItems() {
        truthTableHelpMenuItem = new MJMenuItem(helpTableAction);
        truthTableHelpMenuItem.setText(res.getString("truthTable.tablehelpMenuText"));
        truthTableHelpMenuItem.setName("truthhelpMenuItem");

        helpDeskMenuItem = new MJMenuItem(helpDeskAction);
        helpDeskMenuItem.setText(res.getString("truthTable.stateflowHelpDeskMenuText"));
        helpDeskMenuItem.setName("truthHelpDeskMenuItem");

        helpMenu.add(truthTableHelpMenuItem);
        helpMenu.add(helpDeskMenuItem);

    }

   /**
    * Add the Menu bar to the TT Editor.
    */

    private void addTruthTableMenu() {
        // All five menus must exist before the add*MenuItems calls below fill them; the bar's
        // order then differs from the build order: File, Edit, Settings, data, Help.
        fileMenu = new JMenu(res.getString("truthTable.fileMenu"));
        editMenu = new JMenu(res.getString("truthTable.editMenu"));
        deMenu = new JMenu(res.getString("truthTable.deMenu"));
        helpMenu = new JMenu(res.getString("truthTable.helpMenu"));
        settingMenu = new JMenu(res.getString("truthTable.settingMenu"));

        addFileMenuItems();
        addEditMenuItems();
        addDeMenuItems();
        addSettingMenuItems();
        addHelpMenuItems();

        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(settingMenu);
        menuBar.add(deMenu);
        menuBar.add(helpMenu);
        this.getRootPane().setJMenuBar(menuBar);
    }

    /**
     * Each action gets this editor and a null second argument; all must exist before
     * addTruthTableMenu and addTruthTableToolBar, which wrap them.
     */
    private void addTruthTableActions() {
        rowAddAction = new AddRowAction(this, null);
        generateTableAction = new GenerateTableAction(this, null);
        printTableAction = new PrintTableAction(this, null);

        helpTableAction = new HelpTableAction(this, null);
        helpDeskAction = new HelpDeskTableAction(this, null);
        columnAddAction = new AddColumnAction(this, null);

        rowColumnDeleteAction = new DeleteRowColumnAction(this, null);

        compactionAction = new CompactionAction(this, null);
        moveColumnLeftAction = new MoveColumnLeftAction(this, null);
        moveColumnRightAction = new MoveColumnRightAction(this, null);

        upRowAction = new UpRowAction(this, null);
        downRowAction = new DownRowAction(this, null);

        closeTruthTableAction = new CloseTruthTableAction(this, null);
 
        langSfClassicAction = new LangSfClassicAction(this, null);
        langEmAction = new LangEmAction(this, null);

        underSpecWarningAction = new UnderSpecWarningTruthTableAction(this, null);
        underSpecErrorAction = new UnderSpecErrorTruthTableAction(this, null);
        underSpecNoneAction = new UnderSpecNoneTruthTableAction(this, null);
        overSpecWarningAction = new OverSpecWarningTruthTableAction(this, null);
        overSpecErrorAction = new OverSpecErrorTruthTableAction(this, null);
        overSpecNoneAction = new OverSpecNoneTruthTableAction(this, null);
        
        gotoExplorerTableAction = new GotoExplorerTableAction(this, null);
        gotoEditorTableAction = new GotoEditorTableAction(this, null);
        undoAction = new UndoTableAction(this, null);
        redoAction = new RedoTableAction(this, null);
        cutAction = new CutTableAction(this, null);
        copyAction = new CopyTableAction(this, null);
        pasteAction = new PasteTableAction(this, null);
        deleteAction = new DeleteTableAction(this, null);
        saveModelAction = new SaveModelTableAction(this, null);
        
        exportAsHtmlAction = new ExportAsHtmlTableAction(this, null);     
    }
      
    private void initializeTTEditor() {

        // Returns at once here because isDirty starts false; the title is set at the end of this
        // method.
        setDirty(false);
        topPanel = new JPanel(new BorderLayout());
        addTruthTableActions();
        addTruthTableMenu();
        addTruthTableToolBar();    
        // Runs while layout_setting is still LAYOUT_NO_VIEW, so only the grid editors' active
        // flags change and tabbedPane, not built yet, is not touched.
        setActiveTable(EDIT_TABLE_PREDICATE);

        tabbedPane = new JTabbedPane();
        // Tab 0 makes the condition grid active and tab 1 the action grid; any other index, such
        // as -1 when no tab is selected, is ignored.
        tabbedPaneChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                int selectedIndex = tabbedPane.getSelectedIndex();
                switch (selectedIndex) {               
                    case 0:
                        setActiveTable(EDIT_TABLE_PREDICATE);
                        break;
                    case 1:
                        setActiveTable(EDIT_TABLE_ACTION);
                        break;
                }
            }
        };

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(false);

        // A 2-pixel divider keeps the two grids close.
        splitPane.setDividerSize(2);

        this.getContentPane().add(topPanel, BorderLayout.NORTH);
        // Needs splitPane, tabbedPane, the change listener and the layout menu items, all created
        // above; false keeps the frame hidden.
        setSplitViewLayout(false); // use Split View by default

        undoStack = new TruthTableEditorUndoStack(this);

        glassPane = new TruthTableGlassPane();
        this.setGlassPane(glassPane);

        // This runs because of DO_NOTHING_ON_CLOSE: it stops any cell edit, then hides the frame
        // and asks MATLAB to tear it down.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                stopEditing();
                requestCloseEditor();
            }
        });
        
        // Attached after both tables are loaded, so setup changes are not reported to it.
        dirtyListener = new TruthTableModelListener(this);     
        addModelDirtyListener();
        // pack sizes the frame from its contents before the default title is set.
        this.setLocation(200, 200);
        this.pack();
        this.setTitle(res.getString("truthTable.Title"));
    }

    /**
     * The check marks are set before the early return, so choosing the current layout again still
     * leaves its item ticked even after the click toggled it off.
     */
    private void setSplitViewLayout(boolean show) {
        splitViewMenuItem.setSelected(true);
        tabbedViewMenuItem.setSelected(false);
        if(layout_setting == LAYOUT_SPLIT_VIEW)
            return;
        layout_setting = LAYOUT_SPLIT_VIEW;
        // The listener is detached before the panels leave the tabs, so selection changes caused
        // by that move do not reach setActiveTable.
        tabbedPane.removeChangeListener(tabbedPaneChangeListener);
        this.getContentPane().remove(tabbedPane);
        // getEditorPanel is asked with true for the split layout and with false for tabs.
        splitPane.setTopComponent(predTblEditor.getEditorPanel(true));
        splitPane.setBottomComponent(actTblEditor.getEditorPanel(true));

        this.getContentPane().add(splitPane, BorderLayout.CENTER);
        if (show)
            this.setVisible(true);
    }
    /**
     * Tabs are added condition first, then action, so a tab index equals the matching EDIT_TABLE_*
     * value.
     */
    private void setTabbedViewLayout(boolean show) {
        splitViewMenuItem.setSelected(false);
        tabbedViewMenuItem.setSelected(true);
        if(layout_setting == LAYOUT_TABBED_VIEW)
            return;
        layout_setting = LAYOUT_TABBED_VIEW;
        this.getContentPane().remove(splitPane);   
        tabbedPane.addTab(res.getString("truthTable.ConditionTableTitle"), predTblEditor.getEditorPanel(false));
        tabbedPane.addTab(res.getString("truthTable.ActionTableTitle"), actTblEditor.getEditorPanel(false));
        // The tab is selected before the listener is attached, so this selection does not call
        // setActiveTable.
        if (getActiveTable() == EDIT_TABLE_PREDICATE)
            tabbedPane.setSelectedIndex(0);
        else
            tabbedPane.setSelectedIndex(1);
        this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.addChangeListener(tabbedPaneChangeListener);
        if (show)
            this.setVisible(true);
    }

    /**
     * Set a specific layout view for the Truth Table editor.
     * 
     * @param mode
     *            The mode for the active layout view. Must be one of the following values:
     * <ul>
     * <li><code>TruthTableEditor.LAYOUT_SPLIT_VIEW</code>
     * <li><code>TruthTableEditor.LAYOUT_TABBED_VIEW</code>
     * </ul>
     * 
     * @param isVisible
     *            <code>true</code> if the editor is to be shown after the layout change.
     */
    public void setLayoutView(final int mode, final boolean isVisible) {
        // The switch itself is queued; any mode other than LAYOUT_SPLIT_VIEW, including
        // LAYOUT_NO_VIEW, selects the tabbed layout.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (mode == LAYOUT_SPLIT_VIEW){
                    setSplitViewLayout(isVisible);
                }
                else{
                    setTabbedViewLayout(isVisible);
                }
             }
        });             
    }
    
    /**
     * Get the currently active Truth Table Editor layout mode. Can be one of the following values:
     * 
     * <ul>
     * <li><code>TruthTableEditor.LAYOUT_NO_VIEW</code>
     * <li><code>TruthTableEditor.LAYOUT_SPLIT_VIEW</code>
     * <li><code>TruthTableEditor.LAYOUT_TABBED_VIEW</code>
     * </ul>
     * 
     * @return The currently active Truth Table Editor layout mode.
     */
    public int getLayoutView(){
        return layout_setting;
    }

    /**
     * Set the under specification mode for the UNDER SPECIFIED DIAGNOSTIC option of the menu item.
     * 
     * @param mode
     *            The mode for the under specification. Must be one of the following values:
     * <ul>
     * <li><code>TruthTableEditor.UNDERSPEC_ERROR</code>
     * <li><code>TruthTableEditor.UNDERSPEC_WARNING</code>
     * <li><code>TruthTableEditor.UNDERSPEC_IGNORE</code>
     * </ul>
     * 
     * @param update
     *            True if you want to update Stateflow with this value.
     */
    public void setUnderSpecDiagMode(final int mode, boolean update) {
        // Only the menu ticks wait for the event thread; the stored mode and the MATLAB update
        // happen at once on the calling thread. For example, mode 1 over a stored 0 stores 1 and,
        // with update true and sync on, sends ("diagnostic", "underspec", 1). An unchanged mode
        // sends nothing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                underSpecErrorMenuItem.setSelected(false);
                underSpecWarningMenuItem.setSelected(false);
                underSpecNoneMenuItem.setSelected(false);
                switch (mode) {
                case UNDERSPEC_WARNING:
                    underSpecWarningMenuItem.setSelected(true);
                    break;
                case UNDERSPEC_IGNORE:
                    underSpecNoneMenuItem.setSelected(true);
                    break;
                default:
                    underSpecErrorMenuItem.setSelected(true);
                    break;
                }
            }
        });
        if (mode == diag_under_spec)
            return;
        diag_under_spec = mode;
        if (update)
            updateSfDiagnostic("underspec", mode);
    }

    /**
     * Get the IsUnderSpecified mode.
     * 
     * @return An integer value which can be one of the following:
     * <ul>
     * <li><code>TruthTableEditor.UNDERSPEC_ERROR</code>
     * <li><code>TruthTableEditor.UNDERSPEC_WARNING</code>
     * <li><code>TruthTableEditor.UNDERSPEC_IGNORE</code>
     * </ul>
     */
    public int getUnderSpecDiagMode() {
        return diag_under_spec;
    }

    /**
     * Set the Over Specification mode for the IS OVERSPECIFIED DIAGNOSTIC option of the menu item.
     * 
     * @param mode
     *            The mode for the over specification. Must be one of the following values:
     * <ul>
     * <li><code>TruthTableEditor.OVERSPEC_ERROR</code>
     * <li><code>TruthTableEditor.OVERSPEC_WARNING</code>
     * <li><code>TruthTableEditor.OVERSPEC_IGNORE</code>
     * </ul>
     * 
     * @param update
     *            True if you want to update Stateflow with this value.
     */
    public void setOverSpecDiagMode(final int mode, boolean update) {
        // Same split as the under-specified setter: ticks are queued, while storage and the
        // "overspec" update happen at once and only on change.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                overSpecErrorMenuItem.setSelected(false);
                overSpecWarningMenuItem.setSelected(false);
                overSpecNoneMenuItem.setSelected(false);
                switch (mode) {
                case OVERSPEC_WARNING:
                    overSpecWarningMenuItem.setSelected(true);
                    break;
                case OVERSPEC_IGNORE:
                    overSpecNoneMenuItem.setSelected(true);
                    break;
                default:
                    overSpecErrorMenuItem.setSelected(true);
                    break;
                }
            }
        });
        if (mode == diag_over_spec)
            return;
        diag_over_spec = mode;
        if (update)
            updateSfDiagnostic("overspec", mode);
    }

    /**
     * Get the IsOverSpecified mode.
     * 
     * @return An integer value to set the OVERSPEC diagnostic. Can be one of the following: OVERSPEC_ERROR,
     *         OVERSPEC_WARNING, OVERSPEC_IGNORE.
     * <ul>
     * <li><code>TruthTableEditor.OVERSPEC_ERROR</code>
     * <li><code>TruthTableEditor.OVERSPEC_WARNING</code>
     * <li><code>TruthTableEditor.OVERSPEC_IGNORE</code>
     * </ul>
     */
    public int getOverSpecDiagMode() {
        return diag_over_spec;
    }

    /**
     * Set the language used by the Truth Table Editor Uses the following constants:
     * 
     * <ul>
     * <li><code>TruthTableEditor.LANG_SFCLASSIC</code>
     * <li><code>TruthTableEditor.LANG_EM</code>
     * </ul>
     * 
     * @param mode
     *            The mode for the language. Must be one of the following values:
     * <ul>
     * <li><code>TruthTableEditor.LANG_SFCLASSIC</code>
     * <li><code>TruthTableEditor.LANG_EM</code>
     * </ul>
     * 
     * @param update
     *            True if you want to update Stateflow with this value.
     */
    public void setLanguage(final int mode, boolean update) {
        // Ticks are queued; lang_setting and the updateSfLanguage call happen at once and only
        // when the mode changes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                langSfClassicMenuItem.setSelected(false);
                langEmMenuItem.setSelected(false);
                switch (mode) {
                case LANG_EM:
                    langEmMenuItem.setSelected(true);
                    break;
                default:
                    langSfClassicMenuItem.setSelected(true);
                    break;
                }
            }
        });
        if (mode == lang_setting)
            return;
        lang_setting = mode;
        if (update)
            updateSfLanguage(mode);
    }

    /**
     * Get the language used by the Truth Table Editor. Reveals what language is used by the editor.
     * 
     * @return The mode for the language. Must be one of the following values:
     * <ul>
     * <li><code>TruthTableEditor.LANG_SFCLASSIC</code>
     * <li><code>TruthTableEditor.LANG_EM</code>
     * </ul>
     */
    public int getLanguage() {
        return lang_setting;
    }

    /**
     * Takes a boolean value indicating if the current edit model of the editor is that of a Truth Table Block or a Truth
     * Table Chart.
     * 
     * @param fIsTTBlock
     *            True if this editor will edit a TTB.
     */
    public void setIsTruthTableBlock(boolean fIsTTBlock) {
        // A Swing component has only one parent, so re-adding the input and output items at
        // positions 0 and 1 removes them from the other menu. A block gets them in the ports menu,
        // hides the language menu, and shows the data-store item instead of the temporary one; a
        // chart gets the reverse.
        this.fIsTTBlock = fIsTTBlock;
        if (this.fIsTTBlock) {
            langMenu.setVisible(false);
            addPortsMenu.add(addDataInputMenuItem,0);
            addPortsMenu.add(addDataOutputMenuItem,1);
            addPortsMenu.setVisible(true);
            addDataDSMMenuItem.setVisible(true);
            addDataTmpMenuItem.setVisible(false);
        } else {
            langMenu.setVisible(true);
            addPortsMenu.setVisible(false);
            addDataMenu.add(addDataInputMenuItem,0);
            addDataMenu.add(addDataOutputMenuItem,1);
            addDataDSMMenuItem.setVisible(false);
            addDataTmpMenuItem.setVisible(true);
        }
    }
    
   /* PROTECTED AND PACKAGE PRIVATE METHODS */
    protected TruthTableEditorUndoStack getUndoStack() {
        return undoStack;
    }

    /**
     * Column moves apply only to the condition grid; the call does nothing when the action grid is
     * active.
     */
    protected void moveColumnRight() {
        if (predTblEditor.isActive()) {
            predTblEditor.moveColumnRightListener();
        }
    }

    protected void moveColumnLeft() {
        if (predTblEditor.isActive()) {
            predTblEditor.moveColumnLeftListener();
        }
    }

    /*
     * Add Data and Add Event implementations
     */
    protected void addSfData(String type) {
        // Sent with no completion observer, so no result comes back to this code; the other
        // requests in this class follow the same pattern with different commands.
        final Object[] args = {"Private", "truth_table_man", "add_data", new Integer(_sfObjectId), type, new Integer(1)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void addSfEvent(String type) {
        final Object[] args = {"Private", "truth_table_man", "add_event", new Integer(_sfObjectId), type, new Integer(1)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    /**
     * Same request form as addSfData, with only the command and the id.
     */
    protected void gotoExplorer() {
        final Object[] args = {"Private", "truth_table_man", "goto_sf_explorer", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }
   
    protected void viewContent() {
        final Object[] args = {"Private", "truth_table_man", "view_content", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }   

    protected void exportAsHtml() {
        final Object[] args = {"Private", "truth_table_man", "export_as_html", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }   

    /**
     * Focus calls go to the active grid editor only.
     */
    protected void setFocus(int row, int column) {
        if (predTblEditor.isActive()) {
            predTblEditor.setFocus(row, column);
        } else {
            actTblEditor.setFocus(row, column);
        }
    }

    protected int getFocusRow() {
        int focusRow;

        if (predTblEditor.isActive()) {
            focusRow = predTblEditor.getFocusRow();
        } else {
            focusRow = actTblEditor.getFocusRow();
        }
        return focusRow;
    }

    protected void clearFocus() {
        if (predTblEditor.isActive()) {
            predTblEditor.clearFocus();
        } else {
            actTblEditor.clearFocus();
        }
    }

    protected int getFocusColumn() {
        int focusColumn;

        if (predTblEditor.isActive()) {
            focusColumn = predTblEditor.getFocusColumn();
        } else {
            focusColumn = actTblEditor.getFocusColumn();
        }
        return focusColumn;
    }

    /**
     * Returns -1 whenever the action grid is active; only the condition grid is queried.
     */
    protected int getSelectedColumn() {
        int column = -1;        

        if (predTblEditor.isActive()) {
            column = predTblEditor.getSelectedColumn();
        }        
        return column;
    }

    /**
     * Unlike getSelectedColumn, this asks whichever grid is active.
     */
    protected int getSelectedRow() {
        int selectedRow;
       
        if (predTblEditor.isActive()) {
            selectedRow = predTblEditor.getSelectedRow();
        } else {
            selectedRow = actTblEditor.getSelectedRow();            
        }
        return selectedRow;
    }

    /**
     * Clipboard commands go to the active grid editor; the grid editor does the work.
     */
    protected void cut() {
        if (predTblEditor.isActive()) {
            predTblEditor.doCut();
        } else {
            actTblEditor.doCut();
        }
    }

    protected void delete() {
        if (predTblEditor.isActive()) {
            predTblEditor.doDelete();
        } else {
            actTblEditor.doDelete();
        }
    }

    protected void copy() {
        if (predTblEditor.isActive()) {
            predTblEditor.doCopy();
        } else {
            actTblEditor.doCopy();
        }
    }

    protected void paste() {
        if (predTblEditor.isActive()) {
            predTblEditor.doPaste();
        } else {
            actTblEditor.doPaste();
        }
    }

    /**
     * Save, goto, help and print requests each send only a command and the id.
     */
    protected void saveModel() {
        final Object[] args = {"Private", "truth_table_man", "save_model", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void gotoEditor() {
        final Object[] args = {"Private", "truth_table_man", "goto_sf_editor", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void help() {
        final Object[] args = {"Private", "truth_table_man", "help", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void stateflow_help() {
        final Object[] args = {"Private", "truth_table_man", "stateflow_help", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void help_desk() {
        final Object[] args = {"Private", "truth_table_man", "help_desk", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    protected void print() {
        final Object[] args = {"Private", "truth_table_man", "print", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    /**
     * Row commands and compaction go to the active grid; column commands below go only to the
     * condition grid.
     */
    protected void compaction() {
        if (predTblEditor.isActive()) {
            predTblEditor.compactionListener();
        } else {
            actTblEditor.compactionListener();
        }
    }

    protected void downRow() {
        if (predTblEditor.isActive()) {
            predTblEditor.downRowListener();
        } else {
            actTblEditor.downRowListener();
        }
    }

    protected void upRow() {
        if (predTblEditor.isActive()) {
            predTblEditor.upRowListener();
        } else {
            actTblEditor.upRowListener();
        }
    }

    protected void addRow() {
        if (predTblEditor.isActive()) {
            predTblEditor.addRowListener();
        } else {
            actTblEditor.addRowListener();
        }
    }

    /**
     * Does nothing when the action grid is active.
     */
    protected void addColumn() {
        if (predTblEditor.isActive()) {
            predTblEditor.addColumnListener();
        }

    }

    protected void deleteRowColumn() {
        if (predTblEditor.isActive()) {
            predTblEditor.deleteRowColumnListener();
        } else {
            actTblEditor.deleteRowColumnListener();
        }
    }

    /**
     * Editing in both grids is stopped before the compile request is sent.
     */
    protected void generateTable() {
        stopEditing();
        compileTruthTable();
    }

    protected boolean isLocked() {
        return isLocked;
    }

    /**
     * Locks or unlocks the editor's controls. The work runs later on the Swing event thread, where
     * it does nothing if isLocked then already equals the requested state, and it also locks both
     * table editors.
     */
    public void lock(final boolean state) {
        // Inside run, saving and disabling happen while isLocked is still false, because the
        // set*Enable methods ignore calls once it is true; unlocking clears the flag before
        // restoring for the same reason.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (isLocked == state) {
                    return;
                }
                if (state) {
                    saveButtonStates();
                    disableButtons();
                    isLocked = true;
                } else {
                    isLocked = false;
                    restoreButtonStates();
                }
                predTblEditor.lock(state);
                actTblEditor.lock(state);
            }
        });
    }

    /**
     * Returns when the flag is unchanged. Marking dirty appends '*' unless the title already ends
     * with one; clearing drops the last character when it is '*', so "Table" becomes "Table*" and
     * back to "Table". The title is read now, and setTitle is queued.
     */
    public void setDirty(boolean isDirty) {
        String title;
        int len;
        String s;
        final String fStr;
    
        if (this.isDirty == isDirty)
            return;
        
        this.isDirty = isDirty;
        if (isDirty) {
            /* add * symbol to title*/
            title = getTitle();
            len = title.length();
            if (title.lastIndexOf('*') != len-1 ) {
                fStr = title.concat("*");                        
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setTitle(fStr);
                    }
                });  
            }         
        }
        if (!isDirty) {
            /* remove last character of title */
            title   = getTitle();
            len = title.length();
            if (title.lastIndexOf('*') == len-1) {
                s = title.substring(0, title.length()-1);
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setTitle(s);
                }
            }); 
             }
          }    
    }
  
    /**
     * Repaints only the two grid editors and does not call the frame's own repaint.
     */
    public void repaint() {
        actTblEditor.repaint();
        predTblEditor.repaint();
    }
  

    /**
     * Null arrays are ignored, so callers may pass through a missing saved layout.
     */
    public void setActionTableRowHeights(int[] heights) {
        if(heights != null) {
            actTblEditor.setRowHeights(heights);
        }
    }
  
    public void setPredicateTableRowHeights(int[] heights) {
        if(heights != null) {
            predTblEditor.setRowHeights(heights);
        }
    }
 
    /**
     * Row heights and column widths are read straight from the grid editors.
     */
    public int[] getActionTableRowHeights() {
        return actTblEditor.getRowHeights();
    }
  
    public int[] getPredicateTableRowHeights() {
        return predTblEditor.getRowHeights();
    }  
        
    public void setActionTableColumnWidths(int[] widths) {
        if(widths != null) {
            actTblEditor.setColumnWidths(widths);
        }
    }
  
    public void setPredicateTableColumnWidths(int[] widths) {
        if(widths != null) {
            predTblEditor.setColumnWidths(widths);
        }
    }

    public int[] getPredicateTableColumnWidths() {
        return predTblEditor.getColumnWidths();
    }  

    public int[] getActionTableColumnWidths() {
        return actTblEditor.getColumnWidths();
    }
  
    /**
     * Works on splitPane even in tabbed view, where that pane is not shown.
     */
    public int getDividerLocation() {
        return splitPane.getDividerLocation();
    }  
    
    public void setDividerLocation(int location) {
        splitPane.setDividerLocation(location);
    }  
    
    /**
     * The double overload takes a fraction of the pane size, e.g. 0.5 puts the divider halfway;
     * values outside 0 to 1 are rejected by JSplitPane.
     */
    public void setDividerLocationRelative(double location) {
        splitPane.setDividerLocation(location);
    }  
 
    /**
     * Moves the divider back to its previous position as recorded by JSplitPane.
     */
    protected void resumeLastDividerLocation() {
        splitPane.setDividerLocation(splitPane.getLastDividerLocation());
    }
    
    protected int getMaximumDividerLocation() {
        return splitPane.getMaximumDividerLocation();
    }
        
    protected int getMinimumDividerLocation() {
        return splitPane.getMinimumDividerLocation();
    }    
        
    /**
     * size[0] is the width and size[1] is the height; a shorter array throws.
     */
    public void setTruthTableSize(int[] size) {
        if(size != null) {
           int width = size[0];
           int height = size[1];
           setSize(new Dimension(width, height));
        }    
    }
    
    /**
     * Returns {width, height} of the frame in pixels, the same layout setTruthTableSize reads.
     */
    public int[] getTruthTableSize() {
        Dimension size  = this.getSize(); 
        int[] sizes = new int[2];
        sizes[0] = (int)Math.ceil(size.width);
        sizes[1] = (int)Math.ceil(size.height);
        return sizes;
    }
   
    /**
     * Stops cell editing in both grids regardless of which one is active.
     */
    public void stopEditing() {
        predTblEditor.stopEditing();
        actTblEditor.stopEditing();
    }

    public String[][] getPredicateTableStringArray() {
        return predTblEditor.getStringArray();
    }

    /**
     * Rows are 1-based for callers: row 1 reads grid row 0; columns pass through unchanged.
     */
    public String getPredicateTableCellValue(int row, int col) {
        return predTblEditor.getCellValue(row - 1, col);
    }

    public String[][] getActionTableStringArray() {
        return actTblEditor.getStringArray();
    }

    public String getActionTableCellValue(int row, int col) {
        return actTblEditor.getCellValue(row - 1, col);
    }

    /**
     * Queued on the event thread with the same 1-based rows; updateSf decides whether the grid
     * editor also reports the change to MATLAB.
     */
    public void setPredicateTableCellValue(final String inStr,final int row, final int col, final boolean updateSf) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                predTblEditor.setCellValue(inStr, row - 1, col, true, updateSf);
            }
        });
    }

    public void setActionTableCellValue(final String inStr, final int row, final int col, final boolean updateSf) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                actTblEditor.setCellValue(inStr, row - 1, col, true, updateSf);
            }
        });
    }

    /**
     * The safe variants queue the replacement on the event thread; the plain variants do it on the
     * calling thread.
     */
    public void safeUpdatePredicateTableEditor(final String[][] predicateTable) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                updatePredicateTableEditor(predicateTable);
            }
        });
    }

    /**
     * The dirty listener is detached so loading new contents does not mark the editor dirty, and
     * the undo history is cleared.
     */
    public void updatePredicateTableEditor(String[][] table) {
        removeModelDirtyListener();
        predTblEditor.setStringArray(table);
        addModelDirtyListener();
        undoStack.reset();
    }

    public void safeUpdateActionTableEditor(final String[][] actionTable) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                updateActionTableEditor(actionTable);
            }
        });
    }

    public void updateActionTableEditor(String[][] table) {
        removeModelDirtyListener();
        actTblEditor.setStringArray(table);
        addModelDirtyListener();
        undoStack.reset();
    }

    /**
     * Reads the pending edit of the active grid and returns {tableId, row, col, trimmed text} when
     * it differs from the stored value, otherwise null. Ending the edit and recording undo are
     * both queued on the event thread.
     */
    public String[] stopEditingCell() {
        String[] result = null;
        final int tableId;
        final MJTable table;
        final int row;
        final int col;
        String valueAt;
        String cellEditorValue;
        String s;
        final String[] undoData;

        if(predTblEditor.isActive()) {
            tableId = EDIT_TABLE_PREDICATE;
            table = predTblEditor.getPredicateTable();
        } else {
            tableId = EDIT_TABLE_ACTION;
            table = actTblEditor.getActionTable();
        }
        // Returns null when the active grid has no cell being edited.
        if (table.isEditing()) {
            row = table.getEditingRow();
            col = table.getEditingColumn();
            valueAt = (String)table.getValueAt(row,col);
            // A null stored value counts as "" so the comparison below works.
            if (valueAt == null)
                valueAt = "";
            cellEditorValue = (String)table.getCellEditor().getCellEditorValue();
            if (cellEditorValue == null) {
                s = "";
            } else{
                // The editor text is trimmed first, so adding spaces alone is not a change: a
                // stored "x" with editor text "x " gives null.
                s = cellEditorValue.trim();
            }

            // Re-checks isEditing because the edit may have ended before this runs; the dirty
            // listener is detached while the value is committed.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (table.isEditing()) {
                        removeModelDirtyListener();
                        table.getCellEditor().stopCellEditing();
                        addModelDirtyListener();
                    }
                }
            });

            // Example: condition grid, editing row 2 column 1, stored "a", typed "b" gives
            // {"0","2","1","b"}; undo records {"a","b"} as EDIT_MODE_CELL with column col+1 = 2.
            if(!s.equals(valueAt)) {
                result = new String[4];
                result[0] = String.valueOf(tableId);
                result[1] = String.valueOf(row);
                result[2] = String.valueOf(col);
                result[3] = s;
                undoData = new String[2];
                undoData[0] = valueAt;
                undoData[1] = s;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        undoStack.register(EDIT_MODE_CELL, tableId, row,
                                           col+1, undoData);
                    }
                });
            }
        }
        return result;
    }

    /**
     * Hides the frame at once, then asks MATLAB to destroy the UI; this method itself does not
     * dispose the frame.
     */
    protected void requestCloseEditor() {
        super.setVisible(false);
        final Object[] args = {"Private", "truth_table_man", "destroy_ui", new Integer(_sfObjectId)};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    /**
     * Makes the TT Editor invisible and destroys its content
     */
    private void recycleEditorInternal() {
        // Resets the frame for reuse: un-maximize and hide, unlock, clear both grids, reselect the
        // condition grid, and restore default position, layout, title, dirty flag and undo
        // history.
        setExtendedState(NORMAL);
        setVisible(false);
        // lock queues its own work, so the unlock happens after this method returns.
        lock(false);
        removeModelDirtyListener();
        // Clearing is bracketed by listener removal so it does not mark the editor dirty.
        actTblEditor.setStringArray((String[][])null);
        predTblEditor.setStringArray((String[][])null);
        addModelDirtyListener();
        setActiveTable(EDIT_TABLE_PREDICATE);
        setLocation(200,200);
        setSplitViewLayout(false);
        setTitle(res.getString("truthTable.Title"));
        setDirty(false);
        undoStack.reset();
    }

    /**
     * recycleEditorInternal touches Swing components, so the whole reset is queued on the event
     * thread.
     */
    public void recycleEditor() {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    recycleEditorInternal();
                }
            });
    }

    /**
     * Makes the TT Editor invisible and disposes it
     */
    public void closeEditor() {
        super.setVisible(false);
        // When PlatformInfo.isVersion2() is true, dispose is posted as a QueueEvent and runs
        // later; otherwise it runs at once on the calling thread.
        if (PlatformInfo.isVersion2()) {
            QueueEvent.postQueueEvent(new QueueEvent(){
                    public void dispatch() {
                        TruthTableEditor.this.dispose();
                    }
                });
        } else {
            dispose();
        }
    }

    /**
     * The cursor change is queued on the event thread; true shows the wait cursor, false the
     * default one.
     */
    public void setBusyCursor(final boolean busy) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (busy)
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                else
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    // ================= CALLBACKS TO UPDATE SUPERCHART =================

    /*
     * Save data back to Stateflow using
     * the truth_table_man
     */
    protected void updateSfData(){
        // Unlike the other update methods, this one does not check synchronizeData.
        final Object[] args = { "Private", "truth_table_man", "update_data", new Integer(_sfObjectId) };
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }
    
    /**
     * Sends the whole table; tableType is an EDIT_TABLE_* value.
     */
    protected void updateSfArray(final int tableType, final String[][] table){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId), "array", new Integer(tableType), table};
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    /**
     * A null value is sent as "", so MATLAB never receives null for a cell.
     */
    protected void updateSfCell(final int tableType,final int row,final int column,final String value){
        if (!useSynchronizeData())
            return;
        final String data = (value == null ? "" : value);
        final Object[] args = {"Private","truth_table_man","update_data",new Integer(_sfObjectId),"cell",new Integer(tableType),
                               new Integer(row),new Integer(column),data};
        fMatlab.feval("sf",args,(CompletionObserver)null);
    }

    /**
     * The move, swap, add and delete updates forward their indices to MATLAB unchanged, in the
     * order given.
     */
    protected void updateSfMove(final int tableType, final int index, final int from, final int to){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"move",new Integer(tableType),new Integer(index),new Integer(from),new Integer(to)};
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }

    protected void updateSfSwap(final int tableType, final int index, final int first, final int second){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"swap",new Integer(tableType),new Integer(index),new Integer(first),new Integer(second)};
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }    
    
    protected void updateSfAdd(final int tableType, final int index, final int position, final String[] values){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"add", new Integer(tableType),new Integer(index),new Integer(position),(Object[])values};
        fMatlab.feval("sf", args, (CompletionObserver)null);

    }

    protected void updateSfDelete(final int tableType, final int index, final int position){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"delete", new Integer(tableType),new Integer(index),new Integer(position)};
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }
    
    /**
     * Called by setLanguage only when the language changes and update is true.
     */
    protected void updateSfLanguage(final int language){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"language", new Integer(language)};
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }
    
    /**
     * name is "underspec" or "overspec" when called from the diagnostic setters.
     */
    protected void updateSfDiagnostic(final String name, final int mode){
        if(!useSynchronizeData())
            return;
        final Object[] args = {"Private", "truth_table_man", "update_data", new Integer(_sfObjectId)
                               ,"diagnostic", name, new Integer(mode)};
        fMatlab.feval("sf", args, (CompletionObserver)null);
    }

    /**
     * The compile request is sent even when synchronizeData is false.
     */
    private void compileTruthTable() {
        final Object[] args = { "Private", "truth_table_man", "compile", new Integer(_sfObjectId), new Integer(1) };
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }

    // queries the RTW menu status for this object; the result goes to the observer
    protected void getRTWMenuStatus(CompletionObserver observer) {
        // Calls sfprivate asking for one output; the result arrives later through the given
        // observer.
        final Object[] args = { "traceabilityManager", "getRTWMenuStatus", new Integer(_sfObjectId) };
        fMatlab.feval("sfprivate", args, 1, observer);
    }

    protected void rtwHighlightCode(final int row, final int column) {
        final Object[] args = { "Private", "truth_table_man", "rtw_highlight_code", new Integer(_sfObjectId),
                                new Integer(row), new Integer(column) };
        fMatlab.feval("sf", args, (CompletionObserver) null);
    }    

    protected void updateActionReference(String name, int row, int column, int flag) {
        predTblEditor.updateActionReference(name, row, column, flag);
    }

    /**
     * Same as the four-argument form with flag 0.
     */
    protected void updateActionReference(String name, int row, int column) {
        predTblEditor.updateActionReference(name, row, column, 0);
    }    
    
    /**
     * Reports the action grid whenever the condition grid is not active.
     */
    public int getActiveTable() {
        int table;
        if(predTblEditor.isActive()) 
            table = EDIT_TABLE_PREDICATE;
        else
            table = EDIT_TABLE_ACTION;    
        return table;
    }
    
    /**
     * The other grid is deactivated first; unknown values return with no change. In tabbed view
     * the tab is synced with the listener detached, since the listener would otherwise call back
     * into this method.
     */
    protected void setActiveTable(int table) {                
        switch (table) {
        case EDIT_TABLE_PREDICATE:
            actTblEditor.setActive(false);
            predTblEditor.setActive(true);
            break;
        case EDIT_TABLE_ACTION:
            predTblEditor.setActive(false);
            actTblEditor.setActive(true);
            break;
        default:
            return;
        }
        if (getLayoutView() == LAYOUT_TABBED_VIEW) {
            if (tabbedPane.getSelectedIndex() !=getActiveTable()) {
                tabbedPane.removeChangeListener(tabbedPaneChangeListener);
                tabbedPane.setSelectedIndex(getActiveTable());
                tabbedPane.addChangeListener(tabbedPaneChangeListener);
            }
        }
    }
    
    /* used for testing */
    public void testSetActiveTable(final int table) {
        // Queues the switch on the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setActiveTable(table);
            }
        });
    }
    
    /**
     * Each enable setter does nothing while locked; the null checks cover calls made before the
     * toolbar or menus are built.
     */
    protected void setAddRowButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }        
        if (btnAddRow != null)
            btnAddRow.setEnabled(enabled);
        if (addRowMenuItem != null)
            addRowMenuItem.setEnabled(enabled);
    }
        
    protected void setAddColButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (btnAddCol != null)
            btnAddCol.setEnabled(enabled);
        if (addColumnMenuItem != null)
            addColumnMenuItem.setEnabled(enabled);
    }
    
    protected void setCompactButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (btnCompact != null)
            btnCompact.setEnabled(enabled);
        if (compactMenuItem != null)            
            compactMenuItem.setEnabled(enabled);    
    }    

    /**
     * The move commands have only menu items, so only those are updated.
     */
    protected void setLeftButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (moveColumnLeftMenuItem != null)
            moveColumnLeftMenuItem.setEnabled(enabled);    
    }

    protected void setRightButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (moveColumnRightMenuItem != null)
            moveColumnRightMenuItem.setEnabled(enabled);    
    }

    protected void setUpButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (upRowMenuItem != null)
            upRowMenuItem.setEnabled(enabled);    
    }
    
    protected void setDownButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (downRowMenuItem != null)
            downRowMenuItem.setEnabled(enabled);    
    }
   
    protected void setCutButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }    
        if (btnCut != null)
            btnCut.setEnabled(enabled);    
        if (cutMenuItem != null)
            cutMenuItem.setEnabled(enabled);    
    }

    /**
     * Delete has only a menu item, so only it is updated.
     */
    protected void setDeleteButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (deleteMenuItem != null)
            deleteMenuItem.setEnabled(enabled);    
    }
   
    protected void setPasteButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }         
        if (btnPaste != null)
            btnPaste.setEnabled(enabled);    
        if (pasteMenuItem != null)
            pasteMenuItem.setEnabled(enabled);    
    }      
    
    protected void setCopyButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (btnCopy != null)
            btnCopy.setEnabled(enabled);    
        if (copyMenuItem != null)
            copyMenuItem.setEnabled(enabled);    
    }      
    
    /**
     * Updates the same two controls as setCompactButtonEnable; restoreButtonStates uses this one.
     */
    protected void setCompactionButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }    
        if (btnCompact != null)
            btnCompact.setEnabled(enabled);    
        if (compactMenuItem != null)
            compactMenuItem.setEnabled(enabled);            
    }        
    
    protected void setRedoButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (btnRedo != null)
            btnRedo.setEnabled(enabled);    
        if (redoMenuItem != null)
            redoMenuItem.setEnabled(enabled);            
    }          

    protected void setUndoButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }
        if (btnUndo != null)
            btnUndo.setEnabled(enabled);    
        if (undoMenuItem != null)
            undoMenuItem.setEnabled(enabled);            
    }          

    /**
     * Updates both the settings menu item and the toolbar compile button.
     */
    protected void setGenerateButtonEnable(boolean enabled) {
        if (isLocked) {
            return;
        }    
        if (generateMenuItem != null)
            generateMenuItem.setEnabled(enabled);            
        if (btnCompile != null)
            btnCompile.setEnabled(enabled);    
    }            
    
    /**
     * The three shading setters pass a TrueFalseCellRenderer mode to the condition grid only.
     */
    public void setConditionTableAlternateShade() {
        predTblEditor.setShadeMode(TrueFalseCellRenderer.ALTERNATE_SHADE);
    }
    
    public void setConditionTableShadeOnFocus() {
        predTblEditor.setShadeMode(TrueFalseCellRenderer.SHADE_ON_FOCUS);
    }

    public void setConditionTableShadeOff() {
        predTblEditor.setShadeMode(TrueFalseCellRenderer.NO_SHADE);
    }

    /**
     * Clears all highlights first; letters match in any case: "P" with "R" or "C" highlights a
     * condition row or column, "A" with "R" an action row, and any other combination only clears.
     */
    public void setHighlight(String tableType, String kind, int index) {
        clearHighlight();
        if(tableType.toUpperCase().equals("P")) {
            if(kind.toUpperCase().equals("R"))
                predTblEditor.highlightRow(index);
            else if (kind.toUpperCase().equals("C"))
                predTblEditor.highlightColumn(index);
        } else if(tableType.toUpperCase().equals("A")) {
            if(kind.toUpperCase().equals("R"))
                actTblEditor.highlightRow(index);
        }
    }
        
    public void clearHighlight() {
        predTblEditor.clearHighlight();
        actTblEditor.clearHighlight();
    }
    
    /**
     * Uses the condition grid's result unless its first element is -1, in which case the action
     * grid's result is returned, even if that one is -1 too.
     */
    public int[] getSelectedTypeAndIndex() {
        int[] cellTypeAndIndex = predTblEditor.getCellTypeAndIndex();
        int[] cellTypeAndIndex1 = actTblEditor.getCellTypeAndIndex();

        if (cellTypeAndIndex[0] != -1)
            return cellTypeAndIndex;
        else
            return cellTypeAndIndex1;
    } 
    
    /**
     * Return the live grid editors, not copies.
     */
    public ActionTableEditor getActionTableEditor() {
        return actTblEditor;
    }
    
    public PredicateTableEditor getPredicateTableEditor() {
        return predTblEditor;
    }

    /* used for testing */
    public MJTable getPredicateTableHandle() {
        return predTblEditor.getPredicateTable();
    }

    public MJTable getActionTableHandle() {
        return actTblEditor.getActionTable();
    }
    
}
