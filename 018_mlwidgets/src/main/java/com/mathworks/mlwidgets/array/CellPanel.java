package com.mathworks.mlwidgets.array;

/**
 * The view of a cell array.
 */
class CellPanel extends ArrayPanel {
    CellPanel(CellTable table) {
        super(table);
    }
}
