// Stand-in for the maker's Swing extension MJOptionPane: a plain JOptionPane.
package com.mathworks.mwswing;

public class MJOptionPane extends javax.swing.JOptionPane {
    public MJOptionPane() {
        super();
    }

    public MJOptionPane(java.lang.Object a0) {
        super(a0);
    }

    public MJOptionPane(java.lang.Object a0, int a1) {
        super(a0, a1);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3) {
        super(a0, a1, a2, a3);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3, java.lang.Object[] a4) {
        super(a0, a1, a2, a3, a4);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3, java.lang.Object[] a4, java.lang.Object a5) {
        super(a0, a1, a2, a3, a4, a5);
    }
}
