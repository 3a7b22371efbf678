// Stand-in for the maker's Swing extension MJTextField: a plain JTextField.
package com.mathworks.mwswing;

public class MJTextField extends javax.swing.JTextField {
    public MJTextField() {
        super();
    }

    public MJTextField(java.lang.String a0) {
        super(a0);
    }

    public MJTextField(int a0) {
        super(a0);
    }

    public MJTextField(java.lang.String a0, int a1) {
        super(a0, a1);
    }

    public MJTextField(javax.swing.text.Document a0, java.lang.String a1, int a2) {
        super(a0, a1, a2);
    }
}
