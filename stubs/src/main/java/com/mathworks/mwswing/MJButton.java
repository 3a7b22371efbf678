// Stand-in for the maker's Swing extension MJButton: a plain JButton whose text may mark its mnemonic with "&".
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

    /** "&Run" shows as "Run", with R as the mnemonic; "&&" shows one "&". */
    public void setText(String text) {
        int at = text == null ? -1 : text.replace("&&", "\0\0").indexOf('&');
        super.setText(MJUtilities.exciseAmpersand(text));
        if (at >= 0 && at + 1 < text.length()) {
            setMnemonic(text.charAt(at + 1));
        }
    }
}
