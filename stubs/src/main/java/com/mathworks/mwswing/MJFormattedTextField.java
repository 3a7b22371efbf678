// Stand-in for the maker's Swing extension MJFormattedTextField: a plain JFormattedTextField.
package com.mathworks.mwswing;

public class MJFormattedTextField extends javax.swing.JFormattedTextField {
    public MJFormattedTextField() {
    }

    public MJFormattedTextField(AbstractFormatter formatter) {
        super(formatter);
    }
}
