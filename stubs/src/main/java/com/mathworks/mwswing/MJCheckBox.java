// Stand-in for the maker's Swing extension MJCheckBox: a plain JCheckBox.
package com.mathworks.mwswing;

public class MJCheckBox extends javax.swing.JCheckBox {
    public MJCheckBox() {
        super();
    }

    public MJCheckBox(javax.swing.Icon a0) {
        super(a0);
    }

    public MJCheckBox(javax.swing.Icon a0, boolean a1) {
        super(a0, a1);
    }

    public MJCheckBox(java.lang.String a0) {
        super(a0);
    }

    public MJCheckBox(javax.swing.Action a0) {
        super(a0);
    }

    public MJCheckBox(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }

    public MJCheckBox(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }

    public MJCheckBox(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }
}
