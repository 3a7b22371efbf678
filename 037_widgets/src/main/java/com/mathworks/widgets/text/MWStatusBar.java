package com.mathworks.widgets.text;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.StatusBar;

/**
 * The status bar of the MW editor panes.
 */
public class MWStatusBar extends StatusBar {

    public MWStatusBar(EditorUI editorUI) {
        super(editorUI);
    }
}
