// Stand-in for the maker's HTML renderer component: a read-only Swing HTML pane in a scroll pane.
package com.mathworks.mlwidgets.html;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HTMLRenderer extends JPanel {
    private final JEditorPane fPane = new JEditorPane("text/html", "");

    public HTMLRenderer() {
        super(new BorderLayout());
        fPane.setEditable(false);
        add(new JScrollPane(fPane), BorderLayout.CENTER);
    }

    public void setHtmlText(String html) {
        fPane.setText(html);
    }

    public String getHtmlText() {
        return fPane.getText();
    }

    public void scrollToBottom() {
        fPane.setCaretPosition(fPane.getDocument().getLength());
    }
}
