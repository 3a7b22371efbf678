// Stand-in for the maker's Swing extension DocumentSearch: finds characters in a Swing document.
package com.mathworks.mwswing.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentSearch {
    private Document fDocument;

    public void setDocument(Document document) {
        fDocument = document;
    }

    /**
     * The first position from start towards end (forward up to end, exclusive, when end is after start;
     * backward down to end, inclusive, otherwise) holding one of the characters, or -1.
     */
    public int findAnyOf(char[] chars, int start, int end) throws BadLocationException {
        String text = fDocument.getText(0, fDocument.getLength());
        int step = end > start ? 1 : -1;
        for (int i = start; step > 0 ? i < Math.min(end, text.length()) : i >= Math.max(end, 0); i += step) {
            if (i < text.length() && new String(chars).indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
