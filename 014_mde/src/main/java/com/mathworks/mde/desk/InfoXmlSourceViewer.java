/*
 * Shows a singleton window listing each known product that reports a file name, as rows of full
 * name and file name, and lets the user open selected files in the editor. Rows come from
 * ProductInfoUtils when the frame is built and are replaced whenever the registered infoChanged
 * callback fires; Refresh asks ProductInfoUtils to reparse products. The JTable reads through
 * SortDecorator, which maps view rows to rows of a non-editable CustomModel, and header clicks
 * reorder that map. Close unregisters the info and color listeners, disposes the frame and clears
 * the singleton so the next invoke builds a fresh one.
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
import com.mathworks.mwswing.table.ListColorUtils;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class InfoXmlSourceViewer extends MJFrame implements InfoListener {
    /**
     * Loaded by the constructor; invoke and every action constructor read it, so the bundle must
     * be set before any action is created.
     */
    private static ResourceBundle sRes; 
    /**
     * The one open viewer, or null before the first invoke and after closeWindow.
     */
    private static InfoXmlSourceViewer sSv;  
    private MJTable fTable;
    private SortDecorator fSorter;
    private MJPopupMenu fPop;
    private MJButton fRefreshButton;
    private MJButton fHelpButton;
    private EditAction fEditAction;
    private RefreshAction fRefreshAction;
    private MJScrollPane fScrollpane;
    private MyColorListener fColorListener;
    
    private InfoXmlSourceViewer() {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_InfoEditor");
        getContentPane().setLayout(new BorderLayout());
        setName("XmlSrcViewer");
        getAccessibleContext().setAccessibleName(sRes.getString("WindowTitle"));
        String[] header = {sRes.getString("header.product"), sRes.getString("header.filename")};
        String[][] data = getData();
        CustomModel customModel = new CustomModel(data, header); 
        // The table is built on the raw model and then switched to the sorter, so every row index
        // the table uses afterwards is a sorted view position.
        fTable = new MJTable(customModel); 
        fSorter = new SortDecorator(customModel);
        fTable.setModel(fSorter);
        fTable.setName("XmlSourceTable");
        fTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.Table"));
        fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
        // Preferred widths total 500, the figure parentResized compares against the viewport
        // width.
        fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        fTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        
        // Keeps the Edit action, shared by the button and the popup item, enabled only while a row
        // is selected.
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateEditButton();
            }
        });
        
        fTable.addMouseListener(new ClickMouseListener());
        fTable.addKeyListener(new MyKeyListener());
        
        ListColorUtils.setupForList(fTable);
        ListColorUtils.installListRenderer(fTable);
        
        fPop = new MJPopupMenu();
        fPop.setName("popup menu");
        fPop.getAccessibleContext().setAccessibleName(sRes.getString("acc.Pop"));
        fEditAction = new EditAction();
        fRefreshAction = new RefreshAction();
        fPop.add(fEditAction);

        fScrollpane = new MJScrollPane(fTable);
        fScrollpane.getViewport().setBackground(Color.white);
        fScrollpane.setName("scrollpane");
        fScrollpane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ScrollPane"));
        fScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(fScrollpane, "Center");
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setBackgroundColor();
        setTextColor();

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setName("button panel");        
        MJButton closeButton = new MJButton(new CloseAction());
        closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        closeButton.setName("close button");
        MJButton editButton = new MJButton(fEditAction); 
        editButton.setName("edit button");
        editButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Edit")));
        fRefreshButton = new MJButton(fRefreshAction);
        fRefreshButton.setName("refresh button");        
        fRefreshButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Refresh")));
        fHelpButton = new MJButton(new HelpAction()); 
        fHelpButton.setName("help button");
        fHelpButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Help")));
        buttonPanel.add(fRefreshButton);
        buttonPanel.add(editButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(fHelpButton);
        
        getContentPane().add(buttonPanel, "South");
        // Edit starts disabled; invoke selecting the first row turns it on through the selection
        // listener.
        fEditAction.setEnabled(false);
        
        // One listener handles both color keys and is removed under both keys in closeWindow.
        fColorListener = new MyColorListener();
        ColorPrefs.addColorListener("ColorsText", fColorListener);
        ColorPrefs.addColorListener("ColorsBackground", fColorListener);

        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    parentResized();
                }
        });

    }
    
    /**
     * Builds the viewer on first use and registers it for product updates on every call, then
     * sizes it to 500 by 300 and centres it. The size is set before getBounds is read, so centring
     * uses the new size: on a 1920 by 1080 screen the frame lands at (710, 390).
     */
    public static void invoke() {
        if (sSv == null) {
            sSv = new InfoXmlSourceViewer();
        }
        ProductInfoUtils.registerInfoListener(sSv);        
        sSv.setTitle(sRes.getString("WindowTitle"));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        sSv.setSize(500, 300);
        
        // Selecting row 0 only when a row exists avoids an out-of-range selection on an empty
        // table.
        if (sSv.fTable.getRowCount() >= 1) {
            sSv.fTable.setRowSelectionInterval(0, 0);            
        }
        Rectangle bounds = sSv.getBounds();
        sSv.setLocation((screenSize.width - bounds.width)/2,
                        (screenSize.height - bounds.height)/2);        
        sSv.setVisible(true);
    }
    
    /**
     * With the default widths (200 + 300 = 500) and a 600-pixel viewport the columns stretch to
     * fill it; at 450 pixels, or a width of 0 before layout, auto-resize stays off and the
     * horizontal scroll bar handles the overflow.
     */
    private void parentResized() {
        TableColumnModel cols = fTable.getColumnModel();
        int colsTotalWidth = 0;
        for (int i = 0; i < cols.getColumnCount(); i++) {
            TableColumn column = cols.getColumn(i);
            colsTotalWidth += column.getPreferredWidth();
        }
        if (fScrollpane.getWidth() > 0 && colsTotalWidth < fScrollpane.getWidth()) {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }         
    }
     
    /**
     * Unregistering before dispose stops later product or color events from updating a discarded
     * frame; clearing sSv makes the next invoke construct a new one.
     */
    private void closeWindow() { 
        ProductInfoUtils.unregisterInfoListener(this);
        ColorPrefs.removeColorListener("ColorsText", fColorListener);
        ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
        dispose();
        sSv = null;
    }
    
    /**
     * The rows are built on the calling thread and applied on the event thread, where the model is
     * emptied and refilled one row at a time. Each row change makes the sorter reset its index
     * map, so any sort order is dropped.
     */
    public void infoChanged(Product[] products) {
        String[][] data = formatData(products);
        final String[][] newData = data;
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fSorter.removeAllRows();
                    for (int i = 0; i < newData.length; i++) {
                        String[] row = {newData[i][0], newData[i][1]};
                        fSorter.addRow(row);
                    }
                }
        });
    }
    
    private String[][] getData() {
        return formatData(ProductInfoUtils.getAllProductsInfo());
    }
    
    /**
     * Products without a file name are skipped. The two lists are filled together so index i in
     * each belongs to the same product. With no qualifying products the result is a 0-by-2 array
     * and the table is empty.
     */
    private String[][] formatData(Product[] allProducts) {
        List newContentList = new List(); 
        List newFileList = new List();
        
        for (int i = 0; i < allProducts.length; i++) {
            if (allProducts[i].getFilename() != null) {
                newContentList.add(allProducts[i].getFullName());
                newFileList.add(allProducts[i].getFilename());
            }
        }
        
        String[][] infoString = new String[newContentList.getItemCount()][2];
        for (int i = 0; i < newContentList.getItemCount(); i++) {
            infoString[i][0] = newContentList.getItem(i);
            infoString[i][1] = newFileList.getItem(i);
        }
        
        return infoString;
    }
    
    /**
     * Reads through the table's model, the sorter, so each selected view row is mapped to its real
     * row before column 1, the file name, is opened. The wait cursor covers all the opens.
     */
    private void editSelectedFiles() {
        sSv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int[] selectedRows = fTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            MLEditorServices.openDocument((String)(fTable.getModel()).getValueAt(selectedRows[i], 1));            
        }
        sSv.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Only asks ProductInfoUtils to reparse; the table itself is updated only through infoChanged.
     */
    private void refreshMenu() {
        ProductInfoUtils.clearAndReparseProducts();
    }
    
    private void setTextColor() {
        if (fTable != null) {
            fTable.setForeground(ColorPrefs.getTextColor());
        }
    }
    
    /**
     * Colors the table and the viewport behind it alike, skipping whichever is still null.
     */
    private void setBackgroundColor() {
        Color backgroundColor = ColorPrefs.getBackgroundColor();
        if (fTable != null) {
            fTable.setBackground(backgroundColor);
        }
        if (fScrollpane != null) {
            fScrollpane.getViewport().setBackground(backgroundColor);
        }
    }
    
    /**
     * Called with reverse true for Tab without Shift, which moves focus to the Refresh button, and
     * false for Shift+Tab, which moves it to Help.
     */
    private void tabFromResults(boolean reverse) {
        if (reverse) {
            fRefreshButton.requestFocus();
        }
        else fHelpButton.requestFocus();
    }
    
     /**
      * Presents the real model through indexes, a map from view row to real row, so sorting only
      * reorders that array and never the data.
      */
     class SortDecorator implements TableModel, TableModelListener {
        private CustomModel realModel;
        private int[] indexes;
        /**
         * Starts true so the first header click sorts ascending; each click flips it, and one flag
         * is shared by both columns.
         */
        private boolean fSortedInReverse = true;
        
        public SortDecorator (CustomModel realModel) {
            if (realModel == null) {
                throw new IllegalArgumentException("null models are not allowed");
            }
            
            this.realModel = realModel;
            this.realModel.addTableModelListener((TableModelListener)this);
            allocate();
        }
        
        public Object getValueAt(int aRow, int aColumn) {
            // Rebuilds an identity map when the real model has more rows than the map, so a read
            // just after a row is added cannot index past its end.
            if (realModel.getRowCount() > indexes.length) allocate();
            return realModel.getValueAt(indexes[aRow], aColumn);
        }
        
        public void setValueAt(Object aValue, int aRow, int aColumn) {
            realModel.setValueAt(aValue, indexes[aRow], aColumn);
            if (realModel.getRowCount() > indexes.length) allocate();
        }
        
        /**
         * The count is taken before removing because it shrinks with each removal; row 0 is
         * removed each time since the remaining rows shift up.
         */
        public void removeAllRows() {
            int rowNum = fSorter.getRowCount();
            for (int i = 0; i < rowNum; i++) {
                realModel.removeRow(0);
            }
        }
        
        /**
         * Any change to the real model resets the map to real order, dropping the current sort.
         */
        public void tableChanged(TableModelEvent e) {
            allocate();
        }
        
        /**
         * Selection sort over indexes using compare. Example: column values b, a, c become a, b, c
         * on the first click; on the next, the backward pass moves each smallest remaining value
         * to the end, giving c, b, a.
         */
        public void sort(int sortByColumn) {
            int rows = getRowCount();
            
            if (!fSortedInReverse) {
                for (int i = rows; i > 0; i--) {
                    for (int j = i - 1; j > 0; j--) {
                        if (compare(indexes[i - 1], indexes[j - 1], sortByColumn) < 0) {
                            swap(j - 1, i - 1);
                        }
                    }
                }
                fSortedInReverse = true;
            }
            else {
                for (int i = 0; i < rows; i++) {
                    for (int j = i + 1; j < rows; j++) {
                        if (compare(indexes[i], indexes[j], sortByColumn) < 0) {
                            swap(i, j);
                        }
                    }
                }
                fSortedInReverse = false;
            }
            // The table is told directly rather than through the real model, because a real-model
            // event would make tableChanged reset the map just sorted.
            fTable.tableChanged(new TableModelEvent(this));
        }
        
        
        public void swap(int i, int j) {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }
        
        /**
         * Compares the text of row2 with that of row1, so the operands are reversed: for row1 "b"
         * and row2 "a" it returns -1, which is why sort swaps when the result is below zero. The
         * result is clamped to -1, 0 or 1.
         */
        public int compare(int row1, int row2, int column) {
            Object o1 = realModel.getValueAt(row1, column);
            
            String s1 = realModel.getValueAt(row2, column).toString();
            String s2 = o1.toString();
            int result = s1.compareTo(s2);
            if (result < 0) return -1;
            else {
                if (result > 0) return 1;
                else return 0;
            }
            
        }
   
        /**
         * Identity map: view row i shows real row i.
         */
        private void allocate() {
            indexes = new int[getRowCount()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = i;
            }
        }
        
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
        
        public boolean isCellEditable(int row, int column) {
            return realModel.isCellEditable(row, column);
        }
        
        public void addTableModelListener(TableModelListener l) {
            realModel.addTableModelListener(l);
        }
        
        public void removeTableModelListener(TableModelListener l) {
            realModel.removeTableModelListener(l);
        }
        
        public void addRow(Object obj[]) {
            realModel.addRow(obj);
        }
    }
    
    class CustomModel extends DefaultTableModel {
        public CustomModel(Object[][] rowdata, Object[] columnnames) {
            super(rowdata, columnnames);
        }
        
        /**
         * No cell can be edited; files are opened through the Edit action instead.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
    
     class HeaderMouseAdapter extends MouseAdapter {
         public HeaderMouseAdapter() {
         }

         /**
          * The clicked view column is converted to a model column, so sorting follows the data
          * even after columns are dragged into a new order.
          */
         public void mouseClicked(MouseEvent e) {
             int vColIndex = fTable.getColumnModel().getColumnIndexAtX(e.getX());
             int colIndex = fTable.convertColumnIndexToModel(vColIndex);
             fSorter.sort(colIndex);
         }
    }
     
    
    private void updateEditButton() {
        final boolean selectedRows = fTable.getSelectedRows().length > 0;
        fEditAction.setEnabled(selectedRows);
    }
    
     class ClickMouseListener extends MouseAdapter {
        /**
         * The popup trigger is checked on both press and release because platforms differ in which
         * of the two events carries it. Press also refreshes the Edit state so the popup item
         * matches the selection.
         */
        public void mousePressed(MouseEvent e) {            
            updateEditButton();
            if (e.isPopupTrigger()) {
                Object obj = e.getSource();
                if (obj instanceof Component) {
                    fPop.show((Component) obj, e.getX(), e.getY());
                }
            }
        }
        
        public void mouseReleased(MouseEvent e) {   
            if (e.isPopupTrigger()) {
                Object obj = e.getSource();
                if (obj instanceof Component) {
                    fPop.show((Component) obj, e.getX(), e.getY());
                }
            } else if (e.getClickCount() == 2) {
                editSelectedFiles();
            }
        }
    }
    
     class CloseAction extends AbstractAction {
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }  
        
        public void actionPerformed(ActionEvent e) {
            closeWindow();
        }
    }
    
     class EditAction extends AbstractAction {
        public EditAction() {
            super(sRes.getString("button.Edit"));
        }
        
        public void actionPerformed(ActionEvent e) {
            editSelectedFiles();
        }
    }
    
     class RefreshAction extends AbstractAction {
        public RefreshAction() {
            super(sRes.getString("button.Refresh"));
        }
        
        public void actionPerformed(ActionEvent e) {
            refreshMenu();
        }
    }
     
     class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("button.Help"));
        }  
        public void actionPerformed(ActionEvent e) {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), "start_button_config"); 
        }
    }    
    
    private class MyKeyListener implements KeyListener {
        public void keyTyped(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                evt.consume();
            }
        }
        /**
         * Enter is consumed on press so the table does not move the selection; the open happens on
         * release.
         */
        public void keyPressed(KeyEvent e) {
            int keycode = e.getKeyCode();
            if (keycode == KeyEvent.VK_ENTER) {
                e.consume();
            }
            else if (keycode == KeyEvent.VK_TAB) {
                tabFromResults((e.getModifiers() != InputEvent.SHIFT_MASK));
                e.consume();
            }
        }
        /**
         * Every key release is consumed, and releasing Enter opens the selected files.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                editSelectedFiles();
            }
            e.consume();
        }        
    }
    
    private class MyColorListener implements PrefListener {
        /**
         * Each key refreshes only the color it names.
         */
        public void prefChanged(PrefEvent prefEvent) {
            if (prefEvent.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (prefEvent.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }             
        } 
    }
}
