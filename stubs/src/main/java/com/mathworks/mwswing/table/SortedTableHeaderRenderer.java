// Stand-in for the maker's Swing table extensions: a header renderer that marks the column a
// SortedTable is sorted by with an up or down arrow.
package com.mathworks.mwswing.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SortedTableHeaderRenderer extends PlatformDelegatingHeaderRenderer {
    public SortedTableHeaderRenderer() {
    }

    public SortedTableHeaderRenderer(TableCellRenderer delegate) {
        super(delegate);
    }

    protected void modifyRenderer(Component component, JTable table, Object value, boolean isSelected,
                                  boolean hasFocus, int row, int column) {
        if (!(component instanceof JLabel) || !(table instanceof SortedTable)) {
            return;
        }
        SortedTable sorted = (SortedTable) table;
        boolean sortedHere = sorted.getSortColumn() >= 0 && table.convertColumnIndexToModel(column) == sorted.getSortColumn();
        ((JLabel) component).setIcon(sortedHere ? new Arrow(sorted.getSortDirection() == 0) : null);
        ((JLabel) component).setHorizontalTextPosition(JLabel.LEADING);
    }

    private static final class Arrow implements Icon {
        private final boolean fUp;

        Arrow(boolean up) {
            fUp = up;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            int[] xs = {x, x + 8, x + 4};
            int[] ys = fUp ? new int[] {y + 6, y + 6, y + 2} : new int[] {y + 2, y + 2, y + 6};
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 8;
        }
    }
}
