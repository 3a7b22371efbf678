package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A text cell of the results list whose header cells act as buttons: a header pressed and released on the
 * same column asks the finder to sort the results by that column.
 */
class CustomCellTextWithHeaderEvents extends CellText {
    private final Style fHeaderStyle;
    private final Finder fFinder;
    private int fPressedColumn = -2;

    CustomCellTextWithHeaderEvents(MWListbox list, Style headerStyle, Finder finder) {
        super(list);
        fHeaderStyle = headerStyle;
        fFinder = finder;
    }

    public void render(Graphics g, int row, int column, Rectangle bounds, Object value, Style style,
            boolean selected) {
        if (row == -1 && column == fPressedColumn) {
            Decorations.drawButtonBevel(g, bounds, true, false, true);
        }
        super.render(g, row, column, bounds, value, row == -1 ? fHeaderStyle : style, selected);
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        if (row == -1) {
            fPressedColumn = column;
            return true;
        }
        return false;
    }

    public boolean mouseReleased(MouseEvent e, int row, int column, Object value) {
        if (row == -1 && column == fPressedColumn) {
            fPressedColumn = -2;
            fFinder.sortResults(column);
            return true;
        }
        fPressedColumn = -2;
        return false;
    }
}
