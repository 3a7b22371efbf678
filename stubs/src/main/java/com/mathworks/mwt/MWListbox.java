// Stand-in for the maker's older toolkit list box: a table whose rows are items, added at the end (an item
// that is an Object[] fills the row's cells, another item the first cell) and removed by row.
package com.mathworks.mwt;

public class MWListbox extends MWTable {
    public MWListbox() {
        super();
        getData().setWidth(1);
    }

    public void setColumnCount(int columns) {
        getData().setWidth(columns);
    }

    public void addItem(Object item) {
        int row = getData().getHeight();
        getData().suspendDataChangedNotification();
        try {
            getData().addRows(row, 1);
            if (item instanceof Object[]) {
                Object[] cells = (Object[]) item;
                for (int c = 0; c < Math.min(cells.length, getData().getWidth()); c++) {
                    getData().setData(row, c, cells[c]);
                }
            } else {
                getData().setData(row, 0, item);
            }
        } finally {
            getData().resumeDataChangedNotification();
        }
    }

    public void removeItem(int row) {
        getData().removeRows(row, 1);
    }

    public int getItemCount() {
        return getData().getHeight();
    }

    /** The first selected row, or -1. */
    public int getSelectedIndex() {
        int row = getFirstSelectedRow();
        return row < 0 ? -1 : row;
    }

    /** The item (the first cell) of the first selected row, or null. */
    public Object getSelectedItem() {
        int row = getSelectedIndex();
        return row < 0 ? null : getCellData(row, 0);
    }

    public void setSelectedIndex(int row) {
        select(row, 0);
    }

    public int[] getSelectedIndexes() {
        return getSelectedRows();
    }

    /** Selects the rows given, and no others. */
    public void setSelectedIndexes(int[] rows) {
        deselectAll();
        for (int row : rows) {
            addRowToSelection(row);
        }
    }

    public void removeAllItems() {
        getData().setHeight(0);
    }

    public void setMultiSelection(boolean multi) {
        getSelectionOptions().setMode(multi ? 3 : 0);
    }
}
