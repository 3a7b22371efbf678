// Stand-in for the maker's Swing extension MJFrame: a plain JFrame.
package com.mathworks.mwswing;

public class MJFrame extends javax.swing.JFrame {
    public MJFrame(String title) {
        super(title);
    }

    public MJFrame() {
        super();
    }

    public MJFrame(java.awt.GraphicsConfiguration a0) {
        super(a0);
    }

    public MJFrame(java.lang.String a0, java.awt.GraphicsConfiguration a1) {
        super(a0, a1);
    }

    /** The frame that holds the component, or null. */
    public static MJFrame getFrame(java.awt.Component c) {
        java.awt.Window w = c instanceof java.awt.Window ? (java.awt.Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
        return w instanceof MJFrame ? (MJFrame) w : null;
    }

    /** The native window handle: there is none here. */
    public int getHWnd() {
        return 0;
    }

    /** Escape closes the frame when enabled. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        javax.swing.KeyStroke escape = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0);
        javax.swing.InputMap map = getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (enabled) {
            map.put(escape, "closeOnEscape");
            getRootPane().getActionMap().put("closeOnEscape", new javax.swing.AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispatchEvent(new java.awt.event.WindowEvent(MJFrame.this, java.awt.event.WindowEvent.WINDOW_CLOSING));
                }
            });
        } else {
            map.remove(escape);
        }
    }
}
