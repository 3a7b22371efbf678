/*
 * Shows, in a single reusable window, a two-column read-only table pairing each product name with
 * its file name, built from the products that ProductInfoUtils reports. Product arrays pass
 * through formatData, which drops entries without a file name, into a CustomModel that is wrapped
 * by a SortDecorator; the table reads every row through the decorator's index permutation. Mouse
 * and key listeners route Edit to MLEditorServices, and Refresh asks ProductInfoUtils to reparse,
 * while infoChanged replaces all rows on the event thread. The static sSv and sRes are shared
 * across instances: sRes must be loaded before any action is built, and closeWindow clears sSv so
 * the next invoke builds a fresh window.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//----------------------------------------------------------------------------
public class InfoXmlSourceViewer extends MJFrame
                                 implements InfoListener {
    /**
     * Loaded by the constructor; the nested action constructors and invoke read it, so it must be
     * set before either runs.
     */
    private static ResourceBundle sRes;
    /**
     * The one open viewer, or null after closeWindow; invoke creates it on demand.
     */
    private static InfoXmlSourceViewer sSv = null;
    private MJTable fTable;
    /**
     * Installed as the table's model, so every view row index passes through its permutation
     * before reaching the underlying CustomModel.
     */
    private SortDecorator fSorter;
    private MJPopupMenu fPop;
    private MJButton fRefreshButton;
    private MJButton fHelpButton;
    private EditAction fEditAction;
    private RefreshAction fRefreshAction;
    private MJScrollPane fScrollpane;
    private MyColorListener fColorListener;

    private InfoXmlSourceViewer() {
        super();
        // Must come before the actions are created, because their constructors read their labels
        // from sRes.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_InfoEditor");
        getContentPane().setLayout(new BorderLayout());
        setName("XmlSrcViewer");
        this.getAccessibleContext().setAccessibleName(sRes.getString("WindowTitle"));
        String[] colNamesAndMods = {sRes.getString("header.product"), sRes.getString("header.filename")};
        String[][] cellData = getData();
        CustomModel model = new CustomModel(this, cellData, colNamesAndMods);
        fTable = new MJTable(model);
        // The decorator listens to the real model, so any row change resets its permutation to the
        // identity.
        fSorter = new SortDecorator(model);
        // Replaces the CustomModel passed to MJTable, so selected-row indexes and getValueAt calls
        // on the table's model go through the sorter.
        fTable.setModel(fSorter);
        fTable.setName("XmlSourceTable");
        fTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.Table"));
        fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter(this));
        fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        fTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        fTable.addMouseListener(new ClickMouseListener(this));
        fTable.addKeyListener(new MyKeyListener());
        fPop = new MJPopupMenu();
        fPop.setName("popup menu");
        fPop.getAccessibleContext().setAccessibleName(sRes.getString("acc.Pop"));
        fEditAction = new EditAction(this);
        fRefreshAction = new RefreshAction(this);
        fPop.add(fEditAction);
        fScrollpane = new MJScrollPane(fTable);
        // Overridden almost at once by setBackgroundColor, which applies the preference color to
        // the same viewport.
        fScrollpane.getViewport().setBackground(Color.white);
        fScrollpane.setName("scrollpane");
        fScrollpane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ScrollPane"));
        fScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(fScrollpane, BorderLayout.CENTER);

        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setBackgroundColor();
        setTextColor();
        // set up the south panel
        MJPanel southPanel = new MJPanel();
        southPanel.setName("button panel");
        MJButton buttonClose = new MJButton(new CloseAction(this));
        buttonClose.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        buttonClose.setName("close button");
        MJButton buttonEdit = new MJButton(fEditAction);
        buttonEdit.setName("edit button");
        buttonEdit.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Edit")));
        fRefreshButton = new MJButton(fRefreshAction);
        fRefreshButton.setName("refresh button");
        fRefreshButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Refresh")));

        fHelpButton = new MJButton(new HelpAction(this));
        fHelpButton.setName("help button");
        fHelpButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Help")));
        southPanel.add(fRefreshButton);
        southPanel.add(buttonEdit);
        southPanel.add(buttonClose);
        southPanel.add(fHelpButton);

        getContentPane().add(southPanel, BorderLayout.SOUTH);
        // Edit stays disabled until a mouse press in the table finds at least one selected row.
        fEditAction.setEnabled(false);
        MyColorListener tl = new MyColorListener();
        fColorListener = tl;
        // The same listener serves both keys and tells them apart in prefChanged; closeWindow
        // removes it under both keys.
        ColorPrefs.addColorListener("ColorsText", tl);
        ColorPrefs.addColorListener("ColorsBackground", tl);
        
        this.addComponentListener( new ComponentAdapter() {
            public void componentResized( ComponentEvent ce ) {
                // Recomputes the column auto-resize mode whenever the frame size changes.
                parentResized();
            }
        });
    }

    //------------------------------------------------------------------------
    public static void invoke() {
        // Builds the window only on the first call or after closeWindow; later calls reuse and
        // reshow it.
        if (sSv == null) {
            sSv = new InfoXmlSourceViewer();
        }
        // Runs on every invoke, including when the window already exists.
        ProductInfoUtils.registerInfoListener(sSv);
        sSv.setTitle(sRes.getString("WindowTitle"));
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        sSv.setSize(500, 300);
        Rectangle bounds = sSv.getBounds();
        // Centers the window; for example, on a 1920x1080 screen with the 500x300 size this places
        // it at (710, 390).
        sSv.setLocation((dim.width - bounds.width) / 2, (dim.height - bounds.height) / 2);

        sSv.setVisible(true);
    }
    // --------------------------------------------------------------------
	
    final void parentResized() {
        TableColumnModel cm = fTable.getColumnModel();
        int totWidth = 0;
        for ( int i =0; i < cm.getColumnCount(); i++ ) {
           totWidth += cm.getColumn( i ).getPreferredWidth();
        }
        
        // we need to turn on auto-resize if the table is smaller than the
        // scroll pane, we turn it off if it's bigger
        if ( fScrollpane.getWidth() > 0 && totWidth < fScrollpane.getWidth() ) {
            fTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        }
        else {
            fTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        }
    }

    //------------------------------------------------------------------------
    private void closeWindow() {
        // Detaches from both notification sources before disposing, so no further updates reach
        // the discarded frame.
        ProductInfoUtils.unregisterInfoListener(this);
        ColorPrefs.removeColorListener("ColorsText", fColorListener);
        ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
        dispose();
        // Lets the next invoke construct a new window instead of reshowing the disposed one.
        sSv = null;
    }

    //------------------------------------------------------------------------
    public void infoChanged(Product[] products) {
        // Formatting runs on the caller's thread; only the model update is deferred.
        final String[][] data = formatData(products);
        // call invokeLater because the removal/addition of rows must
        // be done from the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Each removal and addition fires a model event, which resets the sorter's
                // permutation, so any column sort is lost after an update.
                fSorter.removeAllRows();
                for (int i = 0; i < data.length; i++) {
                    // Copies just the two columns into a fresh array for each row added to the
                    // model.
                    String[] row = {data[i][0], data[i][1]};
                    fSorter.addRow(row);
                }
            }
        });
    }

    //------------------------------------------------------------------------
    private String[][] getData() {
        return formatData(ProductInfoUtils.getAllProductsInfo());
    } 

    // ---------------------------------------------------------------------------
    private String[][]
    formatData(Product[] products) {
        // These are AWT List components, used here only as growable string lists; names and mods
        // stay aligned because they are always appended together.
        List names = new List();
        List mods = new List();
        for (int i = 0; i < products.length; i++) {
            // Products without a file name are skipped. For example, three products with one null
            // file name give a 2-by-2 array.
            if (products[i].getFilename() != null) {
                names.add(products[i].getName());
                mods.add(products[i].getFilename());
            }
        }
        String[][] data = new String[names.getItemCount()][2];
        for (int i = 0; i < names.getItemCount(); i++) {
            data[i][0] = names.getItem(i);
            data[i][1] = mods.getItem(i);
        }
        return data;
    }

    // -------------------------------------------------------------------------
    private void editSelectedFiles() {
       // The wait cursor spans all openDocument calls and is restored afterward.
       sSv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       int[] selrows = fTable.getSelectedRows();
       for (int i = 0; i < selrows.length; i++) {
           // Column 1 holds the file name. Reading through the table's model, which is the sorter,
           // maps each selected view row to its underlying row.
           MLEditorServices.openDocument((String)fTable.getModel().getValueAt(selrows[i], 1));
       }
       sSv.setCursor(Cursor.getDefaultCursor());
    }

    // -------------------------------------------------------------------------
    private void refreshMenu() {
        // The table changes only when infoChanged is later called with new product data.
        ProductInfoUtils.clearAndReparseProducts();
    }

    // -------------------------------------------------------------------------
    static class EditAction extends AbstractAction {
        private final InfoXmlSourceViewer owner;
        
        public EditAction(InfoXmlSourceViewer wnd) {
            super(sRes.getString("button.Edit"));
            owner = wnd;
        }
        public void actionPerformed(ActionEvent e) {
            owner.editSelectedFiles();
        }
    }

    // -------------------------------------------------------------------------
    static class RefreshAction extends AbstractAction {
        private final InfoXmlSourceViewer owner;
       
        public RefreshAction(InfoXmlSourceViewer wnd) {
            super(sRes.getString("button.Refresh"));
            owner = wnd;
        }
        public void actionPerformed(ActionEvent e) {
            owner.refreshMenu();
        }
    }
    // ----------------------------------------------------------------
    static class HelpAction extends MJAbstractAction { 
        private final InfoXmlSourceViewer owner;
       
        public HelpAction(InfoXmlSourceViewer parent) {
            super(sRes.getString("button.Help"));
            owner = parent;
        }
        public void actionPerformed(ActionEvent e) {
            // Resolves the help map file and then shows a fixed topic from it; the owner window is
            // not used.
            String fileName = MLHelpServices.getMapfileName("matlab", "matlab_env");
            MLHelpServices.displayTopic(fileName, "start_button_config");
        }
    }

    // -------------------------------------------------------------------------
    static class CustomModel extends DefaultTableModel {
        private final InfoXmlSourceViewer owner;
        public CustomModel(InfoXmlSourceViewer parent, Object[][] data, Object[] colNamesAndMods) {
            super(data, colNamesAndMods);
            owner = parent;
        }
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
    // -------------------------------------------------------------------------
    static class CloseAction extends AbstractAction {
        private final InfoXmlSourceViewer owner;
        
        public CloseAction(InfoXmlSourceViewer wnd) {
            super(sRes.getString("button.Close"));
            owner = wnd;
        }
        public void actionPerformed(ActionEvent e) {
           owner.closeWindow();
        }
    }
    // -------------------------------------------------------------------------
    // Wraps the table model with a sort decorator to provide sorting of the
    // model as desired.
    class SortDecorator implements TableModel, TableModelListener {

        private CustomModel realModel;
        /**
         * Maps each view row to a row of realModel; allocate resets it to the identity 0..n-1.
         */
        private int[] indexes;

        public SortDecorator(CustomModel model) {
          if (model == null)
            throw new IllegalArgumentException("null models are not allowed");
          realModel = model;
          realModel.addTableModelListener(this);
          allocate();
        }

        public Object getValueAt(int row,int column) {
          // Grows the permutation if rows were added without a model event reaching tableChanged.
          if(realModel.getRowCount()>indexes.length) // need to resize the indexes
            allocate();
          return realModel.getValueAt(indexes[row],column);
        }

        public void setValueAt(Object aValue,int row,int column) {
          realModel.setValueAt(aValue,indexes[row],column);
          if(realModel.getRowCount()>indexes.length) // need to resize the indexes
            allocate();
        }
        
        public void removeAllRows() {
            // Removes row 0 repeatedly rather than iterating by index, since each removal shifts
            // the remaining rows up.
            int iCount = InfoXmlSourceViewer.this.fSorter.getRowCount();
            for (int i = 0; i < iCount; i++) {
                realModel.removeRow(0);
            }
        }

        /**
         * Any change to the real model discards the current sort order.
         */
        public void tableChanged(TableModelEvent e) {
          allocate();
        }
        
        /**
         * Shared by all columns and flipped on each sort call, so successive header clicks
         * alternate direction even when a different column is clicked.
         */
        private boolean fSortedInReverse = true;
        public void sort(int column) {
           int rs = getRowCount();
           // This branch, taken on every second click, moves the smallest strings toward the end,
           // giving descending order. For example, with rows B, A, C the order becomes C, B, A.
           if (!fSortedInReverse) {
              // forward comparison
              for (int i = rs; i > 0 ; i--) {
                 for (int j = i-1; j > 0; j--) {
                    int result = compare(indexes[i-1], indexes[j-1], column);
                    if (result < 0) {
                       swap(j - 1, i - 1);
                    }
                 }
              }
              fSortedInReverse = true;
           }
           else {
              // comparison is reversed
              for (int i = 0; i < rs; i++) {
                 for (int j = i+1; j < rs; j++) {
                    int result = compare(indexes[i], indexes[j], column);
                    if (result < 0) {
                       swap(i, j);
                    }
                 }
              }
              fSortedInReverse = false;
           }
           // Only the index array changed, so the table is told directly to repaint from the new
           // order.
           InfoXmlSourceViewer.this.fTable.tableChanged(new TableModelEvent(this));
        }
        
        public void swap(int a, int b) {
           int tmp = indexes[a];
           indexes[a] = indexes[b];
           indexes[b] = tmp;    
        }

        /**
         * Returns the sign of comparing row2's string with row1's, so a negative result means
         * row2's value sorts before row1's. The values are compared as strings using toString.
         */
        public int compare(int row1, int row2, int column) {
           Object o1 = realModel.getValueAt(row1, column);
           String s2 = realModel.getValueAt(row2, column).toString();
           String s1 = o1.toString();
           int val = s2.compareTo(s1);
           if (val < 0) {
              return -1;
           }
           else if (val > 0) {
              return 1;
           }
           else {
              return 0;
           }
        }
        private void allocate() {
          indexes = new int[getRowCount()];          
          for (int i=0 ; i < indexes.length ; i++) indexes[i] = i;
        }

        // These methods simply pass through to the model.
        public int getRowCount() {
          return realModel.getRowCount();
        }

        public int getColumnCount() {
          return realModel.getColumnCount();
        }

        public String getColumnName(int column) {
          return realModel.getColumnName(column);
        }

        public Class getColumnClass(int column) {
          return realModel.getColumnClass(column);
        }

        /**
         * Passes the view row unmapped; the answer is the same for every row because CustomModel
         * always returns false.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
          return realModel.isCellEditable(rowIndex,columnIndex);
        }

        /**
         * Listeners are attached to the real model, so they receive that model's events, which
         * report underlying row indexes.
         */
        public void addTableModelListener(TableModelListener listener) {
          realModel.addTableModelListener(listener);
        }

        public void removeTableModelListener(TableModelListener listener) {
          realModel.removeTableModelListener(listener);
        }
        
        public void addRow(Object[] row) {
            realModel.addRow(row);
        }
    }
   
    private class MyColorListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // Only the two keys registered in the constructor are handled; other keys are ignored.
            if (e.getPrefKey().equals("ColorsText")) {
                setTextColor();
            }
            else if (e.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
    
        }
    }
    
    private void setTextColor() {
        if (fTable != null) {
            fTable.setForeground(ColorPrefs.getTextColor());
        }        
    }
    
    private void setBackgroundColor() {
        // Applies the same preference color to both the table and the viewport, so the area below
        // the last row matches the rows.
        Color mlColor = ColorPrefs.getBackgroundColor();
        if (fTable != null) {
            fTable.setBackground(mlColor);
        }
        if (fScrollpane != null) {
            fScrollpane.getViewport().setBackground(mlColor);
        }
    }
    
	   static class ClickMouseListener extends MouseAdapter {

	        private final InfoXmlSourceViewer owner;
	         // listens for a click in the table
	        ClickMouseListener(InfoXmlSourceViewer parent) {
	           owner = parent;
	        }
	         
	        public void mousePressed(MouseEvent e) {         
	           // The Edit action is enabled or disabled on every press, based on the selection at
	           // that moment.
	           boolean fileSelected = (owner.fTable.getSelectedRows().length > 0);
	           owner.fEditAction.setEnabled(fileSelected);
	           
	           // Popup triggers are checked on both press and release because platforms differ on
	           // which mouse event reports isPopupTrigger.
	           if (e.isPopupTrigger()) {
	              Object obj = e.getSource();
	              if (obj instanceof Component)
	              {
	                 Component comp = (Component) obj;
	                 owner.fPop.show(comp, e.getX(), e.getY());
	              }
	           }
	        }
	        
	        public void mouseReleased(MouseEvent e) {

	           if (e.isPopupTrigger()) {
	              Object obj = e.getSource();
	              if (obj instanceof Component)
	              {
	                 Component comp = (Component) obj;
	                 owner.fPop.show(comp, e.getX(), e.getY());
	              }
	           }
	           else if (e.getClickCount() == 2) {
	              owner.editSelectedFiles();
	           }
	        }
	     }

	     // *************************************************************************
	     static class HeaderMouseAdapter extends MouseAdapter {
	        private final InfoXmlSourceViewer owner;
	        public HeaderMouseAdapter(InfoXmlSourceViewer parent) {

	           owner = parent;
	        }
	        
	        // Sorts by the clicked column.
	        public void mouseClicked(MouseEvent e) {
	        
	           TableColumnModel colModel = owner.fTable.getColumnModel();
	           // The X position is turned into a view column and then into a model column, so
	           // sorting targets the correct data even if columns have been reordered.
	           int cIndex = colModel.getColumnIndexAtX(e.getX());
	           int mIndex = owner.fTable.convertColumnIndexToModel(cIndex);

	           owner.fSorter.sort(mIndex);
	        }
	     }
	     
	     private class MyKeyListener implements KeyListener {
	         public void keyTyped(KeyEvent e) {
	            int keyCode = e.getKeyCode();

	            if (keyCode == KeyEvent.VK_ENTER) {
	               e.consume();
	            }
	         }

	         public void keyPressed(KeyEvent e) {
	             int keyCode = e.getKeyCode();

	             // Consuming Enter on press stops the table's default Enter handling; the files
	             // open on release instead.
	             if (keyCode == KeyEvent.VK_ENTER) {
	                e.consume();
	             }
	             // If TAB is pressed, move from the scroll pane 
	             // (where the results are listed).
	             else if (keyCode == KeyEvent.VK_TAB) {
	                // Only a modifier mask of exactly Shift counts as Shift+Tab, so a combination
	                // such as Ctrl+Shift+Tab moves focus to Refresh as plain Tab does.
	                boolean isNonShiftTAB = e.getModifiers() != InputEvent.SHIFT_MASK;                
	                tabFromResults(isNonShiftTAB);
	                e.consume();
	             }
	         }

	         public void keyReleased(KeyEvent e) {
	             int keyCode = e.getKeyCode();

	             if (keyCode == KeyEvent.VK_ENTER) {
	                 // Releasing Enter opens the selected files. Every key release is consumed,
	                 // whichever key it is.
	                 editSelectedFiles();
	             }
	             e.consume();
	         }        
	     }
	     
	     // *************************************************************************
	     /**
	      *  Moves the focus out of the results list and into another control.
	      */
	     private void tabFromResults(boolean isNonShiftTAB) {     
	         // Plain Tab moves focus forward to Refresh, the first button in the south panel, and
	         // Shift+Tab moves it back to Help, the last one.
	         if (isNonShiftTAB) {
	            // Move the focus to the Refresh button.
	            fRefreshButton.requestFocus();
	         }
	         else {
	            // Move the focus to the Help button.  
	            fHelpButton.requestFocus();
	         }
	     }
}
