// Stand-in for the maker's Swing extension MJDialog: a plain JDialog.
package com.mathworks.mwswing;

public class MJDialog extends javax.swing.JDialog {
    public MJDialog() {
        super();
    }

    public MJDialog(java.awt.Frame a0) {
        super(a0);
    }

    public MJDialog(java.awt.Frame a0, boolean a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Frame a0, java.lang.String a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Frame a0, java.lang.String a1, boolean a2) {
        super(a0, a1, a2);
    }

    public MJDialog(java.awt.Frame a0, java.lang.String a1, boolean a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }

    public MJDialog(java.awt.Dialog a0) {
        super(a0);
    }

    public MJDialog(java.awt.Dialog a0, boolean a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Dialog a0, java.lang.String a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Dialog a0, java.lang.String a1, boolean a2) {
        super(a0, a1, a2);
    }

    public MJDialog(java.awt.Dialog a0, java.lang.String a1, boolean a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }

    public MJDialog(java.awt.Window a0) {
        super(a0);
    }

    public MJDialog(java.awt.Window a0, java.awt.Dialog.ModalityType a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Window a0, java.lang.String a1) {
        super(a0, a1);
    }

    public MJDialog(java.awt.Window a0, java.lang.String a1, java.awt.Dialog.ModalityType a2) {
        super(a0, a1, a2);
    }

    public MJDialog(java.awt.Window a0, java.lang.String a1, java.awt.Dialog.ModalityType a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }

    /** Whether Escape closes the dialog, as its close box does. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        javax.swing.KeyStroke escape = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0);
        if (enabled) {
            getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "closeOnEscape");
            getRootPane().getActionMap().put("closeOnEscape", new javax.swing.AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispatchEvent(new java.awt.event.WindowEvent(MJDialog.this, java.awt.event.WindowEvent.WINDOW_CLOSING));
                }
            });
        } else {
            getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).remove(escape);
        }
    }
}
