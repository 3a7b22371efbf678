// Stand-in for the graphics library's rectangle value (x, y, width, height in the units of its owner).
package com.mathworks.hg.types;

public class HGRectangle {
    private final double fX;
    private final double fY;
    private double fWidth;
    private double fHeight;

    public HGRectangle() {
        this(0, 0, 0, 0);
    }

    public HGRectangle(double x, double y, double width, double height) {
        fX = x;
        fY = y;
        fWidth = width;
        fHeight = height;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }

    public double getWidth() {
        return fWidth;
    }

    public double getHeight() {
        return fHeight;
    }

    public void setWidth(double width) {
        fWidth = width;
    }

    public void setHeight(double height) {
        fHeight = height;
    }
}
