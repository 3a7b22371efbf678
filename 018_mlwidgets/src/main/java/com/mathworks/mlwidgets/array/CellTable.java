package com.mathworks.mlwidgets.array;

/**
 * The spreadsheet that shows the elements of a cell array.
 */
class CellTable extends ArrayTable {
    CellTable(MatlabCellTableModel model) {
        super(model);
    }
}
