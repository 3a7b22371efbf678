// Stand-in for the maker's Swing extension MJButton: a plain JButton.
package com.mathworks.mwswing;

public class MJButton extends javax.swing.JButton {
    public MJButton() {
        super();
    }

    public MJButton(javax.swing.Icon a0) {
        super(a0);
    }

    public MJButton(java.lang.String a0) {
        super(a0);
    }

    public MJButton(javax.swing.Action a0) {
        super(a0);
    }

    public MJButton(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }

    /** A fly-over button shows its border and background only while the mouse is over it. */
    public void setFlyOverAppearance(boolean flyOver) {
        setRolloverEnabled(flyOver);
        setContentAreaFilled(!flyOver);
        setBorderPainted(!flyOver);
    }

    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }
}
