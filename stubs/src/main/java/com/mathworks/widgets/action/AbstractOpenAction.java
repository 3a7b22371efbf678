// Stand-in for the maker's standard Open action: named "Open..." with the Open menu shortcut; its owner does the work.
package com.mathworks.widgets.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractOpenAction extends com.mathworks.mwswing.MJAbstractAction {
    public AbstractOpenAction() {
        super("Open...");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, MENU_SHORTCUT_KEY_MASK));
    }
}
