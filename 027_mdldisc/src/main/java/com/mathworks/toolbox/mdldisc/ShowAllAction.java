/*
 * ShowAll command action declared as an item listener; it stores the main window from init, and
 * its action handler leaves the tree as it is.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;

class ShowAllAction extends DiscAction  implements ItemListener {
    MdlDiscWindow fMdlDiscWindow = null;

    public ShowAllAction() {
        super ("ShowAll");
    }

    public void init (MdlDiscWindow mainWin) {
        fMdlDiscWindow = mainWin;
    }

    public void actionPerformed (ActionEvent evt) {
        // doesn't do anything now
    }

}
