// Stand-in for the maker's widgets: the spinning mark shown while work goes on, with an optional
// text beside it.
package com.mathworks.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Draws twelve grey spokes that a 100 ms Swing timer advances one step per tick, wrapping at
 * twelve; the mark paints only while the timer runs. Shades rise by 14 from 80, so the current
 * spoke is 80 and the one before it 234.
 */
public class BusyAffordance {
    public enum AffordanceSize {
        SIZE_16x16(16),
        SIZE_32x32(32);

        private final int fSize;

        AffordanceSize(int size) {
            fSize = size;
        }
    }

    private final int fSize;
    private final JPanel fComponent;
    private final JComponent fMark;
    private final Timer fTimer;
    private int fStep;

    public BusyAffordance(AffordanceSize size) {
        this(size, null);
    }

    public BusyAffordance(AffordanceSize size, String text) {
        fSize = size.fSize;
        fMark = new JComponent() {
            protected void paintComponent(Graphics g) {
                if (fTimer.isRunning()) {
                    paintAffordance(g);
                }
            }
        };
        fMark.setPreferredSize(new Dimension(fSize, fSize));
        fComponent = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        fComponent.setOpaque(false);
        fComponent.add(fMark);
        if (text != null) {
            fComponent.add(new JLabel(text));
        }
        fTimer = new Timer(100, e -> {
            fStep = (fStep + 1) % 12;
            fMark.repaint();
        });
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void start() {
        fTimer.start();
    }

    /** Stops the spinning; the mark is then blank until the next start. */
    public void stop() {
        fTimer.stop();
        fMark.repaint();
    }

    /** Paints the mark's twelve spokes, the current one darkest, at the top left of the graphics. */
    public void paintAffordance(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(Math.max(1, fSize / 10f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        final double center = fSize / 2.0;
        for (int i = 0; i < 12; i++) {
            final double angle = Math.PI * 2 * i / 12;
            final int shade = 80 + 14 * ((i - fStep + 12) % 12);
            g2.setColor(new Color(shade, shade, shade));
            g2.drawLine((int) (center + Math.cos(angle) * fSize / 5), (int) (center + Math.sin(angle) * fSize / 5),
                        (int) (center + Math.cos(angle) * (fSize / 2 - 1)), (int) (center + Math.sin(angle) * (fSize / 2 - 1)));
        }
        g2.dispose();
    }
}
