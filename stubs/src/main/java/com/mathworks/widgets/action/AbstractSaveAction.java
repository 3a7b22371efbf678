// Stand-in for the maker's standard Save action: named "Save" with the Save menu shortcut; its owner does the work.
package com.mathworks.widgets.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractSaveAction extends com.mathworks.mwswing.MJAbstractAction {
    public AbstractSaveAction() {
        super("Save");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
    }
}
