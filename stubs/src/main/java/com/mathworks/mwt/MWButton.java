// Stand-in for the maker's older toolkit button: a JButton.
package com.mathworks.mwt;

public class MWButton extends javax.swing.JButton {
    public MWButton(String text) {
        super(text);
    }
}
