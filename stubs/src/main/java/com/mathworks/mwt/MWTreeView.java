// Stand-in for the maker's older toolkit tree view: a one-column list of the visible rows of its tree data,
// indented by depth. Choosing a row tells the item listeners; rows and columns are counted from 0 and -2 means
// none.
package com.mathworks.mwt;

import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.TreeData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class MWTreeView extends JPanel implements java.awt.ItemSelectable {

    /** Column sizes of the view. */
    public static class ColumnOptions {
        private int fDefaultWidth = 150;

        public int getDefaultWidth() {
            return fDefaultWidth;
        }

        public void setDefaultSize(int width) {
            fDefaultWidth = width;
        }
    }

    private final SimpleTreeData fData = new SimpleTreeData();
    private final ColumnOptions fColumnOptions = new ColumnOptions();
    private final List<ItemListener> fItemListeners = new ArrayList<ItemListener>();
    private final RowModel fRows = new RowModel();
    private final JList<String> fList = new JList<String>(fRows);
    private int[] fVisible = new int[0];

    private class RowModel extends AbstractListModel<String> {
        public int getSize() {
            return fVisible.length;
        }

        public String getElementAt(int row) {
            int depth = 0;
            for (int p = fData.getParent(fVisible[row]); p != -1; p = fData.getParent(p)) {
                depth++;
            }
            return "    ".repeat(depth) + fData.getItem(fVisible[row]);
        }

        void changed() {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }

    public MWTreeView() {
        super(new BorderLayout());
        fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(fList), BorderLayout.CENTER);
        fData.addChangeListener(() -> {
            fVisible = fData.getVisibleItems();
            fRows.changed();
        });
        fList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, fList.getSelectedValue(),
                        ItemEvent.SELECTED);
                for (ItemListener l : new ArrayList<ItemListener>(fItemListeners)) {
                    l.itemStateChanged(event);
                }
            }
        });
    }

    public TreeData getTreeData() {
        return fData;
    }

    public int addItem(int parentId, Object item, boolean isBranch) {
        return fData.addItem(parentId, item, isBranch);
    }

    public int[] getChildren(int parentId) {
        return fData.getChildren(parentId);
    }

    public Object getItem(int id) {
        return fData.getItem(id);
    }

    public int getItemId(int row) {
        return row >= 0 && row < fVisible.length ? fVisible[row] : -1;
    }

    public Object getCellData(int row, int column) {
        return fData.getItem(fVisible[row]);
    }

    /** Width is the number of columns, height the number of visible rows. */
    public Dimension getTableSize() {
        return new Dimension(1, fVisible.length);
    }

    public void setPreferredTableSize(int rows, int columns) {
        fList.setVisibleRowCount(rows);
    }

    public ColumnOptions getColumnOptions() {
        return fColumnOptions;
    }

    public void select(int row, int column) {
        fList.setSelectedIndex(row);
    }

    public int getFirstSelectedRow() {
        int row = fList.getSelectedIndex();
        return row < 0 ? -2 : row;
    }

    /** The cell at the point as (column, row); -2 where there is none. */
    public Point findCell(int x, int y) {
        int row = fList.locationToIndex(new Point(x, y));
        return row < 0 ? new Point(-2, -2) : new Point(0, row);
    }

    public void addItemListener(ItemListener listener) {
        fItemListeners.add(listener);
    }

    public void removeItemListener(ItemListener listener) {
        fItemListeners.remove(listener);
    }

    public Object[] getSelectedObjects() {
        return fList.getSelectedValuesList().toArray();
    }

    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        fList.addMouseListener(listener);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(d.width, fColumnOptions.getDefaultWidth()), d.height);
    }
}
