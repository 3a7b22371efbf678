// Stand-in for the maker's docking desktop framework: DTTitleButton, a small borderless button of a title bar
// (the close button); it is drawn darker while its window is active.
package com.mathworks.mwswing.desk;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

public class DTTitleButton extends JButton {
    private boolean fActive = true;

    /** The kind of button (5 closes); each kind draws a cross here. */
    public DTTitleButton(int kind) {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setPreferredSize(new Dimension(14, 14));
    }

    public void setActive(boolean active) {
        fActive = active;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(fActive ? Color.darkGray : Color.gray);
        g2.setStroke(new BasicStroke(2));
        int s = Math.min(getWidth(), getHeight()) - 4;
        g2.drawLine(2, 2, 2 + s, 2 + s);
        g2.drawLine(2 + s, 2, 2, 2 + s);
    }
}
