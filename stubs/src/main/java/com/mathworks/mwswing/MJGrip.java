// Stand-in for the maker's Swing extension MJGrip: a strip that moves a window when it is dragged (a title
// bar of an undecorated window); it may draw ridges and a gradient.
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class MJGrip extends JComponent {
    private boolean fDrawGripper = true;
    private boolean fDrawGradient;
    private com.mathworks.mwswing.desk.DTComponentMover fMover;

    /** The orientation (0 horizontal) is kept for the callers' form; the strip draws the same either way. */
    public MJGrip(int orientation) {
    }

    public MJGrip() {
        this(0);
    }

    public void setComponentToMove(Window window) {
        if (fMover != null) {
            removeMouseListener(fMover);
            removeMouseMotionListener(fMover);
        }
        fMover = new com.mathworks.mwswing.desk.DTComponentMover(window);
        addMouseListener(fMover);
        addMouseMotionListener(fMover);
    }

    public void setShouldDrawGripper(boolean draw) {
        fDrawGripper = draw;
        repaint();
    }

    public void setShouldDrawGradient(boolean draw) {
        fDrawGradient = draw;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color color = UIManager.getColor("InternalFrame.activeTitleBackground");
        if (fDrawGradient && color != null) {
            ((Graphics2D) g).setPaint(new GradientPaint(0, 0, color.brighter(), 0, getHeight(), color));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (fDrawGripper) {
            g.setColor(Color.gray);
            for (int x = 2; x < getWidth() - 2; x += 4) {
                g.drawLine(x, getHeight() / 2 - 1, x, getHeight() / 2 + 1);
            }
        }
    }
}
