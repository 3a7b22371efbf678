/*
 * Colour constants shared by the truth-table renderers. They are read from the look-and-feel
 * defaults once, when the class loads. The shaded edit background is derived from the text-field
 * background.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;

import javax.swing.UIManager;

class TruthTableColors {
    
    protected static final Color editBackground = UIManager.getColor("TextField.background");
    protected static final Color editForeground = UIManager.getColor("TextField.foreground");
    protected static final Color editShadeBackground = darker(TruthTableColors.editBackground);
    protected static final Color selectionBackground = UIManager.getColor("Table.selectionBackground");
    protected static final Color selectionForeground = UIManager.getColor("Table.selectionForeground");
    protected static final Color nonEditBackground = UIManager.getColor("ToolBar.background");
    protected static final Color nonEditForeground = UIManager.getColor("ToolBar.foreground");
    protected static final Color grid = Color.gray;

    private static final float SHADE_RATIO = .96f;
    /**
     * Scales each channel by 0.96 and truncates. For example, 255 becomes 244 (from 244.8). The
     * result is opaque, so any alpha is dropped.
     */
    private static Color darker(Color c) {
        int r = (int) (c.getRed() * SHADE_RATIO);
        int g = (int) (c.getGreen() * SHADE_RATIO);
        int b = (int) (c.getBlue() * SHADE_RATIO);
        return new Color(r,g,b);
    }
}
