// Stand-in for the docking desktop's drag helpers: the outline of a drop area drawn over a component in
// XOR mode, so that drawing it a second time takes it off.
package com.mathworks.mwswing.desk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public final class DTDragUtilities {
    private DTDragUtilities() {
    }

    public static void drawOutline(Component component, Rectangle bounds, boolean thick) {
        Graphics g = component.getGraphics();
        if (g == null) {
            return;
        }
        g.setXORMode(Color.white);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        if (thick) {
            g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        }
        g.dispose();
    }
}
