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

    /** Puts the window in the middle of its owner, or of the screen when it has none. */
    /** The frame that holds the component, or the shared frame of dialogs without a parent. */
    public static java.awt.Frame getFrameForComponent(java.awt.Component component) {
        return javax.swing.JOptionPane.getFrameForComponent(component);
    }

    public static void centerWindowOnParent(java.awt.Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }

    public static void centerWindowOnScreen(java.awt.Window window) {
        window.setLocationRelativeTo(null);
    }

    /** Moves the window so that it lies on the screen. */
    public static void ensureOnScreen(java.awt.Window window) {
        window.setLocation(ensureOnScreen(window.getLocation(), window.getSize(), 0));
    }

    /** Moves a window of the given size at the given place so that it lies within the bounds, inset by margin. */
    public static java.awt.Point ensureOnScreen(Rectangle bounds, java.awt.Point location, java.awt.Dimension size, int margin) {
        int x = Math.max(bounds.x + margin, Math.min(location.x, bounds.x + bounds.width - size.width - margin));
        int y = Math.max(bounds.y + margin, Math.min(location.y, bounds.y + bounds.height - size.height - margin));
        return new java.awt.Point(x, y);
    }

    /** Moves a window of the given size at the given place so that it lies on the screen, inset by margin. */
    public static java.awt.Point ensureOnScreen(java.awt.Point location, java.awt.Dimension size, int margin) {
        return ensureOnScreen(getVirtualScreenBounds(), location, size, margin);
    }

    /** Where a pop-up over text goes by preference: below the line of the selection, or above it. */
    public enum TextPopupLocation {
        BELOW_PREFERRED, ABOVE_PREFERRED
    }

    /** The bounds of the screen that holds the point, or of the screen nearest to it. */
    public static Rectangle getScreenBoundsWithOrNearestToPoint(java.awt.Point point) {
        Rectangle nearest = null;
        double best = Double.MAX_VALUE;
        for (java.awt.GraphicsDevice device : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            double dx = Math.max(0, Math.max(bounds.x - point.x, point.x - (bounds.x + bounds.width)));
            double dy = Math.max(0, Math.max(bounds.y - point.y, point.y - (bounds.y + bounds.height)));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = bounds;
            }
        }
        return nearest;
    }

    /**
     * The bounds of a pop-up for the text at the selection point (screen coordinates, the top of a line of
     * the given height): below or above the line as preferred, on the other side where it does not fit, at
     * its preferred size where there is room, else shrunk to no less than its minimum size.
     */
    public static Rectangle computeTextPopupBounds(Rectangle screen, java.awt.Dimension preferred, java.awt.Dimension minimum,
                                                   java.awt.Point selection, int lineHeight, TextPopupLocation location) {
        int below = screen.y + screen.height - (selection.y + lineHeight);
        int above = selection.y - screen.y;
        boolean goBelow = location == TextPopupLocation.BELOW_PREFERRED ? below >= preferred.height || below >= above
                                                                       : above < preferred.height && below > above;
        int height = Math.max(minimum.height, Math.min(preferred.height, goBelow ? below : above));
        int y = goBelow ? selection.y + lineHeight : selection.y - height;
        int width = Math.max(minimum.width, Math.min(preferred.width, screen.width));
        int x = Math.max(screen.x, Math.min(selection.x, screen.x + screen.width - width));
        return new Rectangle(x, y, width, height);
    }

    /** The same, for the caret of the text component (the middle of the screen for none). */
    public static Rectangle computeTextPopupBounds(java.awt.Dimension preferred, java.awt.Dimension minimum,
                                                   javax.swing.text.JTextComponent text, TextPopupLocation location) {
        java.awt.Point selection;
        int lineHeight = 0;
        Rectangle caret = null;
        try {
            caret = text == null ? null : text.modelToView(text.getCaretPosition());
        } catch (javax.swing.text.BadLocationException e) {
            // The caret is at a place the text has: there is always a view of it.
        }
        if (caret != null) {
            selection = caret.getLocation();
            javax.swing.SwingUtilities.convertPointToScreen(selection, text);
            lineHeight = caret.height;
        } else {
            Rectangle screen = getVirtualScreenBounds();
            selection = new java.awt.Point(screen.x + (screen.width - preferred.width) / 2, screen.y + screen.height / 3);
        }
        return computeTextPopupBounds(getScreenBoundsWithOrNearestToPoint(selection), preferred, minimum, selection, lineHeight, location);
    }

    /** The window the component is in (or the component, a window), followed up to the owner that has none. */
    public static java.awt.Window getTopmostWindow(java.awt.Component component) {
        java.awt.Window window = component instanceof java.awt.Window ? (java.awt.Window) component : javax.swing.SwingUtilities.getWindowAncestor(component);
        while (window != null && window.getOwner() != null) {
            window = window.getOwner();
        }
        return window;
    }
}
