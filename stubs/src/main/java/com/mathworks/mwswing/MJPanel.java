// Stand-in for the maker's Swing extension MJPanel: a plain JPanel.
package com.mathworks.mwswing;

public class MJPanel extends javax.swing.JPanel {
    public MJPanel(java.awt.LayoutManager a0, boolean a1) {
        super(a0, a1);
    }

    public MJPanel(java.awt.LayoutManager a0) {
        super(a0);
    }

    public MJPanel(boolean a0) {
        super(a0);
    }

    public MJPanel() {
        super();
    }
}
