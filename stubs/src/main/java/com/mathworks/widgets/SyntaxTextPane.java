// Stand-in for the maker's widget library SyntaxTextPane: an editor pane for code, shown in a scroll pane.
// Line numbers, context menu and syntax colouring are options that this plain pane does not draw.
package com.mathworks.widgets;

import java.awt.Component;
import javax.swing.JScrollPane;

public class SyntaxTextPane extends javax.swing.JEditorPane {
    private JScrollPane fScrollPane;

    public SyntaxTextPane() {
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
    }

    /** The component to add to a container: the pane inside its scroll pane. */
    public static Component getDisplayComponent(SyntaxTextPane pane) {
        if (pane.fScrollPane == null) {
            pane.fScrollPane = new JScrollPane(pane);
        }
        return pane.fScrollPane;
    }

    public void registerEditorKit(String contentType, javax.swing.text.EditorKit kit) {
        setEditorKitForContentType(contentType, kit);
    }

    public void setShowLineNumbers(boolean show, boolean savePref) {
    }

    public void setContextMenuEnabled(boolean enabled, boolean savePref) {
    }

    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
    }

    /** Lets go of what the pane holds. */
    public void cleanup() {
        setText("");
    }
}
