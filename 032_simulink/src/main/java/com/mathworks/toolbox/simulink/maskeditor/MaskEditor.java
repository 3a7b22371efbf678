package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * The frame is its own listener for buttons, checkboxes, editor focus, table selection and table
 * model changes. Each handler tells its cases apart by comparing the event source with the
 * component or model fields, so a new widget that registers this frame must also be added to those
 * comparisons.
 */
public class MaskEditor extends MJFrame implements ActionListener, ItemListener, FocusListener, ListSelectionListener, TableModelListener {

    /**
     * Picks row 1 or row 0 of the ByFeatFormalType arrays and decides whether the data type
     * subtabs, the name and id lists and the association combobox exist at all. It is read while
     * the tables and panels are built, so the constructor sets it before any tab is made.
     */
    private boolean fFeatFormalTypeOn;

    /**
     * The outer tabs are added in the order icon, parameters, initialization, documentation, so
     * setSelectedTab(0) selects the icon tab and setSelectedTab(1) selects the parameters tab.
     */
    private MJTabbedPane fMaskTabs;
    private MJPanel fIconTabPanel;
    private MJPanel fParametersTabPanel;
    private MJPanel fInitializationTabPanel;
    private MJPanel fDocumentationTabPanel;

    /**
     * Icon drawing commands; the syntax pane is given an M code editor kit in makeIconTab, and
     * setMaskDisplay fills it from outside.
     */
    private SyntaxTextPane fMaskDisplay;
    private MJComboBox fMaskIconFrame;
    private MJComboBox fMaskIconOpaque;
    private MJComboBox fMaskIconRotate;
    private MJComboBox fMaskIconUnits;
    /**
     * Example chooser on the icon tab; its item events update the read-only fPreviewText and the
     * fPreviewIcon image from the matching fIconData row.
     */
    private MJComboBox fPreviewChoice;
    private MJTextField fPreviewText;
    private MJLabel fPreviewIcon;

    /**
     * Main parameters table. Its model holds all 20 columns of every row, but only the
     * PARAMETER_MAP columns have view columns, and fDialogVariables shares this same model object.
     */
    private MaskPrmsTable fMaskParameters;
    private int fSelectedRow;

    private MJButton fAddButton;
    private MJButton fDeleteButton;
    private MJButton fUpButton;
    private MJButton fDownButton;

    /**
     * Dialog variable names in table row order, preceded by an empty string at index 0, so row r
     * is at index r+1. setMaskParameters, the Add and Delete handlers and tableChanged keep it in
     * step; it exists only when the formal type flag is on.
     */
    private ArrayList fMaskPrmNamesPlusEmpty = null;
    /**
     * Parameter ids parallel to fMaskPrmNamesPlusEmpty, led by Integer 0, which the association
     * tables read as no association. Index i of both lists always describes the same parameter.
     */
    private ArrayList fMaskPrmIdsPlusZero = null;
    private MJComboBox fMaskPrmNamesCB = null; // shares its lists with fMaskPrmNamesPlusEmpty and fMaskPrmIdsPlusZero

    /**
     * Positions of the options subtabs; they must match the order in which
     * makeParameters_bottomPanel adds them. The popup subtab is always 0, and the five data type
     * subtabs exist only when the formal type flag is on.
     */
    private static final int PARAM_OPTIONS_TAB_POPUP = 0;
    private static final int PARAM_OPTIONS_TAB_DTINHERIT = 1;
    private static final int PARAM_OPTIONS_TAB_DTBUILTIN = 2;
    private static final int PARAM_OPTIONS_TAB_DTSCMODE = 3;
    private static final int PARAM_OPTIONS_TAB_DTSIGNMODE = 4;
    private static final int PARAM_OPTIONS_TAB_DTASSOC = 5;
    private MJTextArea fPopupArea;
    private DTOptionCapTable fDtInheritArea = null;
    private DTOptionCapTable fDtBuiltinArea = null;
    private DTScModeTable fDtScModeArea = null;
    private DTOptionCapTable fDtSignModeArea = null;
    private DTOptionAssocTable fDtAssocArea = null;
    private MJTabbedPane fParamOptionsSubtabs = null;
    /**
     * Remembers the last data type subtab the user had open, so that switchOptionsField reopens it
     * when the next data type row is selected. It starts at the inheritance subtab.
     */
    private int fLastSelectedDtSubtabIndex = PARAM_OPTIONS_TAB_DTINHERIT;
  
    private MJCheckBox fEnable;
    private MJCheckBox fVisible;

    private SyntaxTextPane fCallback;

    private MJSplitPane fParamPanel;  // Split Pane between Parameters Table and Options

    /**
     * Set from FocusEvent.isTemporary in focusLost. While it is true, focusGained leaves the
     * callback and popup editors alone, so a temporary focus loss, such as switching windows, does
     * not overwrite unsaved text with the table value. Only the next focusLost clears it.
     */
    private boolean fFocusLostTemp = false;

    private MJTable fDialogVariables;

    private SyntaxTextPane fMaskInitialization;
    private MJSplitPane fLeftAndInitPanel;
    private MJCheckBox fMaskSelfModifiable;

    private SyntaxTextPane fMaskType;
    private SyntaxTextPane fMaskDescription;
    private SyntaxTextPane fMaskHelp;

    private MJButton fOkButton;
    private MJButton fCancelButton;
    private MJButton fUnmaskButton;
    private MJButton fHelpButton;
    private MJButton fApplyButton;

    /**
     * Handle of the block being edited, -1.0 until setBlockHandle is called. It is sent as a
     * Double in every maskedit call except Help.
     */
    private double fBlockHandle = -1.0;

    /**
     * Every feval through this object passes a null CompletionObserver, so no handler here waits
     * for or reads a result from MATLAB.
     */
    private Matlab fMatlab = new Matlab();

    /**
     * All visible text comes from this bundle. The static initializers below call getString on it,
     * so a missing key raises MissingResourceException while the class is being initialized.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.maskeditor.resources.RES_MaskEditor");

    /**
     * Classpath folder that holds the gif images; each image is loaded with
     * getClass().getResource(fPrefix + file name).
     */
    private static String fPrefix = "/com/mathworks/toolbox/simulink/maskeditor/resources/";

    /**
     * Size applied to the four row buttons on the parameters tab, and only on Windows.
     */
    private static Dimension sButtonSize = new Dimension(25, 25);

    /**
     * One row per icon example: {combobox label, example command, gif file}. The label pads the
     * command name with spaces to a fixed width, so the descriptions line up in the Monospaced
     * font of fPreviewChoice. Column 1 fills fPreviewText, column 2 names the preview image, and
     * makeIconTab starts on row 3.
     */
    private static String fIconData[][] = {
        {"plot       " + sRes.getString("icon.plotD"),
         "plot([10 20 30 40], [10 20 10 15])",
         "mask_plot.gif"},
        {"disp       " + sRes.getString("icon.dispD"),
         "disp('Alex')",
         "mask_disp.gif"},
        {"text       " + sRes.getString("icon.textD"),
         "text(5,10, 'Robin')",
         "mask_text.gif"},
        {"port_label " + sRes.getString("icon.port_labelD"),
         "port_label('output', 1, 'xy')",
         "mask_port.gif"},
        {"image      " + sRes.getString("icon.imageD"),
         "image(imread('b747.jpg'))",
         "mask_image.gif"},
        {"patch      " + sRes.getString("icon.patchD"),
         "patch([0 10 20 30 30 0], [10 30 20 25 10 10],[1 0 0])",
         "mask_patch.gif"},
        {"color      " + sRes.getString("icon.colorD"),
         "color('red'); port_label('output',1,'Casey')",
         "mask_color.gif"},
        {"droots     " + sRes.getString("icon.drootsD"),
         "droots([-1], [-2 -3], 4)",
         "mask_droots.gif"},
        {"dpoly      " + sRes.getString("icon.dpolyD"),
         "dpoly([0 0 1], [1 2 1], 'z')",
         "mask_dpoly.gif"},
        {"fprintf    " + sRes.getString("icon.fprintfD"),
         "fprintf('Jamie = %d', 17) ",
         "mask_fprintf.gif"}
    };

    /**
     * Number of example rows, used to fill fPreviewChoice.
     */
    private static int fNumIcons = fIconData.length;

    // Column indices of the parameters table model
    private static final int ID_COL = 0;
    private static final int PROMPT_COL = 1;
    private static final int VARIABLE_COL = 2;
    private static final int WGTTYPE_COL = 3;
    private static final int POPUP_COL = 4;
    private static final int EVALUATE_COL = 5;
    private static final int TUNABLE_COL = 6;
    private static final int NAME_COL = 7;
    private static final int VALUE_COL = 8;
    private static final int CALLBACK_COL = 9;
    private static final int ENABLE_COL = 10;
    private static final int VISIBLE_COL = 11;
    private static final int ALIAS_COL = 12;
    private static final int TABNAME_COL = 13;
    private static final int FORMALTYPE_COL = 14;
    private static final int DTINHERIT_COL = 15;
    private static final int DTBUILTIN_COL = 16;
    private static final int DTSCMODE_COL = 17;
    private static final int DTSIGNMODE_COL = 18;
    private static final int DTASSOC_COL = 19;
    /**
     * Rows built by createItem have exactly this many cells, and each ByFeatFormalType row and
     * fToolTips has one entry per model column.
     */
    private static final int NUMBER_COLS = 20;

    /**
     * These values are the row indices of fColNamesByFeatFormalType and
     * fColWidthsByFeatFormalType; the code picks the row with fFeatFormalTypeOn ? 1 : 0.
     */
    private static final int FEAT_FORMAL_TYPE_OFF = 0;
    private static final int FEAT_FORMAL_TYPE_ON = 1;

    /**
     * Header text per model column. With the flag off, the index and formal type columns have
     * empty names and column 3 is headed as the type. With the flag on, column 0 is the index,
     * column 3 is the widget and column 14 takes the type header.
     */
    private static String fColNamesByFeatFormalType[][] = {
        {"",
         sRes.getString("pt.prompt"),
         sRes.getString("pt.variable"),
         sRes.getString("pt.type"),
         sRes.getString("pt.popup"),
         sRes.getString("pt.evaluate"),
         sRes.getString("pt.tunable"),
         sRes.getString("pt.name"),
         sRes.getString("pt.value"),
         sRes.getString("pt.callback"),
         sRes.getString("pt.enable"),
         sRes.getString("pt.visible"),
         sRes.getString("pt.alias"),
         sRes.getString("pt.tabname"),
         "",
         sRes.getString("pt.dtInherit"),
         sRes.getString("pt.dtBuiltin"),
         sRes.getString("pt.dtScMode"),
         sRes.getString("pt.dtSignMode"),
         sRes.getString("pt.dtAssoc")},
        {sRes.getString("pt.index"),
         sRes.getString("pt.prompt"),
         sRes.getString("pt.variable"),
         sRes.getString("pt.widget"),
         sRes.getString("pt.popup"),
         sRes.getString("pt.evaluate"),
         sRes.getString("pt.tunable"),
         sRes.getString("pt.name"),
         sRes.getString("pt.value"),
         sRes.getString("pt.callback"),
         sRes.getString("pt.enable"),
         sRes.getString("pt.visible"),
         sRes.getString("pt.alias"),
         sRes.getString("pt.tabname"),
         sRes.getString("pt.type"),
         sRes.getString("pt.dtInherit"),
         sRes.getString("pt.dtBuiltin"),
         sRes.getString("pt.dtScMode"),
         sRes.getString("pt.dtSignMode"),
         sRes.getString("pt.dtAssoc")}
    };

