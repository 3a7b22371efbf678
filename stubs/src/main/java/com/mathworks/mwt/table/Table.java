// Stand-in for the maker's older toolkit: a table as its cells and listeners see it, a component.
package com.mathworks.mwt.table;

import java.awt.Point;

import javax.swing.JPanel;

public abstract class Table extends JPanel {
    public abstract Object getCellData(int row, int column);

    public abstract void setCellData(int row, int column, Object value);

    /** The cell that draws and edits the value at (row, column); row -1 is the header. */
    public abstract Cell getCell(int row, int column);

    /** The cell under the point as (column, row); -1 is the header row, -2 none. */
    public abstract Point findCell(int x, int y);

    /** Whether the cell's style lets the user change it. */
    public abstract boolean isCellEditable(int row, int column);

    public abstract void setColumnStyle(int column, Style style);

    public abstract void setRowStyle(int row, Style style);

    public abstract int getFirstSelectedRow();

    public abstract void setCursorType(int type);

    /** Starts editing the text of the cell in place. */
    public abstract void editCell(int row, int column);

    /** Tells the value listeners that the user changed the cell from the previous value. */
    public abstract void fireValueChanged(int row, int column, Object previousValue);
}
