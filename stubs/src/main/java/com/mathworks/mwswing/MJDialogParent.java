// Stand-in for the maker's Swing extension MJDialogParent: an invisible frame that parents a dialog when no
// window of the program is there to do it.
package com.mathworks.mwswing;

public class MJDialogParent extends javax.swing.JFrame {
    public MJDialogParent() {
        setUndecorated(true);
        setLocationRelativeTo(null);
    }

    /** An invisible frame with a title, e.g. for the task bar entry of the dialog it parents. */
    public MJDialogParent(String title) {
        this();
        setTitle(title);
    }

    /** The dialog belongs to this frame: the frame goes when the dialog is closed. */
    public void attachDialog(MJDialog dialog) {
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent e) {
                dispose();
            }
        });
    }
}
