package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWTable;

import java.awt.Point;
import java.util.Enumeration;

/**
 * The list view of the signals: a grid whose cells are the signals, selected cell by cell.
 */
public class SignalTable extends MWTable {
    /** The value of the first selected cell, or null. */
    public Object getFirstSelectedItem() {
        Enumeration cells = getSelectedCells();
        return cells.hasMoreElements() ? cells.nextElement() : null;
    }

    /** Whether the point is over a cell that holds a signal. */
    public boolean isContent(int x, int y) {
        Point cell = findCell(x, y);
        return cell.y >= 0 && getCellData(cell.y, cell.x) != null;
    }

    /** Draws the cells between the two corners again. */
    public void repaintCells(int fromRow, int fromColumn, int toRow, int toColumn) {
        repaint();
    }
}
