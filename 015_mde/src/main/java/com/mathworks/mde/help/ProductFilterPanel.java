/*
 * A Swing panel that lets the user limit help to selected products. Two radio buttons switch
 * between all products and a chosen set. A two-column table shows a checkbox and a name for each
 * top-level product, and Select All and Clear All buttons work on that table. At construction the
 * filter state comes from HelpPrefs and is applied through enableProductTable, which the
 * radio-button listener also calls. Checkbox edits are written straight into the HelpInfoItem rows
 * held by the table model. saveSelectedProducts stores them as one string, and
 * resetSelectedProducts reloads them from the installed-product preferences.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//----------------------------------------------------------------------------
class ProductFilterPanel extends MJPanel
//----------------------------------------------------------------------------
{
    /**
     * Owns the product rows; the buttons, renderer and editor all read or change selection through
     * it.
     */
    private ProductFilterModel  fTableModel;
    private MJTable             fTable;
    private MJButton            fSelectAllButton, fClearAllButton;
    private MJRadioButton       fSelectedButton;
    /**
     * Mirrors the "selected products" radio button; it controls whether the table and both buttons
     * are enabled, and the renderer reads it to grey out checkboxes.
     */
    private boolean             fProductFilterEnabled;
    /**
     * When false, only products with reference pages can be checked, changed by Select All or
     * Clear All, or drawn enabled.
     */
    private boolean             fEnableNonRefPages = true;
    private MJPanel             fEnablePanel;
    /**
     * Number of rows the preferred height is sized to show.
     */
    private int                 fMinimumVisibleRows;

    //------------------------------------------------------------------------
    ProductFilterPanel()
    //------------------------------------------------------------------------
    {
        // Uses 10 visible rows for the preferred height.
        this(10);
    }

    //------------------------------------------------------------------------
    ProductFilterPanel(int minimumVisibleRows)
    //------------------------------------------------------------------------
    {
        fMinimumVisibleRows = minimumVisibleRows;
        // Horizontal gap of 5 pixels between regions; the table fills the centre and the radio
        // panel sits at the top.
        setLayout(new BorderLayout(5, 0));
        
        // --- Add the JTable ---
        fTableModel = new ProductFilterModel();
        fTable = new MJTable(fTableModel);
        // Names set on the table and buttons give each component a fixed name that can be looked
        // up.
        fTable.setName("Product Filter Table");
        fTable.setShowGrid(false);
        // Only the last column takes up extra width
        fTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
        // Removing the header leaves only the rows, with no column titles.
        fTable.setTableHeader(null);
        fTable.setRowSelectionAllowed(true);
        fTable.setColumnSelectionAllowed(false);
        fTable.setCellViewerEnabled(true);
        // Starts with the first row selected; this needs at least one product row.
        fTable.setRowSelectionInterval(0, 0);

        TableColumnModel tcm = fTable.getColumnModel();
        // Column 0 is the checkbox column and gets the custom renderer and editor; column 1 keeps
        // the default text rendering.
        TableColumn column = tcm.getColumn(0);
        TableCellEditor cellEditor = new ProductTableEditor();
        TableCellRenderer cellRenderer = new ProductTableRenderer();
        column.setCellEditor(cellEditor);
        column.setCellRenderer(cellRenderer);
        // Make the checkbox column only as wide as the checkbox itself.
        int width = (int)((JComponent)cellRenderer).getPreferredSize().getWidth();
        column.setMaxWidth(width+5);
        column.setResizable(false);

        MJScrollPane tableScrollPane = new MJScrollPane(fTable);
        tableScrollPane.getViewport().setBackground(Color.white);
        MJPanel tableMainPanel = new MJPanel(new BorderLayout());
        // 4-pixel side margins keep the scroll pane off the panel edges.
        tableMainPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        tableMainPanel.add(tableScrollPane, BorderLayout.CENTER);
        add(tableMainPanel, BorderLayout.CENTER);
                                    
        // --- Add the "show all"/"show only selected" radio button panel ---
        MJRadioButton allButton = new MJRadioButton(HelpUtils.getLocalizedString("filter.show_all"), !fProductFilterEnabled);
        allButton.setName("All Products");
        fSelectedButton = new MJRadioButton(HelpUtils.getLocalizedString("filter.select_text"), fProductFilterEnabled);
        fSelectedButton.setName("Selected Products");

        fSelectAllButton = new MJButton(HelpUtils.getLocalizedString("filter.select_all"));
        fSelectAllButton.setName("filter.select_all");
        fSelectAllButton.setEnabled(fProductFilterEnabled);
        // Select All and Clear All change only the rows the model lets the user edit.
        fSelectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                fTableModel.selectAll();
            }
        });

        fClearAllButton = new MJButton(HelpUtils.getLocalizedString("filter.clear_all"));
        fClearAllButton.setName("filter.clear_all");
        fClearAllButton.setEnabled(fProductFilterEnabled);
        fClearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                fTableModel.clearAll();
            }
        });

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonPanel.add(fSelectAllButton);
        buttonPanel.add(fClearAllButton);

        // Two columns: the radio buttons take their preferred width on the left, and the right
        // column grows. The button panel spans both rows there, aligned right and bottom.
        FormLayout layout = new FormLayout("left:pref, right:pref:grow", "pref, pref");
        fEnablePanel = new MJPanel(layout);
        CellConstraints cc = new CellConstraints();
        fEnablePanel.add(allButton, cc.xy(1, 1));
        fEnablePanel.add(fSelectedButton, cc.xy(1, 2));
        fEnablePanel.add(buttonPanel, cc.xywh(2, 1, 1, 2, "r, b"));

        // The group makes the two radio buttons exclusive. Both buttons share one listener,
        // because the selected state of fSelectedButton changes whichever one is clicked.
        ButtonGroup group = new ButtonGroup();
        group.add(fSelectedButton);
        group.add(allButton);
        ButtonChangeListener listener = new ButtonChangeListener();
        allButton.addChangeListener(listener);
        fSelectedButton.addChangeListener(listener);
       
        add(fEnablePanel, BorderLayout.NORTH);
        
        // Table and viewport colours follow the colour preferences, replacing the white viewport
        // background set earlier.
        fTable.setBackground(ColorPrefs.getBackgroundColor());
        tableScrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        fTable.setForeground(ColorPrefs.getTextColor());

        // Turn on the product filter if the prefs dictate
        boolean isProductFilterEnabled = HelpPrefs.getProductFilterEnabled();
        // Selecting the radio button may already fire the listener. enableProductTable is then
        // called directly, so the table and buttons match the preference in either case.
        fSelectedButton.setSelected(isProductFilterEnabled);
        enableProductTable(isProductFilterEnabled);
    }

    //------------------------------------------------------------------------
    // Enables the product table when the "selected products" radio button
    // is chosen, and disables it otherwise
    //------------------------------------------------------------------------
    private class ButtonChangeListener implements ChangeListener
    //------------------------------------------------------------------------
    {
        /**
         * Change events also fire for rollover, press and arm. Comparing with the current flag
         * means the table is re-enabled or disabled only when the selection really switches.
         */
        public void stateChanged(ChangeEvent e)
        {
            boolean newState = fSelectedButton.isSelected();
            if (newState != fProductFilterEnabled)
            {
                enableProductTable(newState);
                repaint();
            }
        }
    }
    
    //------------------------------------------------------------------------    
    private void enableProductTable(boolean state)
    //------------------------------------------------------------------------    
    {
        // One place keeps the flag, the table and both buttons in step.
        fProductFilterEnabled = state;
        fTable.setEnabled(fProductFilterEnabled);
        fSelectAllButton.setEnabled(fProductFilterEnabled);
        fClearAllButton.setEnabled(fProductFilterEnabled);
    }

    //------------------------------------------------------------------------    
    public Dimension getPreferredSize()
    //------------------------------------------------------------------------    
    {
        // Fixed width of 250. The height fits the minimum visible rows (10 unless the constructor
        // is given another count) plus 5 pixels plus the radio panel. Example: 10 rows of height
        // 16 give 165 plus the panel height.
        int rowHeight = fTable.getRowHeight();
        int prefHeight = (int) fEnablePanel.getPreferredSize().getHeight();
        int minimumVisibleRows = fMinimumVisibleRows;
        int tableVisibleHeight = minimumVisibleRows*rowHeight+5;
        // The width is fixed and does not depend on product names; the height uses only the
        // visible row count and the radio panel.
        return new Dimension(250, tableVisibleHeight + prefHeight);
    }

    //------------------------------------------------------------------------    
    void saveSelectedProducts()
    //------------------------------------------------------------------------    
    {
        // Stores the string from getSelectedProducts, in which each selected name is preceded by
        // ";".
        HelpPrefs.saveSelectedProducts(fTableModel.getSelectedProducts());
    }
    
    //------------------------------------------------------------------------    
    void resetSelectedProducts()
    //------------------------------------------------------------------------    
    {
        // Discards unsaved checkbox changes by reloading each row from the preferences.
        fTableModel.resetSelectedProducts();
    }

    //------------------------------------------------------------------------    
    String getSelectedProducts()
    //------------------------------------------------------------------------    
    {
        return fTableModel.getSelectedProducts();
    }

    //------------------------------------------------------------------------    
    boolean isProductFilterEnabled()
    //------------------------------------------------------------------------    
    {
        return fProductFilterEnabled;
    }

    //------------------------------------------------------------------------    
    void setEnableNonRefPages(boolean val)
    //------------------------------------------------------------------------    
    {
        // Only stores the flag; the table's editability and rendering pick it up on their next
        // query or repaint.
        fEnableNonRefPages = 	val;
    }

    //------------------------------------------------------------------------    
    private class ProductFilterModel extends AbstractTableModel
    //------------------------------------------------------------------------    
    {
        /**
         * Product rows are read once when the model is created; row i of the table is element i of
         * this array.
         */
        private HelpInfoItem[] fHelpInfo = HelpInfo.getToplevelProductHelpInfo();
        public boolean isCellEditable(int row, int column) {
            // Only the checkbox column is editable, and only for rows allowed by
            // fEnableNonRefPages. When the filter is off, the whole table is disabled instead.
            return column == 0 && 
                   (fEnableNonRefPages ||
                    hasRefPages(row));
        }

        public int getColumnCount()
        {
            // Column 0 holds the checkbox and column 1 the product name.
            return 2;
        }

        public int getRowCount()
        {
            return fHelpInfo.length;
        }
    
        public boolean isSelected(int row)
        {
            return fHelpInfo[row].isSelected();
        }
        
        public String getSelectedProducts()
        {
            // Builds a string of selected product names, each preceded by ";". For example,
            // selecting A and B gives ";A;B", and selecting none gives "".
            String selProds = "";
            
            for (HelpInfoItem helpInfoItem : fHelpInfo)
                if (helpInfoItem.isSelected())
                    selProds += ";" +  helpInfoItem.getProductName();
            
            return selProds;
        }

        public void selectAll()
        {
            // Rows that cannot be edited keep their current state; one data-changed event then
            // repaints every row.
            for (int i=0; i < fHelpInfo.length; i++)
                if (fEnableNonRefPages ||
                    hasRefPages(i))
                    setSelected(i, true);
            fireTableDataChanged();
        }

        public void clearAll()
        {
            for (int i=0; i < fHelpInfo.length; i++)
                if (fEnableNonRefPages ||
                    hasRefPages(i))
                    setSelected(i, false);
            fireTableDataChanged();
        }
        
        public void resetSelectedProducts()
        {
            // Restores every row, including rows the user cannot edit, to whether the preferences
            // mark that installed product as selected.
            for (int i=0; i < fHelpInfo.length; i++)
                setSelected(i, HelpPrefs.isInstalledProductSelected(fHelpInfo[i].getProductName()));
            fireTableDataChanged();
        }
        
        public void setSelected(int row, boolean selected)
        {
            // Writes the state into the HelpInfoItem itself and fires no event; callers fire the
            // table event.
            fHelpInfo[row].setSelected(selected);
        }

        public String getName(int row)
        { 
            return fHelpInfo[row].getProductName();
        }
        
        public Object getValueAt(int row, int column) { 
            if (column==0)
                return fHelpInfo[row].isSelected();
            else
                return fHelpInfo[row].getProductName();
        }
        
        public void setValueAt(Object val, int row, int column) {
            if (column == 0) {
                // A null value clears the checkbox, and only the changed cell is repainted.
                fHelpInfo[row].setSelected(val!=null && ((Boolean)val).booleanValue());
                fireTableCellUpdated(row, column);
            }
        }

        public Class getColumnClass(int column) { 
            // Boolean makes column 0 checkbox data; column 1 reports the class of the first
            // product's name.
            if (column == 0)
                return Boolean.class;
            else
                return fHelpInfo[0].getProductName().getClass();
        }
        
        public boolean hasRefPages(int row)
        {
            // Decides, together with fEnableNonRefPages, whether a row can be edited or is drawn
            // enabled.
            return fHelpInfo[row].hasRefPages();
        }
    }
    
    //------------------------------------------------------------------------    
    private class ProductTableRenderer extends MJCheckBox implements TableCellRenderer {
    //------------------------------------------------------------------------    
        public ProductTableRenderer() {
            // Centred with no border, so the checkbox sits in the middle of its narrow column.
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) 
        {
            // One checkbox instance draws every cell, so every property is reset on each call to
            // keep values from the previous cell.
            setForeground(table.getForeground());
            setBackground(table.getBackground());

            setSelected((value != null && ((Boolean)value).booleanValue()));
            // The checkbox looks enabled only when the filter is on and the row is editable, which
            // matches isCellEditable and the enabled table.
            if (fProductFilterEnabled && 
                (fEnableNonRefPages ||
                 fTableModel.hasRefPages(row)))
                setEnabled(true);
            else
                setEnabled(false);

            if (hasFocus)
            {
                // The focused cell gets a 1-pixel border in the table text colour; other cells
                // draw no border.
                setBorder(BorderFactory.createLineBorder(
                    table.getForeground(),1));
            }
            else
            {
                setBorder(BorderFactory.createEmptyBorder());
            }
            setBorderPainted(hasFocus);
            return this;
        }
    }
    
    //------------------------------------------------------------------------    
    private class ProductTableEditor extends DefaultCellEditor {
    //------------------------------------------------------------------------    
        public ProductTableEditor() {
            // Built on a checkbox, so a click toggles the value and the result comes back as a
            // Boolean through setValueAt.
            super(new MJCheckBox());
            ((MJCheckBox)getComponent()).setBorder(BorderFactory.createEmptyBorder());
            ((MJCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        public boolean isCellEditable(EventObject evt) {
            // Accepts any event, so a single click starts editing; the model's isCellEditable
            // still decides which rows can be edited.
            return true;
        }
        
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
        {
            MJCheckBox checkBox = (MJCheckBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
            checkBox.setForeground(table.getForeground());
            checkBox.setBackground(table.getBackground());
            // Sets the box again from the value, with null treated as unchecked, after copying the
            // table colours.
            checkBox.setSelected(value!=null && ((Boolean)value).booleanValue());
            return checkBox;
        }
    }
    
}
