// Stand-in for the maker's Swing table extensions: list-style colours for tables (selection
// colours while focused, a light alternate stripe for odd rows).
package com.mathworks.mwswing.table;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

public final class ListColorUtils {
    private ListColorUtils() {
    }

    public static void setupForList(JTable table) {
        table.setShowGrid(false);
        table.setIntercellSpacing(new java.awt.Dimension(0, 0));
        Color background = UIManager.getColor("List.background");
        if (background != null) {
            table.setBackground(background);
        }
    }

    public static Color getListBackgroundColor(JTable table, int row, boolean isSelected, boolean hasFocus) {
        if (isSelected) {
            return hasFocus ? table.getSelectionBackground() : Color.LIGHT_GRAY;
        }
        return table.getBackground();
    }

    public static Color getListAlternatingBackgroundColor(JTable table, int row, boolean isSelected, boolean hasFocus) {
        Color color = getListBackgroundColor(table, row, isSelected, hasFocus);
        if (!isSelected && row % 2 == 1) {
            return new Color(Math.max(0, color.getRed() - 10), Math.max(0, color.getGreen() - 10), Math.max(0, color.getBlue() - 5));
        }
        return color;
    }

    /** The colours of a selected item of a list, while the list has the focus and while it has not. */
    public static Color getItemSelectionBackground() {
        return UIManager.getColor("List.selectionBackground");
    }

    public static Color getItemSelectionForeground() {
        return UIManager.getColor("List.selectionForeground");
    }

    public static Color getItemUnfocusedSelectionBackground() {
        return Color.LIGHT_GRAY;
    }

    public static Color getItemUnfocusedSelectionForeground() {
        return UIManager.getColor("List.foreground");
    }

    public static Color getListForegroundColor(JTable table, boolean isSelected, boolean hasFocus) {
        return isSelected && hasFocus ? table.getSelectionForeground() : table.getForeground();
    }
}
