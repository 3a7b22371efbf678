package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

/**
 * A text cell whose editing begins at a single click, when the cell can be edited (the finder's property
 * values, the names of the signal and scope manager's objects).
 */
public class CustomCellText extends CellText {
    public CustomCellText(MWTable table) {
        super(table);
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        if (row >= 0 && getTable().isCellEditable(row, column)) {
            beginEdit(row, column);
            return true;
        }
        return false;
    }
}
