// Stand-in for the maker's Swing extension CellViewer: decides whether a cell's content is cut off.
package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Rectangle;

public final class CellViewer {
    private CellViewer() {
    }

    /** True when the content of the given size does not fit in the drawn cell, or the cell is not fully visible. */
    public static boolean shouldShow(Rectangle visible, Rectangle drawn, Dimension size) {
        Rectangle shown = drawn.intersection(visible);
        return size.width > shown.width || size.height > shown.height;
    }
}
