// Stand-in for the maker's Swing extension MJOptionPane: a plain JOptionPane.
package com.mathworks.mwswing;

public class MJOptionPane extends javax.swing.JOptionPane {
    /** The labels of the buttons of a save question. */
    public static final String SAVE_STRING = "Save";
    public static final String DONT_SAVE_STRING = "Don't Save";
    public static final String CANCEL_STRING = "Cancel";

    public MJOptionPane() {
        super();
    }

    public MJOptionPane(java.lang.Object a0) {
        super(a0);
    }

    public MJOptionPane(java.lang.Object a0, int a1) {
        super(a0, a1);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2) {
        super(a0, a1, a2);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3) {
        super(a0, a1, a2, a3);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3, java.lang.Object[] a4) {
        super(a0, a1, a2, a3, a4);
    }

    public MJOptionPane(java.lang.Object a0, int a1, int a2, javax.swing.Icon a3, java.lang.Object[] a4, java.lang.Object a5) {
        super(a0, a1, a2, a3, a4, a5);
    }

    /** A message of an option pane that lets the pane's buttons take their mnemonics and the arrow keys. */
    public interface EnhancedKeyHandling {
        boolean allowMnemonicHandling();

        boolean allowArrowKeyTraversal();
    }
}
