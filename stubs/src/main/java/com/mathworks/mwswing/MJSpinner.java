// Stand-in for the maker's Swing extension MJSpinner: a plain JSpinner.
package com.mathworks.mwswing;

public class MJSpinner extends javax.swing.JSpinner {
    public MJSpinner(javax.swing.SpinnerModel a0) {
        super(a0);
    }

    public MJSpinner() {
        super();
    }

    /** The name a screen reader gives the spinner's text field. */
    public void setDefaultEditorAccessibleName(String name) {
        if (getEditor() instanceof javax.swing.JSpinner.DefaultEditor) {
            ((javax.swing.JSpinner.DefaultEditor) getEditor()).getTextField().getAccessibleContext().setAccessibleName(name);
        }
    }
}
