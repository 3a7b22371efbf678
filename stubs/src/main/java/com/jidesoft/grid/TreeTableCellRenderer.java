// Stand-in for JIDE Grids (a commercial library no registry serves): renders the first column of
// a tree table by wrapping the column's own renderer in a TreeExpandablePanel.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TreeTableCellRenderer implements TableCellRenderer {
    protected TreeExpandablePanel _cellRenderer;
    protected TableCellRenderer _actualCellRenderer;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        TreeTable treeTable = (TreeTable) table;
        if (_cellRenderer == null) {
            _cellRenderer = new TreeExpandablePanel(treeTable, treeTable.getExpandedIcon(), treeTable.getCollapsedIcon(),
                    treeTable.getDisabledBackground(), treeTable.getDisabledForeground());
        }
        Component actual = _actualCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        _cellRenderer.configure(treeTable.getRowAt(row), actual, isSelected, hasFocus);
        return _cellRenderer;
    }
}
