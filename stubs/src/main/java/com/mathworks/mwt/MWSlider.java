// Stand-in for the maker's older toolkit slider: a drawn track and thumb for an integer value between a
// minimum and a maximum; dragging the thumb or the arrow keys move it and tell the adjustment listeners.
package com.mathworks.mwt;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class MWSlider extends JComponent implements Adjustable {
    private final int fOrientation;
    private int fValue;
    private int fMinimum;
    private int fMaximum;
    private int fUnit = 1;
    private int fBlock = 10;
    private int fVisible;
    private boolean fFocusState;
    private final List<AdjustmentListener> fListeners = new ArrayList<AdjustmentListener>();

    public MWSlider(int orientation, int value, int minimum, int maximum) {
        fOrientation = orientation;
        fMinimum = minimum;
        fMaximum = maximum;
        fValue = value;
        setFocusable(true);
        enableEvents(java.awt.AWTEvent.KEY_EVENT_MASK);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isEnabled()) {
                    requestFocusInWindow();
                    moveIt(e.getPoint());
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (isEnabled()) {
                    moveIt(e.getPoint());
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                fFocusState = true;
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                fFocusState = false;
                repaint();
            }
        });
    }

    private int along(Dimension size) {
        return fOrientation == HORIZONTAL ? size.width : size.height;
    }

    protected int sliderThumbLength() {
        return 10;
    }

    /** Moves the thumb to the point and sets the value there. */
    protected void moveIt(Point pt) {
        int length = along(getSize()) - sliderThumbLength();
        int pos = (fOrientation == HORIZONTAL ? pt.x : pt.y) - sliderThumbLength() / 2;
        int range = fMaximum - fMinimum;
        int value = length <= 0 ? fMinimum : fMinimum + Math.round((float) pos * range / length);
        changeValue(value, AdjustmentEvent.TRACK);
    }

    private void changeValue(int value, int type) {
        value = Math.max(fMinimum, Math.min(fMaximum, value));
        if (value != fValue) {
            fValue = value;
            repaint();
            AdjustmentEvent e = new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value);
            for (AdjustmentListener l : new ArrayList<AdjustmentListener>(fListeners)) {
                l.adjustmentValueChanged(e);
            }
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        if (e.getID() == KeyEvent.KEY_PRESSED && isEnabled()) {
            int code = e.getKeyCode();
            if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_DOWN) {
                changeValue(fValue - getUnitIncrement(), AdjustmentEvent.UNIT_DECREMENT);
            } else if (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_UP) {
                changeValue(fValue + getUnitIncrement(), AdjustmentEvent.UNIT_INCREMENT);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Dimension size = getSize();
        int thumb = sliderThumbLength();
        int range = Math.max(1, fMaximum - fMinimum);
        int pos = (along(size) - thumb) * (fValue - fMinimum) / range;
        g.setColor(Color.gray);
        if (fOrientation == HORIZONTAL) {
            g.drawLine(thumb / 2, size.height / 2, size.width - thumb / 2, size.height / 2);
            g.setColor(isEnabled() ? Color.darkGray : Color.lightGray);
            g.fillRect(pos, 2, thumb, size.height - 4);
        } else {
            g.drawLine(size.width / 2, thumb / 2, size.width / 2, size.height - thumb / 2);
            g.setColor(isEnabled() ? Color.darkGray : Color.lightGray);
            g.fillRect(2, pos, size.width - 4, thumb);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return fOrientation == HORIZONTAL ? new Dimension(100, 16) : new Dimension(16, 100);
    }

    /** Whether the slider takes the keyboard focus. */
    public void setFocusBehavior(boolean takesFocus) {
        setFocusable(takesFocus);
    }

    /** Sets whether the slider is drawn as focused; returns what it was. */
    public boolean setFocusState(boolean focused) {
        boolean old = fFocusState;
        fFocusState = focused;
        return old;
    }

    public int getOrientation() {
        return fOrientation;
    }

    public void setMinimum(int min) {
        fMinimum = min;
        repaint();
    }

    public int getMinimum() {
        return fMinimum;
    }

    public void setMaximum(int max) {
        fMaximum = max;
        repaint();
    }

    public int getMaximum() {
        return fMaximum;
    }

    public void setUnitIncrement(int u) {
        fUnit = u;
    }

    public int getUnitIncrement() {
        return fUnit;
    }

    public void setBlockIncrement(int b) {
        fBlock = b;
    }

    public int getBlockIncrement() {
        return fBlock;
    }

    public void setVisibleAmount(int v) {
        fVisible = v;
    }

    public int getVisibleAmount() {
        return fVisible;
    }

    public void setValue(int v) {
        fValue = Math.max(fMinimum, Math.min(fMaximum, v));
        repaint();
    }

    public int getValue() {
        return fValue;
    }

    public void addAdjustmentListener(AdjustmentListener l) {
        fListeners.add(l);
    }

    public void removeAdjustmentListener(AdjustmentListener l) {
        fListeners.remove(l);
    }
}
