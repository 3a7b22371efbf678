// Stand-in for the maker's Swing extensions: table helpers.
package com.mathworks.mwswing;

import javax.swing.JTable;

public final class TableUtils {
    private TableUtils() {
    }

    /** Makes the rows tall enough for the table's font and for the given least height. */
    public static void adjustRowHeight(JTable table, int minimumHeight) {
        int fontHeight = table.getFontMetrics(table.getFont()).getHeight() + 2;
        table.setRowHeight(Math.max(minimumHeight, fontHeight));
    }
}
