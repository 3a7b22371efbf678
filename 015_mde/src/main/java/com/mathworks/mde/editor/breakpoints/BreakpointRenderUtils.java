/*
 * Static drawing helpers for the breakpoint margin. Each mark is centered horizontally using the
 * bounds' width alone and vertically on the line rectangle's middle. getBreakpointStyle picks the
 * fill color from the live flag, the number of breakpoints and whether a single one has an
 * expression.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Collection;

/**
 * Draws marks and breakpoints.
 */
public class BreakpointRenderUtils {
    private BreakpointRenderUtils() {
        // Cannot be instantiated.
    }

    public static void paintExecutableMark(Graphics2D g, Color fill, int markWidth,
                                           Rectangle availableBounds) {
        // The mark is 4 pixels narrower than markWidth. For example, markWidth 10 in bounds of
        // width 20 gives lineWidth 6, startX 7, and a line from x 7 to 13.
        final int middleY = availableBounds.y + availableBounds.height/2;
        final int lineWidth = markWidth - 4;
        final int startX = availableBounds.width/2 - lineWidth/2;

        g.setColor(fill);
        g.drawLine(startX, middleY, startX + lineWidth, middleY);
    }

    /**
     * Draws a breakpoint mark, crossed out if {@code isCrossedOut} is {@code true}.
     * @see #paintIntermediateBreakpoint
     */
    public static void paintBreakpoint(Graphics2D g, Color fill, int breakpointWidth,
                                       Rectangle availableBounds, boolean isCrossedOut,
                                       BreakpointStyle breakpointStyle) {
        paintBreakpoint(g, fill, breakpointWidth, breakpointWidth, availableBounds, breakpointStyle);
        // The cross is drawn in the fill color, since the private paintBreakpoint leaves the
        // graphics color set to fill.
        if (isCrossedOut) {
            final int startX = availableBounds.width/2 - breakpointWidth/2;
            final int startY = availableBounds.y + availableBounds.height/2 - breakpointWidth/2;
            g.drawLine(startX, startY + breakpointWidth, startX + breakpointWidth, startY);
            g.drawLine(startX, startY, startX + breakpointWidth, startY + breakpointWidth);
        }
    }

    /**
     * Draws a breakpoint mark at half its usual height.
     */
    public static void paintIntermediateBreakpoint(Graphics2D g, Color fill, int breakpointWidth,
                                                   Rectangle availableBounds, BreakpointStyle breakpointStyle) {
        // Same width at half height, still centered on the line's middle.
        paintBreakpoint(g, fill, breakpointWidth, breakpointWidth/2, availableBounds, breakpointStyle);
    }

    private static void paintBreakpoint(Graphics2D g, Color fill, int breakpointWidth,
                                        int breakpointHeight, Rectangle availableBounds,
                                        BreakpointStyle breakpointStyle) {
        // For width 8, height 8 and bounds y 30, height 16, width 20, the oval starts at x 6, y
        // 34.
        final int startX = availableBounds.width/2 - breakpointWidth/2;
        final int startY = availableBounds.y + availableBounds.height/2 - breakpointHeight/2;

        // The style color fills the oval, and fill only outlines it.
        g.setColor(breakpointStyle.getColor());
        g.fillOval(startX, startY, breakpointWidth, breakpointHeight);
        g.setColor(fill);
        g.drawOval(startX, startY, breakpointWidth, breakpointHeight);
    }

    /**
     * @return an appropriate width for the breakpoint mark.
     */
    public static int getBreakpointWidth(STPInterface syntaxPane) {
        final int MIN_BREAKPOINT_WIDTH = 5;
        final int lineHeightHalf = syntaxPane.getLineHeight()/2;
        // Odd halves are rounded up to even. A line height of 18 gives 9 and then 10; a line
        // height of 8 gives 4, raised to the minimum 5.
        final int evenWidth = lineHeightHalf % 2 == 0 ? lineHeightHalf : lineHeightHalf + 1;
        return Math.max(MIN_BREAKPOINT_WIDTH, evenWidth);
    }

    public static BreakpointStyle getBreakpointStyle(Collection<Breakpoint> breakpoints, boolean breakpointsAreLive) {
        final BreakpointStyle breakpointStyle;
        // Offline overrides everything. A single breakpoint with an expression is conditional,
        // several are multiple, and an empty collection falls through to SINGLE.
        if (!breakpointsAreLive) {
            breakpointStyle = BreakpointStyle.OUT_OF_SYNC;
        } else if (breakpoints.size() == 1) {
            breakpointStyle = breakpoints.iterator().next().hasExpression() ?
                BreakpointStyle.CONDITIONAL : BreakpointStyle.SINGLE;
        } else if (breakpoints.size() > 1) {
            breakpointStyle = BreakpointStyle.MULTIPLE;
        } else {
            breakpointStyle = BreakpointStyle.SINGLE;
        }
        return breakpointStyle;
    }

    public static enum BreakpointStyle {
        /**
         * Gray breakpoint. Used when not listening to MATLAB breakpoints.
         */
        OUT_OF_SYNC(Color.GRAY),
        /**
         * Red breakpoint. Used for unconditional breakpoints.
         */
        SINGLE(new Color(0xFF, 0x61, 0x61)),
        /**
         * Very light yellow breakpoint. Used for conditional breakpoints.
         */
        CONDITIONAL(Color.yellow.brighter()),
        /**
         * Blue breakpoint. Used when several breakpoints are set on one line.
         */
        MULTIPLE(Color.blue);

        /**
         * Used as the oval's fill; the outline comes from the caller's fill color.
         */
        private final Color fBackgroundColor;

        private BreakpointStyle(final Color backgroundColor) {
            fBackgroundColor = backgroundColor;
        }

        private Color getColor() {
            return fBackgroundColor;
        }
    }
}
