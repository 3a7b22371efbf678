// Stand-in for the maker's Swing extension DocumentReader: reads a Swing document as characters from a
// position that can be set.
package com.mathworks.mwswing.text;

import java.io.IOException;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentReader extends java.io.Reader {
    private Document fDocument;
    private int fPosition;

    public DocumentReader() {
    }

    public DocumentReader(Document document) {
        fDocument = document;
    }

    public void setDocument(Document document) {
        fDocument = document;
        fPosition = 0;
    }

    public void setPosition(int position) {
        fPosition = position;
    }

    /** The offset in the document of the next character read. */
    public int getPosition() {
        return fPosition;
    }

    public int read(char[] buffer, int offset, int length) throws IOException {
        int left = fDocument.getLength() - fPosition;
        if (left <= 0) {
            return -1;
        }
        int n = Math.min(length, left);
        try {
            fDocument.getText(fPosition, n).getChars(0, n, buffer, offset);
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
        fPosition += n;
        return n;
    }

    public void close() {
    }
}
