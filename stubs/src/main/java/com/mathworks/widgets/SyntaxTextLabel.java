// Stand-in for the maker's widget library SyntaxTextLabel: a label that shows one line of code.
package com.mathworks.widgets;

public class SyntaxTextLabel extends javax.swing.JLabel {
    public SyntaxTextLabel(int syntaxType) {
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
    }

    public void setSyntaxType(int syntaxType) {
    }

    private Tokenizer fTokenizer;

    public SyntaxTextLabel(Tokenizer tokenizer, String text) {
        this(0);
        fTokenizer = tokenizer;
        setText(text);
    }

    public void setTokenizer(Tokenizer tokenizer) {
        fTokenizer = tokenizer;
    }

    /** Shows the line of code; the flag asks for its tokens to be coloured, which this label does not do. */
    public void setText(String text, boolean colour) {
        setText(text);
    }

    /** A selected label shows the selection colours. */
    public void setSelected(boolean selected) {
        setOpaque(selected);
        setBackground(selected ? javax.swing.UIManager.getColor("Tree.selectionBackground") : null);
    }
}
