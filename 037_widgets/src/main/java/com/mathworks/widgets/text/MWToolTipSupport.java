package com.mathworks.widgets.text;

import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

/**
 * The tool tips of the MW editor panes.
 */
public class MWToolTipSupport extends ToolTipSupport {

    public MWToolTipSupport(ExtEditorUI extEditorUI) {
        super(extEditorUI);
    }
}
