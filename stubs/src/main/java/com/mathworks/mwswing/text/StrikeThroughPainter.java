// Stand-in for the maker's Swing extension StrikeThroughPainter: a highlight painter that draws a line
// through the text, in the text's colour (or a given one).
package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class StrikeThroughPainter implements javax.swing.text.Highlighter.HighlightPainter {
    private final Color fColor;

    public StrikeThroughPainter() {
        this(null);
    }

    public StrikeThroughPainter(Color color) {
        fColor = color;
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle start = c.modelToView(p0);
            Rectangle end = c.modelToView(p1);
            if (start == null || end == null) {
                return;
            }
            Rectangle r = start.union(end);
            g.setColor(fColor != null ? fColor : c.getForeground());
            int y = r.y + r.height / 2;
            g.drawLine(start.x, y, end.x, y);
        } catch (BadLocationException e) {
            // Nothing to paint outside the text.
        }
    }
}
