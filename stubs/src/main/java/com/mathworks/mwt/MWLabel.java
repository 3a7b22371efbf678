// Stand-in for the maker's older toolkit label: a JLabel, aligned as the AWT label is (0 left, 1 centre,
// 2 right).
package com.mathworks.mwt;

public class MWLabel extends javax.swing.JLabel {
    public MWLabel() {
        super();
    }

    public void setAlignment(int alignment) {
        setHorizontalAlignment(alignment == 1 ? CENTER : alignment == 2 ? RIGHT : LEFT);
    }

    public MWLabel(String text) {
        super(text);
    }

    public MWLabel(String text, int alignment) {
        super(text);
        setAlignment(alignment);
    }
}
