package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWListbox;

import java.awt.Point;

/**
 * The detailed view of the signals: one row a signal, with its path, whether it is a test point and its
 * type.
 */
class SignalDetailed extends MWListbox {
    public int[] getSelectedIndexes() {
        return getSelectedRows();
    }

    public void setSelectedIndex(int row) {
        select(row, 0);
    }

    /** Whether the point is over a row of a signal. */
    public boolean isContent(int x, int y) {
        Point cell = findCell(x, y);
        return cell.y >= 0 && getCellData(cell.y, 0) != null;
    }
}
