// Stand-in for the old NetBeans editor library: the tool tip of the editor's text component.
package org.netbeans.editor.ext;

public class ToolTipSupport {
    private final ExtEditorUI extEditorUI;

    public ToolTipSupport(ExtEditorUI extEditorUI) {
        this.extEditorUI = extEditorUI;
    }

    public ExtEditorUI getExtEditorUI() {
        return extEditorUI;
    }

    public void setToolTipText(String text) {
        if (extEditorUI.getComponent() != null) {
            extEditorUI.getComponent().setToolTipText(text);
        }
    }

    public String getToolTipText() {
        return (extEditorUI.getComponent() != null) ? extEditorUI.getComponent().getToolTipText() : null;
    }
}
