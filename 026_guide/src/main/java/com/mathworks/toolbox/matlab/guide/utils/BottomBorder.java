/*
 * Draws a one-pixel line along the bottom of a component, in the look and feel's separator colour,
 * and reserves that pixel in the insets.
 */
package com.mathworks.toolbox.matlab.guide.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A one-pixel line under a component, as under a toolbar.
 */
public class BottomBorder extends AbstractBorder {
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(UIManager.getColor("Separator.foreground"));
        // The line is drawn on the last pixel row inside the border area, y + height - 1, from the
        // left edge to the right edge.
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        // Only the bottom inset is 1, so the content ends above the line and does not cover it.
        return new Insets(0, 0, 1, 0);
    }
}
