package com.melralix;

/**
 * The scroll bars of a page: total, visible and current position, down and across.
 * <code>a</code> is the switch that the platform classes read before taking their
 * other branches (zero: the plain path).
 */
public class ScrollBarInfo {

    public static int a;

    protected int totalHeight;

    protected int visibleHeight;

    protected int yPosition;

    protected int totalWidth;

    protected int visibleWidth;

    protected int xPosition;

    public ScrollBarInfo(int totalHeight, int visibleHeight, int yPosition, int totalWidth, int visibleWidth, int xPosition) {
        this.totalHeight = totalHeight;
        this.visibleHeight = visibleHeight;
        this.yPosition = yPosition;
        this.totalWidth = totalWidth;
        this.visibleWidth = visibleWidth;
        this.xPosition = xPosition;
    }
}
