/*
 * Restore command action that keeps only the main window given to init; its action handler changes
 * nothing.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class RestoreAction extends DiscAction {

    MdlDiscWindow fMdlDiscWindow = null;

    public RestoreAction() {
        super ("Restore");
    }

    public void init (MdlDiscWindow mainWin) {
        fMdlDiscWindow = mainWin;
    }

    public void actionPerformed (ActionEvent evt) {
        // doesn't do anything now
    }
}
