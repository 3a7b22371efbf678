// Stand-in for the maker's older toolkit tree view: a table whose rows are the visible items of its tree data,
// the first column indented by depth with an expander before each branch; clicking the expander expands or
// collapses the branch through the tree data and selects nothing (a selected item stays selected, at its new
// row, while it shows). An item that is an Object[] holds one value a column, another item is the first column.
// Choosing a row tells the item listeners; rows and columns are counted from 0 and -2 means none.
package com.mathworks.mwt;

import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TreeData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class MWTreeView extends MWTable {
    private static final int INDENT = 16;

    private TreeData fTreeData;
    private TreeTableData fView;
    private int fPreferredRows;
    private int fPreferredColumns;

    /** The rows of the table: the visible items of the tree data. */
    private class TreeTableData extends TableData {
        void treeChanged() {
            changed();
        }

        @Override
        public int getHeight() {
            TreeData data = getTreeData();
            return data instanceof SimpleTreeData ? ((SimpleTreeData) data).getVisibleItems().length : 0;
        }

        @Override
        public void setHeight(int height) {
            if (height == 0 && getTreeData() instanceof SimpleTreeData) {
                ((SimpleTreeData) getTreeData()).removeAllItems();
            }
        }

        @Override
        public Object getData(int row, int column) {
            return getTreeData().getItem(getTreeData().getItemId(row), column);
        }

        @Override
        public void setData(int row, int column, Object value) {
            getTreeData().setItem(getTreeData().getItemId(row), column, value);
        }
    }

    public MWTreeView() {
        super();
        getData().setWidth(1);
    }

    @Override
    protected TableData createTableData() {
        fView = new TreeTableData();
        return fView;
    }

    public TreeData getTreeData() {
        if (fTreeData == null) {
            setTreeData(new SimpleTreeData());
        }
        return fTreeData;
    }

    public void setTreeData(TreeData data) {
        fTreeData = data;
        if (data instanceof SimpleTreeData) {
            ((SimpleTreeData) data).addChangeListener(() -> fView.treeChanged());
        }
        fView.treeChanged();
    }

    private SimpleTreeData simpleData() {
        return (SimpleTreeData) getTreeData();
    }

    public int addItem(int parentId, Object item, boolean isBranch) {
        return simpleData().addItem(parentId, item, isBranch);
    }

    public void removeItem(int id) {
        simpleData().removeItem(id);
    }

    public void removeAllItems() {
        simpleData().removeAllItems();
    }

    public int[] getChildren(int parentId) {
        return getTreeData().getChildren(parentId);
    }

    public Object getItem(int id) {
        return getTreeData().getItem(id);
    }

    public int getItemId(int row) {
        return getTreeData().getItemId(row);
    }

    /** Width is the number of columns, height the number of visible rows. */
    public Dimension getTableSize() {
        return new Dimension(getData().getWidth(), getData().getHeight());
    }

    public void setPreferredTableSize(int rows, int columns) {
        fPreferredRows = rows;
        fPreferredColumns = columns;
    }

    private int depth(int id) {
        int depth = 0;
        for (int p = getTreeData().getParent(id); p != -1; p = getTreeData().getParent(p)) {
            depth++;
        }
        return depth;
    }

    @Override
    protected int paintTreeIndent(Graphics g, int row, int column, int height) {
        if (column != 0) {
            return 0;
        }
        int id = getItemId(row);
        if (id < 0) {
            return 0;
        }
        int x = depth(id) * INDENT;
        if (getTreeData().isBranch(id)) {
            Color old = g.getColor();
            g.setColor(Color.darkGray);
            int cy = height / 2;
            g.drawRect(x + 3, cy - 4, 8, 8);
            g.drawLine(x + 5, cy, x + 9, cy);
            if (!getTreeData().isExpanded(id)) {
                g.drawLine(x + 7, cy - 2, x + 7, cy + 2);
            }
            g.setColor(old);
        }
        return x + INDENT;
    }

    @Override
    protected boolean pressedBeforeCell(int row, int column, int x) {
        int id = getItemId(row);
        if (column != 0 || id < 0 || !getTreeData().isBranch(id)) {
            return false;
        }
        int start = depth(id) * INDENT;
        if (x < start || x >= start + INDENT) {
            return false;
        }
        if (getTreeData().isExpanded(id)) {
            getTreeData().collapseItem(id);
        } else {
            getTreeData().expandItem(id);
        }
        return true;
    }

    /** A row's item is the tree item it shows, so a selected item keeps its selection at its new row. */
    @Override
    protected Object rowItem(int row) {
        return getItemId(row);
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Dimension d = super.getPreferredSize();
        int height = fPreferredRows > 0 ? fPreferredRows * getRowOptions().getDefaultHeight() + 4 : d.height;
        int width = fPreferredColumns > 0 ? fPreferredColumns * getColumnOptions().getDefaultWidth() + 4
            : Math.max(d.width, getColumnOptions().getDefaultWidth());
        return new Dimension(width, height);
    }
}
