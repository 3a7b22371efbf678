/*
 * Wraps a Swing toggle button that paints itself by hand in four looks, chosen on each paint:
 * pressed, hovered, selected and normal. Mouse listeners set two flags shared with the painting
 * code and request a repaint, so the next paint picks the matching look. The ButtonGroup passed in
 * keeps selection exclusive, and an action listener runs the caller's code. The painting helpers
 * draw background bands and edges, then call paintTextAndIcon to lay the label over them.
 * Preferred, minimum and maximum sizes are all the measured label width plus padding, so the
 * button keeps a fixed size.
 */
package com.mathworks.mde.explorer.widgets;

import com.mathworks.mwswing.MJToggleButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Holds the button instead of extending it, exposing only the component and its selection state.
 */
public final class ViewToggleButton {

    private final MJToggleButton fComponent;
    /**
     * True while the pointer is over the button; set by enter, move and drag, and cleared only by
     * exit.
     */
    private boolean fHover;
    /**
     * True between mouse press and release; for an unselected button, paintComponent gives it
     * priority over fHover.
     */
    private boolean fPressed;

    /**
     * The button joins group, so selecting it deselects the group's other members; code runs on
     * each of the button's action events.
     */
    public ViewToggleButton(final String label, final Icon icon, final ButtonGroup group,
                            final Runnable code) {
        this.fComponent = new MJToggleButton(label, icon) {

            @Override
            public Dimension getPreferredSize() {
                // getGraphics returns null until the button is displayable, so the default size is
                // used before it is shown.
                final Graphics graphics = this.getGraphics();
                if (graphics == null) {
                    return super.getPreferredSize();
                }
                try {
                    // Width is the label's measured width plus 36 pixels of padding, so a 50-pixel
                    // label gives 86; height stays the default.
                    return new Dimension(
                        (int) this.getFont().getStringBounds(
                                this.getText(),
                                ((Graphics2D) graphics).getFontRenderContext()).getWidth() + 36,
                        (int) super.getPreferredSize().getHeight());
                } finally {
                    // The context obtained from getGraphics is released here even if measuring
                    // throws.
                    graphics.dispose();
                }
            }

            @Override
            public Dimension getMaximumSize() {
                // Minimum and maximum both equal the preferred size, so layouts neither stretch
                // nor shrink the button.
                return this.getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return this.getPreferredSize();
            }

            // The border is left blank because every look drawn in paintComponent paints its own
            // outer edge.
            @Override
            public void paintBorder(final Graphics graphics) {
                // Do nothing
            }

            @Override
            public void paintComponent(final Graphics graphics) {
                final Graphics2D g2 = (Graphics2D) graphics;
                // The order of checks sets priority: a pressed unselected button is shaded, a
                // hovered unselected one is lit, and otherwise it gets the selected or normal
                // look; a selected button ignores hover and press.
                if (fPressed && !this.isSelected()) {
                    paintShadedButton(g2);
                } else {
                    if (fHover && !this.isSelected()) {
                        // The drop line sits at a third of the height less one, so a height of 24
                        // puts it at y=7.
                        paintButton(
                                g2,
                                this.getHeight() / 3 - 1,
                                new Color(245, 245, 245),
                                new Color(239, 239, 239),
                                new Color(224, 224, 224),
                                new Color(211, 211, 211),
                                new Color(228, 228, 228),
                                new Color(253, 253, 253),
                                new Color(82, 82, 82));
                        // Drawn after paintButton, this outline lies one pixel inside every edge
                        // of the finished button.
                        g2.setColor(new Color(255, 255, 235));
                        g2.draw(new Rectangle2D.Double(1, 1, this.getWidth() - 3,
                                this.getHeight() - 3));
                    } else {
                        if (this.isSelected()) {
                            // Selected look: an outer gray frame, three graded lines under the top
                            // edge, side lines from y=4, then a filled interior.
                            g2.setColor(new Color(128, 128, 128));
                            g2.drawLine(0, 0, this.getWidth(), 0);
                            g2.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
                            g2.drawLine(0, 0, 0, this.getHeight());
                            g2.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());
                            final int right = this.getWidth() - 2;
                            g2.setColor(new Color(172, 180, 200));
                            final int left = 1;
                            g2.drawLine(left, 1, right, 1);
                            g2.setColor(new Color(189, 195, 212));
                            g2.drawLine(left, 2, right, 2);
                            g2.setColor(new Color(223, 227, 236));
                            g2.drawLine(left, 3, right, 3);
                            g2.drawLine(left, 4, left, this.getHeight() - 2);
                            g2.drawLine(right, 4, right, this.getHeight() - 2);
                            g2.setColor(new Color(240, 242, 248));
                            // Fills the interior rows 4 through height-3, leaving the bottom frame
                            // line showing.
                            g2.fillRect(left + 1, 4, right - left, this.getHeight() - 6);
                            paintTextAndIcon(g2, Color.BLACK);
                        } else {
                            // Normal.
                            g2.setColor(Color.WHITE);
                            // Normal look: a white top line, a lighter upper half and a darker
                            // lower half, with side edges lighter above the middle and darker
                            // below it.
                            g2.drawLine(0, 0, this.getWidth() - 1, 0);
                            g2.setColor(new Color(231, 231, 231));
                            g2.fillRect(1, 1, this.getWidth() - 2, this.getHeight() / 2);
                            g2.setColor(new Color(206, 206, 206));
                            g2.fillRect(1, this.getHeight() / 2 + 1, this.getWidth() - 2,
                                    this.getHeight() / 2 - 1);
                            g2.setColor(new Color(198, 198, 198));
                            g2.drawLine(0, 1, 0, this.getHeight() / 2 + 1);
                            g2.drawLine(this.getWidth() - 1, 1, this.getWidth() - 1,
                                    this.getHeight() / 2 + 1);
                            g2.setColor(new Color(140, 140, 140));
                            g2.drawLine(0, this.getHeight() / 2 + 1, 0, this.getHeight());
                            g2.drawLine(this.getWidth() - 1, this.getHeight() / 2 + 1, this.getWidth() - 1,
                                    this.getHeight());
                            g2.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
                            paintTextAndIcon(g2, Color.BLACK);
                        }
                    }
                }
            }
        };

