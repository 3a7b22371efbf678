// Stand-in for the maker's Swing extension MJCornerGrip: the ridged corner at the bottom right of a window
// that shows where it can be resized.
package com.mathworks.mwswing;

public class MJCornerGrip extends javax.swing.JComponent {
    public MJCornerGrip() {
        setPreferredSize(new java.awt.Dimension(12, 12));
        javax.swing.event.MouseInputAdapter resizer = new javax.swing.event.MouseInputAdapter() {
            private java.awt.Point fStart;
            private java.awt.Dimension fStartSize;

            public void mousePressed(java.awt.event.MouseEvent e) {
                fStart = e.getLocationOnScreen();
                fStartSize = javax.swing.SwingUtilities.getWindowAncestor(MJCornerGrip.this).getSize();
            }

            public void mouseDragged(java.awt.event.MouseEvent e) {
                java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(MJCornerGrip.this);
                if (window == null || fStart == null) {
                    return;
                }
                int width = fStartSize.width + e.getXOnScreen() - fStart.x;
                int height = fStartSize.height + e.getYOnScreen() - fStart.y;
                if (fEnforceMinimumSize) {
                    width = Math.max(width, window.getMinimumSize().width);
                    height = Math.max(height, window.getMinimumSize().height);
                }
                window.setSize(width, height);
                window.validate();
            }
        };
        addMouseListener(resizer);
        addMouseMotionListener(resizer);
    }

    private boolean fEnforceMinimumSize;

    /** Whether resizing by the grip keeps the window at least at its minimum size. */
    public void setEnforceMinimumSize(boolean enforce) {
        fEnforceMinimumSize = enforce;
    }

    /** A grip that shows whether or not the window it sits in can be resized. */
    public static MJCornerGrip createAlwaysVisibleCornerGrip() {
        return new MJCornerGrip();
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(java.awt.Color.gray);
        int w = getWidth();
        int h = getHeight();
        for (int d = 3; d < Math.min(w, h); d += 4) {
            g.drawLine(w - d, h - 1, w - 1, h - d);
        }
    }
}
