// Stand-in for the maker's Swing extension MJSpinner: a plain JSpinner.
package com.mathworks.mwswing;

public class MJSpinner extends javax.swing.JSpinner {
    public MJSpinner(javax.swing.SpinnerModel a0) {
        super(a0);
    }

    public MJSpinner() {
        super();
    }
}
