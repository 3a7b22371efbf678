// Stand-in for the maker's Swing extension TableCell: names one cell of a table by its view row and column.
package com.mathworks.mwswing;

public class TableCell {
    private final int fRow;
    private final int fColumn;

    public TableCell(int row, int column) {
        fRow = row;
        fColumn = column;
    }

    public int getRow() {
        return fRow;
    }

    public int getColumn() {
        return fColumn;
    }
}
