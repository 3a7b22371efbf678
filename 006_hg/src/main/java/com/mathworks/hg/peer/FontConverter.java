package com.mathworks.hg.peer;

import java.awt.Font;

/**
 * Makes the Java font for the engine's font properties.
 */
public class FontConverter {

    /**
     * A uicontrol's font: a weight other than 0 is bold, an angle other than 0 italic; the size is
     * in points.
     */
    public static Font convertToJavaFont(String name, double size, int weight, int angle) {
        int style = (weight != 0 ? Font.BOLD : Font.PLAIN) | (angle != 0 ? Font.ITALIC : Font.PLAIN);
        return new Font(name, style, (int) Math.round(size));
    }

    /** The renderer's font: the family in the AWT style, at its size scaled to the device. */
    public static Font convertToJavaFont(String family, int style, int size, int scaledSize) {
        return new Font(family, style, scaledSize);
    }
}
