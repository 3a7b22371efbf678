// Stand-in for the maker's Swing extension MJSlider: a plain JSlider.
package com.mathworks.mwswing;

public class MJSlider extends javax.swing.JSlider {
    public MJSlider() {
        super();
    }

    public MJSlider(int a0) {
        super(a0);
    }

    public MJSlider(int a0, int a1) {
        super(a0, a1);
    }

    public MJSlider(int a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJSlider(int a0, int a1, int a2, int a3) {
        super(a0, a1, a2, a3);
    }

    public MJSlider(javax.swing.BoundedRangeModel a0) {
        super(a0);
    }
}
