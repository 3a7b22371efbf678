// Stand-in for the old NetBeans editor library: the editor's status bar, a row of named text cells.
package org.netbeans.editor;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar {
    public static final String CELL_MAIN = "main";
    public static final String CELL_POSITION = "position";

    private final EditorUI editorUI;
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
    private final Map<String, JLabel> cells = new HashMap<String, JLabel>();

    public StatusBar(EditorUI editorUI) {
        this.editorUI = editorUI;
        addCell(CELL_MAIN);
        addCell(CELL_POSITION);
    }

    private void addCell(String name) {
        JLabel cell = new JLabel(" ");
        cell.setName(name);
        cells.put(name, cell);
        panel.add(cell);
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void setText(String cellName, String text) {
        JLabel cell = cells.get(cellName);
        if (cell != null) {
            cell.setText(text);
        }
    }

    public String getText(String cellName) {
        JLabel cell = cells.get(cellName);
        return (cell != null) ? cell.getText() : null;
    }
}
