package com.mathworks.mde.explorer.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * BusyAffordance. Implements the look and feel of a rotating busy affordance.
 */
public class BusyAffordance {

    /** a panel used as the affordance's UI component*/
    private final MJPanel fPanel = new MJPanel(){

        // super is not called, so no background is painted. Together with setOpaque(false), only
        // the dots are drawn.
        @Override
        public void paintComponent( Graphics g ){
            paintAffordance((Graphics2D)g);
        }

        // the size of affordance is fixed; don't allow the layout managers to resize it
        @Override
        public Dimension getMinimumSize(){ return new Dimension(16,16); }
        @Override
        public Dimension getMaximumSize(){ return getMinimumSize(); }
        @Override
        public Dimension getPreferredSize(){ return getMinimumSize(); }
    };

    /** array holding the colors of the affordance's points*/
    private final Color[] fColors;

    /**the positions of the 8 points of the affordance*/
    private final Point[] fPoints;

    /** used as a callback, which decrements the
     * color index and repaints the affordance*/
    private Timer fTimer;

    /** an index into the colors array (fColors[fIndex] is
     * the color of the first point painted)*/
    private int fIndex;

    /** time between the animation frames in ms*/
    private static final int DELAY = 60;

    /**
     * Creates a new instance of BusyAffordance. The new instance doesn't run, you have
     * to set it to animate by calling the <CODE>start</CODE> method.
     * <p/>
     * For example the code
     * <code><pre>
     *      new BusyAffordance(Color.white, Color.black).start();
     *</pre></code>
     * animates the affordance with a smooth transition
     * from white to black colors for the affordance's dots.
     */
    public BusyAffordance( Color startColor, Color endColor ){

        // Non-opaque so the container shows through around the dots.
        fPanel.setOpaque(false);

        // precompute the colors of the animation: fColors[7] is startColor,
        // fColors[0] is endColor and the colors in between step linearly
        // from startColor towards endColor.
        fColors = new Color[8];
        fColors[7] = startColor;
        fColors[0] = endColor;

        // per-step change of red, green, blue
        final int red = (endColor.getRed() - startColor.getRed()) / (fColors.length - 1);
        final int green = (endColor.getGreen() - startColor.getGreen()) / (fColors.length - 1);
        final int blue = (endColor.getBlue() - startColor.getBlue()) / (fColors.length - 1);

        // calculates the colors, clamping the values between 0 and 255
        for(int i = fColors.length - 2; i >= 1; i--){
            // Each color builds on the one above it, so the loop must run downward from
            // fColors.length - 2.
            fColors[i] = new Color(
                    Math.min(255, Math.max(0, fColors[i + 1].getRed() + red)),
                    Math.min(255, Math.max(0, fColors[i + 1].getGreen() + green)),
                    Math.min(255, Math.max(0, fColors[i + 1].getBlue() + blue)));
        }

        fPoints = new Point[]{
                new Point(6, 0), new Point(10, 2), new Point(12, 6), new Point(10, 10),
                new Point(6, 12), new Point(2, 10), new Point(0, 6), new Point(2, 2)
        };
    }

    /**
     * Starts the timer used to animate the affordance.
     */
    public void start(){
        // fTimer is only read and written on the event dispatch thread, so a second start() does
        // not create a second timer. Swing timers also fire on that thread.
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run(){
                if(fTimer == null){
                    fTimer = new Timer(DELAY, new ActionListener(){
                        public void actionPerformed( ActionEvent evt ){
                            // Decrementing with wrap from 0 to 7 passes each color on to the next
                            // point, so the pattern rotates one point per tick.
                            fIndex = fIndex == 0 ? fColors.length - 1 : fIndex - 1;
                            fPanel.revalidate();
                            fPanel.repaint();
                        }
                    });
                    fTimer.start();
                }
            }
        });
    }

    /**
     * @return non-null <CODE>JComponent</CODE> representing a GUI affordance.
     */
    public JComponent getComponent(){
        return fPanel;
    }

    /**
     * Stops the affordance.
     */
    public void stop(){
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run(){
                if(fTimer != null){
                    fTimer.stop();
                    fTimer = null;
                }
            }
        });
    }


    /**
     * Paints the affordance
     *
     * @param g
     */
    private void paintAffordance( Graphics2D g ){
        // Point i gets fColors[(fIndex + i) % 8]; k wraps to 0 after the last color.
        for(int i = 0, k = fIndex; i < fPoints.length; i++, k = k == fColors.length - 1 ? 0 : k + 1){
            g.setColor(fColors[k]);
            // The two overlapping rectangles draw a 4x4 dot with its corners cut off. With points
            // up to 12, every dot fits in the 16x16 panel.
            g.fill(new Rectangle2D.Double(fPoints[i].getX() + 1, fPoints[i].getY(), 2, 4));
            g.fill(new Rectangle2D.Double(fPoints[i].getX(), fPoints[i].getY() + 1, 4, 2));
        }
    }
}
