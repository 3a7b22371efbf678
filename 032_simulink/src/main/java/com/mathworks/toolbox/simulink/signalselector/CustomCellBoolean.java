package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a yes-or-no property of a signal in the detailed list as a check mark when it is true and nothing
 * when it is false; it cannot be changed there.
 */
class CustomCellBoolean extends Cell {
    CustomCellBoolean(Table table) {
        super(table);
    }

    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        if (Boolean.TRUE.equals(value)) {
            int x = bounds.x + bounds.width / 2 - 4;
            int y = bounds.y + bounds.height / 2;
            g.drawLine(x, y, x + 3, y + 3);
            g.drawLine(x + 3, y + 3, x + 9, y - 4);
        }
    }
}
