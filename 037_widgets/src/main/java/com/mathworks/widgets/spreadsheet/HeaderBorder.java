package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The border of a header cell: a line on its right and bottom edges, and optionally a light top
 * and left edge with a darker inner bottom and right edge for a raised look.
 */
class HeaderBorder implements Border {

    private final Color fLine;
    private final Color fShadow;
    private final Color fHighlight;

    HeaderBorder(Color line) {
        this(line, null, null);
    }

    HeaderBorder(Color line, Color shadow, Color highlight) {
        fLine = line;
        fShadow = shadow;
        fHighlight = highlight;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (fHighlight != null) {
            g.setColor(fHighlight);
            g.drawLine(x, y, x + width - 2, y);
            g.drawLine(x, y, x, y + height - 2);
        }
        if (fShadow != null) {
            g.setColor(fShadow);
            g.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
            g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
        }
        g.setColor(fLine);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        return fShadow != null ? new Insets(1, 1, 2, 2) : new Insets(0, 0, 1, 1);
    }

    public boolean isBorderOpaque() {
        return false;
    }
}
