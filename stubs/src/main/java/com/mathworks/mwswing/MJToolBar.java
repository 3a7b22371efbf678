// Stand-in for the maker's Swing extension MJToolBar: a plain JToolBar.
package com.mathworks.mwswing;

public class MJToolBar extends javax.swing.JToolBar {
    public MJToolBar() {
        super();
    }

    public MJToolBar(int a0) {
        super(a0);
    }

    public MJToolBar(java.lang.String a0) {
        super(a0);
    }

    public MJToolBar(java.lang.String a0, int a1) {
        super(a0, a1);
    }

    private boolean fMorePopupEnabled = true;

    /** Whether items that do not fit are offered in a "more" popup; stored only. */
    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupEnabled = enabled;
    }

    /** Adds a small empty space. */
    public void addGap() {
        add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
    }
}
