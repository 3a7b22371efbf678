// Stand-in for the maker's older IDE syntax text area: a text area in a scroll pane. Syntax colouring is not
// drawn here; the area keeps the setting and the file type.
package com.mathworks.ide.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SyntaxTextArea extends JPanel {
    /** The text of the area. */
    public class Model {
        public int length() {
            return fText.getDocument().getLength();
        }
    }

    /** The view of the area in its scroll pane. */
    public class View {
        public void setHScrollAmount(int amount) {
            fScroll.getHorizontalScrollBar().setValue(amount);
        }
    }

    private final JTextArea fText = new JTextArea();
    private final JScrollPane fScroll = new JScrollPane(fText);
    private final Model fModel = new Model();
    private final View fView = new View();
    private boolean fSyntaxHighlighting;
    private String fFileType;
    private boolean fDimBackground = true;

    public SyntaxTextArea() {
        super(new BorderLayout());
        add(fScroll, BorderLayout.CENTER);
    }

    public void setText(String text) {
        fText.setText(text);
    }

    public String getText() {
        return fText.getText();
    }

    public void append(String text) {
        fText.append(text);
    }

    public void setCaretPosition(int position) {
        fText.setCaretPosition(position);
    }

    public Model getModel() {
        return fModel;
    }

    public View getView() {
        return fView;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (fText != null) {
            fText.setFont(font);
        }
    }

    public void setEditable(boolean editable) {
        fText.setEditable(editable);
        fText.setBackground(!editable && fDimBackground ? UIManager.getColor("Panel.background") : Color.white);
    }

    /** Whether a read-only area is drawn on a dimmed background. */
    public void setDimBGWhenNotEditable(boolean dim) {
        fDimBackground = dim;
        setEditable(fText.isEditable());
    }

    public void setSyntaxHighlightingEnabled(boolean enabled) {
        fSyntaxHighlighting = enabled;
    }

    public void setFileType(String type) {
        fFileType = type;
    }
}
