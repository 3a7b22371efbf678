// Stand-in for the maker's widgets: makes a right press on a tree row that is not selected select
// that row, so a context menu acts on the row it was opened on.
package com.mathworks.widgets.grouptable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

public final class RightClickSelectionHandler {
    private final JTree fTree;
    private final MouseAdapter fListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            final int row = fTree.getRowForLocation(e.getX(), e.getY());
            if (SwingUtilities.isRightMouseButton(e) && row >= 0 && !fTree.isRowSelected(row)) {
                fTree.setSelectionRow(row);
            }
        }
    };

    public RightClickSelectionHandler(JTree tree) {
        fTree = tree;
        tree.addMouseListener(fListener);
    }

    public void destroy() {
        fTree.removeMouseListener(fListener);
    }
}
