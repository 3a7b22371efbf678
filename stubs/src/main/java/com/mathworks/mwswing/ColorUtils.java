// Stand-in for the maker's Swing extensions: colour helpers.
package com.mathworks.mwswing;

import java.awt.Color;

import javax.swing.JTable;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Moves a colour designed against the standard control colour to the same place relative to
     * the current control colour, so a shade keeps its contrast in other colour schemes.
     */
    public static Color convertToCurrentColorScheme(Color color, Color control) {
        Color standard = new Color(236, 233, 216);
        return new Color(clamp(color.getRed() + control.getRed() - standard.getRed()),
                clamp(color.getGreen() + control.getGreen() - standard.getGreen()),
                clamp(color.getBlue() + control.getBlue() - standard.getBlue()));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** The look and feel's selection colours. */
    public static Color getSelectionBackgroundColor() {
        return javax.swing.UIManager.getColor("Tree.selectionBackground");
    }

    public static Color getSelectionForegroundColor() {
        return javax.swing.UIManager.getColor("Tree.selectionForeground");
    }

    /** The selection colours of a component that does not have the focus: light grey. */
    public static Color getUnfocusedSelectionBackgroundColor(javax.swing.JComponent component) {
        return new Color(0xD4D4D4);
    }

    public static Color getUnfocusedSelectionForegroundColor(javax.swing.JComponent component) {
        return component.getForeground();
    }

    /** The selection colours of a table that does not have the focus: light grey. */
    public static Color getUnfocusedSelectionBackgroundColor(JTable table) {
        return new Color(0xD4D4D4);
    }

    public static Color getUnfocusedSelectionForegroundColor(JTable table) {
        return table.getForeground();
    }

    /** Whether the color is dark: its brightness (0 to 255, weighting green most) is under the middle. */
    public static boolean isDark(Color color) {
        return (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000 < 128;
    }

    /** Whether text of one color reads on the other: their brightness differs by at least a third. */
    public static boolean areContrasting(Color a, Color b) {
        int brightnessA = (a.getRed() * 299 + a.getGreen() * 587 + a.getBlue() * 114) / 1000;
        int brightnessB = (b.getRed() * 299 + b.getGreen() * 587 + b.getBlue() * 114) / 1000;
        return Math.abs(brightnessA - brightnessB) >= 85;
    }

    /** The color moved toward white: factor 1 keeps it, 0 makes it white. */
    public static Color brighter(Color color, double factor) {
        return mixColors(color, Color.white, (float) factor);
    }

    /** The color moved toward black: factor 1 keeps it, 0 makes it black. */
    public static Color darker(Color color, double factor) {
        return mixColors(color, Color.black, (float) factor);
    }

    /** The mix of two colors with the given weight of the first. */
    public static Color mixColors(Color first, Color second, float weight) {
        return new Color(clamp(Math.round(first.getRed() * weight + second.getRed() * (1 - weight))),
                         clamp(Math.round(first.getGreen() * weight + second.getGreen() * (1 - weight))),
                         clamp(Math.round(first.getBlue() * weight + second.getBlue() * (1 - weight))));
    }
}
