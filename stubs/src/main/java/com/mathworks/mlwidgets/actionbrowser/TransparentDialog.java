// Stand-in for the maker's action browser widgets: an undecorated dialog that holds a pop-up's content, owned
// by the window it pops up over; it takes the focus only once it is torn off.
package com.mathworks.mlwidgets.actionbrowser;

import java.awt.Window;

import javax.swing.JDialog;

public class TransparentDialog extends JDialog {
    public TransparentDialog(Window owner) {
        super(owner);
        setUndecorated(true);
        setFocusableWindowState(false);
    }
}
