// Stand-in for the old NetBeans editor library: the gutter left of the text that shows each row's number.
package org.netbeans.editor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class GlyphGutter extends JComponent {
    private final EditorUI editorUI;

    public GlyphGutter(EditorUI editorUI) {
        this.editorUI = editorUI;
        JTextComponent c = editorUI.getComponent();
        if (c != null) {
            setFont(c.getFont());
            c.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
        }
    }

    private void changed() {
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        JTextComponent c = editorUI.getComponent();
        int rows = (c != null) ? c.getDocument().getDefaultRootElement().getElementCount() : 1;
        FontMetrics fm = getFontMetrics(getFont());
        int height = (c != null) ? c.getPreferredSize().height : 0;
        return new Dimension(fm.stringWidth(String.valueOf(rows)) + 10, height);
    }

    /**
     * Draws only the row numbers, unlike the library's gutter, which also draws the glyphs of line
     * annotations.
     */
    protected void paintComponent(Graphics g) {
        JTextComponent c = editorUI.getComponent();
        if (c == null) {
            return;
        }
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics(getFont());
        int rows = c.getDocument().getDefaultRootElement().getElementCount();
        for (int row = 0; row < rows; row++) {
            try {
                int start = c.getDocument().getDefaultRootElement().getElement(row).getStartOffset();
                Rectangle r = c.modelToView(start);
                if (r != null) {
                    String number = String.valueOf(row + 1);
                    g.drawString(number, getWidth() - 5 - fm.stringWidth(number), r.y + fm.getAscent());
                }
            } catch (BadLocationException e) {
                return;
            }
        }
    }

    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJComponent() {
                public AccessibleRole getAccessibleRole() {
                    return AccessibleRole.PANEL;
                }
            };
        }
        return accessibleContext;
    }
}
