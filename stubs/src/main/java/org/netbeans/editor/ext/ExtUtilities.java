// Stand-in for the old NetBeans editor library: ExtUtilities, the ExtEditorUI of a text component.
package org.netbeans.editor.ext;

import javax.swing.text.JTextComponent;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

public class ExtUtilities {
    private ExtUtilities() {
    }

    public static ExtEditorUI getExtEditorUI(JTextComponent target) {
        EditorUI editorUI = Utilities.getEditorUI(target);
        return (editorUI instanceof ExtEditorUI) ? (ExtEditorUI) editorUI : null;
    }
}
