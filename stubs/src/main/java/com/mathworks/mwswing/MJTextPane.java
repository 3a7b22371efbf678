// Stand-in for the maker's Swing extension MJTextPane: a plain JTextPane.
package com.mathworks.mwswing;

public class MJTextPane extends javax.swing.JTextPane {
    public MJTextPane() {
        super();
    }

    public MJTextPane(javax.swing.text.StyledDocument a0) {
        super(a0);
    }
}
