// Stand-in for the maker's sortable table: a JTable whose rows sort when a header is clicked.
package com.mathworks.mwswing;

import javax.swing.table.TableModel;

public class DefaultSortableTable extends MJTable {
    public DefaultSortableTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
    }
}
