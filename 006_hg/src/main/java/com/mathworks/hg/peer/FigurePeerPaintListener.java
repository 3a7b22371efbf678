package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * The renderer's listener for a figure's paints: the area of the axis component to draw again.
 */
public interface FigurePeerPaintListener extends EventListener {
    void figurePeerPaint(FigurePeerPaintEvent event);
}
