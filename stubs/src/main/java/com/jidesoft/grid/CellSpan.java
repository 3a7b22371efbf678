// Stand-in for JIDE Grids (a commercial library no registry serves): the cells one cell covers.
package com.jidesoft.grid;

public class CellSpan {
    private final int fRow;
    private final int fColumn;
    private final int fRowSpan;
    private final int fColumnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        fRow = row;
        fColumn = column;
        fRowSpan = rowSpan;
        fColumnSpan = columnSpan;
    }

    public int getRow() {
        return fRow;
    }

    public int getColumn() {
        return fColumn;
    }

    public int getRowSpan() {
        return fRowSpan;
    }

    public int getColumnSpan() {
        return fColumnSpan;
    }
}
