/*
 * Shows a lookup-table editor window. On the left are a model combo box and a block tree; on the
 * right a data table sits above a dimension-selector table, with data-type combos between them,
 * plus menus and a toolbar. Most user actions become a command name wrapped in a LUTEvent and are
 * passed to every registered LUTListener through fireLUTEvent. Row and column edits, the
 * preferences dialog and the designer dialog are handled in this class. Static fields hold the
 * selected block name, the loading flag, the dialog-shown flags and the block lists, so every
 * frame shares them. The constructor must build every component before createToolBar,
 * createMenuItems and addAllListeners use those fields, and many setters defer their work to the
 * Swing event thread through invokeLater.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;

public class LUT extends MJFrame implements ActionListener, ItemListener, TreeSelectionListener, PropertyChangeListener, CompletionObserver {
  /**
   * Screen size is read once, when the class loads, and the constructor uses it only to center the
   * 750x500 window.
   */
  private static Dimension sScreenDim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
  /**
   * The static fields below are shared by every LUT instance; fLastCloseValue is static too,
   * despite its f prefix.
   */
  private static boolean sDefaultBlksListUsed = true;
  private static Object[][] sDefaultBlksList;
  private static Object[][] sBlksList;
  private static String sSelectedBlockName = null;
  private static boolean sLoadingData = false;
  private static int fLastCloseValue = 0; 

  private MJPanel fMdlListPane;
  private MJPanel fLeftPanel;
  private MJSplitPane fMainSplitPane;
  /**
   * Holds the dimension-selector table and the transpose checkbox. The String overload of
   * setBorder gives an empty border titled at its top left, and getName returns a fixed name so
   * the panel can be found by name.
   */
  class DimSelPane extends MJPanel {
    DimSelPane(LayoutManager l) { super(l); }
    public void setBorder(String title) {
      super.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0,0,0,0), title, 
                                                       TitledBorder.LEFT, TitledBorder.ABOVE_TOP) );
    }
    public String getName() { return "DimensionSelectPanel"; }
  }

  DimSelPane fDimSelPanel;
  /**
   * Vertical split of data table over dimension selector. A resize weight of 0.85 gives the top
   * 85% of any extra space: when the window grows by 100 px, the top gains 85 px and the bottom 15
   * px.
   */
  class DataSplitPane extends MJSplitPane {
    public int getOrientation() { return VERTICAL_SPLIT; }
    public boolean isOneTouchExpandable() { return true; }
    public boolean isContinuousLayout() { return true; }
    public double getResizeWeight() { return 0.85d; }
  }

  DataSplitPane fDataSplitPane;
  private LUTComboBox fModelsPopup;
  private LUTToolBarButton fOpenButton;
  private LUTTree fBlksListTree;
	private MJPopupMenu fTreePopup;
	private MJMenuItem fTreeMenuItem;
	private DataTablePanel fDataTablePanel;
  private LUTTable fDataTable;
  private LUTDimensionSelectorTable fDimSelTable;
  private MJCheckBox fTransposeChx;
  private LUTDataTypeComboBox fTableDTPopup;
  private LUTDataTypeComboBox fRowBPDTPopup;
  private LUTDataTypeComboBox fColBPDTPopup;
  private MJMenuBar fMenu;
  private MJMenu fMenuFile;
  private MJMenuItem fMenuOpen, fMenuUpdate, fMenuReload, fMenuExport, fMenuPrint, fMenuPref, fMenuClose;
	private MJMenu fMenuPlots;
  private MJMenuItem fMenuLinearPlot, fMenuMeshPlot;
  private MJMenu fMenuEdit;
  private MJMenuItem fMenuAddRow, fMenuAddCol, fMenuRmRow, fMenuRmCol, fMenuRedTab, fMenuDesign;
  private MJMenu fMenuHelp;
  private MJMenuItem fMenuLUTHelp, fMenuSLHelp, fMenuDemo;
  private MJToolBar fToolBar;
  private MJPanel fSouthPanel;
  private MJCornerGrip fCornerGrip;  
  private LUTToolBarButton fUpdateButton, fReloadButton, fAddRowButton, fRemoveRowButton, fAddColButton, fRemoveColButton, fDesignerButton, fLinearPlotButton, fMeshPlotButton;
    
  /**
   * The static flag is shared across frames while fDesigner belongs to one frame;
   * setDesignerDialog keeps the two in step for this frame.
   */
  private static boolean sDesignerDialogShown = false;  
  private LUTDesignerDialog fDesigner = null;
  private static boolean sBlockPrefDialogShown = false;
  private boolean sLUTFrameVisible;
  private LUTBlockPrefDialog fPref= null;
  /**
   * Stays -1 until setCurrentBlockHandle stores a handle.
   */
  private double sBlockHandle = -1.;
  private boolean sTestMode = false;
  
  /**
   * Copy-on-write list: add and remove replace the Vector with an edited clone, and fireLUTEvent
   * iterates its own clone, so a listener may add or remove listeners during dispatch without
   * disturbing that pass. Being transient, the list is skipped by serialization.
   */
  private transient Vector fLUTListeners;

  /**
   * Needs every toolbar button to exist already, so the constructor calls it only after creating
   * them. Registering this frame as listener lets actionPerformed pick the action by comparing the
   * event source with each button.
   */
  private void createToolBar() {
    fToolBar.add(fUpdateButton);
    fToolBar.add(fReloadButton);
    fToolBar.addSeparator();
    fToolBar.add(fAddRowButton);
    fToolBar.add(fRemoveRowButton);
    fToolBar.add(fAddColButton);
    fToolBar.add(fRemoveColButton);
    fToolBar.addSeparator();
    fToolBar.add(fLinearPlotButton);
    fToolBar.add(fMeshPlotButton);
    fToolBar.addSeparator();
    fToolBar.add(fDesignerButton);

    fUpdateButton.addActionListener(this);
    fReloadButton.addActionListener(this);
    fAddRowButton.addActionListener(this);
    fRemoveRowButton.addActionListener(this);
    fAddColButton.addActionListener(this);
    fRemoveColButton.addActionListener(this);
    fLinearPlotButton.addActionListener(this);
    fMeshPlotButton.addActionListener(this);
    fDesignerButton.addActionListener(this);

    fUpdateButton.setFlyOverAppearance(true);
    fReloadButton.setFlyOverAppearance(true);
    fAddRowButton.setFlyOverAppearance(true);
    fRemoveRowButton.setFlyOverAppearance(true);
    fAddColButton.setFlyOverAppearance(true);
    fRemoveColButton.setFlyOverAppearance(true);
    fLinearPlotButton.setFlyOverAppearance(true);
    fMeshPlotButton.setFlyOverAppearance(true);
    fDesignerButton.setFlyOverAppearance(true);

    fUpdateButton.setMargin(new Insets(1,1,1,1));
    fReloadButton.setMargin(new Insets(1,1,1,1));
    fAddRowButton.setMargin(new Insets(1,1,1,1));
    fRemoveRowButton.setMargin(new Insets(1,1,1,1));
    fAddColButton.setMargin(new Insets(1,1,1,1));
    fRemoveColButton.setMargin(new Insets(1,1,1,1));
    fLinearPlotButton.setMargin(new Insets(1,1,1,1));
    fMeshPlotButton.setMargin(new Insets(1,1,1,1));
    fDesignerButton.setMargin(new Insets(1,1,1,1));
  }
  
  /**
   * Update, Reload, Export and both plot items start disabled. propertyChange later enables
   * Update, doUpdateCommandStates enables Reload, and updateToolbarStates enables the plot items.
   * The menu bar is placed in the content pane's NORTH region rather than set as the frame's
   * JMenuBar.
   */
  private void createMenuItems() {
    fMenuFile.setMnemonic(KeyEvent.VK_F);
    fMenu.add(fMenuFile);
    fMenuOpen.setMnemonic(KeyEvent.VK_O);
    fMenuFile.add(fMenuOpen);
    fMenuFile.addSeparator();
    fMenuUpdate.setEnabled(false);
    fMenuUpdate.setMnemonic(KeyEvent.VK_U);
    fMenuFile.add(fMenuUpdate);
    fMenuReload.setEnabled(false);
    fMenuReload.setMnemonic(KeyEvent.VK_R);
    fMenuFile.add(fMenuReload);
    fMenuFile.addSeparator();
    fMenuExport.setEnabled(false);
    fMenuExport.setMnemonic(KeyEvent.VK_E);
    fMenuFile.add(fMenuExport);
    fMenuPrint.setMnemonic(KeyEvent.VK_P);
    fMenuFile.add(fMenuPrint);
    fMenuFile.addSeparator();
    fMenuPref.setMnemonic(KeyEvent.VK_G);
    fMenuFile.add(fMenuPref);
    fMenuFile.addSeparator();
    fMenuClose.setMnemonic(KeyEvent.VK_C);
    fMenuFile.add(fMenuClose);
    fMenuEdit.setMnemonic(KeyEvent.VK_E);
    fMenu.add(fMenuEdit);
    fMenuEdit.add(fMenuAddRow);
    fMenuEdit.add(fMenuAddCol);
    fMenuEdit.add(fMenuRmRow);
    fMenuEdit.add(fMenuRmCol);
    fMenuEdit.addSeparator();
    fMenuEdit.add(fMenuDesign);
    fMenuDesign.setEnabled(true);    
    fMenuPlots.setMnemonic(KeyEvent.VK_P);
    fMenu.add(fMenuPlots);
    fMenuLinearPlot.setMnemonic(KeyEvent.VK_L);
    fMenuLinearPlot.setEnabled(false);
    fMenuMeshPlot.setMnemonic(KeyEvent.VK_M);
    fMenuMeshPlot.setEnabled(false);
    fMenuPlots.add(fMenuLinearPlot);
    fMenuPlots.add(fMenuMeshPlot);
    fMenuHelp.setMnemonic(KeyEvent.VK_H);
    fMenu.add(fMenuHelp);
    fMenuLUTHelp.setMnemonic(KeyEvent.VK_H);
    fMenuSLHelp.setMnemonic(KeyEvent.VK_S);
    fMenuDemo.setMnemonic(KeyEvent.VK_D);
    fMenuHelp.add(fMenuLUTHelp);
    fMenuHelp.add(fMenuSLHelp);
    fMenuHelp.addSeparator();
    fMenuHelp.add(fMenuDemo);
    getContentPane().add(fMenu, BorderLayout.NORTH);
  }
  
  /**
   * Called last in the constructor, because it reads fields that are set only after all components
   * exist.
   */
  private void addAllListeners() {
    fModelsPopup.addItemListener(this);
    this.addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent event) { fireLUTEvent(new LUTEvent("doWindowActivatedCallback",event)); }
      public void windowIconified(WindowEvent event) { fireLUTEvent(new LUTEvent("doWindowIconifiedCallback",event)); }
      
      // The frame uses DO_NOTHING_ON_CLOSE, so this handler is the close path. It disposes an open
      // designer and clears its flag, runs close() to commit edits and reset state, then fires
      // doClose; nothing here hides the frame itself.
      public void windowClosing(WindowEvent event) {
        if( isLUTDesignerDialogShown() && fDesigner != null ) {
          fDesigner.dispose();
          setDesignerDialog(null);
          setLUTDesignerDialogShown( false);
        }
        close();
        fireLUTEvent(new LUTEvent("doClose",event));
      }
    });
    this.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent event) {
        }
    });
    
    fTableDTPopup.addActionListener(this);
    fRowBPDTPopup.addActionListener(this);
    fColBPDTPopup.addActionListener(this);
    fOpenButton.addActionListener(this);
    fMenuOpen.addActionListener(this);
    fMenuUpdate.addActionListener(this);
    fMenuReload.addActionListener(this);
    fMenuPrint.addActionListener(this);
    fMenuPref.addActionListener(this);
    fMenuLinearPlot.addActionListener(this);
    fMenuMeshPlot.addActionListener(this);
    fMenuClose.addActionListener(this);
    fMenuLUTHelp.addActionListener(this);
    fMenuSLHelp.addActionListener(this);
    fMenuDemo.addActionListener(this);
    fMenuDesign.addActionListener(this);
    fMenuAddRow.addActionListener(this);
    fMenuAddCol.addActionListener(this);
    fMenuRmRow.addActionListener(this);
    fMenuRmCol.addActionListener(this);
    // Tree selection changes reach valueChanged, and property changes on the data table reach
    // propertyChange, which enables the Update menu item.
    fBlksListTree.addTreeSelectionListener(this);
    fDataTable.addPropertyChangeListener(this);
  }

  /**
   * Builds every component, lays them out, wires listeners and shows the frame; a wait cursor
   * covers the whole build.
   */
  public LUT() {
    super();
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    fMdlListPane = new MJPanel(new BorderLayout(5,5));
    fLeftPanel = new MJPanel(new GridBagLayout());
    // Orientation, one-touch expansion and continuous layout are fixed by overriding the getters
    // instead of calling setters, so later setter calls cannot change what these getters report.
    fMainSplitPane = new MJSplitPane() {
      public int getOrientation() { return HORIZONTAL_SPLIT; }
      public boolean isOneTouchExpandable() { return true; }
      public boolean isContinuousLayout() { return true; }
      public String getName() { return "MainSplitPane"; }
    };
		fDimSelPanel = new DimSelPane(new GridBagLayout());
		fDataSplitPane = new DataSplitPane();
    fModelsPopup = new LUTComboBox() {
        public String getToolTipText() { return LUTResourceBundle.getString("tooltip.modelsPopup"); }
        public String getName() { return "ModelListCombobox"; }
        // Each call builds a fresh renderer and loads the icon again; the renderer decorates each
        // entry with the resource icon.
        public ListCellRenderer getRenderer()
            {
                // wordy method to get a cell renderer for the mdlPopup
                LUTModelListComboBoxRenderer renderer = new LUTModelListComboBoxRenderer();
                renderer.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif"))));
                return renderer;
            }
        };
    fOpenButton = new LUTToolBarButton("fileOpenButton", LUTResourceBundle.getString("tooltip.fileOpenButton"), new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/open.gif"))));
    fBlksListTree = new LUTTree();
    fTreePopup = new MJPopupMenu();
		fTreeMenuItem = new MJMenuItem(LUTResourceBundle.getString("menu.treeMenuItem"));
    fDataTablePanel = new DataTablePanel();

    // isCellSelected is true when the cell's row or its column is selected, so a selected row or
    // column is highlighted across its whole length. The stock JTable version returns false
    // whenever both selection-allowed getters are false, as they are here; this override does not
    // consult them.
    fDataTable = new LUTTable(this) {
            // Override isCellSelected to implement column and row selection within the table.
            public boolean isCellSelected(int rowIndex, int columnIndex) {
                return (isRowSelected(rowIndex) || isColumnSelected(columnIndex));
            }

            public boolean getColumnSelectionAllowed() {
                return false;
            }

            public boolean getRowSelectionAllowed() {
                return false;
            }


            public String toString() { return "DataTable"; }

        };
    // Allows column selection but not row selection, with cell selection reported as enabled; all
    // columns are resized to fit the width.
    fDimSelTable = new LUTDimensionSelectorTable(this) {
            public boolean isDoubleBuffered() { return true; }
            public String getToolTipText() { return LUTResourceBundle.getString("tooltip.dimSel"); }
            public int getAutoResizeMode() 
            { 
                return JTable.AUTO_RESIZE_ALL_COLUMNS; 
            }
            public String getName() { return "DimensionSelector"; }
            public String toString() { return "DimensionSelector"; }

            public boolean getCellSelectionEnabled() { return true; }

            public boolean getColumnSelectionAllowed() { return true; }

            public boolean getRowSelectionAllowed() { return false; }
        };

    // LUTCheckBox defers setSelected to the event thread, so a change made from code appears only
    // after the current event finishes.
    fTransposeChx = new LUTCheckBox( LUTResourceBundle.getString("label.transpose"));
    fTableDTPopup = new LUTDataTypeComboBox();
    fRowBPDTPopup = new LUTDataTypeComboBox();
    fColBPDTPopup = new LUTDataTypeComboBox();

    fMenu = new MJMenuBar();
    fMenuFile = new MJMenu(LUTResourceBundle.getString("menu.file"));
    // Accelerators exist only when PlatformInfo.isVersion2() is true; otherwise getAccelerator
    // returns null and the item has no shortcut. The same pattern repeats for Update, Reload,
    // Close, both plots and Help.
    fMenuOpen = new MJMenuItem(LUTResourceBundle.getString("menu.fileOpen")) {
        public KeyStroke getAccelerator() {
            if( PlatformInfo.isVersion2() )
                return KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK);
            else
                return null;
        }
    };
    fMenuUpdate = new MJMenuItem(LUTResourceBundle.getString("menu.fileUpdate")) {
        public KeyStroke getAccelerator() {
            if( PlatformInfo.isVersion2() )
                return KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK);
            else
                return null;
        }
        public String getName() { return "UpdateMenu"; }
    };
    fMenuReload = new MJMenuItem(LUTResourceBundle.getString("menu.fileReload")) {
        public KeyStroke getAccelerator() {
            if( PlatformInfo.isVersion2() )
                return KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK);
            else
                return null;
        }
        public String getName() { return "ReloadMenu"; }
    };
    fMenuExport = new MJMenuItem(LUTResourceBundle.getString("menu.fileExport"));
    fMenuPrint = new MJMenuItem(LUTResourceBundle.getString("menu.filePrint"));
    fMenuPref = new MJMenuItem(LUTResourceBundle.getString("menu.filePref"));
    fMenuClose = new MJMenuItem(LUTResourceBundle.getString("menu.fileClose")) {
        public KeyStroke getAccelerator() {
            if( PlatformInfo.isVersion2() )
                return KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK);
            else
                return null;
        }
    };
    fMenuPlots = new MJMenu(LUTResourceBundle.getString("menu.plot"));
    fMenuLinearPlot = new MJMenuItem(LUTResourceBundle.getString("menu.plotLinear")) {
            public KeyStroke getAccelerator() {
                if( PlatformInfo.isVersion2() )
                    return KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
                else
                    return null;
            }
            public String getName() { return "LinearPlotMenu"; }
        };
    fMenuMeshPlot = new MJMenuItem(LUTResourceBundle.getString("menu.plotMesh")) {
    public KeyStroke getAccelerator() {
        if( PlatformInfo.isVersion2() )
            return KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK);
        else
            return null;
    }
    public String getName() { return "MeshPlotMenu"; }
    };
    fMenuEdit = new MJMenu(LUTResourceBundle.getString("menu.edit"));
    fMenuAddRow = new MJMenuItem(LUTResourceBundle.getString("menu.addRow"));
    fMenuAddCol = new MJMenuItem(LUTResourceBundle.getString("menu.addCol"));
    fMenuRmRow = new MJMenuItem(LUTResourceBundle.getString("menu.rmRow"));
    fMenuRmCol = new MJMenuItem(LUTResourceBundle.getString("menu.rmCol"));
    fMenuRedTab = new MJMenuItem(LUTResourceBundle.getString("menu.reduceTable"));
    fMenuDesign = new MJMenuItem(LUTResourceBundle.getString("menu.design"));

    fMenuHelp = new MJMenu(LUTResourceBundle.getString("menu.help"));
    fMenuLUTHelp = new MJMenuItem(LUTResourceBundle.getString("menu.helpLUT")) {
            public KeyStroke getAccelerator() {
                if( PlatformInfo.isVersion2() )
                    return KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK);
                else
                    return null;
            }
    };
    fMenuSLHelp = new MJMenuItem(LUTResourceBundle.getString("menu.helpSL"));    
    fMenuDemo = new MJMenuItem(LUTResourceBundle.getString("menu.demo"));    

    // Floatable is forced off through the getter, so the toolbar cannot be dragged out of the
    // frame.
    fToolBar = new MJToolBar() {
            public boolean isFloatable() {
                return false;
            }
        };
    fUpdateButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.update"),LUTResourceBundle.getString("menu.fileUpdate"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/update.gif"))));
    fReloadButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.reload"),LUTResourceBundle.getString("menu.fileReload"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/reload.gif"))));
    fAddRowButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.addrow"),LUTResourceBundle.getString("tooltip.addrow"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutaddrow.gif"))));
    fAddColButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.addcol"),LUTResourceBundle.getString("tooltip.addcol"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutaddcol.gif"))));
    fRemoveRowButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.removerow"),LUTResourceBundle.getString("tooltip.removerow"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutremoverow.gif"))));
    fRemoveColButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.removecol"),LUTResourceBundle.getString("tooltip.removecol"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutremovecol.gif"))));
    fDesignerButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.designer"),LUTResourceBundle.getString("tooltip.designer"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutd.gif"))));
    fLinearPlotButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.linear"),LUTResourceBundle.getString("tooltip.linearPlot"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lplot.gif"))));
    fMeshPlotButton = new LUTToolBarButton(LUTResourceBundle.getString("toolbar.mesh"),LUTResourceBundle.getString("tooltip.meshPlot"),new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/mplot.gif"))));

    Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif"));

    
    setIconImage(image);
    // pack() makes the frame displayable, and setSize then replaces the packed size with a fixed
    // 750x500.
    pack();
    setSize(750,500);
    // Centers only when the screen can hold the window: on 1280x1024 the location is
    // ((1280-750)/2, (1024-500)/2) = (265, 262). On a smaller screen the default location stays.
    if( sScreenDim.width >= 750 && sScreenDim.height >= 500 )
      setLocation((sScreenDim.width - 750) / 2, (sScreenDim.height - 500) / 2);
    // Closing is handled by the window listener registered in addAllListeners.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    createToolBar();
    
    // Left panel grid: row 0 the Models label, row 1 the model combo with the open button, row 2
    // the Blocks label, row 3 the tree. Only the tree's scroll pane has weight 1.0 on both axes,
    // so it takes the remaining height.
    LUTUtility.addComponent(fLeftPanel, new MJLabel(LUTResourceBundle.getString("label.models")), 0,0,0.0,0.0, 1,1, GridBagConstraints.NONE, new Insets(5,5,0,0), GridBagConstraints.NORTHWEST);
    // Passing the overridden tooltip back through setToolTipText registers the combo with Swing's
    // tooltip manager; without that registration the overridden getter would not be consulted for
    // hover tips.
    fModelsPopup.setToolTipText(fModelsPopup.getToolTipText());
    fMdlListPane.add(fModelsPopup, BorderLayout.CENTER);
    fOpenButton.setFlyOverAppearance(true);
    fMdlListPane.add(fOpenButton, BorderLayout.EAST);
    fLeftPanel.setBorder(new EmptyBorder(0,0,0,0));
		LUTUtility.addComponent(fLeftPanel, fMdlListPane, 0,1,1.0,0.0, 1,1, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), GridBagConstraints.NORTHWEST);
    LUTUtility.addComponent(fLeftPanel, new MJLabel(LUTResourceBundle.getString("label.blocks")), 0,2,0.0,0.0, 1,1, GridBagConstraints.NONE, new Insets(5,5,0,0), GridBagConstraints.NORTHWEST);
    
    fBlksListTree.setToolTipText(fBlksListTree.getToolTipText());
    fBlksListTree.setCellRenderer(new LUTBlockListTreeRenderer());
    fTreePopup.add(fTreeMenuItem);
		fTreeMenuItem.addActionListener(this);
		fTreePopup.setInvoker(fBlksListTree);

    // Checks both press and release because platforms differ on which of the two is the popup
    // trigger.
    fBlksListTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    fTreePopup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

    LUTUtility.addComponent(fLeftPanel, new MJScrollPane(fBlksListTree), 0,3,1.0,1.0, 1,1, GridBagConstraints.BOTH, new Insets(0,5,0,0), 				GridBagConstraints.SOUTH);

    fMainSplitPane.setLeftComponent(fLeftPanel);
    // The first column gets a minimum width of 150 only when getTableMode returns 1.
    if (fDataTable.getTableMode() == 1)
      fDataTable.getColumnModel().getColumn(0).setMinWidth(150);
    // Row-breakpoint, column-breakpoint and table data-type combos are laid out left to right
    // under the data table. Their names let other code find them by name.
    MJPanel tabletypesPane = new MJPanel(new BorderLayout());
    MJPanel bpDTPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
    MJLabel tabledtprompt = new MJLabel(LUTResourceBundle.getString("label.tabledtprompt"));
    MJLabel rowbpdtprompt = new MJLabel(LUTResourceBundle.getString("label.rowbpdtprompt"));
    MJLabel colbpdtprompt = new MJLabel(LUTResourceBundle.getString("label.colbpdtprompt"));
    bpDTPanel.add(rowbpdtprompt);
    bpDTPanel.add(fRowBPDTPopup);
    fRowBPDTPopup.setName("DataTypeRow");
    bpDTPanel.add(colbpdtprompt);
    bpDTPanel.add(fColBPDTPopup);
    fColBPDTPopup.setName("DataTypeCol");
    bpDTPanel.add(tabledtprompt);
    bpDTPanel.add(fTableDTPopup);
    fTableDTPopup.setName("DataTypeTable");
    tabletypesPane.add(bpDTPanel, BorderLayout.SOUTH);
    // The scroll pane starts by showing the data table; DataTablePanel.setError can swap in an
    // error text and setBorder(String) brings the table back.
    fDataTablePanel.setViewportView(fDataTable);
    tabletypesPane.add(fDataTablePanel, BorderLayout.CENTER);

    fDataSplitPane.setTopComponent(tabletypesPane);
    LUTTableModel dimModel = new LUTTableModel();

    fDimSelTable.getTableHeader().setReorderingAllowed(false);
    fDimSelTable.setModel(dimModel);

    fDimSelTable.setBackground(this.getBackground()); 
    fDimSelTable.setToolTipText(fDimSelTable.getToolTipText());
    // Scales the default row height by 1.3 and truncates: 16 px becomes (int) 20.8 = 20 px.
    fDimSelTable.setRowHeight((int)(1.3*fDimSelTable.getRowHeight()));
    // Calls the inherited setBorder(Border), not DimSelPane's String overload, but builds the same
    // kind of titled empty border.
    fDimSelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), LUTResourceBundle.getString("label.dimSel"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP));
    LUTUtility.addComponent(fDimSelPanel, fDimSelTable, 0,0,1.0,1.0, 1,1, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), GridBagConstraints.NORTHWEST);
    LUTUtility.addComponent(fDimSelPanel, fTransposeChx, 0,1,1.0,1.0, 1,1, GridBagConstraints.NONE, new Insets(0,0,0,0), GridBagConstraints.NORTHWEST);
    fTransposeChx.setName("TransposeCheckbox");
    fTransposeChx.addActionListener(this);

  fDataSplitPane.setBottomComponent(fDimSelPanel);
  // On DataTablePanel this is the deferred String overload, so the empty title is applied on a
  // later event-thread pass.
  fDataTablePanel.setBorder("");
  fMainSplitPane.setRightComponent(fDataSplitPane);

  createMenuItems();

  // Root layout: toolbar on top, main split pane in the center, and a south strip holding the
  // corner grip at the east edge.
  MJPanel base = new MJPanel(new BorderLayout(5,5));
  base.add(fToolBar, BorderLayout.NORTH);
  base.add(fMainSplitPane, BorderLayout.CENTER);
  fSouthPanel = new MJPanel(new BorderLayout());
  fCornerGrip = new MJCornerGrip();
  fSouthPanel.add(fCornerGrip, BorderLayout.EAST);
  base.add(fSouthPanel, BorderLayout.SOUTH);
  getContentPane().add(base, BorderLayout.CENTER);
  // Listeners are attached before show(), so events from the first display already reach
  // actionPerformed and the window handler.
  addAllListeners();
  show();
  this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  fDataTable.repaint();
}

    /**
     * Any cell edit in progress is stopped first, so the typed value is committed to the model
     * before a command reads it. The source is then mapped to a command name that is fired to
     * listeners. Row and column edits and the two dialogs are handled here and fire nothing.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String doFunc = null;

        if ( fDataTable.isEditing() )
            fDataTable.getCellEditor().stopCellEditing();
        if ( source == fOpenButton || source == fMenuOpen )
            doFunc ="doFileOpenMouseClicked";
        else if ( source == fMenuUpdate || source == fUpdateButton )
            doFunc ="doSendData";
        else if( source == fMenuReload || source == fReloadButton ) 
            doFunc ="doLoadData";
        else if( source == fMenuPrint )
            doFunc ="doPrint";
        else if ( source == fMenuLinearPlot || source == fLinearPlotButton )
					doFunc = "doPlot";
        else if ( source == fMenuMeshPlot || source == fMeshPlotButton )
            doFunc ="doMesh";
        else if (source == fMenuClose) { 
            // Clearing the static preferences flag means the next Preferences action builds a new
            // dialog instead of reusing fPref.
            doFunc = "doClose";
            setLUTBlockPrefDialogShown(false);
        } 
        else if(source == fMenuLUTHelp)
            doFunc = "doLUTHelp";
        else if(source == fMenuSLHelp)
            doFunc ="doSLHelp";
        else if(source == fMenuDemo)
            doFunc ="doDemos";
        else if(source == fTreeMenuItem)
					doFunc ="doGotoBlock";
        else if(source == fTransposeChx) {
            // Transpose is forwarded only when the selector has at least one row and one column.
            // Otherwise the box is unchecked again, a change that lands later because LUTCheckBox
            // defers it.
            if( fDimSelTable.getRowCount() > 0  && fDimSelTable.getColumnCount() > 0)
                doFunc ="doUpdateTranspose";
            else
                fTransposeChx.setSelected(false);
        } else if ( source == fMenuAddCol || source == fAddColButton )
            addColumns();
        else if ( source == fMenuRmCol || source == fRemoveColButton )
            removeColumns();
        else if ( source == fMenuAddRow || source == fAddRowButton )
            addRows();
        else if ( source == fMenuRmRow || source == fRemoveRowButton )
            removeRows();
        else if(source == fMenuPref) {
            // The first use builds a new preferences dialog and sets the shared flag. Later uses
            // re-show the stored fPref. If construction throws, the trace is printed and the menu
            // item is re-enabled.
            doFunc = null;
            try {
                if(!isLUTBlockPrefDialogShown()) {
                    fPref = new LUTBlockPrefDialog(this,LUTResourceBundle.getString("title.pref"),false);
                    setLUTBlockPrefDialogShown( true);
                } else {
                    if( fPref != null ) {
                        fPref.show();
                    }
                    setLUTBlockPrefDialogShown( true);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                fMenuPref.setEnabled(true);
            }
        } else if(source == fMenuDesign || source == fDesignerButton || source == fMenuRedTab) {
            // The wait cursor is restored after the try block, so it returns to normal even when
            // dialog setup throws, because the exception is caught.
            doFunc = null;
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                // First use builds the designer with this table's dimension count and loads the
                // data table into it. Later uses reload the current table data before showing it,
                // so edits made since the last opening are included.
                if(!isLUTDesignerDialogShown()) {
                    fDesigner = new LUTDesignerDialog(this, LUTResourceBundle.getString("title.designer")+ getSelectedBlockStr());
                    fDesigner.initializeDialog(fDimSelTable.getNumberOfDimension(), 0, 0, 1);				
                    fDesigner.initializeInputTable(fDataTable);
                    setDesignerDialog( fDesigner);                    
                } else {
                    if( fDesigner != null ) {
                        fDesigner.initializeInputTable(fDataTable);
                        fDesigner.setVisible(true);
                    }
                    setDesignerDialog( fDesigner);				
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else {
            // Events from the data-type combos fire a cast command only when the model exists and
            // is writable; otherwise they are dropped.
            LUTDefaultTableModel lutModel = fDataTable.getLUTModel();
            if( lutModel != null && lutModel.isWritable() ) {
                if(source == fTableDTPopup )
                    doFunc ="doDataCastTable";
                else if(source == fRowBPDTPopup )
                    doFunc ="doDataCastRowBP";
                else if(source == fColBPDTPopup )
                    doFunc ="doDataCastColumnBP";
            }
        }
        if( doFunc != null ) {
            fireLUTEvent(new LUTEvent(doFunc,event));
        }
    }

	/**
	 * Appends or inserts one column of "0" strings, then grows the dimension selector by one along
	 * the matching dimension. It does nothing when the table has no columns.
	 */
	private void addColumns() {
		if( fDataTable.getColumnCount() > 0 ) {
			int[] selectedColumnIndices = fDataTable.getSelectedColumns();
			int maxColIndex = -1;
			// Find max column index
			for(int i=0; i < selectedColumnIndices.length; i++) {
				if( selectedColumnIndices[i] > maxColIndex )
					maxColIndex = selectedColumnIndices[i];
			}
			// With no selection maxColIndex goes from -1 to 0. With columns 2 and 3 selected it
			// becomes 4, the position just right of column 3.
			maxColIndex++; // If we add anything, we add to the right of the column with the highest index.
			
			int rowCount = fDataTable.getRowCount();
			
			LUTDefaultTableModel tableDataModel = (LUTDefaultTableModel) fDataTable.getModel();
			String[] newCol = new String[rowCount];
			for(int i=0; i < newCol.length; i++) {
				newCol[i] = "0";
			}
			// If the top cell of the last column holds "--", the new column's top cell gets "--"
			// too; all other cells stay "0".
			Object tableVal = tableDataModel.getValueAt(0,fDataTable.getColumnCount()-1);
			if(tableVal instanceof String) {
				if(tableVal.equals("--") )
					newCol[0] = (String) tableVal;
			}
			// The two leading columns are not counted: with 5 columns (2 leading plus 3 data) the
			// new header is "(4)".
			int newColIndex = fDataTable.getColumnCount() - 2 + 1; // subtract the two leading columns and add 1
			String newColName = "(" +newColIndex + ")";
			// Inserts only when the highest selected index is at least 1. Otherwise, including
			// when nothing is selected, the column goes to the end.
			if( maxColIndex > 1 )
				tableDataModel.insertColumn( maxColIndex, newColName, newCol);
			else
				tableDataModel.addColumn( newColName, newCol);
			// The change goes to selector dimension 1 when transposed or when the selector has at
			// most two columns, and to dimension 2 otherwise.
			LUTDimensionSelectorTableModel dimsSelectorModel = fDimSelTable.getDimsSelectorModel();
			int dimRC = 2;
			if( fTransposeChx.isSelected() || dimsSelectorModel.getColumnCount() <= 2 )
				dimRC = 1;
			dimsSelectorModel.changeDimension(dimRC,1);
		}
	}
	/**
	 * Removes every selected column in one model call, then shrinks the selector dimension by that
	 * count: two selected columns give changeDimension(dimRC, -2).
	 */
	private void removeColumns() {
		if ( fDataTable.getSelectedColumn() != -1) {
			int[] des= fDataTable.getSelectedColumns();
			LUTDefaultTableModel tableDataModel = (LUTDefaultTableModel) fDataTable.getModel();
			tableDataModel.removeColumns(des);
			LUTDimensionSelectorTableModel dimsSelectorModel = fDimSelTable.getDimsSelectorModel();
			int dimRC = 2;
			// As in addColumns: dimension 1 when transposed or with at most two selector columns.
			if( fTransposeChx.isSelected() || dimsSelectorModel.getColumnCount() <= 2 )
				dimRC = 1;
			dimsSelectorModel.changeDimension(dimRC,-des.length);
		}

	}

	/**
	 * Inserts or appends one row and grows the selector by one. The dimension rule mirrors
	 * addColumns: rows belong to dimension 1 unless the table is transposed and the selector has
	 * more than two columns.
	 */
	private void addRows() {
		if( fDataTable.getRowCount() > 0 ) {
			int[] selectedRowIndices = fDataTable.getSelectedRows();
			int maxRowIndex = -1;
			// Find max row index
			for(int i=0; i < selectedRowIndices.length; i++) {
				if( selectedRowIndices[i] > maxRowIndex )
					maxRowIndex = selectedRowIndices[i];
			}
			// maxRowIndex is 0 with no selection. With rows 1 and 2 selected it is 3, so the new
			// row goes just below row 2.
			maxRowIndex++; // we insert to the left of this one
			
			DefaultTableModel tableDataModel = (DefaultTableModel) fDataTable.getModel();
			Object[] newRow = new Object[fDataTable.getColumnCount()];
			for(int i=1; i < newRow.length; i++) {
				newRow[i] = "0";
			}
			// The label is the current row count: a table with 4 rows gives the new row "(4)".
			// Every other cell starts as "0".
			newRow[0] = "("+String.valueOf(fDataTable.getRowCount())+")";
			// If the last row's cell in column 1 holds "--", the new row's second cell copies it.
			Object tableVal = tableDataModel.getValueAt(fDataTable.getRowCount()-1,1);
			if(tableVal instanceof String) {
				if(tableVal.equals("--") )
					newRow[1] = (String) tableVal;
			}
			// Any selection makes maxRowIndex at least 1 and inserts there; with no selection the
			// row is appended.
			if( maxRowIndex > 0 )
				tableDataModel.insertRow(maxRowIndex, newRow);
			else
				tableDataModel.addRow(newRow);

			LUTDimensionSelectorTableModel dimsSelectorModel = fDimSelTable.getDimsSelectorModel();
			int dimRC = 1;
			if( fTransposeChx.isSelected() && dimsSelectorModel.getColumnCount() > 2 )
				dimRC = 2;
			dimsSelectorModel.changeDimension(dimRC,1);
		}
	}

  /**
   * Needs at least one selected row. All selected rows are removed and the selector shrinks by the
   * number removed.
   */
  private void removeRows() {
		if ( fDataTable.getRowCount() > 0 && fDataTable.getSelectedRow() > -1 ) {
			int[] sel= fDataTable.getSelectedRows();
			LUTDefaultTableModel tableDataModel = (LUTDefaultTableModel) fDataTable.getModel();
			tableDataModel.removeRows(sel);
			LUTDimensionSelectorTableModel dimsSelectorModel = fDimSelTable.getDimsSelectorModel();
			int dimRC = 1;
			// As in addRows: dimension 2 only when transposed with more than two selector columns.
			if( fTransposeChx.isSelected() && dimsSelectorModel.getColumnCount() > 2 )
				dimRC = 2;
				
			dimsSelectorModel.changeDimension(dimRC,-sel.length);
		}
	}

    /**
     * The value is static, so every frame reads the value stored by the most recent close().
     */
    private void setLastCloseValue(int lastCloseValue) { fLastCloseValue = lastCloseValue; }
    
    public int getLastCloseValue() { return fLastCloseValue; }

    /**
     * Commits any pending cell edit, clears the shared preferences flag and records 0 as the close
     * value. The designer dialog is handled by the window-closing handler, not here.
     */
    private void close() {
        int closeValue = 0;
        if ( fDataTable.isEditing() )
            fDataTable.getCellEditor().stopCellEditing();
        if(isLUTBlockPrefDialogShown() ) {
            setLUTBlockPrefDialogShown(false);
        }
        setLastCloseValue(closeValue);
    }
    
    /**
     * JComboBox sends one item event for the deselected entry and one for the newly selected
     * entry, so doMdlListActionPerformed can fire twice per change; listeners can tell them apart
     * through the ItemEvent state.
     */
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        String doFunc = null;
        
        if ( source == fModelsPopup ) {
          doFunc = "doMdlListActionPerformed";
        }
        if ( doFunc != null ) {
            if ( fDataTable.isEditing() )
                fDataTable.getCellEditor().stopCellEditing();
            fireLUTEvent(new LUTEvent(doFunc,event));
        }
    }
    
    /**
     * Only the "TableDataChanged" property enables the Update menu item. The Update toolbar button
     * is not changed here, and nothing in this method disables the item.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("TableDataChanged")) {
            fMenuUpdate.setEnabled(true);
        }
    }

	/**
	 * The pending edit is committed before listeners react to the new tree selection, so the value
	 * lands in the table it was typed into.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		if ( fDataTable.isEditing() )
			fDataTable.getCellEditor().stopCellEditing();
		fireLUTEvent(new LUTEvent("doTreeValueChanged",event));
	}
	
    /**
     * Whether the default block list is used is a static flag, so every frame shares it; it starts
     * out true.
     */
    public boolean isDefaultBlksListPrefUsed() {
        return sDefaultBlksListUsed;
    }
    public void setUseDefaultBlksListPref(boolean useDefault) {
        sDefaultBlksListUsed = useDefault;
    }
    public void setBlksListPrefData(Object[][] data) {
			setBlksListPrefData(data,false);
		}

		/**
		 * setDefault picks which static list is replaced; either way the incoming array is copied
		 * through createList.
		 */
		public void setBlksListPrefData(Object[][] data, boolean setDefault) {
        if(setDefault)
            sDefaultBlksList = createList(data);
        else
            sBlksList = createList(data);
    }

    /**
     * Copies every cell of the configure table into a new static array of its size; a null
     * argument clears the list.
     */
    public void setBlksListPrefData( LUTConfigureTable talc) {
    	if( talc != null ) {
    		int nRows = talc.getRowCount();
    		int nCols = talc.getColumnCount();
    		sBlksList = new Object[nRows][nCols];
    		for(int r=0; r < nRows; r++) {
	    		for(int c=0; c < nCols; c++) {
	    			sBlksList[r][c] = talc.getValueAt(r,c);
	    		}
    		}
    	} else
    		sBlksList = null;
    }
    
    
    /**
     * Builds a rectangular copy sized by the first row, so a 3x2 input gives a new 3x2 array. Cell
     * objects are shared, not copied, and null input returns null.
     */
    private Object[][] createList(Object[][] data) {
        Object[][] list;
        int i,j;
        if(data != null) {
                list = new Object[data.length][data[0].length];
                for(i = 0; i < data.length; i++) {
                    for(j = 0; j < data[0].length; j++) {
                            list[i][j] = data[i][j];
                    }
                }
                return list;
        }
        return null;
    }

    /**
     * Returns the static array itself, so changes by the caller reach every frame.
     */
    public Object[][] getBlksListPrefData() {
        return sBlksList;
    }

    public Object[][] getDefaultBlksListPrefData() {
        return sDefaultBlksList;
    }

    /**
     * Acts only on null: both tables get fresh empty models, and the mesh plot and Reload items
     * are disabled. A non-null handle changes nothing here.
     */
    public void selectBlock(Object blockHandle) {
        if( blockHandle == null ) {
            // The selector's model is replaced only when it has any rows or columns.
            if (fDimSelTable.getRowCount() > 0 || fDimSelTable.getColumnCount() > 0)
                fDimSelTable.setLUTTableModel(new LUTTableModel() );
            fDataTable.setLUTTableModel(new LUTTableModel());
            fMenuMeshPlot.setEnabled(false);
            fMenuReload.setEnabled(false);
        }
    }

    public void setLUTDesignerDialogShown(boolean designerShown) {
        sDesignerDialogShown = designerShown;
    }
    
    public boolean isLUTDesignerDialogShown() {
        return sDesignerDialogShown;
    }
    
    public void setLUTBlockPrefDialogShown(boolean prefShown) {
        sBlockPrefDialogShown = prefShown;
    }
    
    private boolean isLUTBlockPrefDialogShown() {
        return sBlockPrefDialogShown;
    }
    
    public LUTComboBox getModelsPopup() {
        return fModelsPopup;
    }
    
    public LUTTree getBlksListTree() {
        return fBlksListTree;
    }

    public LUTTable getDataTable() {
        return fDataTable;
    }

    public LUTDimensionSelectorTable getDimSelTable() {
        return fDimSelTable;
    }

    public MJCheckBox getTransposeChx() { return fTransposeChx; }
    public MJComboBox getTableDTPopup() { return fTableDTPopup; }
    public MJComboBox getRowBPDTPopup() { return fRowBPDTPopup; }
    public MJComboBox getColBPDTPopup() { return fColBPDTPopup; }
    public MJMenuItem getMenuUpdate() { return fMenuUpdate; }
    public MJMenuItem getMenuReload() { return fMenuReload; }  
    public MJMenuItem getMenuPref() { return fMenuPref; }
    public MJMenuItem getMenuLinearPlot() { return fMenuLinearPlot; }
    public MJMenuItem getMenuMeshPlot() { return fMenuMeshPlot; }  
    
    public MJSplitPane getMainSplitPane() { return fMainSplitPane; }
    public MJScrollPane getDataTablePanel() { return fDataTablePanel; }    
    public DimSelPane getDimSelPanel() { return fDimSelPanel; }  
    
    public LUTDesignerDialog getDesignerDialog() { return fDesigner; }
    /**
     * Keeps the shared flag consistent with the reference: passing null marks the designer as not
     * shown.
     */
    public void setDesignerDialog(LUTDesignerDialog designer) { 
        fDesigner = designer;
        setLUTDesignerDialogShown(fDesigner != null);
    }
    
    /**
     * Stores the string as the shared selected-block name and appends it to the localized title.
     * With null, only the base title shows. The designer dialog reads the same name for its own
     * title.
     */
    public void setTitle(String s) {
        setSelectedBlockStr(s);
        if ( getSelectedBlockStr() != null ) {
            super.setTitle(LUTResourceBundle.getString("title.lut") + getSelectedBlockStr());
        } else {
            super.setTitle(LUTResourceBundle.getString("title.lut"));
        }
    }
    
    public String getSelectedBlockStr() {
        return sSelectedBlockName;
    }
    
    private void setSelectedBlockStr(String str) {
        sSelectedBlockName = str;
    }

    /**
     * The handle is a double and stays -1 until set.
     */
    public double getCurrentBlockHandle() { return sBlockHandle; }
    public void setCurrentBlockHandle(double handle) { sBlockHandle = handle; }

    public void setTestMode(boolean testMode) { sTestMode = testMode; }
    public boolean isTestMode() { return sTestMode; }
    public String getName() { return "LUTEditorFrame"; }

    /**
     * The loading flag is static, so every frame sees the same value.
     */
    public boolean isLoadingData() { return sLoadingData; }
    public void setLoadData(boolean loadData) { sLoadingData = loadData; }

    /**
     * Called back with an Object[] whose first element holds rows of strings and whose second
     * names the target. "row" writes from (1,1), "column" from (0,2), "table" from (1,2); any
     * other name writes from (0,0). With "table" and a first row of {"a","b"}, the cells written
     * are (1,2) and (1,3).
     */
    public void completed(int requestID, Object result) {
        if( result instanceof Object[] ) {
            Object[] resultArray = (Object[]) result;
            Object[] dataFromMATLAB = (Object[]) resultArray[0];
            String typeOfResult = (String)resultArray[1];
            int rowOffset= 0, colOffset= 0;
            if( typeOfResult.compareTo("row") == 0 ) {
                rowOffset = 1;
                colOffset = 1;
            } else if( typeOfResult.compareTo("column") == 0 ) {
                rowOffset = 0;
                colOffset = 2;
            } else if( typeOfResult.compareTo("table") == 0 ) {
                rowOffset = 1;
                colOffset = 2;
            }

            for(int i=0; i < dataFromMATLAB.length; i++) {
                // Elements that are not arrays are skipped, and the row index i still advances
                // past them.
                if(dataFromMATLAB[i] instanceof Object[]) {
                    String[] data = (String[]) dataFromMATLAB[i];
                    for(int j=0; j < data.length; j++) {
                        fDataTable.setValueAtFromMATLAB(data[j],i+rowOffset,j+colOffset);
                    }
                }
            }
						// The editor is stopped through a deferred call, so it runs after the new
						// values have been written.
						stopTableCellEditing();
        }
    }

		/**
		 * Posts to the event thread and checks for an editor when the task runs, because editing
		 * may have ended before the task is reached.
		 */
		public void stopTableCellEditing() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(fDataTable.getCellEditor() != null )
						fDataTable.getCellEditor().stopCellEditing();
				}
			});
		}
		
    /**
     * Visibility changes are deferred, so the frame is not yet shown or hidden when this call
     * returns. The constructor's show() is not deferred.
     */
    public void setVisible(final boolean val)
    {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LUT.super.setVisible(val);
			}
		});
    }

    /**
     * type is the command name; event is the source AWT event, or for editBlock the string
     * parameter.
     */
    public class LUTEvent {
        public String type;
        public Object event;

        public LUTEvent(String t, Object e) {
            type = t;
            event = e;
        }
    }

    /**
     * Remove a LUTListener
     */
    public synchronized void removeLUTListener(LUTListener a) {
        if ((fLUTListeners != null) && fLUTListeners.contains(a)) {
            // Replaces the list with an edited clone, so a fire already in progress keeps its own
            // snapshot.
            Vector v = (Vector) fLUTListeners.clone();
            v.removeElement(a);
            fLUTListeners = v;
        }
    }

    /**
     * Add a LUTListener
     */
    public synchronized void addLUTListener(LUTListener a) {
        // New list starts with capacity 2; adding a listener that is already registered changes
        // nothing.
        Vector v = fLUTListeners == null ? new Vector(2) : (Vector) fLUTListeners.clone();
        if (!v.contains(a)) {
            v.addElement(a);
            fLUTListeners = v;
        }
    }

    /**
     * Calls lut on each listener in registration order, using a snapshot taken before the loop, on
     * the caller's thread. With no listeners nothing happens.
     */
    protected void fireLUTEvent(LUTEvent a) {
        if (fLUTListeners != null) {
            Vector listeners = (Vector) fLUTListeners.clone();
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((LUTListener) listeners.elementAt(i)).lut(a);
            }
        }
    }
    
    /**
     * Single callback through which every command from the frame reaches outside code.
     */
    public interface LUTListener {
        public void lut(LUTEvent event);
    }

    /**
     * Recomputes the enabled state of Reload, the row and column add and remove commands, and the
     * three data-type combos from the table size, selection, writability and dimension count.
     */
    public void doUpdateCommandStates() {
        fMenuReload.setEnabled(fDataTable.getRowCount() > 0);
        fReloadButton.setEnabled(fDataTable.getRowCount() > 0);

        int numRows = fDataTable.getRowCount();
        int numCols = fDataTable.getColumnCount();
        LUTDefaultTableModel tableModel = fDataTable.getLUTModel();
        boolean isTableMutable =  tableModel != null ? tableModel.isWritable() : false;
        int dimension= fDimSelTable.getNumberOfDimension();
        // Editing is allowed only on a writable model with at most one dimension, or with two
        // dimensions when the selector model reports 2D as changeable.
        boolean canAddTable = isTableMutable && ((dimension <= 1) || (dimension == 2 && fDimSelTable.getDimsSelectorModel().is2DChangeable()));
        boolean removeRowAllowed =  true;
        boolean removeColAllowed =  true;

        int[] selCols = fDataTable.getSelectedColumns();
        int[] selRows = fDataTable.getSelectedRows();
        // Rows can be removed only with more than 3 rows, at least one selected, fewer than rows-2
        // selected, and row 0 not selected. With 5 rows, selecting {1,2} passes (2 < 3) but {0}
        // does not.
        removeRowAllowed = numRows > 3 && selRows.length < numRows-2 && selRows.length > 0;
        // Columns can be removed only with more than 4 columns, at least one selected, fewer than
        // columns-3 selected, and no selected index of 0 or 1. With 6 columns, {2,3} passes and
        // {1,2} fails.
        removeColAllowed = numCols > 4 && selCols.length < numCols-3 && selCols.length > 0;
        for(int i=0; i < selCols.length && removeColAllowed; i++) {
            if( selCols[i] <= 1 )
                removeColAllowed = false;
        }
        for(int i=0; i < selRows.length && removeRowAllowed; i++) {
            if( selRows[i] <= 0 )
                removeRowAllowed = false;
        }

        // Set the enables based on the criteria we just found
        boolean addRowAllowed = numRows >= 3;
        boolean addColAllowed = numCols >= 4;
        fMenuAddCol.setEnabled(canAddTable && addColAllowed);
        fMenuAddRow.setEnabled(canAddTable && addRowAllowed);
        fMenuRmCol.setEnabled(canAddTable && removeColAllowed);
        fMenuRmRow.setEnabled(canAddTable && removeRowAllowed);
        fAddColButton.setEnabled(canAddTable && addColAllowed);
        fAddRowButton.setEnabled(canAddTable && addRowAllowed);
        fRemoveColButton.setEnabled(canAddTable && removeColAllowed);
        fRemoveRowButton.setEnabled(canAddTable && removeRowAllowed);

        boolean tableEnable = numRows >= 2 && numCols >= 3;
        // The row-breakpoint combo depends on whether cell (1,1) is editable, and the
        // column-breakpoint combo on cell (0,2).
        boolean tableValueCellEditable = numRows >= 2 && tableModel != null && tableModel.isCellEditable(1,1);
        boolean columnValueCellEditable = numCols >= 3 && tableModel != null && tableModel.isCellEditable(0,2);
        
        fTableDTPopup.setEnabled( isTableMutable && tableEnable );
        fRowBPDTPopup.setEnabled( isTableMutable && addRowAllowed && tableValueCellEditable);
        fColBPDTPopup.setEnabled( isTableMutable && addColAllowed && columnValueCellEditable);
        
    }

    /**
     * Runs later on the event thread. It sets the linear and mesh plot menu items and buttons to
     * the same state, then recomputes the other command states.
     */
    public void updateToolbarStates(final boolean state) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fMenuLinearPlot.setEnabled(state);
					fLinearPlotButton.setEnabled(state);
					fMenuMeshPlot.setEnabled(state);
					fMeshPlotButton.setEnabled(state);

					doUpdateCommandStates();
				}
			});
		}

    /**
     * Commits any pending edit, then fires the given action with the string parameter as the event
     * payload.
     */
    public void editBlock(String action, String param) {
        if ( fDataTable.isEditing() )
            fDataTable.getCellEditor().stopCellEditing();
        fireLUTEvent(new LUTEvent(action,param));
    }

  /**
   * setSelected is deferred to the event thread, so isSelected read right after the call still
   * returns the old value.
   */
  class LUTCheckBox extends MJCheckBox {
  	public LUTCheckBox(String name) { super(name); }
  	
  	public void setSelected(final boolean val) {
  		SwingUtilities.invokeLater(new Runnable() {
  			public void run() {
  				LUTCheckBox.super.setSelected(val);
  			}
  		});
  	}
  }
  
  /**
   * Scroll pane that shows either the data table or an error message. Once setError has run,
   * inErrorMode stays true, so each later setBorder(String) puts the table back before setting the
   * title.
   */
  class DataTablePanel extends MJScrollPane {
  	private boolean inErrorMode = false;
  	
  	public DataTablePanel() { }
  	
		/**
		 * Clears the title and shows the message in a read-only, word-wrapped text area, all on a
		 * later event-thread pass.
		 */
		public void setError(final String error) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DataTablePanel.super.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0,0,0,0),"", TitledBorder.LEFT, TitledBorder.ABOVE_TOP) );
					inErrorMode = true;
					JTextArea errorTextArea = new JTextArea(error);
					errorTextArea.setEditable(false);
					errorTextArea.setLineWrap(true);
					errorTextArea.setWrapStyleWord(true);
					setViewportView(errorTextArea);
				}
			});
		}
		
		public void setBorder(final String title) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if( inErrorMode )
						setViewportView(fDataTable);
					DataTablePanel.super.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0,0,0,0),title, TitledBorder.LEFT, TitledBorder.ABOVE_TOP) );
				}
			});
		}
  	
		public String getName() { return "DataTablePanel"; }
  }
    
  /**
   * Items come from the label.datatype resource split by LUTUtility.tokenize with "|" as
   * separator. setSelectedItem is deferred, so the resulting action event reaches actionPerformed
   * later on the event thread.
   */
  class LUTDataTypeComboBox extends MJComboBox {
      public LUTDataTypeComboBox() {
          super(LUTUtility.tokenize(LUTResourceBundle.getString("label.datatype"),"|"));
      }

    	public void setSelectedItem(final Object item) {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				LUTDataTypeComboBox.super.setSelectedItem(item);
    			}
    		});
    	}
  }

}
