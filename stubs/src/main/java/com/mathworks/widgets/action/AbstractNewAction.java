// Stand-in for the maker's standard New action: named "New" with the New menu shortcut; its owner does the work.
package com.mathworks.widgets.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractNewAction extends com.mathworks.mwswing.MJAbstractAction {
    public AbstractNewAction() {
        super("New");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, MENU_SHORTCUT_KEY_MASK));
    }
}
