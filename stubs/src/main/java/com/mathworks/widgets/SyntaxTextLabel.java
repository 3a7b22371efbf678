// Stand-in for the maker's widget library SyntaxTextLabel: a label that shows one line of code.
package com.mathworks.widgets;

public class SyntaxTextLabel extends javax.swing.JLabel {
    public SyntaxTextLabel(int syntaxType) {
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
    }

    public void setSyntaxType(int syntaxType) {
    }

    /** A selected label shows the selection colours. */
    public void setSelected(boolean selected) {
        setOpaque(selected);
        setBackground(selected ? javax.swing.UIManager.getColor("Tree.selectionBackground") : null);
    }
}
