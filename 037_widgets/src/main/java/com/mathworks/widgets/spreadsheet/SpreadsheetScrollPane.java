/*
 * Puts a SpreadsheetTable in a scroll pane with a list of row numbers as the row header and a
 * top-left header cell in the corner. The row list reads its size from the table. Three listeners
 * keep the headers in step: model changes refresh the row count, selection changes repaint the
 * headers, and a scheme change installs a new renderer.
 */
package com.mathworks.widgets.spreadsheet;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

/**
 * Scrolls a spreadsheet table, with row headers beside the rows and the top-left header in the
 * corner, labelled in the table's scheme.
 */
public class SpreadsheetScrollPane extends JScrollPane {

    public SpreadsheetScrollPane(final SpreadsheetTable table) {
        super(table);
        final RowModel rows = new RowModel(table);
        final JList<Object> rowHeader = new JList<Object>(rows);
        // Row-header cells take the table's row height so each number lines up with its row.
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setFixedCellWidth(40);
        rowHeader.setCellRenderer(rowRenderer(table));
        setRowHeaderView(rowHeader);
        // The corner is a single rendered component; row and column -1 mark it as belonging to no
        // cell.
        setCorner(UPPER_LEFT_CORNER, new HeaderRenderer(HeaderRenderer.TYPE_TOP_LEFT_HEADER, table.getScheme(), table)
                .getTableCellRendererComponent(table, null, false, false, -1, -1));
        // Any model change fires a contents change over all rows, so inserted or removed rows
        // change the header count.
        table.getModel().addTableModelListener(e -> rows.changed());
        table.getSelectionModel().addListSelectionListener(e -> rowHeader.repaint());
        // The renderer keeps the scheme it was built with, so a new one is made when the table's
        // scheme changes.
        table.addPropertyChangeListener("scheme", e -> rowHeader.setCellRenderer(rowRenderer(table)));
    }

    /** Lets go of the table and its row headers. */
    public void cleanup() {
        setViewportView(null);
        setRowHeaderView(null);
    }

    private static ListCellRenderer<Object> rowRenderer(final JTable table) {
        final HeaderRenderer renderer = new HeaderRenderer(HeaderRenderer.TYPE_ROW_HEADER, ((SpreadsheetTable) table).getScheme(), table);
        // The list index is passed as the table row, with column -1 for the row-header column.
        return (list, value, index, selected, focus) -> renderer.getTableCellRendererComponent(table, value, selected, focus, index, -1);
    }

    private static class RowModel extends AbstractListModel<Object> {
        private final JTable fTable;

        RowModel(JTable table) {
            fTable = table;
        }

        public int getSize() {
            return fTable.getRowCount();
        }

        public Object getElementAt(int index) {
            // Labels are 1-based: index 0 shows 1.
            return index + 1;
        }

        void changed() {
            // For an empty table, Math.max keeps the range at 0 to 0 instead of 0 to -1.
            fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
        }
    }
}
