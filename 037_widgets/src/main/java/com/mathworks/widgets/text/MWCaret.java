package com.mathworks.widgets.text;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;

/**
 * The caret of the MW kits. When a closing bracket is typed, it highlights the bracket that it closes,
 * until the caret moves on.
 */
public class MWCaret extends DefaultCaret {

    private static final String OPENING = "([{";
    private static final String CLOSING = ")]}";
    private static final DefaultHighlighter.DefaultHighlightPainter MATCH_PAINTER =
            new DefaultHighlighter.DefaultHighlightPainter(new Color(0xC0, 0xC0, 0xFF));

    private Object fMatchHighlight;
    private int fMatchDot = -1;

    /**
     * Highlights the bracket matched by ch, which was just typed before the caret. Brackets of other
     * kinds in between are counted by kind; nothing is highlighted when none matches.
     */
    public void doBraceMatch(char ch) {
        int kind = CLOSING.indexOf(ch);
        JTextComponent c = getComponent();
        if (kind < 0 || c == null || !highlightsMatches(c.getDocument())) {
            return;
        }
        try {
            int closeAt = getDot() - 1;
            String text = c.getDocument().getText(0, Math.max(0, closeAt));
            int depth = 0;
            for (int i = text.length() - 1; i >= 0; i--) {
                char x = text.charAt(i);
                if (x == ch) {
                    depth++;
                } else if (x == OPENING.charAt(kind)) {
                    if (depth == 0) {
                        removeMatchHighlight();
                        fMatchHighlight = c.getHighlighter().addHighlight(i, i + 1, MATCH_PAINTER);
                        fMatchDot = getDot();
                        return;
                    }
                    depth--;
                }
            }
        } catch (BadLocationException e) {
            // the text changed under the caret; nothing to highlight
        }
    }

    private static boolean highlightsMatches(Document doc) {
        if (!(doc instanceof BaseDocument)) {
            return true;
        }
        Object value = Settings.getValue(((BaseDocument) doc).getKitClass(), "highlight-matching-bracket");
        return !Boolean.FALSE.equals(value);
    }

    private void removeMatchHighlight() {
        if (fMatchHighlight != null && getComponent() != null) {
            getComponent().getHighlighter().removeHighlight(fMatchHighlight);
        }
        fMatchHighlight = null;
        fMatchDot = -1;
    }

    protected void fireStateChanged() {
        if (fMatchHighlight != null && getDot() != fMatchDot) {
            removeMatchHighlight();
        }
        super.fireStateChanged();
    }

    /**
     * The listener of a drag of text over the component: the caret follows the drag, and a drop inserts the
     * dragged text there.
     */
    public java.awt.dnd.DropTargetListener getDropTargetListener() {
        return new java.awt.dnd.DropTargetAdapter() {
            public void dragOver(java.awt.dnd.DropTargetDragEvent dtde) {
                JTextComponent c = getComponent();
                if (c != null) {
                    setDot(c.viewToModel(dtde.getLocation()));
                }
            }

            public void drop(java.awt.dnd.DropTargetDropEvent dtde) {
                JTextComponent c = getComponent();
                try {
                    dtde.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
                    String text = (String) dtde.getTransferable().getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor);
                    c.getDocument().insertString(c.viewToModel(dtde.getLocation()), text, null);
                    dtde.dropComplete(true);
                } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException | BadLocationException e) {
                    dtde.dropComplete(false);
                }
            }
        };
    }
}
