// Stand-in for the maker's Swing extensions: mouse helpers.
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class MouseUtils {
    private MouseUtils() {
    }

    /** A left click that is the second (or a later even) click of a double click. */
    public static boolean isDoubleClickEvent(MouseEvent event) {
        return event.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isLeftMouseButton(event)
                && event.getClickCount() > 1 && event.getClickCount() % 2 == 0;
    }
}
