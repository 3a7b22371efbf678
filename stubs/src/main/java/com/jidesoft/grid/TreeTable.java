// Stand-in for JIDE Grids (a commercial library no registry serves): a table over a
// TreeTableModel whose first column shows each row's level and, for rows with children, an
// expand icon; a click on the icon shows or hides the children. A press below the rows, with any
// button, clears the selection.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class TreeTable extends JTable {
    private int fIndent = 16;
    /**
     * The flag is only stored and no tree lines are ever drawn, unlike JIDE Grids, whose tree
     * table draws lines joining child rows to their parents while it is on.
     */
    private boolean fShowTreeLines = true;
    private boolean fShowsRootHandles = true;
    /**
     * The flag is only stored and the table never sorts, unlike the JIDE Grids tree table, which
     * sorts its rows by column when it is sortable.
     */
    private boolean fSortable = true;
    private TreeTableCellRenderer fTreeCellRenderer;
    private final List<TreeExpansionListener> fExpansionListeners = new CopyOnWriteArrayList<TreeExpansionListener>();

    public TreeTable(TableModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row < 0) {
                    clearSelection();
                }
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                int column = columnAtPoint(e.getPoint());
                Row node = getRowAt(row);
                if (column < 0 || convertColumnIndexToModel(column) != 0 || !(node instanceof ExpandableRow)
                        || !((ExpandableRow) node).hasChildren()) {
                    return;
                }
                int x = e.getX() - getCellRect(row, column, false).x - node.getLevel() * fIndent;
                if (x >= 0 && x < 16) {
                    expandRow(row, !((ExpandableRow) node).isExpanded());
                }
            }
        });
    }

    public Row getRowAt(int index) {
        TableModel model = getModel();
        return model instanceof TreeTableModel ? ((TreeTableModel) model).getRowAt(index) : null;
    }

    public int getRowIndex(Row row) {
        TableModel model = getModel();
        return model instanceof TreeTableModel ? ((TreeTableModel) model).getRowIndex(row) : -1;
    }

    /** Shows or hides the children of the row at the index and tells the expansion listeners. */
    public void expandRow(int index, boolean expand) {
        Row row = getRowAt(index);
        if (!(row instanceof ExpandableRow) || ((ExpandableRow) row).isExpanded() == expand) {
            return;
        }
        ((ExpandableRow) row).setExpanded(expand);
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(row));
        for (TreeExpansionListener listener : fExpansionListeners) {
            if (expand) {
                listener.treeExpanded(event);
            } else {
                listener.treeCollapsed(event);
            }
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener listener) {
        fExpansionListeners.add(listener);
    }

    public void scrollRowToVisible(int row) {
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    public int getIndent() {
        return fIndent;
    }

    public void setIndent(int indent) {
        fIndent = indent;
        repaint();
    }

    public boolean isShowTreeLines() {
        return fShowTreeLines;
    }

    public void setShowTreeLines(boolean show) {
        fShowTreeLines = show;
    }

    public void setShowsRootHandles(boolean show) {
        fShowsRootHandles = show;
    }

    public void setSortable(boolean sortable) {
        fSortable = sortable;
    }

    public Icon getExpandedIcon() {
        return new Triangle(true);
    }

    public Icon getCollapsedIcon() {
        return new Triangle(false);
    }

    public Color getDisabledBackground() {
        return UIManager.getColor("Table.background");
    }

    public Color getDisabledForeground() {
        return UIManager.getColor("Label.disabledForeground");
    }

    /** Makes the renderer that wraps the first column's own renderer. */
    protected TableCellRenderer createCellRenderer() {
        return new TreeTableCellRenderer();
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer actual = super.getCellRenderer(row, column);
        if (convertColumnIndexToModel(column) != 0) {
            return actual;
        }
        if (fTreeCellRenderer == null) {
            TableCellRenderer renderer = createCellRenderer();
            if (!(renderer instanceof TreeTableCellRenderer)) {
                return renderer;
            }
            fTreeCellRenderer = (TreeTableCellRenderer) renderer;
        }
        fTreeCellRenderer._actualCellRenderer = actual;
        return fTreeCellRenderer;
    }

    private static final class Triangle implements Icon {
        private final boolean fExpanded;

        Triangle(boolean expanded) {
            fExpanded = expanded;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.DARK_GRAY);
            if (fExpanded) {
                g.fillPolygon(new int[] {x + 3, x + 11, x + 7}, new int[] {y + 5, y + 5, y + 10}, 3);
            } else {
                g.fillPolygon(new int[] {x + 5, x + 10, x + 5}, new int[] {y + 3, y + 7, y + 11}, 3);
            }
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
