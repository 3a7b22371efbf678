// Stand-in for JIDE Grids (a commercial library no registry serves): a table model over a tree of
// rows; the table shows the top rows and the children of each expanded row below it.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class TreeTableModel extends AbstractTableModel {
    private final Root fRoot = new Root();
    private List<Row> fVisibleRows = new ArrayList<Row>();

    private final class Root extends DefaultExpandableRow {
        public Object getValueAt(int columnIndex) {
            return null;
        }

        protected void treeChanged() {
            refresh();
        }
    }

    @SuppressWarnings("unchecked")
    public void setOriginalRows(List<? extends Row> rows) {
        fRoot._children = (List<Row>) rows;
        fRoot.setExpanded(true);
    }

    public List<Row> getRows() {
        return fRoot._children;
    }

    /** Lays the rows out again from the tree and tells the table. */
    public void refresh() {
        List<Row> visible = new ArrayList<Row>();
        for (Row row : new ArrayList<Row>(fRoot._children)) {
            row.setParent(fRoot);
            collect(row, visible);
        }
        fVisibleRows = visible;
        fireTableDataChanged();
    }

    private static void collect(Row row, List<Row> visible) {
        visible.add(row);
        if (row instanceof ExpandableRow && ((ExpandableRow) row).isExpanded()) {
            for (Object child : ((ExpandableRow) row).getChildren()) {
                ((Row) child).setParent((ExpandableRow) row);
                collect((Row) child, visible);
            }
        }
    }

    public int getRowCount() {
        return fVisibleRows.size();
    }

    public Row getRowAt(int index) {
        return index >= 0 && index < fVisibleRows.size() ? fVisibleRows.get(index) : null;
    }

    public int getRowIndex(Row row) {
        return fVisibleRows.indexOf(row);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        if (row != null) {
            row.setValueAt(value, columnIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return row != null && row.isCellEditable(columnIndex);
    }

    public void addRow(Row row) {
        fRoot.addChild(row);
    }

    public void addRow(Row parent, Row child) {
        ((ExpandableRow) parent).addChild(child);
        refresh();
    }

    public void removeRow(int index) {
        Row row = getRowAt(index);
        if (row != null && row.getParent() != null) {
            row.getParent().removeChild(row);
        }
    }

    /** Adds the rows at the top level, after the others, laying the table out once. */
    public void addRows(List<? extends Row> rows) {
        for (Row row : rows) {
            row.setParent(fRoot);
            fRoot._children.add(row);
        }
        refresh();
    }

    /** Puts the row at the top level at the index (0 first). */
    public void addRow(int index, Row row) {
        row.setParent(fRoot);
        fRoot._children.add(Math.min(index, fRoot._children.size()), row);
        refresh();
    }

    /** The same; the flag (lay the table out at once) is always so here. */
    public void addRow(int index, Row row, boolean refresh) {
        addRow(index, row);
    }

    public void removeRow(Row row) {
        if (row.getParent() != null) {
            row.getParent().removeChild(row);
        }
    }

    public void expandRow(Row row, boolean expand) {
        if (row instanceof ExpandableRow) {
            ((ExpandableRow) row).setExpanded(expand);
        }
    }

    /** Hides the children of every row. */
    public void collapseAll() {
        collapse(fRoot._children);
        refresh();
    }

    private static void collapse(List<?> rows) {
        for (Object row : rows) {
            if (row instanceof DefaultExpandableRow) {
                DefaultExpandableRow expandable = (DefaultExpandableRow) row;
                expandable.setExpandedQuietly(false);
                collapse(expandable.getChildren());
            }
        }
    }
}
