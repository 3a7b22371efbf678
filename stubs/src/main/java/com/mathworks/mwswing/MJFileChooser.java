// Stand-in for the maker's Swing extension MJFileChooser: a plain JFileChooser.
package com.mathworks.mwswing;

public class MJFileChooser extends javax.swing.JFileChooser {
    public MJFileChooser() {
        super();
    }

    public MJFileChooser(java.lang.String a0) {
        super(a0);
    }

    public MJFileChooser(java.io.File a0) {
        super(a0);
    }

    public MJFileChooser(javax.swing.filechooser.FileSystemView a0) {
        super(a0);
    }

    public MJFileChooser(java.io.File a0, javax.swing.filechooser.FileSystemView a1) {
        super(a0, a1);
    }

    public MJFileChooser(java.lang.String a0, javax.swing.filechooser.FileSystemView a1) {
        super(a0, a1);
    }

    /** Asked whether a chosen file may be taken; false keeps the dialog open. */
    public interface ApproveListener {
        boolean approveSelection();
    }

    private ApproveListener fApproveListener;
    private boolean fShowOverwriteDialog;

    public void setApproveListener(ApproveListener listener) {
        fApproveListener = listener;
    }

    /** Whether saving onto a file that exists asks first. */
    public void setShowOverwriteDialog(boolean show) {
        fShowOverwriteDialog = show;
    }

    public void approveSelection() {
        if (fApproveListener != null && !fApproveListener.approveSelection()) {
            return;
        }
        java.io.File file = getSelectedFile();
        if (fShowOverwriteDialog && getDialogType() == SAVE_DIALOG && file != null && file.exists()
            && javax.swing.JOptionPane.showConfirmDialog(this, file.getName() + " already exists. Replace it?", getDialogTitle(),
                                                         javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION) {
            return;
        }
        super.approveSelection();
    }
}
