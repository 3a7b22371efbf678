package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/**
 * Implement a slider with availability/tick marks
 */
public class SimSlider extends MWSlider {

    /** Height of tick mark on paint. */
    private final int TICK_HEIGHT = 4;

    /** Height of the tick area below the slider. */
    private final int TICK_AREA_HEIGHT = TICK_HEIGHT + 2;

    /** Flag for calculating preferred size */
    private boolean fIsPainting;

    /** Rectangle for holding the painting of the block availablity info */
    private Rectangle fTickArea;

    /** Color for focus behavior */
    private Color fFocusColor;

    /** Length of slider on long axis */
    private int fSliderLength;

    /** Our tool tip */
    private MWToolTip fToolTip;


    /**
     * Construct a SimSlider that represents the specified integer values.
     * @param orientation orientation of the slider
     * @param value current value
     * @param min minimum
     * @param max maximum
     * @param length of slider on the long axis
     * @param tipString text of tip
     */
    public SimSlider(int orientation, int value, int min, int max, int length, String tipString) {
        super(orientation, value, min, max);

        // The preferred length of the slider
        fSliderLength = length;

        // Don't let editable decorations prevent me from drawing a focus border
        setFocusBehavior(false);
        setForeground(Decorations.getColor(11));

        // Allocate our tool tip
        Dimension dim = getPreferredSize();
        fToolTip = new MWToolTip(this, tipString, 0, 0, dim.width, dim.height);
    }

    /**
     * @param e key event
     * @see MWSlider
     */
    public void processKeyEvent(KeyEvent e) {
        // While fIsPainting is set, getSize() reports the height without the tick strip, so the
        // superclass works only in the area above the ticks.
        fIsPainting = true;
        super.processKeyEvent(e);
        fIsPainting = false;
    }

    /**
     * @return the preferred size of this component
     * @see MWSlider
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (getOrientation() == SwingConstants.VERTICAL) {
            d.height = fSliderLength;
        } else {
            d.width = fSliderLength;
        }
        // The tick strip is added below the slider on both orientations.
        d.setSize(d.width, d.height + TICK_AREA_HEIGHT);
        return d;
    }

    /**
     * @return size of the component
     */
    public Dimension getSize() {
        Dimension size = super.getSize();
        if (fIsPainting) {
            size.height = size.height - TICK_AREA_HEIGHT;
        }
        return size;
    }

    /**
     * 
     * @return the length of the slider, on the long axis
     */
    public int getSliderLength() {
        return fSliderLength;
    }

    /**
     * Set the length of the slider on the long axis
     * @param sliderLength
     */
    public void setSliderLength(int sliderLength) {
        // This only stores the value; getPreferredSize reads it on its next call.
        fSliderLength = sliderLength;
   }

    /**
     * @param g graphics
     * @see MWSlider
     */
    public void paint(Graphics g) {
        // The focus state is cleared during super.paint so the superclass draws no focus border; a
        // border over the whole component is drawn at the end.
        fIsPainting = true;
        boolean isFocused = setFocusState(false);
        super.paint(g);
        setFocusState(isFocused);
        fIsPainting = false;
        if (fTickArea == null) {
            fTickArea = new Rectangle();
        }
        Rectangle updateRect = g.getClipBounds();
        // The full size is read here, tick strip included, because the ticks go below the area the
        // superclass painted.
        Dimension size = super.getSize();
        // Now draw the tick marks
        fTickArea.x = 0;
        fTickArea.y = size.height - TICK_AREA_HEIGHT - 1;
        fTickArea.width = size.width;
        fTickArea.height = size.height;
        // The strip is repainted only when the clip touches it, and it is cleared first.
        if (fTickArea.intersects(updateRect)) {
            g.clearRect(fTickArea.x, fTickArea.y, fTickArea.width, fTickArea.height);
            // With a range of 0 or 1 the loop does not run, so there is no division by zero.
            int range = getMaximum() - getMinimum();
            int sliderW = sliderThumbLength();
            int ticksX = sliderW / 2;
            g.setColor(getForeground());
            for (int i = 1; i < range; i++) {
                // Spacing example: width 102, thumb 10 and range 4 give (102-2-10)*i/4 + 5, so
                // interior ticks fall at x = 27, 50 and 72.
                int tickX = (size.width - 2 - sliderW) * i / range + (ticksX - 1) + 1;
                g.drawLine(tickX, size.height - TICK_HEIGHT - 1, tickX, size.height -2 );
            }
            // The end ticks are drawn here, so the loop leaves out i = 0 and i = range.
            g.drawLine(ticksX, size.height - TICK_HEIGHT - 1, ticksX, size.height -2 );
            int x2 = size.width - ticksX - 1 - 2;
            g.drawLine(x2, size.height - TICK_HEIGHT - 1, x2, size.height -2 );
        }
        if (isFocused) {
            // The focus color is worked out on the first focused paint and then cached, so later
            // background changes do not affect it.
            if (fFocusColor == null) {
                Color bg = getBackground();
                Color x = PlatformInfo.getAppearance() == 2 ? Color.black : Color.gray;
                int dr = Math.abs(x.getRed() - bg.getRed());
                int dg = Math.abs(x.getGreen() - bg.getGreen());
                int db = Math.abs(x.getBlue() - bg.getBlue());
                // If every channel is within 0x10 of the background, the border would be nearly
                // invisible, so a fixed mid gray is used.
                if (dr < 0x10 && dg < 0x10 && db < 0x10) {
                    x = new Color(0x94, 0x94, 0x94);
                }
                fFocusColor = x;
            }

            // Now draw the focus border over the thumb as well
            g.setColor(fFocusColor);
            g.drawRect(0, 0, size.width - 1, size.height - 1);
        }
   }

    /**
     * @param pt point where to move the slider to
     * @see MWSlider
     */
    protected void moveIt(Point pt) {
        fIsPainting = true;
        super.moveIt(pt);
        fIsPainting = false;
    }

    /**
     * @return 1
     * @see MWSlider
     */
    public int getBlockIncrement() {
        // Block and unit increments are both 1, so each key press moves by one value.
        return 1;
    }
    /**
     * @return 1
     * @see MWSlider
     */
    public int getUnitIncrement() {
        return 1;
    }
}
