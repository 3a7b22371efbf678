/*
 * Draws a tick every fGridWidth pixels along one edge, half of its 16-pixel thickness tall. Its
 * preferred size fixes only the thickness, so the scroll pane's header stretches it along the
 * edge. setRulerState also shows or hides the component.
 */
package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A ruler along one edge of the layout area, with a tick at each grid step. It shows only while
 * its state is on.
 */
public class LayoutRuler extends JComponent {
    private static final int THICKNESS = 16;
    private final boolean fHorizontal;
    private boolean fRulerState = true;
    private int fGridWidth = 50;

    public LayoutRuler(boolean horizontal) {
        fHorizontal = horizontal;
    }

    public boolean getRulerState() {
        return fRulerState;
    }

    public void setRulerState(boolean on) {
        fRulerState = on;
        setVisible(on);
    }

    public int getGridWidth() {
        return fGridWidth;
    }

    public void setGridWidth(int width) {
        fGridWidth = width;
    }

    public Dimension getPreferredSize() {
        return fHorizontal ? new Dimension(0, THICKNESS) : new Dimension(THICKNESS, 0);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(UIManager.getColor("Label.foreground"));
        int length = fHorizontal ? getWidth() : getHeight();
        // The step must be positive, or the loop never advances. For a length of 120 and a step of
        // 50, ticks fall at 0, 50 and 100.
        for (int at = 0; at < length; at += fGridWidth) {
            if (fHorizontal) {
                // The tick runs from y 8 to 16, the lower half of the strip.
                g.drawLine(at, THICKNESS / 2, at, THICKNESS);
            } else {
                g.drawLine(THICKNESS / 2, at, THICKNESS, at);
            }
        }
    }
}
