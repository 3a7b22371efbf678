// Stand-in for the old NetBeans editor library: row and word helpers over a document, and the kit,
// document and EditorUI of a text component.
package org.netbeans.editor;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class Utilities {
    private Utilities() {
    }

    private static Element row(Document doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) {
            throw new BadLocationException("offset outside the document", offset);
        }
        Element root = doc.getDefaultRootElement();
        return root.getElement(root.getElementIndex(offset));
    }

    public static int getRowStart(BaseDocument doc, int offset) throws BadLocationException {
        return row(doc, offset).getStartOffset();
    }

    /** The offset of the row's line break, or the end of the text on the last row. */
    public static int getRowEnd(BaseDocument doc, int offset) throws BadLocationException {
        return Math.min(row(doc, offset).getEndOffset() - 1, doc.getLength());
    }

    /** The index of the row that holds offset, from 0. */
    public static int getLineOffset(BaseDocument doc, int offset) throws BadLocationException {
        row(doc, offset);
        return doc.getDefaultRootElement().getElementIndex(offset);
    }

    /** The start of the row with that index; -1 when there is no such row. */
    public static int getRowStartFromLineOffset(BaseDocument doc, int lineIndex) {
        Element root = doc.getDefaultRootElement();
        if (lineIndex < 0 || lineIndex >= root.getElementCount()) {
            return -1;
        }
        return root.getElement(lineIndex).getStartOffset();
    }

    public static int getRowCount(BaseDocument doc) {
        return doc.getDefaultRootElement().getElementCount();
    }

    /** The first character of the row that is not white space; -1 on a blank row. */
    public static int getRowFirstNonWhite(BaseDocument doc, int offset) throws BadLocationException {
        Element row = row(doc, offset);
        return getFirstNonWhiteFwd(doc, row.getStartOffset(), Math.min(row.getEndOffset() - 1, doc.getLength()));
    }

    /** The first character in [offset, limitPos) that is not white space; -1 when there is none. */
    public static int getFirstNonWhiteFwd(BaseDocument doc, int offset, int limitPos) throws BadLocationException {
        char[] chars = doc.getChars(offset, limitPos - offset);
        for (int i = 0; i < chars.length; i++) {
            if (!doc.isWhitespace(chars[i])) {
                return offset + i;
            }
        }
        return -1;
    }

    /** The identifier that starts at offset; null when none does. */
    public static String getWord(BaseDocument doc, int offset) throws BadLocationException {
        String text = doc.getText(offset, doc.getLength() - offset);
        int end = 0;
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
            end++;
        }
        return (end > 0) ? text.substring(0, end) : null;
    }

    /**
     * The start of the next word after offset: past the rest of the word (or the one other character) at
     * offset, then past white space, line breaks included.
     */
    public static int getNextWord(JTextComponent c, int offset) throws BadLocationException {
        Document doc = c.getDocument();
        String text = doc.getText(offset, doc.getLength() - offset);
        int i = 0;
        if (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
            while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
                i++;
            }
        } else if (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return offset + i;
    }

    public static BaseKit getKit(JTextComponent c) {
        if (c instanceof JEditorPane && ((JEditorPane) c).getEditorKit() instanceof BaseKit) {
            return (BaseKit) ((JEditorPane) c).getEditorKit();
        }
        BaseDocument doc = getDocument(c);
        return (doc != null) ? BaseKit.getKit(doc.getKitClass()) : null;
    }

    public static BaseDocument getDocument(JTextComponent c) {
        Document doc = c.getDocument();
        return (doc instanceof BaseDocument) ? (BaseDocument) doc : null;
    }

    public static EditorUI getEditorUI(JTextComponent c) {
        return (EditorUI) c.getClientProperty(EditorUI.class);
    }
}