        // Movement and dragging re-assert hover; each change requests revalidation and a repaint,
        // so paintComponent shows the new look.
        this.fComponent.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(final MouseEvent event) {
                fHover = true;
                fComponent.revalidate();
                fComponent.repaint();
            }

            public void mouseMoved(final MouseEvent event) {
                fHover = true;
                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        // Enter and exit drive fHover, and press and release drive fPressed; paintComponent reads
        // both on the next repaint.
        this.fComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent event) {
                fHover = true;
                fComponent.revalidate();
                fComponent.repaint();
            }

            @Override
            public void mouseExited(final MouseEvent event) {
                fHover = false;
                fComponent.revalidate();
                fComponent.repaint();
            }

            @Override
            public void mousePressed(final MouseEvent event) {
                fPressed = true;
                fComponent.revalidate();
                fComponent.repaint();
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                fPressed = false;
                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        group.add(this.fComponent);

        // Runs the caller's code for each action event fired by the button.
        this.fComponent.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                code.run();
            }
        });
    }

    /**
     * Callers add this to their layouts; it is the same button instance for the object's whole
     * lifetime.
     */
    public JComponent getComponent() {
        return this.fComponent;
    }

    public boolean isSelected() {
        return this.fComponent.isSelected();
    }

    /**
     * Goes through the button model, so setting a group member to true deselects the others in its
     * group.
     */
    public void setSelected(final boolean selected) {
        this.fComponent.setSelected(selected);
    }

    /**
     * Draws two vertical gradient bands split by a one-pixel line at dropLinePos: color1 to color2
     * above it, color3 to color4 from dropLinePos+1 to the bottom, then the highlight outline and
     * the label. With height 24 and dropLinePos 7, the lower band covers y=8 to 24.
     */
    private void paintButton(final Graphics2D g2, final double dropLinePos,
                             final Color color1, final Color color2,
                             final Color line, final Color color3,
                             final Color color4, final Color highlight,
                             final Color textColor) {
        final Paint paint = g2.getPaint();
        final Rectangle2D upperRECT = new Rectangle2D.Double(0, 0,
                this.fComponent.getWidth(), dropLinePos);
        g2.setPaint(new GradientPaint(new Point2D.Double(upperRECT.getX(), upperRECT.getY()),
                color1, new Point2D.Double(upperRECT.getX(),
                upperRECT.getY() + upperRECT.getHeight()), color2));
        g2.fill(upperRECT);
        g2.setPaint(paint);
        g2.setColor(line);
        g2.draw(new Line2D.Double(upperRECT.getX(), upperRECT.getY()
                + upperRECT.getHeight(), upperRECT.getX() + upperRECT.getWidth(),
                upperRECT.getY() + upperRECT.getHeight()));
        g2.setPaint(new GradientPaint(new Point2D.Double(upperRECT.getX(),
                upperRECT.getY() + upperRECT.getHeight() + 1), color3, new Point2D.Double(upperRECT
                .getX(), this.fComponent.getHeight()), color4));
        g2.fill(new Rectangle2D.Double(upperRECT.getX(), upperRECT.getY()
                + upperRECT.getHeight() + 1, upperRECT.getWidth(), this.fComponent
                .getHeight()
                - (upperRECT.getY() + upperRECT.getHeight() + 1)));
        g2.setColor(highlight);
        // The outline uses width-1 and height-1 so the stroke lands on the last pixel column and
        // row.
        g2.draw(new Rectangle2D.Double(0, 0, this.fComponent.getWidth() - 1,
                this.fComponent.getHeight() - 1));
        paintTextAndIcon(g2, textColor);
    }

    /**
     * Without an icon the text is centered, so width 86 and text width 50 give x=18. With an icon,
     * the icon sits at x=4, centered vertically, and the text starts at 10 plus the icon width, 6
     * pixels after the icon.
     */
    private void paintTextAndIcon(final Graphics2D g2, final Color color) {
        g2.setColor(color);
        final Rectangle2D bounds = this.fComponent.getFont().getStringBounds(
                this.fComponent.getText(), g2.getFontRenderContext());
        int x = (int) (this.fComponent.getWidth() / 2 - bounds.getWidth() / 2);
        if (this.fComponent.getIcon() != null) {
            this.fComponent.getIcon().paintIcon(
                    this.fComponent,
                    g2,
                    4,
                    this.fComponent.getHeight() / 2
                            - this.fComponent.getIcon().getIconHeight() / 2);
            x = 10 + this.fComponent.getIcon().getIconWidth();
        }
        // The baseline is half the height plus half the ascent, in integer arithmetic, so height
        // 24 and ascent 12 give y=18, roughly centering the glyphs vertically.
        g2.drawString(this.fComponent.getText(), x,
                (int) (float) (this.fComponent.getHeight() / 2 + g2.getFontMetrics()
                        .getAscent() / 2));
    }

    /**
     * Returns a slightly bluer gray: red c, green c*1.03 and blue c*1.08, truncated, so gray(123)
     * is (123, 126, 132). Blue passes 255 when c is above 236, which Color rejects, so c must stay
     * at or below 236.
     */
    private static Color gray(final int c) {
        return new Color(c, (int) (c * 1.03), (int) (c * 1.08));
    }

    /**
     * Builds the pressed look from the top down: dark lines at y=1 and y=2, three gradient bands
     * of about a third of the height each, a light line at height-2, then a dark outline drawn
     * last over the edges. For height 24, the upper band covers y=3 to 8, the line sits at 8, the
     * middle band covers 9 to 17 and the lower band starts at 17.
     */
    private void paintShadedButton(final Graphics2D g2) {
        final Paint paint = g2.getPaint();
        g2.setColor(gray(123));
        g2.draw(new Line2D.Double(0, 1, this.fComponent.getWidth(), 1));
        g2.setColor(gray(157));
        g2.draw(new Line2D.Double(0, 2, this.fComponent.getWidth(), 2));
        // The upper band starts below the two top lines, so its height is reduced by 3 to end near
        // one third of the height.
        final Rectangle2D upperRECT = new Rectangle2D.Double(0, 3,
                this.fComponent.getWidth(), (this.fComponent.getHeight() / 3) - 3);
        g2.setPaint(new GradientPaint(new Point2D.Double(upperRECT.getX(), upperRECT
                .getY()), gray(188), new Point2D.Double(upperRECT.getX(), upperRECT
                .getY()
                + upperRECT.getHeight()), gray(187)));
        g2.fill(upperRECT);
        g2.setPaint(paint);
        g2.setColor(gray(171));
        g2.draw(new Line2D.Double(upperRECT.getX(), upperRECT.getY()
                + upperRECT.getHeight(), upperRECT.getX() + upperRECT.getWidth(),
                upperRECT.getY() + upperRECT.getHeight()));

        // The middle band begins one pixel below the separator line.
        final Rectangle2D midRECT = new Rectangle2D.Double(upperRECT.getX(),
                upperRECT.getY() + upperRECT.getHeight() + 1, this.fComponent
                .getWidth(), this.fComponent.getHeight() / 3);
        g2.setPaint(new GradientPaint(new Point2D.Double(midRECT.getX(), midRECT
                .getY()), gray(157), new Point2D.Double(midRECT.getX(), midRECT
                .getY()
                + midRECT.getHeight()), gray(170)));
        g2.fill(midRECT);

        final Rectangle2D lowerRECT = new Rectangle2D.Double(midRECT.getX(),
                midRECT.getY() + midRECT.getHeight(), midRECT.getWidth(),
                this.fComponent.getHeight() / 3);
        g2.setPaint(new GradientPaint(new Point2D.Double(lowerRECT.getX(), lowerRECT
                .getY()), gray(176), new Point2D.Double(lowerRECT.getX(), lowerRECT
                .getY()
                + lowerRECT.getHeight()), gray(196)));
        g2.fill(lowerRECT);

        g2.setColor(gray(190));
        g2.draw(new Line2D.Double(0, this.fComponent.getHeight() - 2,
                this.fComponent.getWidth(), this.fComponent.getHeight() - 2));

        // The outline is drawn after the bands so they do not cover the frame.
        g2.setColor(gray(88));
        g2.draw(new Rectangle2D.Double(0, 0, this.fComponent.getWidth() - 1,
                this.fComponent.getHeight() - 1));
        paintTextAndIcon(g2, Color.BLACK);
    }
}
