// Stand-in for the maker's older toolkit decorations: every colour index answers the system control colour;
// button bevels are drawn in light and dark grey.
package com.mathworks.mwt.decorations;

import java.awt.Color;
import java.awt.SystemColor;

public class Decorations {
    public static Color getColor(int which) {
        return new Color(SystemColor.control.getRGB());
    }

    /** Draws a button's bevel around the rectangle: sunken when pressed, raised otherwise. */
    public static void drawButtonBevel(java.awt.Graphics g, java.awt.Rectangle r, boolean pressed, boolean focused,
            boolean enabled) {
        Color light = enabled ? Color.white : Color.lightGray;
        Color dark = enabled ? Color.gray : Color.lightGray;
        g.setColor(pressed ? dark : light);
        g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
        g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
        g.setColor(pressed ? light : dark);
        g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
        g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
    }
}
