// Stand-in for the maker's Swing extension GlobalCursor: sets and clears a busy cursor over a whole window.
package com.mathworks.mwswing;

import java.awt.Cursor;
import java.awt.Window;

public final class GlobalCursor {
    private GlobalCursor() {
    }

    /** Shows the wait cursor over the window. */
    public static void setWait(Window window) {
        window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /** Puts the default cursor back on the window; a null window is ignored. */
    public static void clear(Window window) {
        if (window != null) {
            window.setCursor(Cursor.getDefaultCursor());
        }
    }
}
