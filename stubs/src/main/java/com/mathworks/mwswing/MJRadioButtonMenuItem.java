// Stand-in for the maker's Swing extension MJRadioButtonMenuItem: a plain JRadioButtonMenuItem.
package com.mathworks.mwswing;

public class MJRadioButtonMenuItem extends javax.swing.JRadioButtonMenuItem {
    public MJRadioButtonMenuItem() {
        super();
    }

    public MJRadioButtonMenuItem(javax.swing.Icon a0) {
        super(a0);
    }

    public MJRadioButtonMenuItem(java.lang.String a0) {
        super(a0);
    }

    public MJRadioButtonMenuItem(javax.swing.Action a0) {
        super(a0);
    }

    public MJRadioButtonMenuItem(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }

    public MJRadioButtonMenuItem(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }

    public MJRadioButtonMenuItem(javax.swing.Icon a0, boolean a1) {
        super(a0, a1);
    }

    public MJRadioButtonMenuItem(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }
}
