// Stand-in for the maker's Swing extension AutoScroller: scrolls a component by a row or a column when a
// drag nears its visible edge. Subclasses give the row height and column width.
package com.mathworks.mwswing.datatransfer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JComponent;

public abstract class AutoScroller {
    private static final int MARGIN = 12;
    private final JComponent fComponent;

    public AutoScroller(JComponent component) {
        fComponent = component;
    }

    public abstract int getAutoscrollRowHeight();

    public abstract int getAutoscrollColumnWidth();

    public Insets getAutoscrollInsets() {
        Rectangle r = fComponent.getVisibleRect();
        Rectangle b = fComponent.getBounds();
        return new Insets(r.y + MARGIN, r.x + MARGIN, b.height - r.y - r.height + MARGIN, b.width - r.x - r.width + MARGIN);
    }

    public void autoscroll(Point location) {
        Rectangle r = fComponent.getVisibleRect();
        int dy = location.y < r.y + MARGIN ? -Math.max(getAutoscrollRowHeight(), 1)
            : location.y > r.y + r.height - MARGIN ? Math.max(getAutoscrollRowHeight(), 1) : 0;
        int dx = location.x < r.x + MARGIN ? -Math.max(getAutoscrollColumnWidth(), 1)
            : location.x > r.x + r.width - MARGIN ? Math.max(getAutoscrollColumnWidth(), 1) : 0;
        r.translate(dx, dy);
        fComponent.scrollRectToVisible(r);
    }
}
