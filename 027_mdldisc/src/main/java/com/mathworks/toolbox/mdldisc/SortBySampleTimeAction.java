/*
 * Sort-by-sample-time command holding the main window from init; its action handler is empty.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortBySampleTimeAction extends DiscAction implements ItemListener {
    MdlDiscWindow fMdlDiscWindow = null;

    public SortBySampleTimeAction() {
        super ("SortBySampleTime");
    }

    public void init (MdlDiscWindow mainWin) {
        fMdlDiscWindow = mainWin;
    }

    public void actionPerformed (ActionEvent evt) {
        // doesn't do anything now
    }

    /**
     * ToolManager.setToolProperty routes tools whose type is not PushButton here as item events,
     * and nothing changes.
     */
    public void itemStateChanged(ItemEvent evt) {
        // doesn't do anything now
    }
}
