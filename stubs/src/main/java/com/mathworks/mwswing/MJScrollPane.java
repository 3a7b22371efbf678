// Stand-in for the maker's Swing extension MJScrollPane: a plain JScrollPane.
package com.mathworks.mwswing;

public class MJScrollPane extends javax.swing.JScrollPane {
    public MJScrollPane(java.awt.Component a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJScrollPane(java.awt.Component a0) {
        super(a0);
    }

    public MJScrollPane(int a0, int a1) {
        super(a0, a1);
    }

    public MJScrollPane() {
        super();
    }

    /** Whether the view is scrolled to its end. */
    public boolean isAtBottom() {
        javax.swing.BoundedRangeModel model = getVerticalScrollBar().getModel();
        return model.getValue() + model.getExtent() >= model.getMaximum();
    }
}
