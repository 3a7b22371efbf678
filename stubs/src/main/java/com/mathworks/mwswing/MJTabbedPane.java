// Stand-in for the maker's Swing extension MJTabbedPane: a plain JTabbedPane.
package com.mathworks.mwswing;

public class MJTabbedPane extends javax.swing.JTabbedPane {
    public MJTabbedPane() {
        super();
    }

    public MJTabbedPane(int a0) {
        super(a0);
    }

    public MJTabbedPane(int a0, int a1) {
        super(a0, a1);
    }
}
