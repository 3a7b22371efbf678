// Stand-in for the maker's sortable table: a JTable whose rows sort when a header is clicked. A click on
// the sorted column turns its direction round; a click on another column sorts it in that column's
// default direction (0 ascending, 1 descending). The sorting change listeners hear of each change.
package com.mathworks.mwswing;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class DefaultSortableTable extends MJTable {
    private final List<ChangeListener> fSortingListeners = new CopyOnWriteArrayList<ChangeListener>();

    public DefaultSortableTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
    }

    public DefaultSortableTable(int rows, int columns) {
        this(new DefaultTableModel(rows, columns));
    }

    /** Every sorter the table makes for its model is one that sorts as this table does. */
    @Override
    public void setRowSorter(RowSorter<? extends TableModel> sorter) {
        super.setRowSorter(sorter == null || sorter instanceof Sorter ? sorter : new Sorter(getModel()));
    }

    protected int getDefaultSortDirection(int column) {
        return 0;
    }

    public void addSortingChangeListener(ChangeListener listener) {
        fSortingListeners.add(listener);
    }

    /** The sorted column, or -1. */
    public int getSortColumn() {
        List<? extends RowSorter.SortKey> keys = getRowSorter().getSortKeys();
        return keys.isEmpty() ? -1 : keys.get(0).getColumn();
    }

    /** 1 when the sorted column is descending, else 0. */
    public int getSortDirection() {
        List<? extends RowSorter.SortKey> keys = getRowSorter().getSortKeys();
        return !keys.isEmpty() && keys.get(0).getSortOrder() == SortOrder.DESCENDING ? 1 : 0;
    }

    public void sortByColumn(int column, int direction) {
        getRowSorter().setSortKeys(Collections.singletonList(
            new RowSorter.SortKey(column, direction == 1 ? SortOrder.DESCENDING : SortOrder.ASCENDING)));
    }

    private class Sorter extends TableRowSorter<TableModel> {
        Sorter(TableModel model) {
            super(model);
            addRowSorterListener(e -> {
                if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
                    for (ChangeListener listener : fSortingListeners) {
                        listener.stateChanged(new ChangeEvent(DefaultSortableTable.this));
                    }
                }
            });
        }

        @Override
        public void toggleSortOrder(int column) {
            if (getSortColumn() == column) {
                super.toggleSortOrder(column);
            } else {
                sortByColumn(column, getDefaultSortDirection(column));
            }
        }
    }
}
