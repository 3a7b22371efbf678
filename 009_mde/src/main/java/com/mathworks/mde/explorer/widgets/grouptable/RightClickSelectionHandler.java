package com.mathworks.mde.explorer.widgets.grouptable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Selects the row under the mouse when a right press lands on a row that is not selected, so a
 * context menu acts on the row it was opened on.
 */
public final class RightClickSelectionHandler {
    public RightClickSelectionHandler(final JTable table) {
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0 && !table.isRowSelected(row)) {
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });
    }
}
