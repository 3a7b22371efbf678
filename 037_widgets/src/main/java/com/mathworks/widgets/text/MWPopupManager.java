package com.mathworks.widgets.text;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.PopupManager;

/**
 * The popup manager of the MW editor panes; cleanup lets go of the popup and the text component when the
 * pane's UI is uninstalled.
 */
public class MWPopupManager extends PopupManager {

    public MWPopupManager(JTextComponent textComponent) {
        super(textComponent);
    }

    public void cleanup() {
        release();
    }
}
