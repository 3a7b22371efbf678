// Stand-in for the maker's Swing extension UnderlinePainter: a highlight painter that draws a line
// under the text, in the text's colour (or a given one).
package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class UnderlinePainter implements javax.swing.text.Highlighter.HighlightPainter {
    private final Color fColor;

    public UnderlinePainter() {
        this(null);
    }

    public UnderlinePainter(Color color) {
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
            int y = lineY(r);
            g.drawLine(start.x, y, end.x, y);
        } catch (BadLocationException e) {
            // Nothing to paint outside the text.
        }
    }

    /** Where the line goes across the text's bounds: along its bottom. */
    protected int lineY(Rectangle r) {
        return r.y + r.height - 1;
    }
}
