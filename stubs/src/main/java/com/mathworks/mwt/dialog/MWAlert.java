// Stand-in for the maker's older toolkit alert: shows a message in a window of its own as it is made (type 1
// is an error), and goes away when OK is pressed, also while a modal dialog is open. It does not hold up its
// caller.
package com.mathworks.mwt.dialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MWAlert {
    private final JDialog fDialog;

    public MWAlert(Frame owner, String title, String message, int type) {
        JOptionPane pane = new JOptionPane(message,
                type == 1 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        fDialog = pane.createDialog(owner, title);
        fDialog.setModal(false);
        // a modal dialog that the alert answers (a name refused) does not keep the alert from its OK
        fDialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        fDialog.setVisible(true);
    }
}
