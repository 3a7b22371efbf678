// Stand-in for the old NetBeans editor library: the text that a formatter run works on, a range of a
// document that follows the changes made in it.
package org.netbeans.editor.ext;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;

public class FormatWriter {
    private final ExtFormatter formatter;
    private final BaseDocument doc;
    private final int offset;
    private final Position end;
    private final boolean indentOnly;

    public FormatWriter(ExtFormatter formatter, BaseDocument doc, int offset, int endOffset, boolean indentOnly)
            throws BadLocationException {
        this.formatter = formatter;
        this.doc = doc;
        this.offset = offset;
        this.end = doc.createPosition(endOffset);
        this.indentOnly = indentOnly;
    }

    public ExtFormatter getFormatter() {
        return formatter;
    }

    public BaseDocument getDocument() {
        return doc;
    }

    /** Where the formatted text starts. */
    public int getOffset() {
        return offset;
    }

    /** Where the formatted text ends now. */
    public int getEndOffset() {
        return end.getOffset();
    }

    public boolean isIndentOnly() {
        return indentOnly;
    }
}
