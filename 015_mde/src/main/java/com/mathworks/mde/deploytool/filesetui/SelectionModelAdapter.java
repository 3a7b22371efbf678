/*
 * Presents a ListSelectionModel as a TreeSelectionModel, so a row-based component can be used
 * where tree selection is expected. Paths are turned into row indices and back through the two
 * converters given at construction. Paths are added or removed one row at a time, and a path whose
 * row is -1 is ignored. Tree selection listeners are wrapped in adapters that build
 * TreeSelectionEvents from list events. The row mapper and property change listener methods throw
 * UnsupportedOperationException, and resetRowSelection does nothing.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.util.Converter;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class SelectionModelAdapter implements TreeSelectionModel {
    private final ListSelectionModel fListSelectionModel;
    /**
     * Yields -1 for a path with no row; callers test for that value before touching the list
     * model.
     */
    private final Converter<TreePath,Integer> fPathToRowConverter;
    private final Converter<Integer,TreePath> fRowToPathConverter;
    
    SelectionModelAdapter(final ListSelectionModel listSelectionModel,
                          final Converter<TreePath,Integer> pathToRowConverter,
                          final Converter<Integer,TreePath> rowToPathConverter) {
                          
        fListSelectionModel = listSelectionModel;
        fPathToRowConverter = pathToRowConverter; 
        fRowToPathConverter = rowToPathConverter;
    }
    
    public void setSelectionMode(int mode) { fListSelectionModel.setSelectionMode(mode); }
    public int getSelectionMode() { return fListSelectionModel.getSelectionMode(); }

    /**
     * Clearing first makes this replace the selection rather than extend it; a null path leaves
     * nothing selected.
     */
    public void setSelectionPath(TreePath path) {
        clearSelection();
        if (path != null) {
            addSelectionPath(path);
        }
    }

    public void setSelectionPaths(TreePath[] paths) {
        clearSelection();
        if (paths != null) {
            addSelectionPaths(paths);
        }
    }

    /**
     * Selecting the interval row..row adds just that one row; a path with no row is skipped
     * without error.
     */
    public void addSelectionPath(TreePath path) {
        final int row = fPathToRowConverter.convert(path).intValue();
        if (row != -1) {
            fListSelectionModel.addSelectionInterval(row, row);
        }
    }

    public void addSelectionPaths(TreePath[] paths) { 
        for (final TreePath path : paths) {
            addSelectionPath(path);
        }
    }
    
    public void removeSelectionPath(TreePath path) {
        final int row = fPathToRowConverter.convert(path).intValue();
        if (row != -1) {
            fListSelectionModel.removeSelectionInterval(row, row);
        }
    }
    
    public void removeSelectionPaths(TreePath[] paths) {
        for (final TreePath path : paths) {
            removeSelectionPath(path);
        }
    }

    public TreePath getSelectionPath() {
        // Returns the path at the first selected row, and null when nothing is selected.
        final int row = fListSelectionModel.getMinSelectionIndex();
        return (row != -1) ? fRowToPathConverter.convert(row) : null;
    }

    public TreePath[] getSelectionPaths() {
        final List<TreePath> paths = new ArrayList<TreePath>();
        // Scans from the lowest to the highest selected index and keeps only rows that are
        // actually selected, so paths come out in row order. For example, with rows 2 and 5
        // selected this returns two paths, and rows 3 and 4 are skipped.
        for (int i = fListSelectionModel.getMinSelectionIndex(); i <= fListSelectionModel.getMaxSelectionIndex(); ++i) {
            if (fListSelectionModel.isSelectedIndex(i)) {
                paths.add(fRowToPathConverter.convert(i));
            }
        }
        return paths.toArray(new TreePath[paths.size()]);
    }

    /**
     * Counts by building the full path array, so the cost grows with the span between the first
     * and last selected rows.
     */
    public int getSelectionCount() { return getSelectionPaths().length; }

    public boolean isPathSelected(TreePath path) {
        final int row = fPathToRowConverter.convert(path).intValue();
        // The row > -1 test keeps the converter's no-row value away from isSelectedIndex.
        return (row > -1) && fListSelectionModel.isSelectedIndex(row);
    }

    public boolean isSelectionEmpty() { return fListSelectionModel.isSelectionEmpty(); }
    public void clearSelection() { fListSelectionModel.clearSelection(); }

    public void setRowMapper(RowMapper newMapper) { throw new UnsupportedOperationException(); }
    public RowMapper getRowMapper() { throw new UnsupportedOperationException(); }
    /**
     * Uses the same min-to-max scan as getSelectionPaths, then unboxes the rows into an int array;
     * for example, rows 1 and 4 selected give {1, 4}.
     */
    public int[] getSelectionRows() {
        final List<Integer> rows = new ArrayList<Integer>();
        for (int i = fListSelectionModel.getMinSelectionIndex(); i <= fListSelectionModel.getMaxSelectionIndex(); ++i) {
            if (fListSelectionModel.isSelectedIndex(i)) {
                rows.add(Integer.valueOf(i));
            }
        }
        final int[] rowArray = new int[rows.size()];
        for (int i = 0; i < rowArray.length; ++i) {
            rowArray[i] = rows.get(i);
        }
        return rowArray;
    }

    public int getMinSelectionRow() { return fListSelectionModel.getMinSelectionIndex(); }
    public int getMaxSelectionRow() { return fListSelectionModel.getMaxSelectionIndex(); }
    public boolean isRowSelected(int row) { return fListSelectionModel.isSelectedIndex(row); }

    public void resetRowSelection() {} // Do nothing: the decorated ListSelectionModel does not support 'resetting row selection'.
    public int getLeadSelectionRow() { return fListSelectionModel.getLeadSelectionIndex(); }
    public TreePath getLeadSelectionPath() { return fRowToPathConverter.convert(getLeadSelectionRow()); }

    public void addPropertyChangeListener(PropertyChangeListener listener) { throw new UnsupportedOperationException(); }
    public void removePropertyChangeListener(PropertyChangeListener listener) { throw new UnsupportedOperationException(); }

    /**
     * Each call wraps the listener anew; removal still works because ListenerAdapter equality
     * follows the wrapped listener.
     */
    public void addTreeSelectionListener(TreeSelectionListener l) { fListSelectionModel.addListSelectionListener(new ListenerAdapter(l)); }
    public void removeTreeSelectionListener(TreeSelectionListener l) { fListSelectionModel.removeListSelectionListener(new ListenerAdapter(l)); }
    
    private class ListenerAdapter implements ListSelectionListener {
        private final TreeSelectionListener iListener;
        
        ListenerAdapter(final TreeSelectionListener l) { iListener = l; }
        
        public void valueChanged(ListSelectionEvent e) {
            final TreePath lead = fRowToPathConverter.convert(fListSelectionModel.getLeadSelectionIndex());
            // The list event's index range covers the rows whose state may have changed. Each row
            // gets its path and its current selected state as the newness flag; for example, first
            // 2 and last 4 give three paths, for rows 2, 3 and 4.
            final TreePath[] paths = new TreePath[e.getLastIndex() - e.getFirstIndex() + 1];
            final boolean[] newness = new boolean[paths.length];
            
            for (int i = e.getFirstIndex(); i <= e.getLastIndex(); ++i) {
                paths[i - e.getFirstIndex()] = fRowToPathConverter.convert(i);
                newness[i - e.getFirstIndex()] = fListSelectionModel.isSelectedIndex(i);
            }
            // The old lead path is passed as null, and the new lead is the list model's current
            // lead row converted to a path.
            iListener.valueChanged(new TreeSelectionEvent(SelectionModelAdapter.this, paths, newness, null, lead));
        }
        
        /**
         * Hash and equality follow the wrapped listener, so the fresh adapter built in
         * removeTreeSelectionListener matches the one that was added.
         */
        public int hashCode() { return iListener.hashCode(); }
        public boolean equals(Object o) {
            return (o instanceof ListenerAdapter) &&
                   iListener.equals(((ListenerAdapter) o).iListener);
        }
    }
}
