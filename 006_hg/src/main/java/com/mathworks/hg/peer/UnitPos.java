package com.mathworks.hg.peer;

import com.mathworks.hg.types.HGRectangle;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * A position (x, y, width, height) in one of the engine's units, measured from the lower left
 * corner of its container, and its bounds in Swing's pixels from the upper left corner.
 */
class UnitPos {
    /** The units by their codes: 4 is pixels. */
    private static final String[] UNITS = {"inches", "centimeters", "normalized", "points", "pixels", "characters"};
    private static final int NORMALIZED = 2;

    private int fUnits;
    private double[] fPosition = new double[4];

    UnitPos(int units, HGRectangle position) {
        fUnits = units;
        setPosition(new double[] {position.getX(), position.getY(), position.getWidth(), position.getHeight()});
    }

    static String unitsToString(int units) {
        return UNITS[units];
    }

    int getUnits() {
        return fUnits;
    }

    /** Takes the units by name, in any case ("Pixels"); the position keeps its numbers. */
    void setUnits(String units) {
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equalsIgnoreCase(units)) {
                fUnits = i;
                return;
            }
        }
        throw new IllegalArgumentException("Invalid units: " + units);
    }

    double[] getDoublePosition() {
        return fPosition.clone();
    }

    void setPosition(double[] position) {
        System.arraycopy(position, 0, fPosition, 0, 4);
    }

    /** The engine's 1-by-4 matrix. */
    void setPosition(double[][] position) {
        setPosition(position[0]);
    }

    /** The bounds in a container of this size. */
    Rectangle getBounds(Dimension containerSize) {
        double[] p = getDoublePosition();
        double scaleX = pixelsPerUnit(true, containerSize);
        double scaleY = pixelsPerUnit(false, containerSize);
        return pixelPositionToBounds(new HGRectangle(p[0] * scaleX, p[1] * scaleY, p[2] * scaleX, p[3] * scaleY),
                containerSize);
    }

    private double pixelsPerUnit(boolean horizontal, Dimension containerSize) {
        double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        switch (fUnits) {
        case 0: return dpi;
        case 1: return dpi / 2.54;
        case NORMALIZED: return horizontal ? containerSize.width : containerSize.height;
        case 3: return dpi / 72;
        case 5: return horizontal ? 7 : 16;
        default: return 1;
        }
    }

    /** Turns a pixel position from the lower left corner into bounds from the upper left corner. */
    static Rectangle pixelPositionToBounds(HGRectangle position, Dimension containerSize) {
        int height = (int) Math.round(position.getHeight());
        return new Rectangle((int) Math.round(position.getX()),
                containerSize.height - (int) Math.round(position.getY()) - height,
                (int) Math.round(position.getWidth()), height);
    }
}
