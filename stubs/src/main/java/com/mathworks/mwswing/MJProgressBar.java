// Stand-in for the maker's Swing extension MJProgressBar: a plain JProgressBar.
package com.mathworks.mwswing;

public class MJProgressBar extends javax.swing.JProgressBar {
    public MJProgressBar() {
        super();
    }

    public MJProgressBar(int a0) {
        super(a0);
    }

    public MJProgressBar(int a0, int a1) {
        super(a0, a1);
    }

    public MJProgressBar(int a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJProgressBar(javax.swing.BoundedRangeModel a0) {
        super(a0);
    }
}
