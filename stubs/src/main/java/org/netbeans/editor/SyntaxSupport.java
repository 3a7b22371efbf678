// Stand-in for the old NetBeans editor library: syntax services over a document's tokens.
package org.netbeans.editor;

import javax.swing.text.BadLocationException;

public class SyntaxSupport {
    private final BaseDocument doc;

    public SyntaxSupport(BaseDocument doc) {
        this.doc = doc;
    }

    public BaseDocument getDocument() {
        return doc;
    }

    /**
     * Hands the tokens that overlap [startOffset, endOffset) to the processor, with offsets into the
     * buffer of the whole text, until it returns false; then tells it the end.
     */
    public void tokenizeText(TokenProcessor tp, int startOffset, int endOffset, boolean forceLastBuffer)
            throws BadLocationException {
        char[] text = doc.getChars(0, doc.getLength());
        if (endOffset > text.length || startOffset < 0) {
            throw new BadLocationException("range outside the document", endOffset);
        }
        tp.nextBuffer(text, startOffset, endOffset - startOffset, startOffset, 0, true);
        TokenItem[] items = doc.getTokenItems();
        for (int i = 0; i < items.length; i++) {
            TokenItem item = items[i];
            int end = item.getOffset() + item.getImage().length();
            if (item.getTokenID() == null || end <= startOffset) {
                continue;
            }
            if (item.getOffset() >= endOffset) {
                break;
            }
            if (!tp.token(item.getTokenID(), item.getTokenContextPath(), item.getOffset(), item.getImage().length())) {
                break;
            }
        }
        tp.eot(endOffset);
    }
}
