/*
 * Paints a one-pixel frame around a cell, side by side. Each of the four flags picks the selection
 * line colour for its side; otherwise the background colour is used, or nothing when no background
 * is given. The cell's owner decides the flags from where the cell lies in the selection.
 */
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The one-pixel border of a spreadsheet cell: the selection colour on the sides that edge a
 * selection, the background colour (when given) on the others.
 */
class SpreadsheetCellBorder implements Border {

    private final Color fLineColor;
    private final Color fBackground;
    private final boolean fTop;
    private final boolean fLeft;
    private final boolean fBottom;
    private final boolean fRight;

    SpreadsheetCellBorder(Color lineColor, Color background, boolean top, boolean left, boolean bottom, boolean right) {
        fLineColor = lineColor;
        fBackground = background;
        fTop = top;
        fLeft = left;
        fBottom = bottom;
        fRight = right;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Sides are painted top, left, bottom, right, so at the corners the later sides paint over
        // the earlier ones.
        side(g, fTop, x, y, width, 1);
        side(g, fLeft, x, y, 1, height);
        side(g, fBottom, x, y + height - 1, width, 1);
        side(g, fRight, x + width - 1, y, 1, height);
    }

    private void side(Graphics g, boolean edge, int x, int y, int w, int h) {
        // With no background, a side that does not edge the selection is left unpainted.
        Color color = edge ? fLineColor : fBackground;
        if (color != null) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        }
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    public boolean isBorderOpaque() {
        // Opacity is claimed only when a background colour is given, because otherwise some pixels
        // may stay unpainted.
        return fBackground != null;
    }
}
