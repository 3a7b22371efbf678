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
}
