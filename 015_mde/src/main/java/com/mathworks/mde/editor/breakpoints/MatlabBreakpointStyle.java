/*
 * Gives each breakpoint display style a fixed background color, stored once per constant and
 * returned unchanged by getBackgroundColor.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointStyle;

import java.awt.Color;

public enum MatlabBreakpointStyle implements BreakpointStyle {

    OUT_OF_SYNC(Color.GRAY),
    SINGLE(DEFAULT_BACKGROUND_COLOR),
    /**
     * Brightened once when the enum loads, so every caller gets the same color instance.
     */
    CONDITIONAL(Color.yellow.brighter()),
    MULTIPLE(Color.blue);

    private final Color fBackgroundColor;

    MatlabBreakpointStyle(Color background) {
        fBackgroundColor = background;
    }

    @Override
    public Color getBackgroundColor() {
        return fBackgroundColor;
    }
}
