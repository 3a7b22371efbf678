package com.mathworks.mde.deploytool.filesetui;

import com.jidesoft.grid.HierarchicalTableModel;

import java.io.File;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * A TableModel that adapts a TreeModel so that it can be used by a TableTree.
 */
class TableAdapter implements HierarchicalTableModel, TableModel {
    /**
     * Only the root's direct children become rows; deeper levels are not exposed as rows.
     */
    private final TreeModel fTreeModel;
    
    TableAdapter(final TreeModel treeModel) {
        fTreeModel = treeModel;
    }

    /**
     * Returns true indicating that all rows can be hierarchically expanded
     * @param column (ignored)
     * @return true
     */
    @Override
    public boolean isHierarchical(int column) {
        return true;
    }

    /**
     * Returns true indicating that all rows have child values.
     * @param row (ignored)
     * @return true
     */
    @Override
    public boolean hasChild(int row) {
        return true;
    }

    /**
     * No child values are provided.
     * @param row (ignored)
     * @return null
     */
    @Override
    public Object getChildValueAt(int row) {
        return null;
    }

    /**
     * returns true indicating that all rows can be hierarchically expanded
     * @param rowIndex
     * @return true
     */
    @Override
    public boolean isExpandable(int rowIndex) {
        return true;
    }

    @Override
    public int getRowCount() {
        // A root with 3 children gives 3 rows, and row i shows child i of the root.
        return fTreeModel.getChildCount(fTreeModel.getRoot());
    }

    /**
     * Has only one column to parallel one column of the TreeModel structure we are wrapping. 
     * @return 1
     */
    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return "";
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        // JTable picks default renderers and editors by column class, so this column uses whatever
        // is registered for File.
        return File.class;
    }

    /**
     * False because none of the columns should be editable
     * @param rowIndex (ignored)
     * @param columnIndex (ignored)
     * @return false
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return fTreeModel.getChild(fTreeModel.getRoot(), rowIndex);
    }

    /**
     * Not implemented because it should never be called since all columns of this TableModel are non-editable.
     * @throws {@link UnsupportedOperationException} 
     * @param aValue (ignored)
     * @param rowIndex (ignored)
     * @param columnIndex (ignored)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        // A fresh wrapper is created on every call. Removal relies on ListenerAdapter equality.
        fTreeModel.addTreeModelListener(new ListenerAdapter(l));
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        fTreeModel.removeTreeModelListener(new ListenerAdapter(l));
    }
    
    private class ListenerAdapter implements TreeModelListener {
        private final TableModelListener iListener;
        
        ListenerAdapter(final TableModelListener l) { iListener = l; }
        
        public void treeNodesChanged(TreeModelEvent e) { dispatch(e); }
        public void treeNodesInserted(TreeModelEvent e) { dispatch(e); }
        public void treeNodesRemoved(TreeModelEvent e) { dispatch(e); }
        public void treeStructureChanged(TreeModelEvent e) { dispatch(e); }
        
        private void dispatch(final TreeModelEvent e) {
            // TreeModelEvent has a different structure than TableModelEvent: always
            // report a whole-table change instead of translating the event
            iListener.tableChanged(new TableModelEvent(TableAdapter.this));
        }
        
        /**
         * Equality follows the wrapped listener, so removeTableModelListener finds the wrapper
         * that addTableModelListener registered.
         */
        public int hashCode() { return iListener.hashCode(); }
        public boolean equals(Object o) {
            return (o instanceof ListenerAdapter) &&
                   iListener.equals(((ListenerAdapter) o).iListener);
        }
    }
}
