// Stand-in for the maker's Swing extension MJMenuBar: a plain JMenuBar.
package com.mathworks.mwswing;

public class MJMenuBar extends javax.swing.JMenuBar {
    public MJMenuBar() {
        super();
    }

    /** Lets go of the actions of every menu. */
    public void dispose() {
        for (int i = 0; i < getMenuCount(); i++) {
            if (getMenu(i) instanceof MJMenu) {
                ((MJMenu) getMenu(i)).dispose();
            }
        }
    }
}