    // A width of 0 hides the column
    private static int fColWidthsByFeatFormalType[][] = {
        {0, 150, 100, 100, 0, 50, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {20, 150, 100, 100, 0, 70, 70, 0, 0, 0, 0, 0, 0, 0, 110, 0, 0, 0, 0, 0}
    };

    /**
     * Tooltip texts in model column order, except that position 3 holds the widget tip and
     * position 14 holds the type tip. They are handed to ToolTipHeader together with the column
     * model.
     */
    private static String fToolTips[] = {
        sRes.getString("pt.indexTip"),
        sRes.getString("pt.promptTip"),
        sRes.getString("pt.variableTip"),
        sRes.getString("pt.widgetTip"),
        sRes.getString("pt.popupTip"),
        sRes.getString("pt.evaluateTip"),
        sRes.getString("pt.tunableTip"),
        sRes.getString("pt.nameTip"),
        sRes.getString("pt.valueTip"),
        sRes.getString("pt.callbackTip"),
        sRes.getString("pt.enableTip"),
        sRes.getString("pt.visibleTip"),
        sRes.getString("pt.aliasTip"),
        sRes.getString("pt.tabnameTip"),
        sRes.getString("pt.typeTip"),
        sRes.getString("pt.dtInheritTip"),
        sRes.getString("pt.dtBuiltinTip"),
        sRes.getString("pt.dtScModeTip"),
        sRes.getString("pt.dtSignModeTip"),
        sRes.getString("pt.dtAssocTip")
    };

    /**
     * Maps from mask style strings to the widget type value of column 3. Both maps are static but
     * are rebuilt by every constructor; a style that is not a key yields null in createItem.
     */
    private static TreeMap fStyle2WidgetType = null;
    /**
     * Maps from mask style strings to the formal type value of column 14; "edit", "checkbox" and
     * "popup" all map to the generic formal type.
     */
    private static TreeMap fStyle2FormalType = null;

    // Model columns shown in the parameters table and in the variables list
    private static final int[] PARAMETER_MAP = {0, 1, 2, 14, 3, 5, 6};
    /**
     * The variables list shows model column 2, the dialog variable, which is also the column whose
     * edits refresh the name list in tableChanged.
     */
    private static final int[] VARIABLE_MAP = {2};

    /**
     * Window title; the constructor appends the block name and, for read-only masks, a "[Read
     * Only]" suffix.
     */
    private static String tTITLE = sRes.getString("frame.title");
    private static String tICONTAB = sRes.getString("icon.tab");
    private static String tDISPLAY = sRes.getString("icon.display");
    private static String tDISPLAYTIP = sRes.getString("icon.displayTip");
    private static String tOPTIONS = sRes.getString("icon.options");
    private static String tFRAME = sRes.getString("icon.frame");
    private static String tFR_VISIBLE = sRes.getString("icon.frameVisible");
    private static String tFR_INVISIBLE = sRes.getString("icon.frameInvisible");
    private static String tFRAMETIP = sRes.getString("icon.frameTip");
    private static String tOPAQUE = sRes.getString("icon.opaque");
    private static String tOP_OPAQUE = sRes.getString("icon.opaqueQpaque");
    private static String tOP_TRANSP = sRes.getString("icon.opaqueTransparent");
    private static String tOPAQUETIP = sRes.getString("icon.opaqueTip");
    private static String tROTATION = sRes.getString("icon.rotation");
    private static String tRO_FIXED = sRes.getString("icon.rotateFixed");
    private static String tRO_ROTATED = sRes.getString("icon.rotateRotation");
    private static String tROTATIONTIP = sRes.getString("icon.rotationTip");
    private static String tUNITS = sRes.getString("icon.units");
    private static String tUN_AUTO = sRes.getString("icon.unitAutoscale");
    private static String tUN_PIXEL = sRes.getString("icon.unitPixels");
    private static String tUN_NORM = sRes.getString("icon.unitNormalized");
    private static String tUNITSTIP = sRes.getString("icon.unitsTip");
    private static String tCOMMAND = sRes.getString("icon.command");
    private static String tCOMMANDTIP = sRes.getString("icon.commandTip");
    private static String tSYNTAX = sRes.getString("icon.syntax");
    private static String tSYNTAXTIP = sRes.getString("icon.syntaxTip");
    private static String tEXAMPLES = sRes.getString("icon.examples");
    private static String tINITTAB = sRes.getString("init.tab");
    private static String tVARIABLES = sRes.getString("init.variables");
    private static String tVARTIP = sRes.getString("init.varTip");
    private static String tINIT = sRes.getString("init.init");
    private static String tINITTIP = sRes.getString("init.initTip");
    private static String tMODIFY = sRes.getString("init.modify");
    private static String tMODIFYTIP = sRes.getString("init.modifyTip");
    private static String tDOCTAB = sRes.getString("doc.tab");
    private static String tTYPE = sRes.getString("doc.type");
    private static String tTYPETIP = sRes.getString("doc.typeTip");
    private static String tDESCRIPTION = sRes.getString("doc.description");
    private static String tDESCRIPTIONTIP = sRes.getString("doc.descriptionTip");
    private static String tHELP = sRes.getString("doc.help");
    private static String tHELPTIP = sRes.getString("doc.helpTip");
    private static String tPARAMTAB = sRes.getString("param.tab");
    private static String tPARAMETERS = sRes.getString("param.parameters");
    private static String tPOPUP = sRes.getString("param.popup");
    private static String tPOPUPTIP = sRes.getString("param.popupTip");
    private static String tDYNAMIC = sRes.getString("param.dynamic");
    private static String tENABLE = sRes.getString("param.enable");
    private static String tENABLETIP = sRes.getString("param.enableTip");
    private static String tVISIBLE = sRes.getString("param.visible");
    private static String tVISIBLETIP = sRes.getString("param.visibleTip");
    private static String tDIALOG = sRes.getString("param.dialog");
    private static String tCALLBACK = sRes.getString("param.callback");
    private static String tCALLBACKTIP = sRes.getString("param.callbackTip");
    private static String tDTINHERIT = sRes.getString("param.dtInherit");
    private static String tDTBUILTIN = sRes.getString("param.dtBuiltin");
    private static String tDTSCMODE = sRes.getString("param.dtScMode");
    private static String tDTSIGNMODE = sRes.getString("param.dtSignMode");
    private static String tDTASSOC = sRes.getString("param.dtAssoc");
    private static String tDTMIN = sRes.getString("param.dtMin");
    private static String tDTMAX = sRes.getString("param.dtMax");
    private static String tDTVAL = sRes.getString("param.dtVal");
    private static String tDTOLDDTMODE = sRes.getString("param.dtOldDtmode");
    private static String tDTOLDDT = sRes.getString("param.dtOldDt");
    private static String tDTOLDSCMODE = sRes.getString("param.dtOldScMode");
    private static String tDTOLDSC = sRes.getString("param.dtOldSc");
    private static String tDTINHERITTIP = sRes.getString("param.dtInheritTip");
    private static String tDTBUILTINTIP = sRes.getString("param.dtBuiltinTip");
    private static String tDTSCMODETIP = sRes.getString("param.dtScModeTip");
    private static String tDTSIGNMODETIP = sRes.getString("param.dtSignModeTip");
    private static String tDTASSOCTIP = sRes.getString("param.dtAssocTip");
    private static String tADD = sRes.getString("tip.add");
    private static String tDELETE = sRes.getString("tip.delete");
    private static String tUP = sRes.getString("tip.up");
    private static String tDOWN = sRes.getString("tip.down");
    private static String tB_OK = sRes.getString("button.ok");
    private static String tB_CANCEL = sRes.getString("button.cancel");
    private static String tB_UNMASK = sRes.getString("button.unmask");
    private static String tB_HELP = sRes.getString("button.help");
    private static String tB_APPLY = sRes.getString("button.apply");

    /**
     * Accessors for the block handle; the handle is only stored here and read when a button action
     * builds its feval arguments.
     */
    public double getBlockHandle() {
        return fBlockHandle;
    }

    public void setBlockHandle(double blockHandle) {
        fBlockHandle = blockHandle;
    }

    /**
     * The getters below return the live components, so callers can read or change the widgets
     * directly; none of them creates anything, and each returns null if called before the
     * constructor built that part.
     */
    public MJTabbedPane getMaskTabs() {
        return fMaskTabs;
    }

    public MJPanel getIconTab() {
        return fIconTabPanel;
    }

    public MJPanel getParametersTab() {
        return fParametersTabPanel;
    }

    public MJPanel getInitializationTab() {
        return fInitializationTabPanel;
    }

    public MJPanel getDocumentationTab() {
        return fDocumentationTabPanel;
    }

    public SyntaxTextPane getMaskDisplay() {
        return fMaskDisplay;
    }

    public MJComboBox getMaskIconFrame() {
        return fMaskIconFrame;
    }

    public MJComboBox getMaskIconOpaque() {
        return fMaskIconOpaque;
    }

    public MJComboBox getMaskIconRotate() {
        return fMaskIconRotate;
    }

    public MJComboBox getMaskIconUnits() {
        return fMaskIconUnits;
    }

    public MJComboBox getPreviewChoice() {
        return fPreviewChoice;
    }

    public MJTable getMaskParameters() {
        return fMaskParameters;
    }

    public MJButton getAddButton() {
        return fAddButton;
    }

    public MJButton getDeleteButton() {
        return fDeleteButton;
    }

    public MJButton getUpButton() {
        return fUpButton;
    }

    public MJButton getDownButton() {
        return fDownButton;
    }

    public MJCheckBox getEnable() {
        return fEnable;
    }

    public MJCheckBox getVisible() {
        return fVisible;
    }

    public SyntaxTextPane getCallback() {
        return fCallback;
    }

    public MJTable getDialogVariables() {
        return fDialogVariables;
    }

    public SyntaxTextPane getMaskInitialization() {
        return fMaskInitialization;
    }

    public MJCheckBox getMaskSelfModifiable() {
        return fMaskSelfModifiable;
    }

    public SyntaxTextPane getMaskType() {
        return fMaskType;
    }

    public SyntaxTextPane getMaskDescription() {
        return fMaskDescription;
    }

    public SyntaxTextPane getMaskHelp() {
        return fMaskHelp;
    }

    public MJButton getOKButton() {
        return fOkButton;
    }

    public MJButton getCancelButton() {
        return fCancelButton;
    }

    public MJButton getUnmaskButton() {
        return fUnmaskButton;
    }

    public MJButton getHelpButton() {
        return fHelpButton;
    }

    public MJButton getApplyButton() {
        return fApplyButton;
    }

    /**
     * Combobox model over a list that it keeps by reference. getSize and getElementAt always read
     * the current list, so adding or removing list elements changes the items shown without
     * building a new model.
     */
    private static class DynamicComboBoxModel
        extends AbstractListModel
        implements ComboBoxModel {
        private ArrayList fDynamicList = null;
        private Object fSelectedItem = null;

        DynamicComboBoxModel(ArrayList list) {
            fDynamicList = list;
        }

        /**
         * The selection is stored apart from the list and is not checked against it. Firing
         * contentsChanged with -1, -1 is the signal a combobox uses to refresh its selected item.
         */
        public void setSelectedItem(Object item) {
          fSelectedItem = item;
          fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() { 
            return fSelectedItem;
        }

        public int getSize() {
            return fDynamicList.size();
        }

        public Object getElementAt(int index) {
            return fDynamicList.get(index);
        }
    }

    // ---------------------------------------------------------------------
    // TableCellStaticCBRenderer
    //
    // Renders a cell as a combobox holding a fixed list of items.

    private class TableCellStaticCBRenderer
        extends MJComboBox
        implements TableCellRenderer {

        /**
         * The border is removed so the combobox fits the cell height and looks like the other
         * cells.
         */
        public TableCellStaticCBRenderer(String[] strArray) {
            super(strArray);
            setBorder(null);
        }

        /**
         * One combobox instance draws every cell of its column. Each call sets the colours for
         * selected or unselected rows and then selects the cell value; for a non-editable
         * combobox, a value that is not in its list leaves the previous selection in place.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setSelectedItem(value);
            return this;
        }
    }

    // ---------------------------------------------------------------------
    // TableCellDynamicCBRenderer
    //
    // Renders a cell as a combobox whose items come from a list that can
    // change at runtime.

    private static class TableCellDynamicCBRenderer
        extends MJComboBox
        implements TableCellRenderer {

        /**
         * The renderer's model shares the list passed in, so this renderer always draws from the
         * same allowed widget types as the editor built on that list.
         */
        public TableCellDynamicCBRenderer(ArrayList list) {
            super(new DynamicComboBoxModel(list));
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setSelectedItem(value);
            return this;
        }
    }

    // ---------------------------------------------------------------------
    // TableCellIndexRenderer
    //
    // Renders the 1-based row number in the index column

    private static class TableCellIndexRenderer extends MJTextField implements TableCellRenderer {
        public TableCellIndexRenderer() {
            super();
            setBorder(null);
        }

        /**
         * The cell value is ignored; the text is the view row plus one, so the first row shows 1.
         * The number follows display position, not the parameter id stored in the column.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            
            setText((Integer.toString(row+1)));
            return this;
        }
    }

    // ---------------------------------------------------------------------
    // BooleanCellRenderer
    //
    // Renders Boolean cells as a centered checkbox.

    private static class BooleanCellRenderer
        extends MJCheckBox
        implements TableCellRenderer {

        public BooleanCellRenderer() {
            super();
            setHorizontalAlignment(MJCheckBox.CENTER);
        }

        /**
         * A reused checkbox draws every cell of the column. Only a Boolean value sets the check
         * state, so a null or non-Boolean value leaves the state from the last cell drawn.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
           
            if (value instanceof Boolean) {
                setSelected(((Boolean)value).booleanValue());
            }
            return this;
        }
    }

    // ---------------------------------------------------------------------
    // MaskPrmsTable
    //
    // This is the table into which selected parameters settings are shown.
    // It supports cell editing with the appropriate editor (eg. checkbox
    // editor for checkbox cells, special combobox for popup cells etc.)

    private class MaskPrmsTable
        extends MJTable {

        /**
         * Positions of the four formal types in fFormalTypes, which are also the positions used
         * for allowedWidgetTypesByFormalType in the constructor.
         */
        private static final int FORMAL_TYPE_UNSPECIFIED = 0;
        private static final int FORMAL_TYPE_UDT = 1;
        private static final int FORMAL_TYPE_MIN = 2;
        private static final int FORMAL_TYPE_MAX = 3;

        // Column Indices of the Various User Interface Items
        private static final int COL_IDX_INDEX = 0;
        /**
         * These are view column positions, i.e. positions in PARAMETER_MAP: 0 index, 1 prompt, 2
         * dialog variable (model 2), 3 formal type (model 14), 4 widget type (model 3), 5
         * evaluate, 6 tunable. COL_IDX_INDEX is 0, which is also ID_COL in the model, so code also
         * uses it to read the id from the model.
         */
        private static final int COL_IDX_PROMPT = 1;
        private static final int COL_IDX_NAME = 2;
        private static final int COL_IDX_PARAM_TYPE = 3;
        private static final int COL_IDX_WIDGET_TYPE = 4;
        private static final int COL_IDX_EVAL = 5;
        private static final int COL_IDX_TUNE = 6;

        // Widget Type (Widget_Type and Widget_Param columns)
        private class WidgetTypeComboStuff {
          /**
           * Allowed widget types for one formal type. The model's setValueAt reads it to detect a
           * clash and uses its first element as the replacement, and the editor combobox and
           * renderer below are built on this same list object.
           */
          public ArrayList fAllowedWidgetTypes = null;
          public MJComboBox fWidgetTypeCB = null;
          public DefaultCellEditor fWidgetTypeCBEditor = null;
          public TableCellDynamicCBRenderer fWidgetTypeCBRenderer = null;

          public WidgetTypeComboStuff(ArrayList list) {
              fAllowedWidgetTypes = list;
              fWidgetTypeCB = new MJComboBox(new DynamicComboBoxModel(list));
              fWidgetTypeCBEditor = new DefaultCellEditor(fWidgetTypeCB);
              fWidgetTypeCBRenderer = new TableCellDynamicCBRenderer(list);
          }
        }

        // Parameter Type (Formal_Type column)
        private String[] fFormalTypes = { FORMALTYPE_NONE,
                                          FORMALTYPE_UDT,
                                          FORMALTYPE_MIN,
                                          FORMALTYPE_MAX };
        /**
         * Editor for the formal type column. The order of fFormalTypes fixes which allowed widget
         * list each formal type receives in the constructor.
         */
        private MJComboBox fFormalTypesCB = new MJComboBox(fFormalTypes);
        /**
         * Next parameter id, starting at 1 so that 0 stays free for the no-association entry. Only
         * the constructor resets it, so ids keep rising when setMaskParameters reloads rows.
         */
        private int fNextPrmId;
        /**
         * Keyed by the formal type strings in fFormalTypes. Every lookup in setValueAt,
         * getCellEditor and getCellRenderer assumes that the row's formal type cell holds one of
         * those four strings.
         */
        private TreeMap fFormalType2WidgetTypeComboStuff = null;

        /**
         * Builds the model with all 20 columns, then a column model with one view column per
         * PARAMETER_MAP entry, then the cell editors and renderers, the tooltip header and finally
         * the per-formal-type widget combobox map.
         */
        public MaskPrmsTable() {
            super();
            
            initPrmId();

            String fColNames[] = fColNamesByFeatFormalType[fFeatFormalTypeOn ? 1 : 0];

            DefaultTableModel tableModel =
                new DefaultTableModel(fColNames, 0) {
                        // Rows added with addRow or insertRow do not pass through this method, so
                        // loaded and newly added rows skip the consistency step below; only cell
                        // edits and setValueAt calls do.
                        public void setValueAt(Object aValue, int row, int column) {
                            super.setValueAt(aValue, row, column);
                            // Handle additional system state changes caused by
                            // cell activity: When the "formal type" is set by
                            // the user, we may have to change the widget type
                            // if we detect an inconsistency and we also have
                            // to change the Options tab's contents.
                            if (column == FORMALTYPE_COL) {
                              // Get the present setting of the widget type for the row
                              String widgetType = (String)super.getValueAt(row, WGTTYPE_COL);
                              // If the new formal type is inconsistent with the 
                              // current widget type, change the widget type accordingly.
                              ArrayList allowedWidgetTypes = 
                                ((WidgetTypeComboStuff)fFormalType2WidgetTypeComboStuff.get(aValue)).fAllowedWidgetTypes;

                              // Example: a row with widget "popup" is changed to formal type
                              // "datatypestr". That type allows only "other", indexOf("popup") is
                              // -1, so the widget becomes "other". The widget is written with
                              // super.setValueAt, which does not re-enter this override, so
                              // switchOptionsField runs once with the corrected pair.
                              if (allowedWidgetTypes.indexOf(widgetType) < 0) {
                                // new formal type is incompatible with widget type
                                widgetType = (String)(allowedWidgetTypes.get(0));
                                super.setValueAt(widgetType, row, WGTTYPE_COL);
                              }

                              // A change to the formal type requires a display upgrade
                              switchOptionsField(row, (String)aValue, widgetType);
                            } else if (column == WGTTYPE_COL) {
                              // A new widget type may require a different Options tab.
                              String formalType = (String)super.getValueAt(row, FORMALTYPE_COL);
                              // A widget type change can move the row between the popup subtab and
                              // the other options, so the options panel is rebuilt for the row.
                              switchOptionsField(row, formalType, (String)aValue);
                            }

                        }

                        // Receives model column numbers: only model column 0, the parameter id, is
                        // read-only, and all other columns, including the hidden ones, accept
                        // setValueAt from the UI.
                        public boolean isCellEditable(int row, int column) {
                            if (column == COL_IDX_INDEX) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    };

            // Attach model to table
            setModel(tableModel);

            // Keeps the hand-built column model below; with automatic creation left on, a later
            // structure change in the model would replace it with a view of all 20 columns.
            setAutoCreateColumnsFromModel(false);
            setAutoResizeMode(MJTable.AUTO_RESIZE_ALL_COLUMNS);

            // Column Initialization
            int fColWidths[] = fColWidthsByFeatFormalType[fFeatFormalTypeOn ? 1 : 0];

            {
                TableColumnModel columnModel =
                    new DefaultTableColumnModel();
                {
                    // Example with the flag off: model columns 0 and 14 have width 0, so their
                    // view columns are pinned to zero width and cannot be resized. They still
                    // exist, which keeps the COL_IDX positions 0 to 6 the same in both modes.
                    for (int i = 0; i < PARAMETER_MAP.length; i++) {
                        int index = PARAMETER_MAP[i];
                        TableColumn column = new TableColumn(index);
                        if (fColWidths[index] == 0) {
                            // Hidden column
                            column.setMaxWidth(0);
                            column.setMinWidth(0);
                            column.setPreferredWidth(0);
                            column.setResizable(false);
                        } else {
                            column.setHeaderValue(tableModel.getColumnName(index));
                            column.setPreferredWidth(fColWidths[index]);
                        }
                        columnModel.addColumn(column);
                    }

                    // Attach column model to table
                    setColumnModel(columnModel);
                }

                // Select only one row at a time
                getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                // Cell Editors and Renderers for Special Columns
                {
                    // Prompt Cells and Name Cells
                    {
                        // One text field editor serves both the prompt and the dialog variable
                        // columns; a single click starts editing.
                        MJTextField textField = new MJTextField();
                        textField.setBorder(null);
                        DefaultCellEditor defaultCellEditor =
                            (new DefaultCellEditor(textField));
                        defaultCellEditor.setClickCountToStart(1);

                        // Commit the edited text to the cell when the editor loses focus
                        putClientProperty("terminateEditOnFocusLost",
                          Boolean.TRUE);

                        columnModel.getColumn(COL_IDX_PROMPT)  // Prompt
                            .setCellEditor(defaultCellEditor);
                        columnModel.getColumn(COL_IDX_NAME)    // Name
                            .setCellEditor(defaultCellEditor);
                    }

                    // Index Cells (rendered only, not Editable)
                    if (fFeatFormalTypeOn) {
                        columnModel.getColumn(COL_IDX_INDEX)   // Index  
                            .setCellRenderer(new TableCellIndexRenderer());
                    }

                    // Formal Type Cells
                    if (fFeatFormalTypeOn) {
                        // With the flag off the formal type column is hidden and gets no editor,
                        // and getCellEditor then returns null for it, so it cannot be edited.
                        columnModel.getColumn(COL_IDX_PARAM_TYPE)  // FormalType
                            .setCellEditor(new DefaultCellEditor(fFormalTypesCB));
                        columnModel.getColumn(COL_IDX_PARAM_TYPE)  // FormalType
                            .setCellRenderer(new TableCellStaticCBRenderer(fFormalTypes));
                    }
                    
                    {
                        // The evaluate and tunable columns each get their own checkbox editor,
                        // while the view uses BooleanCellRenderer so both columns draw centered
                        // checkboxes.
                        MJCheckBox evalCheckBox = new MJCheckBox();
                        evalCheckBox.setHorizontalAlignment(MJCheckBox.CENTER);

                        columnModel.getColumn(COL_IDX_EVAL)  // Evaluate Cells
                            .setCellEditor(new DefaultCellEditor(evalCheckBox));
                        columnModel.getColumn(COL_IDX_EVAL)  // Evaluate Cells
                            .setCellRenderer(new BooleanCellRenderer());

                        MJCheckBox tuneCheckBox = new MJCheckBox();
                        tuneCheckBox.setHorizontalAlignment(MJCheckBox.CENTER);

                        columnModel.getColumn(COL_IDX_TUNE)  // Tunable Cells
                            .setCellEditor(new DefaultCellEditor(tuneCheckBox));
                        columnModel.getColumn(COL_IDX_TUNE)  // Tunable Cells
                            .setCellRenderer(new BooleanCellRenderer());
                    }
                }

                // Set ToolTips for Column Headers
                {
                    // Construct  ToolTip Header
                    ToolTipHeader header = new ToolTipHeader(columnModel, fToolTips);
                    // Header tooltip used where the column texts passed to ToolTipHeader do not
                    // apply.
                    header.setToolTipText(sRes.getString("pt.defaultTip"));
                    setTableHeader(header);
                }


                // Initialize the allowed GUI widget types for each formal type
                if (fFormalType2WidgetTypeComboStuff == null)  {
                  ArrayList[] allowedWidgetTypesByFormalType = new ArrayList[fFormalTypes.length];
                  allowedWidgetTypesByFormalType[0] = new ArrayList();
                  allowedWidgetTypesByFormalType[0].add(WIDGETTYPE_EDIT);
                  allowedWidgetTypesByFormalType[0].add(WIDGETTYPE_CHECKBOX);
                  allowedWidgetTypesByFormalType[0].add(WIDGETTYPE_POPUP);
                  allowedWidgetTypesByFormalType[1] = new ArrayList();
                  allowedWidgetTypesByFormalType[1].add(WIDGETTYPE_OTHER);
                  allowedWidgetTypesByFormalType[2] = new ArrayList();
                  allowedWidgetTypesByFormalType[2].add(WIDGETTYPE_EDIT);
                  allowedWidgetTypesByFormalType[3] = new ArrayList();
                  allowedWidgetTypesByFormalType[3].add(WIDGETTYPE_EDIT);

                  // Each WidgetTypeComboStuff shares its list between the editor and the renderer
                  // it creates, so the widget combobox of a "minimum" row offers only "edit".
                  fFormalType2WidgetTypeComboStuff = new TreeMap();
                  for (int i = 0; i < fFormalTypes.length; i++) {
                    WidgetTypeComboStuff wtcs = 
                      new WidgetTypeComboStuff(allowedWidgetTypesByFormalType[i]);
                    fFormalType2WidgetTypeComboStuff.put(fFormalTypes[i], wtcs);
                  }
                } 
            }
        }

        /**
         * For the widget type column the editor is chosen per row from the row's formal type, so
         * two rows can show different choices in the same column. Other columns use the column's
         * own editor; if there is none, null is returned and no class-based default editor is
         * tried, so that cell cannot be edited.
         */
        public TableCellEditor getCellEditor(int row, int column) {
            {
                TableCellEditor retVal = null;
                TableColumn tableColumn = getColumnModel().getColumn(column);
                if (tableColumn.getModelIndex() == WGTTYPE_COL) {
                    // The new widget type combobox depends on the state of the
                    // mask table settings (specifically, we have to check the 
                    // formal type)
                    String formalType = 
                      (String)getModel().getValueAt(row, FORMALTYPE_COL);
                    retVal =
                      ((WidgetTypeComboStuff)
                       (fFormalType2WidgetTypeComboStuff.get(formalType)))
                      .fWidgetTypeCBEditor;
                }
                if (retVal == null) {
                    retVal = tableColumn.getCellEditor();
                }
                return retVal; 
            }
        }

        /**
         * The widget column is drawn with the renderer matching the row's formal type. Other
         * columns use the column renderer, and if there is none, a default renderer is chosen by
         * class; DefaultTableModel reports Object for every column, so the class of the value
         * decides, e.g. a Boolean cell gets the checkbox renderer and a String falls back to the
         * Object renderer.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            {
                TableCellRenderer retVal = null;
                TableColumn tableColumn = getColumnModel().getColumn(column);
                if (tableColumn.getModelIndex() == WGTTYPE_COL) {
                    // The new widget type combobox depends on the state of the
                    // mask table settings (specifically, we have to check the 
                    // formal type)
                    String formalType = 
                      (String)getModel().getValueAt(row, FORMALTYPE_COL);
                    retVal =
                      ((WidgetTypeComboStuff)
                       (fFormalType2WidgetTypeComboStuff.get(formalType)))
                      .fWidgetTypeCBRenderer;
                }
                if (retVal == null) {
                    retVal = tableColumn.getCellRenderer();
                }

                if (retVal == null) {
                    Class rendererClass = getColumnClass(column);
                    if (rendererClass.equals(Object.class)) {
                        Object value = getValueAt(row, column);
                        if (value != null) {
                            rendererClass = value.getClass();
                        }
                    }
                    retVal = getDefaultRenderer(rendererClass);
                    
                }
                return retVal;
            }
        }

        private void initPrmId() {
            // PrmId for the first parameter is 1
            fNextPrmId = 1;
        }

        /**
         * Returns the current id and then advances it, so the first call returns 1 and the second
         * returns 2.
         */
        public int getNextPrmId() {
            int prmId = fNextPrmId;
            fNextPrmId++;
            return prmId;
        }
    }

    //------------------------------------------------------------------------
    // The following sets of vectors define the default settings for the
    // contents of the various row entries of the datatype options
    
    private static final String[] fDTORowEntryInheritRules = 
      {"Inherit: Inherit via internal rule",
       "Inherit: Inherit via back propagation",
       "Inherit: Same as first input",
       "Inherit: Same as second input"};
    /**
     * Passed as both the values and the labels of the builtin subtab, so the stored cap string
     * holds these type names directly.
     */
    private static final String[] fDTORowEntryBuiltinTypes =
      {"double",
       "single", 
       "int8",
       "uint8",
       "int16",
       "uint16",
       "int32",
       "uint32",
       "boolean"};

    /**
     * Row positions in the scaling mode table; DTScModeTable relies on them matching the order of
     * fDTORowEntryScModeValues.
     */
    private static final int fDTORowIndexScModeBP = 0;
    private static final int fDTORowIndexScModeSB = 1;
    private static final int fDTORowIndexScModeInt = 2;
    // Values sent to MATLAB and the strings displayed for the scaling mode
    // options; the sign mode options follow the same scheme.
    private static final String[] fDTORowEntryScModeValues =
        {"UDTBinaryPointMode",
         "UDTSlopeBiasMode",
         "UDTIntegerMode"};
    /**
     * Localized labels shown beside the checkboxes; the cap string stored in the model uses the
     * values at the same positions instead.
     */
    private static String[] fDTORowEntryScModeStrings = 
      {sRes.getString("param.dtScModeBP"),
       sRes.getString("param.dtScModeSB"),
       sRes.getString("param.dtScModeInt")};

    /**
     * Row positions of the sign modes, in the same order as fDTORowEntrySignModeValues and
     * fDTORowEntrySignModeStrings.
     */
    private static final int fDTORowIndexSignModeInherit = 0;
    private static final int fDTORowIndexSignModeSigned = 1;
    private static final int fDTORowIndexSignModeUnsigned = 2;
    private static final String[] fDTORowEntrySignModeValues =
        {"UDTInheritSign",
         "UDTSignedSign",
         "UDTUnsignedSign"};
    private static String[] fDTORowEntrySignModeStrings = 
      {sRes.getString("param.dtSignModeInherit"),
       sRes.getString("param.dtSignModeSigned"),
       sRes.getString("param.dtSignModeUnsigned")};

    /**
     * Two-column checklist: column 0 holds a Boolean, column 1 a label. It turns a "|"-separated
     * cap string into checked rows and back, and changes reach MaskEditor.tableChanged, which
     * stores the new string in the selected parameter row.
     */
    private static class DTOptionCapTable extends MJTable {

        // Parent
        private MaskEditor fRefMaskEditor = null;

        // For defining the available rows
        private String[] fCapRowEntryValues = null; // values sent to MATLAB
        private String[] fCapRowEntryStrings = null; // strings displayed

        // DTO type
        public String fName = null;

        /**
         * entryValues and entryStrings must have the same length and order, since row i uses
         * element i of both. Row and column selection are switched off so clicks only toggle
         * checkboxes.
         */
        public DTOptionCapTable(MaskEditor editor, 
                                String[] entryValues,
                                String[] entryStrings) {
            super();
            fRefMaskEditor = editor;
            fCapRowEntryValues = entryValues;
            fCapRowEntryStrings = entryStrings;

            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            putClientProperty("terminateEditOnFocusLost",  
                              Boolean.TRUE);
        }
        /**
         * Replaces the model on every call. Example for the builtin table: "int8|uint8" gives the
         * set {int8, uint8}, so rows 2 and 3 are checked and the rest unchecked. Tokens that are
         * not values are ignored, repeats collapse in the set, StringTokenizer skips empty fields,
         * and an empty string leaves every row unchecked.
         */
        public void setActualCap(String capString) {
            // Parse the capString for the various values and store each of them as a set elt
            TreeSet setActualValues = new TreeSet();
            StringTokenizer sTokens = new StringTokenizer(capString, "|");
            while (sTokens.hasMoreTokens()) {
                setActualValues.add(sTokens.nextToken());
            }

            DefaultTableModel tableModel =
                new DefaultTableModel() {
                        // Only the checkbox column can be edited; the labels are fixed.
                        public boolean isCellEditable(int row, int column) {
                            if (column == 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    };

            // Attach model to table
            setModel(tableModel);

            // Columns are created from the model here but are replaced by the column model built
            // below.
            setAutoCreateColumnsFromModel(true);
            setAutoResizeMode(MJTable.AUTO_RESIZE_ALL_COLUMNS);

            tableModel.setColumnCount(2);
            for (int i = 0; i < fCapRowEntryValues.length; i++) {
                Object[] rowData = new Object[2];

                rowData[0] = new Boolean(setActualValues.contains(fCapRowEntryValues[i]));
                rowData[1] = fCapRowEntryStrings[i];

                tableModel.addRow(rowData);
            }

            // Update listeners (the table model is new)
            tableModel.addTableModelListener(fRefMaskEditor);
               
            {
                TableColumnModel columnModel =
                    new DefaultTableColumnModel();

                TableColumn column;

                column = new TableColumn(0);
                // Caps the checkbox column at 50 pixels; the label column takes the remaining
                // width.
                column.setMaxWidth(50);

                columnModel.addColumn(column);
                
                column = new TableColumn(1);
                columnModel.addColumn(column);
                {

                    // Attach column model to table
                    setColumnModel(columnModel);
                    {
                        // Set up additional renderers and editors
                        MJCheckBox evalCheckBox = new MJCheckBox();
                        evalCheckBox.setHorizontalAlignment(MJCheckBox.CENTER);
                        columnModel.getColumn(0) // Selected checkbox
                            .setCellEditor(new DefaultCellEditor(evalCheckBox));
                        columnModel.getColumn(0) // Selected checkbox
                            .setCellRenderer(new BooleanCellRenderer());
                    }   
                }
            } 
        }

        /**
         * Joins the values of the checked rows in row order with "|". Example: builtin rows
         * checked as false, true, true, false, … give "single|int8"; no checked rows give the
         * empty string. Row i must match fCapRowEntryValues[i], which setActualCap ensures.
         */
        public String getText() {
            String capString = "";
            boolean bAtStart = true;

            for (int i = 0; i < getModel().getRowCount(); i++) {
                boolean isParamSelected = ((Boolean)getValueAt(i, 0)).booleanValue();
                String paramName = fCapRowEntryValues[i];


                if (isParamSelected) {
                    if (bAtStart) {
                      capString = paramName;
                      bAtStart = false;
                    } else {
                      capString += "|" + paramName;
                    }
                }
            }
           
            return capString;
        }
    }

    // ---------------------------------------------------------------------
    // DTScModeTable
    //
    // This sub-Options-Tab of the Parameters table supports data type
    // propagation and specifies which scalings a given param may have.
    //   Selecting Binary Point or Slope+Bias deselects Integer.
    //   Selecting Integer deselects Binary Point and Slope+Bias.
    
    private static class DTScModeTable
        extends DTOptionCapTable 
        implements TableModelListener{

        /**
         * Same checklist as its parent, plus the scaling rules enforced in tableChanged.
         */
        public DTScModeTable(MaskEditor editor, 
                             String[] entryValues,
                             String[] entryStrings) {
            super(editor, entryValues, entryStrings);
        }

        /**
         * The parent replaces the model on each call, so this table registers itself on every new
         * model to keep enforcing its rules.
         */
        public void setActualCap(String capString) {
          super.setActualCap(capString);  
          getModel().addTableModelListener(this);
        }

        // Define special scaling mode rules
        public void tableChanged(TableModelEvent e) {
            // Lets the JTable do its usual handling of the change first, so the view stays current
            // before the rules change other rows.
            super.tableChanged(e);

            // For a single checkbox edit, the first row of the event is the edited row.
            int changedRow = e.getFirstRow();

            DefaultTableModel tableModel =
               (DefaultTableModel)e.getSource();
            // Only updates matter; rows are only added while setActualCap fills a new model,
            // before this listener is added.
            switch (e.getType()) {
               case TableModelEvent.UPDATE:
                   if (changedRow == fDTORowIndexScModeBP || changedRow == fDTORowIndexScModeSB) {
                       if (((Boolean)tableModel.getValueAt(changedRow, 0)).booleanValue() == true) {
                           // New value selected
                           if (((Boolean)tableModel.getValueAt(fDTORowIndexScModeInt, 0)).booleanValue() == true) {
                              tableModel.setValueAt(new Boolean(false), fDTORowIndexScModeInt, 0);
                           }
                       }
                   } else if (changedRow == fDTORowIndexScModeInt) {
                       if (((Boolean)tableModel.getValueAt(changedRow, 0)).booleanValue() == true) {
                           // Set other choices to false
                           if (((Boolean)tableModel.getValueAt(fDTORowIndexScModeBP, 0)).booleanValue() == true) {
                               tableModel.setValueAt(new Boolean(false), fDTORowIndexScModeBP, 0);
                           }
                           if (((Boolean)tableModel.getValueAt(fDTORowIndexScModeSB, 0)).booleanValue() == true) {
                               tableModel.setValueAt(new Boolean(false), fDTORowIndexScModeSB, 0);
                           }
                       }
                   }
                    break;
                case TableModelEvent.INSERT:
                case TableModelEvent.DELETE:
                default:
                    break;
            }
        }

    }

    /**
     * Table that links each role (design min, design max, value and four compatibility roles) to a
     * mask parameter chosen by its id. The links are read and written as one "|"-separated string
     * of eight fields in fMdlMapperIdx order, where field 0 is the id of the parameter being
     * edited.
     */
    private static class DTOptionAssocTable
        extends MJTable {

        // All possible mapper types            
        private static final int MDL_MAPPER_IDX_UNIDT = 0;
        private static final int MDL_MAPPER_IDX_DTMODE = 1;
        private static final int MDL_MAPPER_IDX_DTEDIT = 2;
        private static final int MDL_MAPPER_IDX_SCMODE = 3;
        private static final int MDL_MAPPER_IDX_SCALING = 4;
        private static final int MDL_MAPPER_IDX_MIN = 5;
        private static final int MDL_MAPPER_IDX_MAX = 6;
        private static final int MDL_MAPPER_IDX_VALUE = 7;
        /**
         * Count of the roles in fMdlMapperIdx and of the fields in the association string.
         */
        private static final int MDL_MAPPER_NUM_INDICES = 8;
        
        // Private column indices
        private static final int COL_ASSOC_ROLE = 0;
        /**
         * Column 0 holds the role name as a String, column 1 the associated parameter id as an
         * Integer, where 0 means none.
         */
        private static final int COL_ASSOC_ACTOR = 1;

        /**
         * Combobox model over the shared name and id lists. Items are shown as "k: name", where k
         * is the list position, and position 0 shows as an empty item. The selection is stored as
         * an id, and one id can be hidden from the list so a parameter cannot be linked to itself.
         */
        private static class AssocComboBoxModel
            extends AbstractListModel
            implements ComboBoxModel {

            /**
             * Separator between the list position and the name in each item; getIndexFromItem
             * relies on it to read the position back.
             */
            private static char sep = ':';

            private ArrayList fNameList = null; // parameter names
            private ArrayList fIdList = null;  // associated with the names
            // The "selected item" always holds the ID corresponding to the
            // actual selected name
            private Integer fSelectedItem;
            /**
             * Id hidden from the combobox, or null when nothing is hidden; setActualAssoc sets it
             * to the id of the selected parameter.
             */
            private Integer fExcludedItem;

                               
            /**
             * Starts on the id at position 0, the no-association entry, so both lists must be
             * non-empty when the model is created.
             */
            AssocComboBoxModel(ArrayList names, ArrayList ids) { 
                fNameList = names;
                fIdList = ids; 
                fExcludedItem = null;
                fSelectedItem = 
                  (Integer)fIdList.get(0);
            }

            /**
             * Parses the list position from the item text and stores the id found there. Example:
             * "3: gain" gives position 3 and fIdList.get(3), while "" gives position 0 and id 0.
             */
            public void setSelectedItem(Object item) {
                String str = (String)item;
              
                int cbIndex = getIndexFromItem((String)item);
                fSelectedItem = (Integer)fIdList.get(cbIndex);
                fireContentsChanged(this, -1, -1);
                return;
            }

            /**
             * Only the stored id changes; the combobox is not notified here, so getSize and
             * getElementAt reflect the new exclusion on their next call.
             */
            public void setExcludedItemById(Integer excludedItem) {
                fExcludedItem = excludedItem;
                return;
            }

            /**
             * Looks up the current position of the stored id and rebuilds its item text, so
             * renaming or moving parameters changes the text shown. The stored id must still be in
             * fIdList, since position -1 cannot be read.
             */
            public Object getSelectedItem() { 
                int selectedIndex = indexOfId(fSelectedItem);
                return constructItem(selectedIndex, (String)fNameList.get(selectedIndex));
            }

            /**
             * One item fewer while an id is excluded; this assumes the excluded id is present in
             * the list.
             */
            public int getSize() {
                int itemCnt = fIdList.size();
                if (fExcludedItem != null) {
                    itemCnt--;
                }
                return itemCnt;
            }


            /**
             * Maps a combobox position to a list position, skipping the excluded one. Example: ids
             * [0, 5, 6, 7] with 6 excluded (position 2): size is 3, and combobox position 0 gives
             * "", 1 gives "1: …" and 2 maps to list position 3, shown as "3: …".
             */
            public Object getElementAt(int index) {
                int cbIndex = index;

                // Skip the excluded item (if any)
                if (fExcludedItem != null) {
                    int excludedIndex = indexOfId(fExcludedItem);
                    if (cbIndex >= excludedIndex) {
                        cbIndex++;
                    }
                }
          
                return  constructItem(cbIndex, (String)fNameList.get(cbIndex));
            }

            /**
             * Reverse of constructItem: turns the displayed text back into the parameter id that
             * the table cell stores.
             */
            public Integer getCBModelValue(Object item) {
                // Coerce the returned String to the associated Id Integer
                int cbIndex = getIndexFromItem((String)item);

                return (Integer)fIdList.get(cbIndex);
            }

            /**
             * Reverse of getElementAt. Example: ids [0, 5, 6, 7] with 6 excluded: id 7 is at list
             * position 3, past the excluded position 2, so the combobox position is 2. An unknown
             * id gives -1.
             */
            public int getCBIndex(Integer cbValue) {
                int cbIndex = indexOfId(cbValue);
                if (fExcludedItem != null) {
                  if (cbIndex > indexOfId(fExcludedItem)) {
                      cbIndex--;
                  }
                }
                return cbIndex;
            }
            /**
             * Linear search comparing with equals; returns the first matching position or -1. The
             * value must not be null.
             */
            private int indexOfId(Integer value) {
                int index = -1;

                for (int i = 0; i < fIdList.size(); i++) {
                    if (value.equals(fIdList.get(i))) {
                        index = i;
                        break;
                    }
                }
                return index;
            }

            // Items are shown as "index: name"; index 0 is the empty entry
            private String constructItem(int id, String name) {
                String item = "";
                if (id != 0) {
                  item = (Integer.toString(id)) + sep + " " + name;
                }
              
                return item;
          
            }
            /**
             * Reads the digits before the separator. The empty item gives 0; any other item must
             * come from constructItem, since text without the separator makes substring fail.
             */
            private int getIndexFromItem(String item) {
                int retVal = 0;
                if (item.length() != 0) {
                    retVal = Integer.parseInt(item.substring(0, item.indexOf(sep)));
                }
                return retVal;
            }
        }

        // ---------------------------------------------------------------------
        // TableCellAssocCBEditor
        //
        // A combobox editor for the mask params list that stores the
        // parameter id rather than the displayed string.

        private static class TableCellAssocCBEditor extends DefaultCellEditor implements TableCellEditor {

            /**
             * Closing the popup after a choice ends the edit, so the cell takes the new id at
             * once; cancelling the popup discards the edit.
             */
            public TableCellAssocCBEditor(MJComboBox combobox) {
                super(combobox);
                // Stop or cancel editing when the popup closes
                combobox.addPopupMenuListener(new PopupMenuListener() {
                                      public void popupMenuCanceled(PopupMenuEvent e) {
                                          fireEditingCanceled();
                                      }
                                      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                          fireEditingStopped();
                                      }
                                      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                      }
                                  });
            }

            /**
             * The cell holds an Integer id, which is converted to a combobox position that allows
             * for the excluded entry before it is selected.
             */
            public Component getTableCellEditorComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         int row, 
                                                         int column) {

                MJComboBox combobox = (MJComboBox)getComponent();
                if (isSelected) {
                    combobox.setForeground(table.getSelectionForeground());
                    combobox.setBackground(table.getSelectionBackground());
                } else {
                    combobox.setForeground(table.getForeground());
                    combobox.setBackground(table.getBackground());
                }

                AssocComboBoxModel cbModel = (AssocComboBoxModel)combobox.getModel();
                int cbIndex = cbModel.getCBIndex((Integer)(value));
                        
                combobox.setSelectedIndex(cbIndex);
                return combobox;
            }

            /**
             * Turns the selected text back into an id, so the table cell always keeps an Integer
             * and never the displayed string.
             */
            public Object getCellEditorValue() {            
                MJComboBox combobox = (MJComboBox)getComponent();
        
                AssocComboBoxModel cbModel = (AssocComboBoxModel)combobox.getModel();
                Object cbValue = 
                  cbModel.getCBModelValue(combobox.getSelectedItem());

                return cbValue;
            }

        }


        //---------------------------------------------------------------------------
        // TableCellAssocCBRenderer
        //
        // The data values (ie. what get sent to MATLAB) are parameter ids, which
        // differ from the displayed strings; an id of 0 is shown as an empty string.

        private static class TableCellAssocCBRenderer
            extends MJComboBox
            implements TableCellRenderer {
        
            /**
             * The renderer builds its own model over the same lists, so its exclusion must be set
             * apart from the editor's, as setActualAssoc does.
             */
            public TableCellAssocCBRenderer(ArrayList names, ArrayList ids) {
                super(new AssocComboBoxModel(names, ids));
            }
        
            /**
             * Uses the same id-to-position conversion as the editor, so the drawn cell matches
             * what the editor would select.
             */
            public Component getTableCellRendererComponent( JTable table, 
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus, 
                                                            int row, 
                                                            int column) {
                if (isSelected) {
                    setForeground(table.getSelectionForeground());
                    setBackground(table.getSelectionBackground());
                } else {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                }
                AssocComboBoxModel cbModel = (AssocComboBoxModel)getModel();
                Integer cbValue = (Integer)(value);
                int cbIndex = cbModel.getCBIndex(cbValue);
                    
                setSelectedIndex(cbIndex);
                return this;
            }
        } 

        /**
         * Row count can be cut to the first three rows (design min, design max, value), hiding the
         * compatibility rows without deleting their data.
         */
        private static class AssocTableModel
            extends DefaultTableModel {

            // Table model that can hide the rows needed only for OLD (compat)
            // cases; only the actor column is editable
            private static int fScalingRowCount = 3;

            /**
             * Starts true so that all rows can be added and read. setActualAssoc turns it off
             * after filling, and getText turns it on while reading and off again at the end.
             */
            boolean fCompatRowsVisible = true;

            public AssocTableModel() {
                super();
            }

            public void setCompatRowsVisible(boolean bCompatRowsVisible) {
                fCompatRowsVisible = bCompatRowsVisible;
            }

            /**
             * Example: with 7 rows and compatibility rows hidden, the table reports 3 rows; with
             * fewer than 3 rows it reports them all.
             */
            public int getRowCount() {
                int dtoCnt = super.getRowCount();
                int visCnt = dtoCnt;

                if (fCompatRowsVisible == false) {
                    if (visCnt > fScalingRowCount) {
                        visCnt = fScalingRowCount;
                    }
                }
                return visCnt;
            }

            /**
             * Only the parameter column is editable; role names are fixed labels.
             */
            public boolean isCellEditable(int row, int column) {
                if (column == COL_ASSOC_ACTOR) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // Tokenizer that also reports empty fields between consecutive
        // delimiters, e.g. in rows like "||||2|charvector||1|0||"
        private static class ConsecutiveDelimTokenizer {
            /**
             * Delimiters come back from the underlying tokenizer as tokens of their own, which
             * nextToken compares with this string.
             */
            private String fDelim = null;
            private String[] fRawTokens= null;
            private int fNextIdx = 0;
            private boolean fIsStart = true;

            /**
             * Every piece, delimiters included, is kept in an array, e.g. "5||2" gives ["5", "|",
             * "|", "2"].
             */
            public ConsecutiveDelimTokenizer(String str, String delim){
                StringTokenizer stok = new StringTokenizer(str, delim, true);
                fDelim = delim;

                fRawTokens = new String[stok.countTokens()];
                for (int i = 0; i < fRawTokens.length; i++) {
                    fRawTokens[i] = stok.nextToken();
                }
            }
            public boolean hasMoreTokens() {
                return (fNextIdx < fRawTokens.length);
            }
            /**
             * Trace of "||2", stored as ["|", "|", "2"]. First call: a leading delimiter gives ""
             * and the index stays 0. Second call: skips to index 1, finds another delimiter and
             * gives "". Third call: skips to index 2 and gives "2". A trailing delimiter, as in
             * "5|", yields a final "", so n delimiters always give n+1 fields.
             */
            public String nextToken() {
                String token;

                if (fNextIdx >= fRawTokens.length) {
                    throw new NoSuchElementException();
                }

                token = fRawTokens[fNextIdx];

                if (token.equals(fDelim) == false) {
                    fNextIdx++;
                } else {
                    if (fIsStart == true) {
                        // Special case, at the start only: a leading
                        // delimiter means the first field is empty
                        token = ""; 
                    } else {
                        fNextIdx++;
                        if (fNextIdx >= fRawTokens.length) {
                            // Another special case, for the case that the
                            // field separator character appears at the very
                            // end of a string
                            token = "";
                        } else {
                            if (fRawTokens[fNextIdx].equals(fDelim) == true) {
                                // A second immediate delimiter must refer
                                // to an empty field entry
                                token = "";
                            } else {
                                token = fRawTokens[fNextIdx];
                                fNextIdx++;
                            }
                        }
                    }
                }

                fIsStart = false;
                return token;
            }
        }

        // Ordered expected row indices
        private static String[] fMdlMapperIdx = 
            {"data type string",
             "old data type mode",
             "old data type edit",
             "old scaling mode",
             "old scaling edit",
             "design min",
             "design max",
             "value"};

        // The subset for the actual rows shown: Must be updated
        // manually whenever fMdlMapperIdx changes.
        private static String[] fAssocRowEntries = 
            {"design min",
             "design max",
             "value",
             "old data type mode",
             "old data type edit",
             "old scaling mode",
             "old scaling edit"};

        /**
         * Id of the parameter whose associations are shown, read from the selected row in
         * setActualAssoc; getText writes it as field 0. It stays 0 until the first setActualAssoc
         * call.
         */
        private Integer fUdtPrmId = new Integer(0);  // Id of the currently selected mask param

        /**
         * MaskEditor is registered as listener on each new model so changes are written back to
         * the selected parameter row.
         */
        private MaskEditor fRefMaskEditor = null;
        private MJTable fRefMaskParameters = null;
        /**
         * These are the same list objects that MaskEditor changes, so the comboboxes follow
         * additions, deletions and renames without being rebuilt.
         */
        private ArrayList fRefMaskPrmNamesPlusEmpty = null;
        private ArrayList fRefMaskPrmIdsPlusZero = null;
        /**
         * The editor wraps the shared fMaskPrmNamesCB combobox, while the renderer below has a
         * combobox of its own over the same lists.
         */
        private TableCellAssocCBEditor fMaskPrmNamesCBEditor = null;
        private TableCellAssocCBRenderer fMaskPrmNamesCBRenderer = null;

        /**
         * fMaskPrmNamesCB must have been built by createAssocComboBox on the same two lists, since
         * the editor casts its model to AssocComboBoxModel.
         */
        public DTOptionAssocTable(MaskEditor refMaskEditor, 
                                  MJTable refMaskParams,
                                  ArrayList refMaskPrmNamesPlusEmpty,
                                  ArrayList refMaskPrmIdsPlusZero,
                                  MJComboBox fMaskPrmNamesCB) {
            super();

            fRefMaskEditor = refMaskEditor;
            fRefMaskParameters = refMaskParams;
            fRefMaskPrmNamesPlusEmpty = refMaskPrmNamesPlusEmpty;
            fRefMaskPrmIdsPlusZero = refMaskPrmIdsPlusZero;
            fMaskPrmNamesCBEditor = new TableCellAssocCBEditor(fMaskPrmNamesCB);
            fMaskPrmNamesCBRenderer = 
              new TableCellAssocCBRenderer(fRefMaskPrmNamesPlusEmpty, 
                                                    fRefMaskPrmIdsPlusZero);

            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            putClientProperty("terminateEditOnFocusLost",  
                              Boolean.TRUE);
        }

        /**
         * Lets MaskEditor build the shared association combobox before this table exists.
         */
        public static MJComboBox 
          createAssocComboBox(ArrayList namesList,
                              ArrayList idList) {
            return new MJComboBox(
              new AssocComboBoxModel(namesList, idList));
        }

        /**
         * Example: design min linked to id 3, all other roles 0 and fUdtPrmId 2. The roles are
         * collected by name, then read in fMdlMapperIdx order: field 0 is 2 and field 5 (design
         * min) is 3, so the result is "2|||||3||", eight fields where zero ids stay empty.
         */
        public String getText() {
            // ASSUME: There is at least one UDT in fRefMaskParams by now
            String udtString = "";
            AssocTableModel assocTM = (AssocTableModel)getModel();
            TreeMap sortedAssocs = new TreeMap();

            // All seven rows are shown while they are read; compatibility rows are hidden again
            // afterwards whatever the earlier state was.
            assocTM.setCompatRowsVisible(true);
            for (int i = 0; i <  fAssocRowEntries.length; i++) {
                String assocPrmName = fAssocRowEntries[i];
                Integer assocPrmId = (Integer)assocTM.getValueAt(i, COL_ASSOC_ACTOR);
                sortedAssocs.put(assocPrmName, assocPrmId);
            }
            sortedAssocs.put(fMdlMapperIdx[MDL_MAPPER_IDX_UNIDT], fUdtPrmId);
            assocTM.setCompatRowsVisible(false);
            for (int j = 0; j < fMdlMapperIdx.length; j++) {
                String actualAssocPrmName = fMdlMapperIdx[j];
                Integer actualAssocPrmId = (Integer)sortedAssocs.get(actualAssocPrmName);
                if (actualAssocPrmId.intValue() > 0) {
                    udtString += actualAssocPrmId;
                }
                if (j+1 < fMdlMapperIdx.length) {
                    udtString += "|";
                }
            }
           
            return udtString;
        }

        /**
         * Example: "2|||||3||" splits into "2", "", "", "", "", "3", "", "", one per role. The
         * design min row then gets id 3 if 3 is in the id list, otherwise 0. Field 0 is parsed but
         * not used for a row, because fUdtPrmId comes from the selected table row. More than eight
         * fields would index past fMdlMapperIdx.
         */
        public void setActualAssoc(String assocString) {
            // Parse the UDT String: Elements are separated by '|' but any 
            // or all of them may be empty

            // Map strings to the appropriate association role
            TreeMap sortedAssociations = new TreeMap();
            {
                ConsecutiveDelimTokenizer sTokens = new ConsecutiveDelimTokenizer(assocString, "|");
                int tokenCnt = 0;

                while (sTokens.hasMoreTokens()){
                    String roleId = fMdlMapperIdx[tokenCnt];
                    String assocId = sTokens.nextToken();
                    sortedAssociations.put(roleId,  assocId);

                    tokenCnt++;
                }
                // A short string still fills every role, so each row below finds an entry, empty
                // for the missing fields.
                while (tokenCnt < fMdlMapperIdx.length) {
                    // Fill rest with empties if not enough tokens were found
                    String roleId = fMdlMapperIdx[tokenCnt];
                    String assocId = "";
                    sortedAssociations.put(roleId,  assocId);

                    tokenCnt++;
                }
            }

            // Requires a selected parameter row; the id is read from model column 0, which
            // COL_IDX_INDEX and ID_COL both name.
            fUdtPrmId =
              (Integer)fRefMaskParameters.getModel().getValueAt(
                fRefMaskParameters.getSelectedRow(), 
                MaskPrmsTable.COL_IDX_INDEX);

            AssocTableModel assocTM = new AssocTableModel();

            // Attach model to table
            setModel(assocTM);
            {
                setAutoCreateColumnsFromModel(true);
                setAutoResizeMode(MJTable.AUTO_RESIZE_ALL_COLUMNS);

                assocTM.setColumnCount(2);
                for (int i = 0; i <  fAssocRowEntries.length; i++) {
                    Object[] rowData = new Object[2];
                    String role = fAssocRowEntries[i];
                    Integer actualPrmId = new Integer(0);

                    String associated = (String)(sortedAssociations.get(role));

                    if (associated != null) {
                        if (associated.length() > 0) {
                            // The field must be an integer; ids are matched from position 1 on,
                            // skipping the zero entry, so an id that is no longer in the list
                            // leaves the row at 0.
                            int roleId = (Integer.valueOf(associated)).intValue();
                            for (int j = 1; j < fRefMaskPrmIdsPlusZero.size(); j++) {
                                Integer cbId = (Integer)fRefMaskPrmIdsPlusZero.get(j);
                                if (roleId == cbId.intValue()) {
                                    actualPrmId = cbId;
                                    break;
                                }
                            }
                        }
                    } 
 
                    rowData[COL_ASSOC_ROLE] = role;
                    rowData[COL_ASSOC_ACTOR] = actualPrmId;

                    assocTM.addRow(rowData);
                }
                // Only the first three roles stay visible once loading is done.
                assocTM.setCompatRowsVisible(false);

                // Update listeners (the table model is new)
                assocTM.addTableModelListener(fRefMaskEditor);
               
                {
                    TableColumnModel assocColumnModel =
                        new DefaultTableColumnModel();

                    TableColumn column;

                    column = new TableColumn(COL_ASSOC_ROLE);
                    assocColumnModel.addColumn(column);

                    column = new TableColumn(COL_ASSOC_ACTOR);
                    {
                        // EDITOR
                        {
                            ((AssocComboBoxModel)((MJComboBox)fMaskPrmNamesCBEditor.getComponent()).getModel()).setExcludedItemById(fUdtPrmId);
                            column.setCellEditor(fMaskPrmNamesCBEditor);
                        }

                        // RENDERER
                        {
                            ((AssocComboBoxModel)fMaskPrmNamesCBRenderer.getModel()).setExcludedItemById(fUdtPrmId);
                            column.setCellRenderer(fMaskPrmNamesCBRenderer);
                        }
                    }

                    assocColumnModel.addColumn(column);

                    // Attach column model to table
                    setColumnModel(assocColumnModel);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // AWTDispatchEvent
    //   -- Dispatches a mouse event to its source component from the
    //      event queue

    private static class AWTDispatchEvent extends QueueEvent {
        /**
         * Mouse event to send and a flag that the posting thread polls. volatile makes a write by
         * the dispatching thread visible to the waiting thread.
         */
        MouseEvent fEvent;
        volatile boolean fDone;

        public AWTDispatchEvent(MouseEvent event) {
            fEvent = event;
            fDone = false;
        }
	
        /**
         * The finally block sets fDone even if dispatching throws, so createMouseEvent stops
         * waiting instead of running until its timeout.
         */
        public void dispatch() {
            try {
                Component c = (Component)fEvent.getSource();
                c.dispatchEvent(fEvent);
            } finally {
                fDone = true;
            }
        }

        public boolean isDone() {
            return fDone;
        }
    }

    /**
     * Sends a press and then a release to the component, waiting for each to be dispatched, with a
     * timeout.
     */
    public void click(MJComponent c) {
        createMouseEvent(c, MouseEvent.MOUSE_PRESSED);
        createMouseEvent(c, MouseEvent.MOUSE_RELEASED);
    }

    /**
     * The event is at (0, 0) with no modifiers, click count 1 and no popup trigger. After posting,
     * the thread polls fDone every 125 ms for up to 10 seconds; on timeout or any exception,
     * interruption included, it returns quietly.
     */
    private void createMouseEvent(MJComponent c, int type) {
        Date date = new java.util.Date();
        MouseEvent event = 
          new MouseEvent(c,
                         type,
                         date.getTime(),
                         0,
                         0,
                         0,
                         1,
                         false);

        AWTDispatchEvent dispatchEvent = new AWTDispatchEvent(event);
        Thread.currentThread();

        long timeout = 10000; // 10 seconds (in milliseconds)
        long totalTime = 0;
        long now  = System.currentTimeMillis();
        // totalTime is 0, so the deadline is now plus the 10 second timeout.
        long end  = now + totalTime + timeout;

        QueueEvent.postQueueEvent(dispatchEvent);
        try {
            // Wait until the event was dispatched or the timeout expired
            while (!dispatchEvent.isDone() && System.currentTimeMillis() <= end) {
                Thread.sleep(125);
            }
        } catch (Exception e) {
        }
    }

    // Selects the tab later on the event dispatch thread
    public void setSelectedTab(int tabNumber) {
        SwingUtilities.invokeLater(new SelectTabRunnable(tabNumber));
    }

    /**
     * Runs on the event dispatch thread; an index outside 0..3 makes setSelectedIndex throw there.
     */
    private class SelectTabRunnable implements Runnable {

        private int fNumber;

        public SelectTabRunnable(int number) {
            super();
            fNumber = number;
        }

        public void run() {
            fMaskTabs.setSelectedIndex(fNumber);
        }
    }

    /**
     * Moving the caret to 0 scrolls the pane back to the top after new text is loaded; the same
     * pattern is used by the other text setters.
     */
    public void setMaskDisplay(String v) {
        fMaskDisplay.setText(v);
        fMaskDisplay.setCaretPosition(0);
    }

    /**
     * Only "on", in any case, selects the visible frame; any other value selects the invisible
     * one.
     */
    public void setMaskIconFrame(String v) {
        fMaskIconFrame.setSelectedItem(v.equalsIgnoreCase("on") ? tFR_VISIBLE : tFR_INVISIBLE);
    }

    /**
     * Only "on", in any case, selects opaque; anything else selects transparent.
     */
    public void setMaskIconOpaque(String v) {
        fMaskIconOpaque.setSelectedItem(v.equalsIgnoreCase("on") ? tOP_OPAQUE : tOP_TRANSP);
    }

    /**
     * "none", in any case, selects the fixed choice; any other value selects rotated.
     */
    public void setMaskIconRotate(String v) {
        fMaskIconRotate.setSelectedItem(v.equalsIgnoreCase("none") ? tRO_FIXED : tRO_ROTATED);
    }

    /**
     * v is compared, ignoring case, with the three unit labels from the resource bundle, not with
     * fixed keys. The loop stops at the first match; if nothing matches, i equals the item count
     * and setSelectedIndex with that index throws IllegalArgumentException.
     */
    public void setMaskIconUnits(String v) {
        int i;
        int model_index;
        int num_items = fMaskIconUnits.getItemCount();

        model_index = 0;
        for (i = 0;
             i < num_items &&
             !((String)fMaskIconUnits.getItemAt(i)).equalsIgnoreCase(v);
             i++) {
        }

        model_index = i;
        fMaskIconUnits.setSelectedIndex(model_index);
    }

    /**
     * Builds one 20-cell model row. Flags equal to "on", in any case, become Boolean true and all
     * else false, and the mask style is split into a widget type and a formal type by the two
     * maps. Example: style "unidt" gives widget "other" and formal type "datatypestr", while "min"
     * gives "edit" and "minimum". An unknown style leaves both cells null.
     */
    public Object[] createItem(
        Integer maskPrmId,
        String  maskPrompt,
        String  maskVariable,
        String  maskStyle,
        String  maskPopup,
        String  maskEvalStr,
        String  maskTuneback,
        String  maskWorkspaceVar,
        String  maskDefaultVal,
        String  maskCallback,
        String  maskEnable,
        String  maskVisible,
        String  maskAlias,
        String  maskTabName,
        String  maskDTInherit,
        String  maskDTBuiltin,
        String  maskDTScMode,
        String  maskDTSignMode,
        String  maskDTAssoc) {

        // Sized to NUMBER_COLS; each column constant picks the cell for one argument.
        Object rowData[] = new Object[20];

        rowData[ID_COL] = maskPrmId;

        rowData[PROMPT_COL] = maskPrompt;

        rowData[VARIABLE_COL] = maskVariable;

        rowData[WGTTYPE_COL] = fStyle2WidgetType.get(maskStyle);

        rowData[POPUP_COL] = maskPopup;

        rowData[EVALUATE_COL] = new Boolean(maskEvalStr.equalsIgnoreCase("on"));

        rowData[TUNABLE_COL] = new Boolean(maskTuneback.equalsIgnoreCase("on"));

        rowData[NAME_COL] = maskWorkspaceVar;

        rowData[VALUE_COL] = maskDefaultVal;

        rowData[CALLBACK_COL] = maskCallback;

        rowData[ENABLE_COL] = new Boolean(maskEnable.equalsIgnoreCase("on"));

        rowData[VISIBLE_COL] = new Boolean(maskVisible.equalsIgnoreCase("on"));

        rowData[ALIAS_COL] = maskAlias;

        rowData[TABNAME_COL] = maskTabName;

        rowData[FORMALTYPE_COL] = fStyle2FormalType.get(maskStyle);

        rowData[DTINHERIT_COL] = maskDTInherit;

        rowData[DTBUILTIN_COL] = maskDTBuiltin;

        rowData[DTSCMODE_COL] = maskDTScMode;

        rowData[DTSIGNMODE_COL] = maskDTSignMode;

        rowData[DTASSOC_COL] = maskDTAssoc;

        return rowData;
    }

    /**
     * All arrays run in parallel and must be at least as long as paramPromptList; a null prompt
     * list loads no rows. Each row gets a new id from getNextPrmId. Rows go in through addRow,
     * which bypasses the model's setValueAt rules and fires INSERT events that tableChanged
     * ignores, so the name and id lists are filled here directly.
     */
    public void setMaskParameters(String paramPromptList[], 
                                  String paramVariableList[], 
                                  String paramTypeList[], 
                                  String paramPopupList[], 
                                  String paramEvaluateList[],
                                  String paramTuneList[],
                                  String paramNameList[],
                                  String paramDefaultList[],
                                  String paramCallbackList[],
                                  String paramEnableList[], 
                                  String paramVisibleList[],
                                  String paramAliasList[],
                                  String paramTabnameList[],
                                  String paramDTInheritList[],
                                  String paramDTBuiltinList[],
                                  String paramDTScModeList[],
                                  String paramDTSignModeList[],
                                  String paramDTAssocList[]) {
        
        DefaultTableModel tableModel = 
            ((DefaultTableModel)fMaskParameters.getModel());
        int rowCount = 0;

        if (paramPromptList != null) {
            rowCount = paramPromptList.length;
        }

        tableModel.setRowCount(0); // clear out old rows to avoid duplicates

        // The lists exist only with the flag on. They are cleared, not replaced, so the comboboxes
        // that share them see the new contents.
        if (fFeatFormalTypeOn) {
          fMaskPrmNamesPlusEmpty.clear();
          // The first entry is the "None" (ie. empty) element which is
          // selected by default
          fMaskPrmNamesPlusEmpty.add(0, "");

          fMaskPrmIdsPlusZero.clear();
          // The first entry is the "None" (ie.id 0) element which is
          // selected by default
          fMaskPrmIdsPlusZero.add(0, new Integer(0));
        }

        for (int i = 0; i < rowCount; i++) {
            Object rowData[] = createItem(
                                      new Integer(fMaskParameters.getNextPrmId()),
                                      paramPromptList[i], paramVariableList[i], paramTypeList[i],
                                      paramPopupList[i], paramEvaluateList[i], paramTuneList[i],
                                      paramNameList[i], paramDefaultList[i],
                                      paramCallbackList[i],
                                      paramEnableList[i], paramVisibleList[i],
                                      paramAliasList[i], paramTabnameList[i],
                                      paramDTInheritList[i], paramDTBuiltinList[i], paramDTScModeList[i], paramDTSignModeList[i], paramDTAssocList[i]);

            tableModel.addRow(rowData);

            // Appending in loop order keeps row i at list index i+1, just after the empty and zero
            // entries.
            if (fFeatFormalTypeOn) {
              // These lists hold the dialog variable names and the ids of
              // the params, in table order, for the UDT options tab.
              fMaskPrmNamesPlusEmpty.add(rowData[VARIABLE_COL]);
              fMaskPrmIdsPlusZero.add(rowData[ID_COL]);
            }
        }
    }

    public void setMaskInitialization(String v) {
        fMaskInitialization.setText(v);
        fMaskInitialization.setCaretPosition(0);
    }

    public void setMaskSelfModifiable(String v) {
        fMaskSelfModifiable.setSelected(v.equalsIgnoreCase("on"));
    }

    public void setMaskType(String v) {
        fMaskType.setText(v);
        fMaskType.setCaretPosition(0);
    }

    public void setMaskDescription(String v) {
        fMaskDescription.setText(v);
        fMaskDescription.setCaretPosition(0);
    }

    public void setMaskHelp(String v) {
        fMaskHelp.setText(v);
        fMaskHelp.setCaretPosition(0);
    }

    /**
     * Item events fire for both the deselected and the selected item, so this runs twice per
     * change; each branch reads current state, so both runs give the same result.
     * item_MaskParameters calls setSelected on fEnable and fVisible, which fires this handler and
     * writes the same value back into the row.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == fPreviewChoice) {
            int i;
            i = fPreviewChoice.getSelectedIndex();
            fPreviewText.setText(fIconData[i][1]);
            // Loads the example image from the resource folder for the chosen row.
            fPreviewIcon.setIcon(new ImageIcon(getClass().getResource(fPrefix + fIconData[i][2])));
        } else if (source == fEnable) {
            int i = fMaskParameters.getSelectedRow();
            if (i >= 0) {
                fMaskParameters.getModel().setValueAt(
                    new Boolean(fEnable.isSelected()), i, ENABLE_COL);
            }
        } else if (source == fVisible) {
            int i = fMaskParameters.getSelectedRow();
            if (i >= 0) {
                fMaskParameters.getModel().setValueAt(
                    new Boolean(fVisible.isSelected()), i, VISIBLE_COL);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Selection change in the parameters table
    // ---------------------------------------------------------------------

    // Ignore adjusting events so that item_MaskParameters runs only once
    // per selection change.

    public void valueChanged(ListSelectionEvent e) {
        // Only the parameters table's selection model is handled, although other tables exist in
        // the frame.
        if (e.getSource() == fMaskParameters.getSelectionModel()) {
            if (e.getValueIsAdjusting() == false) {
                item_MaskParameters();
            }
        }
    }

    /**
     * Also used by the window close handler, so closing the window and pressing Cancel send the
     * same request.
     */
    public void doCancel() {
        // Delegate everything to M code
        Object fevalArgs[] = { "Cancel",
                               new Double(fBlockHandle) };

        fMatlab.feval("maskedit", fevalArgs, (CompletionObserver) null);
    }
  
    /**
     * The first chain forwards the dialog buttons to maskedit, passing the table model itself for
     * OK and Apply. The second and third chains edit rows locally: add, delete and move.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        DefaultTableModel model =
            (DefaultTableModel)fMaskParameters.getModel();

        if (source == fOkButton) {
            // Delegate everything to M code
            Object fevalArgs[] = { "ApplyAndClose",
                                   new Double(fBlockHandle),
                                   model };

            fMatlab.feval("maskedit", fevalArgs, (CompletionObserver) null);
        } else if (source == fCancelButton) {
            doCancel();
        } else if (source == fUnmaskButton) {
            // Delegate everything to M code
            Object fevalArgs[] = { "Unmask",
                                   new Double(fBlockHandle) };

            fMatlab.feval("maskedit", fevalArgs, (CompletionObserver) null);
        } else if (source == fHelpButton) {
            // Delegate everything to M code
            Object fevalArgs[] = { "Help" };

            fMatlab.feval("maskedit", fevalArgs, (CompletionObserver) null);
        } else if (source == fApplyButton) {
            // Delegate everything to M code
            Object fevalArgs[] = { "Apply",
                                   new Double(fBlockHandle),
                                   model };

            fMatlab.feval("maskedit", fevalArgs, (CompletionObserver) null);
        }

        if (source == fAddButton) {
            // A new row goes just after the selected row, or at the end when none is selected.
            // Example: row 2 selected gives insertion at 3; an empty table gives 0.
            int fselectedRow = fMaskParameters.getSelectedRow();
            int rowNum = (fselectedRow >= 0) ?
                (fselectedRow + 1) : model.getRowCount();

            Integer prmId = new Integer(fMaskParameters.getNextPrmId());
            String fTabName = "";

            if (rowNum > 0) {
                // The new row takes the tab name of the row just above it; a row inserted at 0
                // keeps an empty tab name.
                fTabName = (String)model.getValueAt(rowNum-1, TABNAME_COL);
            }

            // Default values for a new parameter
            Object[] rowData =
              createItem(
                prmId,
                "", "", "edit", // prompt, dialog variable, style
                "", "on", "on", // popup, evaluate, tunable
                "", "0", "", // workspace variable, value, callback
                "on", "on", // enable, visible
                "", fTabName,  // alias, tab name
                "", "", "", "", // udt's
                // Default state of the UDTs
                prmId.toString() + "|||||||");

            // insertRow bypasses the model's setValueAt rules and fires an INSERT event that
            // tableChanged ignores, so the lists are updated next. The default association string
            // is the new id followed by seven empty fields.
            model.insertRow(rowNum, rowData);

            if (fFeatFormalTypeOn) {
              // Plus one for the leading empty or zero entry; e.g. a row inserted at 3 goes to
              // list index 4.
              fMaskPrmNamesPlusEmpty.add(rowNum+1, rowData[VARIABLE_COL]);
              fMaskPrmIdsPlusZero.add(rowNum+1, rowData[ID_COL]);
            }

            // Set the current row entry to selected and the cursor accordingly
            fMaskParameters.
              getSelectionModel().
              setLeadSelectionIndex(rowNum);
            {
              // Opens the prompt of the new row for typing; COL_IDX_PROMPT is a view column index.
              fMaskParameters.editCellAt(rowNum, MaskPrmsTable.COL_IDX_PROMPT);
            }
        } else if (source == fDeleteButton) {
            int fselectedRow = fMaskParameters.getSelectedRow();
            if (fselectedRow >= 0) {
                // MUST stop ongoing editing or indices won't hold true
                if (fMaskParameters.isEditing()) {
                    // An open editor would commit its value by row index after the removal and hit
                    // the wrong row.
                    fMaskParameters.getCellEditor().stopCellEditing();
                }

                model.removeRow(fselectedRow);

                if (fFeatFormalTypeOn) {
                  fMaskPrmNamesPlusEmpty.remove(fselectedRow+1);  // The "None" sentry is the first element
                  fMaskPrmIdsPlusZero.remove(fselectedRow+1);
                }

                // Selects the row that moved into the deleted row's place, or the new last row.
                // Example: deleting row 4 of 5 leaves 4 rows, so row 3 is selected.
                int rowNum = model.getRowCount();

                // Handle intuitive selection forward
                if (fselectedRow < rowNum) {
                    fMaskParameters.
                        getSelectionModel().
                        setLeadSelectionIndex(fselectedRow);
                } else {
                    fMaskParameters.
                        getSelectionModel().
                        setLeadSelectionIndex(rowNum-1);
                }
            }
        }


        // item_MaskParameters enables Up only from row 1 and Down only before the last row, so the
        // target row is always in range.
        if (source == fUpButton || source == fDownButton) {
            int fselectedRow = fMaskParameters.getSelectedRow();
            if (fselectedRow >= 0) {
                // MUST stop ongoing editing or indices won't hold true
                if (fMaskParameters.isEditing()) {
                    fMaskParameters.getCellEditor().stopCellEditing();
                }

                int columnCount = model.getColumnCount();

                if (source == fUpButton) {
                    // Example: row 2 with Up gives moveRow(2, 2, 1). DefaultTableModel reports the
                    // move as an UPDATE over rows 1 to 2 with all columns (-1), so tableChanged
                    // rewrites those list entries and the name and id lists follow the new order.
                    model.moveRow(fselectedRow, fselectedRow, fselectedRow - 1);
                } else {
                    model.moveRow(fselectedRow, fselectedRow, fselectedRow + 1);
                }

                // Keeps the moved row selected, which also refreshes the buttons and panels
                // through valueChanged.
                if (source == fUpButton) {
                    fMaskParameters.
                        getSelectionModel().
                        setLeadSelectionIndex(fselectedRow-1);
                } else {
                    fMaskParameters.
                        getSelectionModel().
                        setLeadSelectionIndex(fselectedRow+1);
                }
            }
        }
    }

    // Reads the text from the editor's document, falling back to getText()
    // if that fails.

    public String GetText(MJTextArea editor) {
        String retText;

        Document document = editor.getDocument();
        try {
            retText = document.getText(0, document.getLength());
        } catch (Exception ex) {
            retText = editor.getText();
        }
        return retText;
    }

    public String GetText(SyntaxTextPane editor) {
        String retText;

        Document document = editor.getDocument();
        try {
            retText = document.getText(0, document.getLength());
        } catch (Exception ex) {
            retText = editor.getText();
        }
        return retText;
    }

    /**
     * These overloads let tableChanged call GetText on any options table in the same way.
     */
    private String GetText(DTOptionCapTable editor) {
      return editor.getText();
    }
   
    private String GetText(DTOptionAssocTable editor) {
      return editor.getText();
    }
   
    // ---------------------------------------------------------------------
    // Focus Lost on Editors
    // ---------------------------------------------------------------------
     
    public void focusLost(FocusEvent e) {
        int fselectedRow = fMaskParameters.getSelectedRow();

        fFocusLostTemp = e.isTemporary();

        if (fselectedRow >= 0) {
            Object source = e.getSource();
            if (source == fCallback) {
                // Write the edited callback back to the table
                String s = GetText(fCallback);
                fMaskParameters.getModel().setValueAt(s, fselectedRow, CALLBACK_COL);
            } else if (source == fPopupArea) {
                // Write the edited popup entries back to the table
                String s = GetText(fPopupArea);

                fMaskParameters.getModel().setValueAt(s, fselectedRow, POPUP_COL);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Focus Gained on Editors
    // ---------------------------------------------------------------------

    public void focusGained(FocusEvent e) {
        // On a permanent focus return, the editor reloads from the table, picking up changes made
        // while it lacked focus; focusLost runs first, so text typed before leaving is already
        // stored.
        int fselectedRow = fMaskParameters.getSelectedRow();

        // Keep the edited text after a temporary focus loss
        if (fFocusLostTemp == true) {
            return;
        }

        if (fselectedRow >= 0) {

            // MUST resynchronize because user can have something 
            // selected but changed elsewhere
            Object source = e.getSource();
            if (source == fCallback) {
                fCallback.setText((String)
                                 (fMaskParameters.getModel().
                                  getValueAt(fselectedRow, CALLBACK_COL)));
            } else if (source == fPopupArea) {
                fPopupArea.setText((String)
                                  (fMaskParameters.getModel().
                                   getValueAt(fselectedRow, POPUP_COL)));
            }
        }
    }

    /**
     * Two kinds of source. From the parameters model, which this frame listens to only with the
     * flag on, an update covering all columns or the variable column rewrites list entries idx+1;
     * e.g. renaming the variable of row 0 sets index 1 of both lists. From an options table model,
     * the table is serialized and stored in the matching column of the selected row.
     */
    public void tableChanged(TableModelEvent e) {
        Object source = e.getSource();
        int firstRow = e.getFirstRow();
        int lastRow = e.getLastRow();
        int column = e.getColumn();

        switch (e.getType()) {
            case TableModelEvent.UPDATE:
            {
                // We must track the Mask_Params table for new Name values
                if (source == fMaskParameters.getModel()) {
                    // HEADER_ROW marks a structure change, which carries no row range to copy.
                    if (firstRow != TableModelEvent.HEADER_ROW) {
                        if (column == -1 || column == VARIABLE_COL) {
                            String paramDialogVarName;
                            Integer paramId;
                            DefaultTableModel model = (DefaultTableModel)fMaskParameters.getModel();
 
                            for (int idx = firstRow; idx <= lastRow; idx++) {
                                paramDialogVarName = (String)(model.getValueAt(idx, VARIABLE_COL));
                                paramId = (Integer)(model.getValueAt(idx, ID_COL));

                                // Update the name and id lists
                                fMaskPrmNamesPlusEmpty.set(idx+1, paramDialogVarName);
                                fMaskPrmIdsPlusZero.set(idx+1, paramId);
                            }
                        }
                    }
                    // Reminder: fDialogVariables shares the table model and is updated automatically
                } else {
                    // Changes in the data type option tables are committed to the
                    // Mask Params table immediately.

                    int fselectedRow = fMaskParameters.getSelectedRow();

                    // Sources are compared with each table's current model; setActualCap and
                    // setActualAssoc replace those models, so only events from the model now shown
                    // match.
                    if (fselectedRow >= 0) {
                        if (source == fDtInheritArea.getModel()) {
                            fMaskParameters.getModel().setValueAt(GetText(fDtInheritArea), fselectedRow, DTINHERIT_COL);
                        } else if (source == fDtBuiltinArea.getModel()) {
                            fMaskParameters.getModel().setValueAt(GetText(fDtBuiltinArea), fselectedRow, DTBUILTIN_COL);
                        } else if (source == fDtScModeArea.getModel()) {
                            fMaskParameters.getModel().setValueAt(GetText(fDtScModeArea), fselectedRow, DTSCMODE_COL);
                        } else if (source == fDtSignModeArea.getModel()) {
                            fMaskParameters.getModel().setValueAt(GetText(fDtSignModeArea), fselectedRow, DTSIGNMODE_COL);
                        } else if (source == fDtAssocArea.getModel()) {
                            fMaskParameters.getModel().setValueAt(GetText(fDtAssocArea), fselectedRow, DTASSOC_COL);
                        } else {
                            System.out.println("Programming error: unrecognized object\n");
                        }
                    }
                }
            }
            case TableModelEvent.DELETE:
            case TableModelEvent.INSERT:
            default:
                break;
        }
    }

    // Prints the contents of the parameters table to standard output
    
    public void ApplySettings() {
        {
            // Writes each cell of each row on its own line, with a line holding a single space
            // after each row.
            TableModel tableModel = fMaskParameters.getModel();
 
            int rows = tableModel.getRowCount();

            int columns = tableModel.getColumnCount();
            for (int i = 0; i < rows; i ++) {
                for (int j = 0; j < columns; j++) {
                    System.out.println(tableModel.getValueAt(i, j));
                }
                System.out.println(" ");
            }
        }
    }

    // utility functions
    private MJPanel makeChoiceGroup(MJLabel choiceName, MJComboBox choice) {
        // Stacks the label above its combobox in a two-row grid with no gaps.
        MJPanel choiceGroup = new MJPanel(new GridLayout(2, 1, 0, 0));

        choiceGroup.add(choiceName);
        choiceGroup.add(choice);

        return choiceGroup;
    }

    /**
     * Icon tab layout: drawing commands in the center, the four icon option comboboxes on the left
     * in a scroll pane, and the examples row at the bottom.
     */
    private MJPanel makeIconTab() {
        MJPanel content = new MJPanel(new BorderLayout(5, 5)) {
                public Insets getInsets() {
                    return new Insets(5, 5, 5, 5);
                }
            };

        {
            MJPanel displayPanel = new MJPanel(new BorderLayout(0, 0));
            displayPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDISPLAY));

            fMaskDisplay = new SyntaxTextPane();

            fMaskDisplay.setText("");

            // The kit is registered under its content type before that type is set, so the pane
            // edits with this M code kit; the other syntax panes repeat this order.
            fMaskDisplay.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
            fMaskDisplay.setContentType("text/m-MATLAB");

            JScrollPane scrollPane = new JScrollPane(fMaskDisplay, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            fMaskDisplay.setToolTipText(tDISPLAYTIP);

            displayPanel.add(scrollPane, BorderLayout.CENTER);

            content.add(displayPanel, BorderLayout.CENTER);
        }

        {
            MJPanel optionsPanel = new MJPanel(new BorderLayout(0, 0));
            optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tOPTIONS));

            {
                MJPanel choiceSet = new MJPanel(new GridLayout(4, 1, 5, 5));

                fMaskIconFrame = new MJComboBox();

                fMaskIconFrame.addItem(tFR_VISIBLE);
                fMaskIconFrame.addItem(tFR_INVISIBLE);
                fMaskIconFrame.setToolTipText(tFRAMETIP);

                choiceSet.add(makeChoiceGroup(new MJLabel(tFRAME), fMaskIconFrame));

                fMaskIconOpaque = new MJComboBox();

                fMaskIconOpaque.addItem(tOP_OPAQUE);
                fMaskIconOpaque.addItem(tOP_TRANSP);
                fMaskIconOpaque.setToolTipText(tOPAQUETIP);

                choiceSet.add(makeChoiceGroup(new MJLabel(tOPAQUE), fMaskIconOpaque));

                fMaskIconRotate = new MJComboBox();

                fMaskIconRotate.addItem(tRO_FIXED);
                fMaskIconRotate.addItem(tRO_ROTATED);
                fMaskIconRotate.setToolTipText(tROTATIONTIP);

                choiceSet.add(makeChoiceGroup(new MJLabel(tROTATION), fMaskIconRotate));

                fMaskIconUnits = new MJComboBox();

                fMaskIconUnits.addItem(tUN_AUTO);
                fMaskIconUnits.addItem(tUN_PIXEL);
                fMaskIconUnits.addItem(tUN_NORM);
                fMaskIconUnits.setToolTipText(tUNITSTIP);

                choiceSet.add(makeChoiceGroup(new MJLabel(tUNITS), fMaskIconUnits));

                optionsPanel.add(choiceSet, BorderLayout.NORTH);
            }

            JScrollPane scrollPane = new JScrollPane(optionsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

            content.add(scrollPane, BorderLayout.WEST);
        }

        {
            MJPanel examplesPanel = new MJPanel(new BorderLayout(5, 5));
            examplesPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tEXAMPLES));

            {
                // Row of fIconData shown first.
                int kEx = 3;

                fPreviewChoice = new MJComboBox();
                fPreviewChoice.setFont(new Font("Monospaced", Font.PLAIN, 12));

                for (int i = 0; i < fNumIcons; i++) {
                    fPreviewChoice.addItem(fIconData[i][0]);
                }

                // The item listener is added only after the first selection, so no event fires for
                // it; the text field and image below are set directly to match row 3.
                fPreviewChoice.setSelectedItem(fIconData[kEx][0]);
                fPreviewChoice.addItemListener(this);
                fPreviewChoice.setToolTipText(tCOMMANDTIP);

                fPreviewText = new MJTextField(fIconData[kEx][1]);

                fPreviewText.setEditable(false);
                fPreviewText.setBorder(null);
                fPreviewText.setToolTipText(tSYNTAXTIP);

                fPreviewIcon = new MJLabel(new ImageIcon(getClass().getResource(fPrefix + fIconData[kEx][2])));

                {
                    MJPanel previewPanel = new MJPanel(new GridLayout(2, 1, 0, 0));

                    previewPanel.add(new MJLabel(tCOMMAND));
                    previewPanel.add(new MJLabel(tSYNTAX));

                    examplesPanel.add(previewPanel, BorderLayout.WEST);
                }

                {
                    MJPanel previewPanel = new MJPanel(new GridLayout(2, 1, 5, 5));

                    previewPanel.add(fPreviewChoice);
                    previewPanel.add(fPreviewText);

                    examplesPanel.add(previewPanel, BorderLayout.CENTER);
                }

                examplesPanel.add(fPreviewIcon, BorderLayout.EAST);

                content.add(examplesPanel, BorderLayout.SOUTH);
            }
        }

        return content;
    }

    /**
     * Splits the tab into the dialog variables list and the initialization code. The list shares
     * the parameters model, so it must be built after makeParametersTab, and editing a name here
     * fires the same UPDATE that refreshes the name list.
     */
    private MJPanel makeInitializationTab() {
        MJPanel content = new MJPanel(new BorderLayout(5, 5)) {
                public Insets getInsets() {
                    return new Insets(5, 5, 5, 5);
                }
            };

        {
            MJPanel variablePanel = new MJPanel(new BorderLayout(0, 0));

            variablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tVARIABLES));

            {
                fDialogVariables = new MJTable();

                fDialogVariables.setModel(fMaskParameters.getModel());
                
                fDialogVariables.setAutoCreateColumnsFromModel(false);
                fDialogVariables.setAutoResizeMode(MJTable.AUTO_RESIZE_LAST_COLUMN);


                // Column Initialization
                int fColWidths[] = fColWidthsByFeatFormalType[fFeatFormalTypeOn ? 1 : 0];

                TableColumnModel columnModel =
                    new DefaultTableColumnModel();
                {
                    // VARIABLE_MAP has only model column 2, so the list has one column, 100 pixels
                    // wide in both width rows.
                    for (int i = 0; i < VARIABLE_MAP.length; i++) {
                        int index = VARIABLE_MAP[i];
                        TableColumn column = new TableColumn(index);
                        column.setHeaderValue(fDialogVariables.getModel().getColumnName(index));
                        column.setPreferredWidth(fColWidths[index]);
                        columnModel.addColumn(column);
                    }

                    // Attach column model to table
                    fDialogVariables.setColumnModel(columnModel);
                }


                fDialogVariables.setToolTipText(tVARTIP);

                JScrollPane scrollPane = new JScrollPane(fDialogVariables, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                variablePanel.add(scrollPane, BorderLayout.CENTER);

                fDialogVariables.setAutoResizeMode(MJTable.AUTO_RESIZE_LAST_COLUMN);

                fDialogVariables.setRowSelectionAllowed(false);
                fDialogVariables.setColumnSelectionAllowed(false);
                // With no header, the panel's border title labels the list.
                fDialogVariables.setTableHeader(null);

                // Set up renderers and editors 
                {
                    MJTextField textField = new MJTextField();
                    textField.setBorder(null);
                    DefaultCellEditor defaultCellEditor =
                        (new DefaultCellEditor(textField));
                    // Same single-click editing as the parameters table, so a name can be changed
                    // here or there.
                    defaultCellEditor.setClickCountToStart(1);

                    columnModel.getColumn(0)  // Single column
                        .setCellEditor(defaultCellEditor);
                    
                    // Commit the edited text to the cell when the editor loses focus
                    fDialogVariables.putClientProperty("terminateEditOnFocusLost",
                                                       Boolean.TRUE);
                }
            }

            MJPanel initializationPanel = new MJPanel(new BorderLayout(0, 0));

            initializationPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tINIT));

            {
                fMaskInitialization = new SyntaxTextPane();

                fMaskInitialization.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
                fMaskInitialization.setContentType("text/m-MATLAB");

                initializationPanel.add(new JScrollPane(fMaskInitialization, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

                fMaskInitialization.setToolTipText(tINITTIP);

                fMaskSelfModifiable = new MJCheckBox(tMODIFY);
                fMaskSelfModifiable.setToolTipText(tMODIFYTIP);

                initializationPanel.add(fMaskSelfModifiable, BorderLayout.SOUTH);
            }

            fLeftAndInitPanel = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, variablePanel, initializationPanel);
            fLeftAndInitPanel.setProportionalResizeEnabled(true);
            // Gives the variables list a quarter of the width; proportional resizing keeps that
            // ratio as the frame grows.
            fLeftAndInitPanel.setDividerLocation(.25);
            fLeftAndInitPanel.setBorder(null);
            fLeftAndInitPanel.setDividerSize(2);

            content.add(fLeftAndInitPanel, BorderLayout.CENTER);
        }

        return content;
    }

    /**
     * Mask type, description and help use a plain text kit; the type field has no scroll bars, and
     * the other two share the lower area equally in a two-row grid.
     */
    private MJPanel makeDocumentationTab() {
        MJPanel content = new MJPanel(new BorderLayout(5, 5)) {
                public Insets getInsets() {
                    return new Insets(5, 5, 5, 5);
                }
            };

        {
            MJPanel maskTypePanel = new MJPanel(new BorderLayout(0, 0));

            maskTypePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tTYPE));

            {
                fMaskType = new SyntaxTextPane();

                fMaskType.registerEditorKit("text/txt-MATLAB", new MaskEditorPlainKit());
                fMaskType.setContentType("text/txt-MATLAB");

                JScrollPane scrollPane = new JScrollPane(fMaskType, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                fMaskType.setToolTipText(tTYPETIP);

                maskTypePanel.add(scrollPane, BorderLayout.CENTER);
            }

            content.add(maskTypePanel, BorderLayout.NORTH);
        }

        {
            MJPanel panel = new MJPanel(new GridLayout(2, 1, 5, 5));

            {
                MJPanel maskDescriptionPanel = new MJPanel(new BorderLayout(0, 0));

                maskDescriptionPanel.setBorder(new
                                               TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDESCRIPTION));

                {
                    fMaskDescription = new SyntaxTextPane();

                    fMaskDescription.registerEditorKit("text/txt-MATLAB", new MaskEditorPlainKit());
                    fMaskDescription.setContentType("text/txt-MATLAB");

                    JScrollPane scrollPane = new JScrollPane(fMaskDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                    fMaskDescription.setToolTipText(tDESCRIPTIONTIP);

                    maskDescriptionPanel.add(scrollPane, BorderLayout.CENTER);
                }

                panel.add(maskDescriptionPanel);
            }

            {
                MJPanel maskHelpPanel = new MJPanel(new BorderLayout(0, 0));

                maskHelpPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tHELP));

                {
                    fMaskHelp = new SyntaxTextPane();

                    fMaskHelp.registerEditorKit("text/txt-MATLAB", new MaskEditorPlainKit());
                    fMaskHelp.setContentType("text/txt-MATLAB");

                    JScrollPane scrollPane = new JScrollPane(fMaskHelp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                    fMaskHelp.setToolTipText(tHELPTIP);

                    maskHelpPanel.add(scrollPane, BorderLayout.CENTER);
                }

                panel.add(maskHelpPanel);
            }

            content.add(panel, BorderLayout.CENTER);
        }

        return content;
    }

    /**
     * The top panel must be built first, because the bottom panel's association table needs
     * fMaskParameters, the name and id lists and the shared combobox created there.
     */
    private MJPanel makeParametersTab() {
        MJPanel content = new MJPanel(new BorderLayout(5, 5)) {
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        MJPanel pPanel = makeParameters_topPanel();
        MJPanel bPanel = makeParameters_bottomPanel();

        fParamPanel = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, pPanel, bPanel);
        fParamPanel.setProportionalResizeEnabled(true);
        // The table gets 60 percent of the height and the options area the rest.
        fParamPanel.setDividerLocation(0.6);
        fParamPanel.setDividerSize(2);
        fParamPanel.setBorder(null);

        {
            MJPanel buttonPanel = new MJPanel(new BorderLayout(10, 10)) {
                public Insets getInsets() {
                    return new Insets(20, 5, 0, 0);
                }
            };

            {
                MJPanel layoutPanel = new MJPanel(new GridLayout(4, 1, 5, 5));

                {
                    buttonPanel.add(layoutPanel, BorderLayout.NORTH);
                }

                fAddButton = new MJButton
                    (new ImageIcon(getClass().getResource(fPrefix + "add.gif")));

                fAddButton.setToolTipText(tADD);
                fAddButton.addActionListener(this);

                if (PlatformInfo.isWindows()) {
                    fAddButton.setPreferredSize(sButtonSize);
                }

                layoutPanel.add(fAddButton);

                fDeleteButton = new MJButton(
                    new ImageIcon(getClass().getResource(fPrefix + "delete.gif")));

                fDeleteButton.setToolTipText(tDELETE);
                // Delete, Up and Down start disabled; item_MaskParameters enables them once a row
                // is selected.
                fDeleteButton.setEnabled(false);
                fDeleteButton.addActionListener(this);

                if (PlatformInfo.isWindows()) {
                    fDeleteButton.setPreferredSize(sButtonSize);
                }

                layoutPanel.add(fDeleteButton);

                fUpButton = new MJButton(new ImageIcon(
                getClass().getResource(fPrefix + "up.gif")));

                fUpButton.setToolTipText(tUP);
                fUpButton.setEnabled(false);
                fUpButton.addActionListener(this);

                if (PlatformInfo.isWindows()) {
                    fUpButton.setPreferredSize(sButtonSize);
                }

                layoutPanel.add(fUpButton);

                fDownButton = new MJButton
                    (new ImageIcon(getClass().getResource(fPrefix + "down.gif")));

                fDownButton.setToolTipText(tDOWN);
                fDownButton.setEnabled(false);
                fDownButton.addActionListener(this);

                if (PlatformInfo.isWindows()) {
                    fDownButton.setPreferredSize(sButtonSize);
                }

                layoutPanel.add(fDownButton);
            }

            content.add(buttonPanel, BorderLayout.WEST);
        }

        content.add(fParamPanel, BorderLayout.CENTER);

        return content;
    }

    /**
     * Formal type values stored in model column 14; they are the keys of
     * fFormalType2WidgetTypeComboStuff and appear in the formal type combobox.
     */
    private static final String FORMALTYPE_NONE = "generic";
    private static final String FORMALTYPE_UDT = "datatypestr";
    private static final String FORMALTYPE_MIN = "minimum";
    private static final String FORMALTYPE_MAX = "maximum";

    /**
     * Widget type values stored in model column 3; switchOptionsField tests for the popup value.
     */
    private static final String WIDGETTYPE_OTHER = "other";
    private static final String WIDGETTYPE_EDIT = "edit";
    private static final String WIDGETTYPE_CHECKBOX = "checkbox";
    private static final String WIDGETTYPE_POPUP = "popup";

    /**
     * Mask style strings expected by createItem, each a key in both style maps.
     */
    private static final String MASKSTYLE_EDIT = "edit";
    private static final String MASKSTYLE_CHECKBOX = "checkbox";
    private static final String MASKSTYLE_POPUP = "popup";
    private static final String MASKSTYLE_UDT = "unidt";
    private static final String MASKSTYLE_MIN = "min";
    private static final String MASKSTYLE_MAX = "max";

    private static final int fDTOptionInherit = 0;
    private static final int fDTOptionBuiltin = 1;
    private static final int fDTOptionScMode = 2;
    private static final int fDTOptionSignMode = 3;

    /**
     * Order matters: the flag and the style maps come first, because the tabs and createItem use
     * them; the parameters tab is built before the initialization tab, whose variables list shares
     * its model. A read-only mask disables OK, Apply and Unmask, but Cancel and Help stay active.
     */
    public MaskEditor(String blkName, boolean isReadOnlyMask, boolean isFeatFormalTypeOn) {
        super();

        fFeatFormalTypeOn = isFeatFormalTypeOn;

        // Initialize the Style to Formal Type map 
        fStyle2FormalType = new TreeMap();

        fStyle2FormalType.put(MASKSTYLE_EDIT, FORMALTYPE_NONE);
        fStyle2FormalType.put(MASKSTYLE_CHECKBOX, FORMALTYPE_NONE);
        fStyle2FormalType.put(MASKSTYLE_POPUP, FORMALTYPE_NONE);
        fStyle2FormalType.put(MASKSTYLE_UDT, FORMALTYPE_UDT);
        fStyle2FormalType.put(MASKSTYLE_MIN, FORMALTYPE_MIN);
        fStyle2FormalType.put(MASKSTYLE_MAX, FORMALTYPE_MAX);

        // Initialize the Style to Widget Type map 
        fStyle2WidgetType = new TreeMap();

        fStyle2WidgetType.put(MASKSTYLE_EDIT, WIDGETTYPE_EDIT);
        fStyle2WidgetType.put(MASKSTYLE_CHECKBOX, WIDGETTYPE_CHECKBOX);
        fStyle2WidgetType.put(MASKSTYLE_POPUP, WIDGETTYPE_POPUP);
        fStyle2WidgetType.put(MASKSTYLE_UDT, WIDGETTYPE_OTHER);
        fStyle2WidgetType.put(MASKSTYLE_MIN, WIDGETTYPE_EDIT);
        fStyle2WidgetType.put(MASKSTYLE_MAX, WIDGETTYPE_EDIT);

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(fPrefix + "MaskedSubSystemIcon.gif")));

        fMaskTabs = new MJTabbedPane() {
                public Insets getInsets() {
                    return new Insets(5, 5, 0, 5);
                }
            };

        fIconTabPanel = makeIconTab();
        fParametersTabPanel = makeParametersTab();
        fInitializationTabPanel = makeInitializationTab();
        fDocumentationTabPanel = makeDocumentationTab();

        fMaskTabs.add(tICONTAB, fIconTabPanel);
        fMaskTabs.add(tPARAMTAB, fParametersTabPanel);
        fMaskTabs.add(tINITTAB, fInitializationTabPanel);
        fMaskTabs.add(tDOCTAB, fDocumentationTabPanel);

        // Opens on the icon tab.
        fMaskTabs.setSelectedIndex(0);

        MJPanel buttonPanel1 = null;

        {
            MJPanel layoutPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

            fOkButton = new MJButton(tB_OK);
            fOkButton.addActionListener(this);
            fOkButton.setEnabled(!isReadOnlyMask);
            layoutPanel.add(fOkButton);

            fCancelButton = new MJButton(tB_CANCEL);
            fCancelButton.addActionListener(this);
            layoutPanel.add(fCancelButton);

            fHelpButton = new MJButton(tB_HELP);
            fHelpButton.addActionListener(this);
            layoutPanel.add(fHelpButton);

            fApplyButton = new MJButton(tB_APPLY);
            fApplyButton.addActionListener(this);
            fApplyButton.setEnabled(!isReadOnlyMask);
            layoutPanel.add(fApplyButton);

            buttonPanel1 = new MJPanel(new BorderLayout(5, 5));

            fUnmaskButton = new MJButton(tB_UNMASK);
            fUnmaskButton.setEnabled(!isReadOnlyMask);
            fUnmaskButton.addActionListener(this);

            MJPanel unmaskRegion = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            unmaskRegion.add(fUnmaskButton);

            buttonPanel1.add(unmaskRegion, BorderLayout.WEST);
            buttonPanel1.add(layoutPanel, BorderLayout.EAST);
        }

        // Example: block "b" opened read-only gets the frame title followed by " b [Read Only]".
        setTitle(tTITLE + " " + blkName + (isReadOnlyMask ? " [Read Only]" : ""));

        // Starts at 100, 100 with a 600 by 450 size.
        setBounds(100, 100, 600, 450);

        getContentPane().setLayout(new BorderLayout(5, 5));

        {
            getContentPane().add(fMaskTabs, BorderLayout.CENTER);
        }

        {
            getContentPane().add(buttonPanel1, BorderLayout.SOUTH);
        }

        addComponentListener(new MWWindowResizer(400, 300));

        // Listen for windows close events
        addWindowListener(new MWWindowActivater(this) {
                // Closing the window is treated as Cancel, so maskedit hears about it in the same
                // way.
                public void windowClosing(WindowEvent e) {
                    doCancel();
                }

                public void windowActivated(WindowEvent e) {
                    // Each activation moves focus to OK before the default activation handling
                    // runs.
                    fOkButton.requestFocus();
                    super.windowActivated(e);
                }
            });
    }

    /**
     * Defaults: editable mask and formal type flag off.
     */
    public static MaskEditor CreateMaskEditor(String blkName) {
            return new MaskEditor(blkName, false, false);
    }

    public static MaskEditor CreateMaskEditor(String blkName, boolean isReadOnlyMask) {
            return new MaskEditor(blkName, isReadOnlyMask, false);
    }

    public static MaskEditor CreateMaskEditor(String blkName, boolean isReadOnlyMask, boolean isFeatFormalTypeOn) {
            return new MaskEditor(blkName, isReadOnlyMask, isFeatFormalTypeOn);
    }

    /**
     * Builds an editor for a block named "block" with default flags.
     */
    public static void main(String args[]) {
        CreateMaskEditor("block");
    }

    /**
     * Decision order: a popup widget shows the popup subtab with the row's popup text and disables
     * the data type subtabs. Otherwise, with the flag on and formal type "datatypestr", all five
     * data type tables are loaded from the row and the last data type subtab reopens. Anything
     * else, e.g. generic with edit, selects the popup subtab and disables every subtab.
     */
    private void switchOptionsField(int row, String prmFormalType, String widgetType) {

        // Remember which subtab of the Options panel was last selected
        if (fParamOptionsSubtabs.getSelectedIndex() != PARAM_OPTIONS_TAB_POPUP) {
          // Example: while the user is on the sign mode subtab (4), selecting another row stores
          // 4, so the next data type row opens on sign mode.
          fLastSelectedDtSubtabIndex = 
            fParamOptionsSubtabs.getSelectedIndex();
        }

        if (widgetType.equalsIgnoreCase(WIDGETTYPE_POPUP)) {
            fPopupArea.setBackground(Color.white);
            fPopupArea.setText(
                (String)(fMaskParameters.getModel().getValueAt(row, POPUP_COL)));
            fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_POPUP, true);

            // The data type subtabs exist only with the flag on, and setEnabledAt on a missing
            // index would throw.
            if (fFeatFormalTypeOn) {
                fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTINHERIT, false);
                fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTBUILTIN, false);
                fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSCMODE, false);
                fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSIGNMODE, false);
                fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTASSOC, false);
            }

            fParamOptionsSubtabs.setSelectedIndex(PARAM_OPTIONS_TAB_POPUP);
        } else {
          if (fFeatFormalTypeOn &&
              prmFormalType.equalsIgnoreCase(FORMALTYPE_UDT)) {

              // Each setActualCap and setActualAssoc builds a new model and adds the listeners
              // after filling it, so loading does not write back to the row.
              fDtInheritArea.setActualCap((String)
                                          (fMaskParameters.getModel().getValueAt(row, DTINHERIT_COL)));

              fDtBuiltinArea.setActualCap((String)
                                          (fMaskParameters.getModel().getValueAt(row, DTBUILTIN_COL)));

              fDtScModeArea.setActualCap((String)
                                         (fMaskParameters.getModel().getValueAt(row, DTSCMODE_COL)));

              fDtSignModeArea.setActualCap((String)
                                          (fMaskParameters.getModel().getValueAt(row, DTSIGNMODE_COL)));

              fDtAssocArea.setActualAssoc((String)
                                          (fMaskParameters.getModel().getValueAt(row, DTASSOC_COL)));
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_POPUP, false);
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTINHERIT, true);
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTBUILTIN, true);
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSCMODE, true);
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSIGNMODE, true);
              fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTASSOC, true);


              fParamOptionsSubtabs.setSelectedIndex(fLastSelectedDtSubtabIndex);
          } else {
              // The popup subtab is selected before everything is disabled, since a disabled
              // subtab can still be selected by code.
              fParamOptionsSubtabs.setSelectedIndex(PARAM_OPTIONS_TAB_POPUP);

              disableOptionsField();
          }
        }
    }

    
    /**
     * Greys the popup area with the tab background, clears its text and disables every options
     * subtab present. makeParameters_bottomPanel calls it only after all subtabs are added.
     */
    private void disableOptionsField() {
       fPopupArea.setBackground(fMaskTabs.getBackground());
       fPopupArea.setText("");
       fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_POPUP, false);
       if (fFeatFormalTypeOn) {
           fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTINHERIT, false);
           fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTBUILTIN, false);
           fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSCMODE, false);
           fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTSIGNMODE, false);
           fParamOptionsSubtabs.setEnabledAt(PARAM_OPTIONS_TAB_DTASSOC, false);
       }
    }

    /**
     * Example with 4 rows: row 0 selected enables Delete and Down but not Up; row 3 enables Delete
     * and Up but not Down; no selection disables all three. The lower panel is then loaded from
     * the row, and setSelected on the checkboxes fires itemStateChanged, which writes the same
     * value back into the row.
     */
    private void item_MaskParameters() {
        DefaultTableModel model = (DefaultTableModel)fMaskParameters.getModel();
        int fselectedRow = fMaskParameters.getSelectedRow();
        int rowNum = model.getRowCount();

        // Button updates
        if (fselectedRow >= 0) {
            fDeleteButton.setEnabled(true);
        } else {
            fDeleteButton.setEnabled(false);
        }

        if (fselectedRow >= 1 && fselectedRow < rowNum) {
            fUpButton.setEnabled(true);
        } else {
            fUpButton.setEnabled(false);
        }

        if (fselectedRow >= 0 && fselectedRow < rowNum-1) {
            fDownButton.setEnabled(true);
        } else {
            fDownButton.setEnabled(false);
        }

        // Panel element updates
        if (fselectedRow >= 0) {
            // The callback pane shows the row's text; focusLost later writes edits back to the
            // same column.
            fCallback.setEnabled(true);
            fCallback.setText((String)(model.getValueAt(fselectedRow, CALLBACK_COL)));

            fEnable.setEnabled(true);
            fEnable.setSelected((Boolean)(model.getValueAt(fselectedRow, ENABLE_COL)));

            fVisible.setEnabled(true);
            fVisible.setSelected((Boolean)(model.getValueAt(fselectedRow, VISIBLE_COL)));

            // The options subtab follows the row's formal type and widget type through the same
            // rules used when those cells are edited.
            switchOptionsField(fselectedRow, 
                               (String)(model.getValueAt(fselectedRow, FORMALTYPE_COL)),
                               (String)(model.getValueAt(fselectedRow, WGTTYPE_COL)));
        } else {
            fCallback.setEnabled(false);
            fEnable.setEnabled(false);
            fVisible.setEnabled(false);

            disableOptionsField();
        }
    }

    /**
     * Creates the parameters table and listens to its selection. With the flag on it also listens
     * to the model, so renames update the lists, and creates the lists with their leading entries
     * and the shared association combobox.
     */
    private MJPanel makeParameters_topPanel() {
        MJPanel topPanel = new MJPanel(new BorderLayout(5, 5));
        topPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tPARAMETERS));

        fMaskParameters = new MaskPrmsTable();

        fMaskParameters.
            getSelectionModel().
            addListSelectionListener(this);

        if (fFeatFormalTypeOn) {
            fMaskParameters.getModel().addTableModelListener(this);

            fMaskPrmNamesPlusEmpty = new ArrayList();
            // The first entry is the "None" value (no DT association)
            fMaskPrmNamesPlusEmpty.add(0, "");

            fMaskPrmIdsPlusZero = new ArrayList();
            // The first entry is the "None" value, with id 0 
            fMaskPrmIdsPlusZero.add(0, new Integer(0));

            fMaskPrmNamesCB = 
                DTOptionAssocTable.createAssocComboBox(
                    fMaskPrmNamesPlusEmpty,
                    fMaskPrmIdsPlusZero);
            fMaskPrmNamesCB.addFocusListener(this);
        }

        JScrollPane scrollPane = new JScrollPane(fMaskParameters,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        topPanel.add(scrollPane);

        return topPanel;
    }

    /**
     * The options subtabs fill column 0 across all rows. Column 1 to 2 holds the dialog label, the
     * enable and visible checkboxes, the callback label and the callback pane. GridBagLayout
     * copies the constraints on each add, so one constraints object is reused with new values.
     */
    private MJPanel makeParameters_bottomPanel() {
        MJPanel bottomPanel = new MJPanel(new GridBagLayout());
        bottomPanel.setBorder(
            new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDYNAMIC));

        // Set up the GridBagLayout
        GridBagConstraints fGridBagConstraints = new GridBagConstraints();
        {
            fEnable = new MJCheckBox(tENABLE);
            fEnable.addItemListener(this);
            fEnable.setToolTipText(tENABLETIP);
            fEnable.setEnabled(false);

            fVisible = new MJCheckBox(tVISIBLE);
            fVisible.addItemListener(this);
            fVisible.setToolTipText(tVISIBLETIP);
            fVisible.setEnabled(false);

            fCallback = new SyntaxTextPane();
            JScrollPane fCallbackScrollPane = new JScrollPane(fCallback, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            fCallback.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
            fCallback.setContentType("text/m-MATLAB");

            fCallback.addFocusListener(this);

            fCallback.setToolTipText(tCALLBACKTIP);
            fCallback.setEnabled(false);

            MJLabel dLabel = new MJLabel(tDIALOG);
            MJLabel cLabel = new MJLabel(tCALLBACK);

            fParamOptionsSubtabs =
                new MJTabbedPane(MJTabbedPane.TOP) {
                        public Insets getInsets() {
                            return new Insets(5, 5, 5, 5);
                        }
                    };

            // Scroll layout keeps up to six subtabs on one row instead of wrapping them.
            fParamOptionsSubtabs.setTabLayoutPolicy(MJTabbedPane.SCROLL_TAB_LAYOUT);

            // Define first Options Tab subpanel: "Popup Area"
            MJPanel optionsPopupPanel = new MJPanel(new BorderLayout(5, 5));

            {
                fPopupArea = new MJTextArea("");
                JScrollPane tabScrollPane =
                    new JScrollPane(fPopupArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                // Sets the preferred size to 4 rows by 10 columns; the scroll pane handles longer
                // lists.
                fPopupArea.setRows(4);
                fPopupArea.setColumns(10);

                fPopupArea.addFocusListener(this);

                fPopupArea.setToolTipText(tPOPUPTIP);

                optionsPopupPanel.add(tabScrollPane, BorderLayout.CENTER);
            }

            // Define second Options subtab: "DT Inherit Options Area"
            MJPanel optionsDtInheritPanel = null;
            if (fFeatFormalTypeOn) {
                optionsDtInheritPanel = new MJPanel(new BorderLayout(5, 5));
                {
                    // Inheritance rules serve as both the values and the labels of this table.
                    fDtInheritArea = new DTOptionCapTable(this,
                                                          fDTORowEntryInheritRules,
                                                          fDTORowEntryInheritRules);
                    JScrollPane tabScrollPane =
                        new JScrollPane(fDtInheritArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    fDtInheritArea.addFocusListener(this);

                    fDtInheritArea.setToolTipText(tDTINHERITTIP);

                    optionsDtInheritPanel.add(tabScrollPane, BorderLayout.CENTER);
                }
            }
            
            // Define third Options subtab: "DT Builtin Options Area"
            MJPanel optionsDtBuiltinPanel = null;
            if (fFeatFormalTypeOn) {
                optionsDtBuiltinPanel = new MJPanel(new BorderLayout(5, 5));
                {
                    fDtBuiltinArea = new DTOptionCapTable(this,
                                                          fDTORowEntryBuiltinTypes,
                                                          fDTORowEntryBuiltinTypes);
                    JScrollPane tabScrollPane =
                        new JScrollPane(fDtBuiltinArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    fDtBuiltinArea.addFocusListener(this);

                    fDtBuiltinArea.setToolTipText(tDTBUILTINTIP);

                    optionsDtBuiltinPanel.add(tabScrollPane, BorderLayout.CENTER);
                }
            }

            // Define forth Options subtab: "DT Scaling Mode Options Area"
            MJPanel optionsDtScModePanel = null;
            if (fFeatFormalTypeOn) {
                optionsDtScModePanel = new MJPanel(new BorderLayout(5, 5));
                {
                    // The scaling mode table uses its subclass so that binary point or slope and
                    // bias cannot be checked together with integer.
                    fDtScModeArea = new DTScModeTable(this,
                                                      fDTORowEntryScModeValues,
                                                      fDTORowEntryScModeStrings);
                    JScrollPane tabScrollPane =
                        new JScrollPane(fDtScModeArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    fDtScModeArea.addFocusListener(this);

                    fDtScModeArea.setToolTipText(tDTSCMODETIP);

                    optionsDtScModePanel.add(tabScrollPane, BorderLayout.CENTER);
                }
            }

            // Define fifth Options subtab: "DT Sign Mode Options Area"
            MJPanel optionsDtSignModePanel = null;
            if (fFeatFormalTypeOn) {
                optionsDtSignModePanel = new MJPanel(new BorderLayout(5, 5));
                {
                    fDtSignModeArea = new DTOptionCapTable(this,
                                                           fDTORowEntrySignModeValues,
                                                           fDTORowEntrySignModeStrings);
                    JScrollPane tabScrollPane =
                        new JScrollPane(fDtSignModeArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    fDtSignModeArea.addFocusListener(this);

                    fDtSignModeArea.setToolTipText(tDTSIGNMODETIP);
              
                    optionsDtSignModePanel.add(tabScrollPane, BorderLayout.CENTER);
                }
            }

            // Define sixth Options subtab: "DT Association Options Area"
            MJPanel optionsDtAssocPanel = null;
            if (fFeatFormalTypeOn) {
                optionsDtAssocPanel = new MJPanel(new BorderLayout(5, 5));
                {
                    // Receives the shared lists and combobox made by makeParameters_topPanel, so
                    // that panel must already exist.
                    fDtAssocArea = new DTOptionAssocTable(this, 
                                                          fMaskParameters, 
                                                          fMaskPrmNamesPlusEmpty,
                                                          fMaskPrmIdsPlusZero,
                                                          fMaskPrmNamesCB);
                    JScrollPane tabScrollPane =
                        new JScrollPane(fDtAssocArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    fDtAssocArea.setToolTipText(tDTASSOCTIP);

                    optionsDtAssocPanel.add(tabScrollPane, BorderLayout.CENTER);
                }
            }

            // Tabs are added in the order the PARAM_OPTIONS_TAB constants expect: popup 0,
            // inheritance 1, builtin 2, scaling mode 3, sign mode 4, association 5.
            fParamOptionsSubtabs.add(tPOPUP, optionsPopupPanel);
            if (fFeatFormalTypeOn) {
              fParamOptionsSubtabs.add(tDTINHERIT, optionsDtInheritPanel);
              fParamOptionsSubtabs.add(tDTBUILTIN, optionsDtBuiltinPanel);
              fParamOptionsSubtabs.add(tDTSCMODE, optionsDtScModePanel);
              fParamOptionsSubtabs.add(tDTSIGNMODE, optionsDtSignModePanel);
              fParamOptionsSubtabs.add(tDTASSOC, optionsDtAssocPanel);
            }

            fParamOptionsSubtabs.setSelectedIndex(0);

            // Keeps the split pane from shrinking the options area below 200 by 50.
            fParamOptionsSubtabs.setMinimumSize(new Dimension(200,50));

            // Call this only when all the subtabs are in place
            disableOptionsField();

            //------------------------------------------------------------------------
            // GUI Component Layout

            fGridBagConstraints.fill = GridBagConstraints.BOTH;

            {
                fGridBagConstraints.weightx = .6;
                fGridBagConstraints.weighty = 1;

                fGridBagConstraints.gridx = 0;
                fGridBagConstraints.gridy = 0;
      
                fGridBagConstraints.gridwidth = 1;
                // The subtabs span every remaining row of column 0.
                fGridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      
                bottomPanel.add(fParamOptionsSubtabs, fGridBagConstraints);
            }

            {
                fGridBagConstraints.weightx = .4;
                // Labels and checkboxes take no extra height, so any spare vertical space goes to
                // the callback pane, which has weighty 1.
                fGridBagConstraints.weighty = 0;

                fGridBagConstraints.gridx = 1;
                fGridBagConstraints.gridy = 0;
      
                fGridBagConstraints.gridwidth = 2;
                fGridBagConstraints.gridheight = 1;
      
                bottomPanel.add(dLabel, fGridBagConstraints);
            }

            {
                fGridBagConstraints.weightx = .2;
                fGridBagConstraints.weighty = 0;

                fGridBagConstraints.gridx = 1;
                fGridBagConstraints.gridy = 1;
      
                fGridBagConstraints.gridwidth = 1;
                fGridBagConstraints.gridheight = 1;
      
                bottomPanel.add(fEnable, fGridBagConstraints);
            }

            {
                fGridBagConstraints.weightx = .2;
                fGridBagConstraints.weighty = 0;

                fGridBagConstraints.gridx = 2;
                fGridBagConstraints.gridy = 1;
      
                fGridBagConstraints.gridwidth = 1;
                fGridBagConstraints.gridheight = 1;
      
                bottomPanel.add(fVisible, fGridBagConstraints);
            }

            {
                fGridBagConstraints.weightx = .4;
                fGridBagConstraints.weighty = 0;

                fGridBagConstraints.gridwidth = 2;
                fGridBagConstraints.gridheight = 1;

                fGridBagConstraints.gridx = 1;
                fGridBagConstraints.gridy = 2;

                bottomPanel.add(cLabel, fGridBagConstraints);
            }

            {
                fGridBagConstraints.weightx = .4;
                // The callback pane is the only element in column 1 to 2 that grows with the
                // panel.
                fGridBagConstraints.weighty = 1;

                fGridBagConstraints.gridwidth = 2;
                fGridBagConstraints.gridheight = 1;

                fGridBagConstraints.gridx = 1;
                fGridBagConstraints.gridy = 3;

                bottomPanel.add(fCallbackScrollPane, fGridBagConstraints);
            }
        }

        return bottomPanel;
    }
}
