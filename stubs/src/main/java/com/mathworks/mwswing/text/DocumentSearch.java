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
     * backward down to end, inclusive, otherwise) where the text stands (in its case, or in any), or -1.
     */
    public int find(String find, int start, int end, boolean matchCase) throws BadLocationException {
        String text = fDocument.getText(0, fDocument.getLength());
        return scan(text, start, end, i -> text.regionMatches(!matchCase, i, find, 0, find.length()));
    }

    /** As find, for a position holding one of the characters. */
    public int findAnyOf(char[] chars, int start, int end) throws BadLocationException {
        String text = fDocument.getText(0, fDocument.getLength());
        return scan(text, start, end, i -> new String(chars).indexOf(text.charAt(i)) >= 0);
    }

    private static int scan(String text, int start, int end, java.util.function.IntPredicate found) {
        int step = end > start ? 1 : -1;
        for (int i = start; step > 0 ? i < Math.min(end, text.length()) : i >= Math.max(end, 0); i += step) {
            if (i < text.length() && found.test(i)) {
                return i;
            }
        }
        return -1;
    }
}
