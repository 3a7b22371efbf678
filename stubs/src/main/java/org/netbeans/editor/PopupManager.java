// Stand-in for the old NetBeans editor library: shows one popup (such as a completion list) over a text
// component, in the layered pane of its window, below the caret.
package org.netbeans.editor;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class PopupManager {
    private JTextComponent textComponent;
    private JComponent popup;

    public PopupManager(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    protected JTextComponent getTextComponent() {
        return textComponent;
    }

    public JComponent getPopup() {
        return popup;
    }

    /** Shows the popup below the caret, in place of the one shown before. */
    public void install(JComponent popup) {
        uninstall(this.popup);
        JRootPane rootPane = (textComponent != null) ? SwingUtilities.getRootPane(textComponent) : null;
        if (popup == null || rootPane == null) {
            return;
        }
        JLayeredPane layeredPane = rootPane.getLayeredPane();
        try {
            Rectangle caret = textComponent.modelToView(textComponent.getCaretPosition());
            Rectangle at = SwingUtilities.convertRectangle(textComponent, caret, layeredPane);
            popup.setBounds(at.x, at.y + at.height, popup.getPreferredSize().width, popup.getPreferredSize().height);
        } catch (BadLocationException e) {
            return;
        }
        layeredPane.add(popup, JLayeredPane.POPUP_LAYER);
        this.popup = popup;
        popup.setVisible(true);
    }

    public void uninstall(JComponent popup) {
        if (popup != null && popup == this.popup) {
            if (popup.getParent() != null) {
                popup.getParent().remove(popup);
            }
            this.popup = null;
        }
    }

    /** Lets go of the popup and of the text component. */
    protected void release() {
        uninstall(popup);
        textComponent = null;
    }
}
