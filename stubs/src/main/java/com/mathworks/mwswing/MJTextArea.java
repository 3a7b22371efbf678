// Stand-in for the maker's Swing extension MJTextArea: a plain JTextArea.
package com.mathworks.mwswing;

public class MJTextArea extends javax.swing.JTextArea {
    public MJTextArea() {
        super();
    }

    public MJTextArea(java.lang.String a0) {
        super(a0);
    }

    public MJTextArea(int a0, int a1) {
        super(a0, a1);
    }

    public MJTextArea(java.lang.String a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJTextArea(javax.swing.text.Document a0) {
        super(a0);
    }

    public MJTextArea(javax.swing.text.Document a0, java.lang.String a1, int a2, int a3) {
        super(a0, a1, a2, a3);
    }
}
