// Stand-in for the maker's Swing extension LinedStyledDocument: a styled document that answers by line
// (each paragraph element of the root is one line).
package com.mathworks.mwswing.text;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

public class LinedStyledDocument extends DefaultStyledDocument {

    public LinedStyledDocument() {
    }

    public LinedStyledDocument(StyleContext styles) {
        super(styles);
    }

    /** The line, counting from 0, that holds the offset; an offset before the text gives line 0. */
    public int lineFromOffset(int offset) {
        return getDefaultRootElement().getElementIndex(offset);
    }

    public int getLineStart(int line) {
        return getDefaultRootElement().getElement(line).getStartOffset();
    }

    /** The offset of the line's last character, its line break. */
    public int getLineEnd(int line) {
        return getDefaultRootElement().getElement(line).getEndOffset() - 1;
    }

    /** The number of characters in the line, less its line break. */
    public int getLineLength(int line) {
        return getLineEnd(line) - getLineStart(line);
    }
}
