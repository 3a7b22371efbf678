package com.mathworks.toolbox.matlab.guide.gridrulerguide;

/**
 * Told when snapping to the layout grid is turned on or off.
 */
public interface LayoutGridTarget {
    void snapToGridChanged(boolean isSnapToGrid);
}
