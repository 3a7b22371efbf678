// Stand-in for the maker's older toolkit label: a JLabel.
package com.mathworks.mwt;

public class MWLabel extends javax.swing.JLabel {
    public MWLabel(String text) {
        super(text);
    }
}
