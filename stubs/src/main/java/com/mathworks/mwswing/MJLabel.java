// Stand-in for the maker's Swing extension MJLabel: a plain JLabel.
package com.mathworks.mwswing;

public class MJLabel extends javax.swing.JLabel {
    public MJLabel(java.lang.String a0, javax.swing.Icon a1, int a2) {
        super(a0, a1, a2);
    }

    public MJLabel(java.lang.String a0, int a1) {
        super(a0, a1);
    }

    public MJLabel(java.lang.String a0) {
        super(a0);
    }

    public MJLabel(javax.swing.Icon a0, int a1) {
        super(a0, a1);
    }

    public MJLabel(javax.swing.Icon a0) {
        super(a0);
    }

    public MJLabel() {
        super();
    }

    /** Armed (while the mnemonic key is held) the label underlines its mnemonic; otherwise it does not. */
    public void setArmed(boolean armed) {
        setDisplayedMnemonicIndex(armed && getText() != null
            ? getText().toUpperCase().indexOf(Character.toUpperCase((char) getDisplayedMnemonic())) : -1);
    }
}
