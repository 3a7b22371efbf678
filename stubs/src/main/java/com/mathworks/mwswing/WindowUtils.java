// Stand-in for the maker's window helpers: screen geometry from AWT.
package com.mathworks.mwswing;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class WindowUtils {
    /** The union of the bounds of all screens. */
    public static Rectangle getVirtualScreenBounds() {
        Rectangle bounds = new Rectangle();
        for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            bounds = bounds.union(d.getDefaultConfiguration().getBounds());
        }
        return bounds;
    }

    /** Moves a window of the given size at the given place so that it lies on the screen, inset by margin. */
    public static java.awt.Point ensureOnScreen(java.awt.Point location, java.awt.Dimension size, int margin) {
        Rectangle screen = getVirtualScreenBounds();
        int x = Math.max(screen.x + margin, Math.min(location.x, screen.x + screen.width - size.width - margin));
        int y = Math.max(screen.y + margin, Math.min(location.y, screen.y + screen.height - size.height - margin));
        return new java.awt.Point(x, y);
    }
}
