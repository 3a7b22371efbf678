// Stand-in for the maker's Swing extension MJLabel: a plain JLabel whose text may mark its mnemonic with "&".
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

    /** Whether the label shows its whole text as its tool tip while the text is cut short. */
    public void setTipWhenTruncatedEnabled(boolean enabled) {
        putClientProperty("TipWhenTruncated", Boolean.valueOf(enabled));
    }

    @Override
    public String getToolTipText() {
        String text = getText();
        if (Boolean.TRUE.equals(getClientProperty("TipWhenTruncated")) && text != null
                && getFontMetrics(getFont()).stringWidth(text) > getWidth() - getInsets().left - getInsets().right) {
            return text;
        }
        return super.getToolTipText();
    }

    /** Armed (while the mnemonic key is held) the label underlines its mnemonic; otherwise it does not. */
    public void setArmed(boolean armed) {
        setDisplayedMnemonicIndex(armed && getText() != null
            ? getText().toUpperCase().indexOf(Character.toUpperCase((char) getDisplayedMnemonic())) : -1);
    }

    /** With mnemonic false the text shows as it is, "&" included; with true as setText(String). */
    public void setText(String text, boolean mnemonic) {
        if (mnemonic) {
            setText(text);
        } else {
            super.setText(text);
        }
    }

    /** "&Run" shows as "Run", with R as the mnemonic; "&&" shows one "&". */
    public void setText(String text) {
        int at = text == null ? -1 : text.replace("&&", "\0\0").indexOf('&');
        super.setText(MJUtilities.exciseAmpersand(text));
        if (at >= 0 && at + 1 < text.length()) {
            setDisplayedMnemonic(text.charAt(at + 1));
        }
    }
}
