package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The grid of a layout area: its spacing in pixels, whether it and the guides show, and whether
 * objects snap to it. A change of snapping is told to the registered targets.
 */
public class LayoutGrid {
    private final List<LayoutGridTarget> fTargets = new CopyOnWriteArrayList<LayoutGridTarget>();
    private int fGridWidth = 50;
    private boolean fShowGrid = true;
    private boolean fShowGuides;
    private boolean fSnapToGrid = true;

    public void addLayoutGridTarget(LayoutGridTarget target) {
        fTargets.add(target);
    }

    public int getGridWidth() {
        return fGridWidth;
    }

    public void setGridWidth(int width) {
        fGridWidth = width;
    }

    public boolean getShowGrid() {
        return fShowGrid;
    }

    public void setShowGrid(boolean show) {
        fShowGrid = show;
    }

    public boolean getShowGuides() {
        return fShowGuides;
    }

    public void setShowGuides(boolean show) {
        fShowGuides = show;
    }

    public boolean getSnapToGrid() {
        return fSnapToGrid;
    }

    public void setSnapToGrid(boolean snap) {
        if (snap != fSnapToGrid) {
            fSnapToGrid = snap;
            for (LayoutGridTarget target : fTargets) {
                target.snapToGridChanged(snap);
            }
        }
    }
}
