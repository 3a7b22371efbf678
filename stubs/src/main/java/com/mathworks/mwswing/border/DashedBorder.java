// Stand-in for the maker's Swing extension DashedBorder: a one-pixel line round the component whose
// dots alternate between two colours, as a focus mark.
package com.mathworks.mwswing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class DashedBorder implements Border {
    private final Color fColor;
    private final Color fOtherColor;

    public DashedBorder(Color color, Color otherColor) {
        fColor = color;
        fOtherColor = otherColor;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        for (int i = 0; i < width; i++) {
            g.setColor(i % 2 == 0 ? fColor : fOtherColor);
            g.fillRect(x + i, y, 1, 1);
            g.fillRect(x + i, y + height - 1, 1, 1);
        }
        for (int i = 0; i < height; i++) {
            g.setColor(i % 2 == 0 ? fColor : fOtherColor);
            g.fillRect(x, y + i, 1, 1);
            g.fillRect(x + width - 1, y + i, 1, 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
