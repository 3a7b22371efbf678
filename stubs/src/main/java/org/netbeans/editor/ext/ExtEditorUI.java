// Stand-in for the old NetBeans editor library: the EditorUI with tool tips and a popup manager.
package org.netbeans.editor.ext;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.PopupManager;

public class ExtEditorUI extends EditorUI {
    protected ToolTipSupport toolTipSupport;
    protected PopupManager popupManager;

    protected void installUI(javax.swing.text.JTextComponent c) {
        super.installUI(c);
        getToolTipSupport();
    }

    public ToolTipSupport getToolTipSupport() {
        if (toolTipSupport == null) {
            toolTipSupport = new ToolTipSupport(this);
        }
        return toolTipSupport;
    }

    public PopupManager getPopupManager() {
        if (popupManager == null && getComponent() != null) {
            popupManager = new PopupManager(getComponent());
        }
        return popupManager;
    }
}
