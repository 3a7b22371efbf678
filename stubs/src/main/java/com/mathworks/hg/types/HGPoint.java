// Stand-in for the graphics library's point value (x and y, such as the two ends of an axis' limits).
package com.mathworks.hg.types;

public class HGPoint {
    private final double fX;
    private final double fY;

    public HGPoint(double x, double y) {
        fX = x;
        fY = y;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }
}
