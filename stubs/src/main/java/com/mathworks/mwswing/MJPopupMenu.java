// Stand-in for the maker's Swing extension MJPopupMenu: a plain JPopupMenu.
package com.mathworks.mwswing;

public class MJPopupMenu extends javax.swing.JPopupMenu {
    public MJPopupMenu() {
        super();
    }

    public MJPopupMenu(java.lang.String a0) {
        super(a0);
    }

    /** Lets go of the menu's items and their actions. */
    public void dispose() {
        removeAll();
    }
}
