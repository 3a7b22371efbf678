package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.util.Converter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Selects the next row whose name, as the converter gives it, starts with the letters typed;
 * letters typed within a second of each other make one prefix.
 */
public final class SelectOnTypeHandler<T> {
    private final GroupingTable<T> fTable;
    private final Converter<T, String> fNamer;
    private String fPrefix = "";
    private long fLastTyped;

    public SelectOnTypeHandler(GroupingTable<T> table, Converter<T, String> namer) {
        fTable = table;
        fNamer = namer;
        table.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown() || e.isMetaDown()
                        || fTable.isEditing()) {
                    return;
                }
                long now = e.getWhen();
                fPrefix = (now - fLastTyped < 1000 ? fPrefix : "") + c;
                fLastTyped = now;
                select(fPrefix);
            }
        });
    }

    private void select(String prefix) {
        int rows = fTable.getRowCount();
        // A new prefix of one letter starts after the selected row, so typing the same letter
        // again moves on to the next match.
        int start = fTable.getSelectedRow() + (prefix.length() == 1 ? 1 : 0);
        for (int i = 0; i < rows; i++) {
            int row = (Math.max(start, 0) + i) % rows;
            T item = fTable.getItem(row);
            String name = item == null ? null : fNamer.convert(item);
            if (name != null && name.toLowerCase().startsWith(prefix.toLowerCase())) {
                fTable.getSelectionModel().setSelectionInterval(row, row);
                fTable.scrollRectToVisible(fTable.getCellRect(row, 0, true));
                return;
            }
        }
    }
}
