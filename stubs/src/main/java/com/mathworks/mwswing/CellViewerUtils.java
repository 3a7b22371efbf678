// Stand-in for the maker's Swing extensions: the viewer that shows the whole text of a table
// cell cut short by its column, as the cell's tool tip.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

public final class CellViewerUtils {
    private CellViewerUtils() {
    }

    /** What a table's mouse handling asks the installed viewer. */
    public static final class Context {
        /** Mouse events reach the table unchanged: the viewer is a tool tip, not a window over the cell. */
        public MouseEvent adjustMouseEvent(MouseEvent event) {
            return event;
        }
    }

    public static Context installCellViewer(final JTable table) {
        table.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                String tip = null;
                if (row >= 0 && column >= 0) {
                    Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                    Rectangle cell = table.getCellRect(row, column, false);
                    if (c instanceof JLabel && c.getPreferredSize().width > cell.width) {
                        tip = ((JLabel) c).getText();
                    }
                }
                ((JComponent) table).setToolTipText(tip);
            }
        });
        return new Context();
    }
}
