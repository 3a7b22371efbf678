/*
 * ShowDiscOnly command action declared as an item listener; init stores the main window, and the
 * action handler ignores every event it receives.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;

class ShowDiscOnlyAction extends DiscAction  implements ItemListener{
    MdlDiscWindow fMdlDiscWindow = null;

    public ShowDiscOnlyAction() {
        super ("ShowDiscOnly");
    }

    public void init (MdlDiscWindow mainWin) {
        fMdlDiscWindow = mainWin;
    }

    public void actionPerformed (ActionEvent evt) {
        // doesn't do anything now
    }

}
