// Stand-in for the maker's Swing extension MJToggleButton: a plain JToggleButton.
package com.mathworks.mwswing;

public class MJToggleButton extends javax.swing.JToggleButton {
    public MJToggleButton() {
        super();
    }

    public MJToggleButton(javax.swing.Icon a0) {
        super(a0);
    }

    public MJToggleButton(javax.swing.Icon a0, boolean a1) {
        super(a0, a1);
    }

    public MJToggleButton(java.lang.String a0) {
        super(a0);
    }

    public MJToggleButton(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }

    public MJToggleButton(javax.swing.Action a0) {
        super(a0);
    }

    public MJToggleButton(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }

    public MJToggleButton(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }

    private boolean fAutoMnemonicEnabled = true;

    /** Whether a mnemonic is taken from the label; stored only, as this button takes none. */
    public void setAutoMnemonicEnabled(boolean enabled) {
        fAutoMnemonicEnabled = enabled;
    }
}
