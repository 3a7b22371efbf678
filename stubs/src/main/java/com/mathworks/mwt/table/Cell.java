// Stand-in for the maker's older toolkit cell: draws the values of one type in a table and takes the mouse in
// them. Row -1 is the header. A mouse method answers true when it has taken the event.
package com.mathworks.mwt.table;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class Cell {
    private final Table fTable;
    private int fEventMask;
    private int fRow = -2;
    private int fColumn = -2;

    protected Cell(Table table) {
        fTable = table;
    }

    public Table getTable() {
        return fTable;
    }

    public abstract void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected);

    /** Which mouse events the cell wants (kept for its owner; every event is offered). */
    public void setEventMask(int mask) {
        fEventMask = mask;
    }

    public int getEventMask() {
        return fEventMask;
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        return false;
    }

    public boolean mouseDragged(MouseEvent e, int row, int column, Object value) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e, int row, int column, Object value) {
        return false;
    }

    /** Starts editing the cell at (row, column); the cell is then the one being edited. */
    public void beginEdit(int row, int column) {
        fRow = row;
        fColumn = column;
        fTable.editCell(row, column);
    }
}
