// Stand-in for the maker's Swing extension MJMenu: a plain JMenu.
package com.mathworks.mwswing;

public class MJMenu extends javax.swing.JMenu {
    public MJMenu() {
        super();
    }

    public MJMenu(java.lang.String a0) {
        super(a0);
    }

    public MJMenu(javax.swing.Action a0) {
        super(a0);
    }

    public MJMenu(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }

    /** Lets go of the actions of the menu's items, so that they can be freed with it. */
    public void dispose() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null) {
                getItem(i).setAction(null);
            }
        }
    }
}
