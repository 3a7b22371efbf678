// Stand-in for the maker's older toolkit dialog: an AWT dialog with a border layout.
package com.mathworks.mwt.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

public class MWDialog extends Dialog {
    public MWDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        setLayout(new BorderLayout());
    }
}
