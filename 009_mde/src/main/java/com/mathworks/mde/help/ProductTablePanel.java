/*
 * Shows every product as a row with a checkbox and its name, and turns the checked rows into the
 * product set used to filter search results. The inner ProductFilterModel holds one
 * ProductTableItem per row. It is built from HelpPrefs and an optional initial selection, and the
 * custom renderer and editor draw column 0 as a centred checkbox. Two panel flags shared with the
 * model and renderer control behaviour. fProductFilterEnabled decides whether checkboxes are drawn
 * enabled, and fEnableNonRefPages decides whether rows without reference pages may be edited,
 * selected or cleared. Callers read the result through getSelectedProducts and hear about changes
 * through table model listeners.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.ContentFormatManager;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// Table of products with checkboxes, used to filter search results
class ProductTablePanel implements ComponentBuilder 
{
    /**
     * Outer container returned by getComponent; the table's scroll pane fills its centre.
     */
    private final MJPanel fTablePanel;

    private final ProductFilterModel fTableModel;
    private final MJTable fTable;
    /**
     * Starts false, so the renderer draws every checkbox disabled until enableProductTable(true)
     * is called.
     */
    private boolean fProductFilterEnabled;
    /**
     * When true, rows are editable regardless of hasRefPages; when false, only rows whose item
     * reports reference pages can be changed.
     */
    private boolean fEnableNonRefPages = true;

    ProductTablePanel()
    {
        // An empty initial set makes isProductSelected fall back to the stored preferences for
        // every product.
        this(false, Collections.<ProductIdentifier>emptySet());
    }

    ProductTablePanel(final boolean includeUninstalled)
    {
        this(includeUninstalled, Collections.<ProductIdentifier>emptySet());
    }

    /**
     * The model is built here from HelpPrefs, so rows reflect the installed products at
     * construction time and change only through the model's methods.
     */
    ProductTablePanel(final boolean includeUninstalled, final Set<ProductIdentifier> initialProductSelections)
    {
        fTablePanel = new MJPanel(new BorderLayout());
        fTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        // Stores a reference to this builder on the returned panel under that client-property key.
        fTablePanel.putClientProperty("mwjavaguitest.instance", this);
        
        // The model reads this panel's flags directly, which is why the panel itself is passed in.
        fTableModel = new ProductFilterModel(this, includeUninstalled, initialProductSelections);
        fTable = new MJTable(fTableModel);
        fTable.setName("Product Filter Table");

        fTable.setShowGrid(false);
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With no header, the two columns show only the checkbox and the product name.
        fTable.setTableHeader(null);
        fTable.setRowSelectionAllowed(true);
        fTable.setColumnSelectionAllowed(false);
        
        fTable.setCellViewerEnabled(true);

        // The model must hold at least one row here, because JTable rejects a selection interval
        // outside its rows.
        fTable.setRowSelectionInterval(0,0); // row 0 is selected on startup
        final TableColumn column = fTable.getColumnModel().getColumn(0);

        // Only column 0 gets the checkbox editor and renderer; column 1 keeps the default String
        // rendering.
        column.setCellEditor(new ProductTableEditor());

        final ProductTableRenderer renderer = new ProductTableRenderer();
        column.setCellRenderer(renderer);
        // Capping the checkbox column at the renderer's preferred width plus 5 pixels keeps it
        // narrow, so AUTO_RESIZE_LAST_COLUMN gives the spare width to the name column.
        column.setMaxWidth((int)(renderer.getPreferredSize().getWidth()) + 5);
        column.setResizable(false);

        final MJScrollPane scrollPane = new MJScrollPane(fTable);
        // This white is replaced two lines below by the colour preference.
        scrollPane.getViewport().setBackground(Color.white);

        // table and viewport follow the color preferences
        fTable.setBackground(ColorPrefs.getBackgroundColor());
        scrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        fTable.setForeground(ColorPrefs.getTextColor());

        fTablePanel.add(scrollPane, BorderLayout.CENTER);
    }

    public JComponent getComponent()
    {
        return fTablePanel;
    }
    
    /**
     * Exposes the row height so callers can size surrounding layout to whole rows.
     */
    int getTableRowHeight()
    {
        return fTable.getRowHeight();
    }

    /**
     * Null listeners are ignored rather than passed to the model.
     */
    void addTableModelListener(final TableModelListener listener)
    {
        if(listener != null) {
            fTableModel.addTableModelListener(listener);
        }
    }

    void removeTableModelListener(final TableModelListener listener)
    {
        if(listener != null) {
            fTableModel.removeTableModelListener(listener);
        }
    }


    /**
     * Discards unsaved checkbox changes by reloading each row's state from HelpPrefs and firing a
     * full data change.
     */
    void resetProducts()
    {
        fTableModel.resetProducts();
    }

    /**
     * Returns a new set built from the checkbox state, not from the highlighted rows in the table
     * view.
     */
    Set<ProductIdentifier> getSelectedProducts()
    {
        return fTableModel.getSelectedProducts();

    }

    /**
     * Lets callers force a full redraw, for example after changing setEnableNonRefPages, which
     * fires nothing by itself.
     */
    void fireTableDataChanged()
    {
        fTableModel.fireTableDataChanged();
    }

    /**
     * These four methods delegate to the model, which applies the reference-pages rule to
     * selectAll and clearAll only.
     */
    public void selectAll()
    {
        fTableModel.selectAll();
    }

    public void clearAll()
    {
        fTableModel.clearAll();
    }

    public boolean isAllSelected()
    {
        return fTableModel.isAllSelected();
    }

    public boolean isAllCleared()
    {
        return fTableModel.isAllCleared();
    }


    /**
     * Column 0 is the Boolean checked state and column 1 is the product name. Rows map one to one
     * onto fProductTableItem in the order built by getProductIdentifierTableItems.
     */
    private class ProductFilterModel extends AbstractTableModel
    {
        /**
         * Fixed at construction; no method adds or removes rows afterwards.
         */
        private ProductTableItem[] fProductTableItem;

        private ProductTablePanel fProductTablePanel;

        private ProductFilterModel(final ProductTablePanel tablePanel, final boolean includeUninstalled, final Set<ProductIdentifier> initialProductSelections)
        {
            fProductTablePanel = tablePanel;
            fProductTableItem = getProductTableItems(includeUninstalled, initialProductSelections);
        }
        
        /**
         * Mirrors the rule used by selectAll, clearAll and the renderer, so a row that cannot be
         * clicked is also skipped by bulk changes.
         */
        public boolean isCellEditable(int row, int cols)
        {
            return ((cols == 0) && // only first column
                      (fProductTablePanel.fEnableNonRefPages || (hasRefPages(row))));
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return fProductTableItem.length;
        }

        public boolean isSelected(final int row)
        {
            return fProductTableItem[row].isSelected();
        }

        /**
         * EnumSet iterates in the enum's declaration order, not in row order, and is empty when
         * nothing is checked.
         */
        public Set<ProductIdentifier> getSelectedProducts()
        {
            final Set<ProductIdentifier> productSet = EnumSet.noneOf(ProductIdentifier.class);
            for(ProductTableItem pti : fProductTableItem) {
                if(pti.isSelected()) {
                    productSet.add(pti.getProductIdentifier());
                }
            }
            return productSet;
        }

        /**
         * Each setSelected call fires a cell update; the final fireTableDataChanged then refreshes
         * the whole table once more.
         */
        public void selectAll()
        {
            for(int i = 0; i < fProductTableItem.length; i++) {
                if(fProductTablePanel.fEnableNonRefPages || (hasRefPages(i))) {
                    setSelected(i, true);
                }
            }

            // Rows blocked by the reference-pages rule keep their previous state.
            fireTableDataChanged();
        }

        public void clearAll()
        {
            for(int i = 0; i < fProductTableItem.length; i++) {
                if(fProductTablePanel.fEnableNonRefPages || (hasRefPages(i))) {
                    setSelected(i, false);
                }
            }

            fireTableDataChanged();
        }

        /**
         * Checks every row, including rows selectAll would skip, and returns true for an empty
         * table; isAllCleared below does the same.
         */
        public boolean isAllSelected()
        {
          for(ProductTableItem pti : fProductTableItem) {
              if(!pti.isSelected()) return false;
          }
          return true;
        }

        public boolean isAllCleared()
        {
          for(ProductTableItem pti : fProductTableItem) {
              if(pti.isSelected()) return false;
          }
          return true;
        }

        // reset selections to the known state from the preferences
        public void resetProducts()
        {
            for(int i = 0; i < fProductTableItem.length; i++) {
                // Classic-format content is always checked. Because ProductIdentifierTableItem
                // reports ContentFormatManager.CURRENT_CONTENT_FORMAT for every row, this branch
                // is taken for all rows or for none.
                if (fProductTableItem[i].getContentFormat() == ContentFormat.CLASSIC_DOC) {
                    setSelected(i, true);
                } else if (fProductTableItem[i].isInstalled()) {
                    setSelected(i, HelpPrefs.isInstalledProductSelected(fProductTableItem[i].getProductName()));
                } else {
                    setSelected(i, HelpPrefs.isUninstalledProductSelected(fProductTableItem[i].getProductName()));
                }
            }
            
            fireTableDataChanged();
        }
        
        /**
         * Routes through setValueAt so every change fires a cell update to listeners.
         */
        public void setSelected(final int row, final boolean selected)
        {
            setValueAt(selected, row, 0);
        }
        
        public String getName(final int row)
        {
            return fProductTableItem[row].getProductName();
        }

        /**
         * Any column other than 0 returns the product name.
         */
        public Object getValueAt(final int row, final int column)
        {
            if(column == 0) {
                return fProductTableItem[row].isSelected();
            }

            return fProductTableItem[row].getProductName();
        }

        /**
         * aValue must be a Boolean or null for column 0; writes to other columns change nothing
         * but still fire an update.
         */
        public void setValueAt(final Object aValue, final int row, final int column)
        {
            if(column == 0) {
                // a null "aValue" counts as not selected
                fProductTableItem[row].setSelected((aValue != null) && ((Boolean) aValue).booleanValue());
            }
            fireTableCellUpdated(row,column);
         }

        public Class<?> getColumnClass(final int columnIndex)
        {
            if(columnIndex == 0) {
                return Boolean.class;
            }
            // Derives the name column's class from row 0, so this needs at least one row.
            return fProductTableItem[0].getProductName().getClass();
        }

        /**
         * Every item is a ProductIdentifierTableItem, which returns true, so this check never
         * blocks a row.
         */
        public boolean hasRefPages(final int row)
        {
            return fProductTableItem[row].hasRefPages();
        }
    }


    /**
     * One checkbox instance draws every cell, so each call resets colours, checked state, enabled
     * state and border for the row being painted.
     */
    private class ProductTableRenderer extends MJCheckBox implements TableCellRenderer
    {
        private ProductTableRenderer()
        {
            super();
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column)
        {
            // a null value counts as not selected
            setForeground(table.getForeground());
            setBackground(table.getBackground());
            setSelected((value != null) && ((Boolean) value).booleanValue());            
            // A checkbox appears enabled only when the filter is on and the row passes the same
            // reference-pages rule the model uses for editing.
            if (fProductFilterEnabled && (fEnableNonRefPages || fTableModel.hasRefPages(row))) { 
                setEnabled(true);
            } else {
                setEnabled(false);
            }
            
            // draw a focus border on the focused cell
            if(hasFocus) {
                setBorder(BorderFactory.createLineBorder(table.getForeground(), 1));
            } else {
                setBorder(BorderFactory.createEmptyBorder());
            }

            // The border is painted only for the focused cell; other cells get an empty border and
            // no painting.
            setBorderPainted(hasFocus);
            return this;
        }
    }


    // checkbox cell editor
    private class ProductTableEditor extends DefaultCellEditor
    {
        /**
         * The editor's checkbox has no border and is centred so it lines up with the renderer's
         * checkbox.
         */
        private ProductTableEditor()
        {
            super(new MJCheckBox());
            ((JComponent)this.getComponent()).setBorder(BorderFactory.createEmptyBorder());
            ((AbstractButton)this.getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * Accepting every event leaves the decision about which rows may be edited to the model's
         * isCellEditable.
         */
        public boolean isCellEditable(final EventObject anEvent)
        {
            return true;
        }

        // the editor checkbox matches the look of the rendered cell
        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column)
        {
            // The superclass sets up the delegate; colours and state are then copied from the
            // table so editing does not change how the cell looks.
            final MJCheckBox editorCheckBox = (MJCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            editorCheckBox.setForeground(table.getForeground());
            editorCheckBox.setBackground(table.getBackground());
            editorCheckBox.setSelected((value != null) && ((Boolean) value).booleanValue());
            return editorCheckBox;
        }
        
    }
    
    private ProductTableItem[] getProductTableItems(boolean includeUninstalled, Set<ProductIdentifier> initialProductSelections)
    {
        return getProductIdentifierTableItems(includeUninstalled, initialProductSelections);
    }

    /**
     * Installed products come first, followed by uninstalled ones only when includeUninstalled is
     * true, and the table rows keep this order.
     */
    private ProductTableItem[] getProductIdentifierTableItems(boolean includeUninstalled, Set<ProductIdentifier> initialProductSelections)
    {
        final Collection<ProductIdentifier> installedProducts = HelpPrefs.getInstalledProducts();
        final List<ProductTableItem> products = new ArrayList<ProductTableItem>();
        for(ProductIdentifier pid : installedProducts) {
            final boolean selected = isProductSelected(pid, true, initialProductSelections);
            products.add(new ProductIdentifierTableItem(pid, true, selected));
        }
        if(includeUninstalled) {
            // The double cast passes through the raw Collection type to retype the elements
            // returned by getUninstalledProducts.
            final Collection<ProductIdentifier> uninstalledProducts = (Collection<ProductIdentifier>) (Collection) HelpPrefs.getUninstalledProducts();
            for(ProductIdentifier pid : uninstalledProducts) {
                final boolean selected = isProductSelected(pid, false, initialProductSelections);
                products.add(new ProductIdentifierTableItem(pid, false, selected));
            }
        }
        return products.toArray(new ProductTableItem[products.size()]);
    }

    /**
     * A non-empty initial set overrides the preferences completely. For example, with initial set
     * {A} and installed products A and B, A is checked and B is not. A null or empty set falls
     * back to the installed or uninstalled preference, looked up by product name.
     */
    private boolean isProductSelected(ProductIdentifier pid, boolean isInstalled, Set<ProductIdentifier> initialProductSelections)
    {
        if(initialProductSelections != null && !initialProductSelections.isEmpty()) {
            return initialProductSelections.contains(pid);
        } else {
            if(isInstalled) {
                return HelpPrefs.isInstalledProductSelected(pid.getName());
            } else {
                return HelpPrefs.isUninstalledProductSelected(pid.getName());
            }
        }
    }

    

    /**
     * Row data seen by the model; the only implementation here wraps a ProductIdentifier.
     */
    private interface ProductTableItem {
        boolean isSelected();
        String getProductName();
        void setSelected(boolean isSelected);
        boolean hasRefPages();
        boolean isInstalled();
        ContentFormat getContentFormat();
        ProductIdentifier getProductIdentifier();
    }
    
    /**
     * The identifier and install state are fixed; only the selected flag changes, through the
     * model.
     */
    private class ProductIdentifierTableItem implements ProductTableItem {
        private final ProductIdentifier iProductIdentifier;
        private final boolean iInstalled;
        private boolean iSelected;

        private ProductIdentifierTableItem(ProductIdentifier productIdentifier, boolean installed, boolean selected) {
            iProductIdentifier = productIdentifier;
            iInstalled = installed;
            iSelected = selected;
        }
        public boolean isSelected() {
            return iSelected;
        }
        public String getProductName() {
            return iProductIdentifier.getName();
        }
        public void setSelected(boolean isSelected) {
            iSelected = isSelected;
        }
        public boolean hasRefPages() {
            return true;
        }
        public boolean isInstalled() {
            return iInstalled;
        }
        /**
         * Returns the same global format for every product, so resetProducts treats all rows
         * alike.
         */
        public ContentFormat getContentFormat() {
            return ContentFormatManager.CURRENT_CONTENT_FORMAT;
        }
        public ProductIdentifier getProductIdentifier() {
            return iProductIdentifier;
        }
    }
    
    /**
     * Read live by the model and renderer, so the new value takes effect on the next edit, bulk
     * change or repaint.
     */
    void setEnableNonRefPages(boolean enabled)
    {
        fEnableNonRefPages = enabled;
    }

    /**
     * Sets the flag the renderer reads and enables or disables the table component itself.
     */
    void enableProductTable(boolean enabled)
    {
        fProductFilterEnabled = enabled;
        fTable.setEnabled(fProductFilterEnabled);
    }
    
    boolean isProductFilterEnabled()
    {
        return fProductFilterEnabled;
    }
    
    /**
     * These are the view's highlighted rows, unrelated to which checkboxes are checked.
     */
    int[] getSelectedRows()
    {
        return fTable.getSelectedRows();
    }
}
