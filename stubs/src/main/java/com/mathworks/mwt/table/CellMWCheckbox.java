// Stand-in for the maker's older toolkit check box cell: draws a Boolean or MixedState value as a check box
// (a partly-on one greyed); a click in an editable one turns it over and tells the table's value listeners.
package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class CellMWCheckbox extends Cell {
    public CellMWCheckbox(Table table) {
        super(table);
    }

    @Override
    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        int state = value instanceof MixedState ? ((MixedState) value).getState()
                : Boolean.TRUE.equals(value) ? 1 : 0;
        if (!(value instanceof Boolean || value instanceof MixedState)) {
            return;
        }
        int size = 11;
        int x = style != null && style.getHAlignment() == 0 ? bounds.x + 3 : bounds.x + (bounds.width - size) / 2;
        int y = bounds.y + (bounds.height - size) / 2;
        g.setColor(Color.white);
        g.fillRect(x, y, size, size);
        g.setColor(getTable().isEnabled() ? Color.darkGray : Color.lightGray);
        g.drawRect(x, y, size, size);
        if (state != 0) {
            g.setColor(state == 2 ? Color.gray : getTable().isEnabled() ? Color.black : Color.gray);
            g.drawLine(x + 2, y + 5, x + 4, y + 8);
            g.drawLine(x + 4, y + 8, x + 9, y + 2);
            g.drawLine(x + 2, y + 6, x + 4, y + 9);
            g.drawLine(x + 4, y + 9, x + 9, y + 3);
        }
    }

    /** Turns the value over: a Boolean to its opposite, a MixedState that is on to off and else on. */
    @Override
    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        if (row < 0 || !(value instanceof Boolean || value instanceof MixedState)
                || !getTable().isCellEditable(row, column)) {
            return false;
        }
        Object previous;
        if (value instanceof MixedState) {
            MixedState state = (MixedState) value;
            previous = new MixedState(state.getState());
            state.setState(state.getState() == 1 ? 0 : 1);
            getTable().setCellData(row, column, state);
        } else {
            previous = value;
            getTable().setCellData(row, column, Boolean.valueOf(!((Boolean) value).booleanValue()));
        }
        getTable().fireValueChanged(row, column, previous);
        return true;
    }
}
