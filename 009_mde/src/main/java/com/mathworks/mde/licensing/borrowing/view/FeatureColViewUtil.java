package com.mathworks.mde.licensing.borrowing.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a feature table to their header and cell contents.
 */
final class FeatureColViewUtil {
    private static final int MARGIN = 10;

    private FeatureColViewUtil() {
    }

    /** Gives each column the width of its widest header or cell as its minimum and preferred width. */
    static void sizeTableColumnsToContents(JTable table) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null
                    ? tableColumn.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
            Component header = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
            int width = header.getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            tableColumn.setMinWidth(width + MARGIN);
            tableColumn.setPreferredWidth(width + MARGIN);
        }
    }
}
