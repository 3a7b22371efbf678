// Stand-in for the old NetBeans editor library: what format layers use to move through the text of a
// FormatWriter and change it: rows, their ends, white space and indentation.
package org.netbeans.editor.ext;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class FormatSupport {
    private final FormatWriter formatWriter;

    public FormatSupport(FormatWriter formatWriter) {
        this.formatWriter = formatWriter;
    }

    public FormatWriter getFormatWriter() {
        return formatWriter;
    }

    public ExtFormatter getFormatter() {
        return formatWriter.getFormatter();
    }

    protected BaseDocument getDocument() {
        return formatWriter.getDocument();
    }

    public boolean isIndentOnly() {
        return formatWriter.isIndentOnly();
    }

    protected FormatTokenPosition position(int docOffset) {
        return new FormatTokenPosition(formatWriter, docOffset, Position.Bias.Forward);
    }

    public FormatTokenPosition getFormatStartPosition() {
        return position(formatWriter.getOffset());
    }

    /** The place of the next character; null at the end of the document. */
    public FormatTokenPosition getNextPosition(FormatTokenPosition pos) {
        return getNextPosition(pos, Position.Bias.Forward);
    }

    public FormatTokenPosition getNextPosition(FormatTokenPosition pos, Position.Bias bias) {
        int next = pos.getDocumentOffset() + 1;
        return (next <= getDocument().getLength()) ? new FormatTokenPosition(formatWriter, next, bias) : null;
    }

    /** The line break that ends the row of pos, or the end of the text on the last row. */
    public FormatTokenPosition findLineEnd(FormatTokenPosition pos) {
        try {
            return position(Utilities.getRowEnd(getDocument(), pos.getDocumentOffset()));
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** The first character of the row of pos that is not white space; null on a blank row. */
    public FormatTokenPosition findLineFirstNonWhitespace(FormatTokenPosition pos) {
        try {
            int first = Utilities.getRowFirstNonWhite(getDocument(), pos.getDocumentOffset());
            return (first >= 0) ? position(first) : null;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** Removes the spaces and tabs at the end of the row of pos; returns the row's end. */
    public FormatTokenPosition removeLineEndWhitespace(FormatTokenPosition pos) {
        BaseDocument doc = getDocument();
        try {
            int start = Utilities.getRowStart(doc, pos.getDocumentOffset());
            int end = Utilities.getRowEnd(doc, pos.getDocumentOffset());
            int from = end;
            while (from > start && (doc.getChars(from - 1, 1)[0] == ' ' || doc.getChars(from - 1, 1)[0] == '\t')) {
                from--;
            }
            if (from < end) {
                doc.remove(from, end - from);
            }
            return position(from);
        } catch (BadLocationException e) {
            return pos;
        }
    }

    public int getShiftWidth() {
        return getFormatter().getShiftWidth();
    }

    /** The indentation of the row of pos, in columns. */
    public int getLineIndent(FormatTokenPosition pos) {
        try {
            return getFormatter().getRowIndent(getDocument(), pos.getDocumentOffset());
        } catch (BadLocationException e) {
            return 0;
        }
    }

    /** Sets the indentation of the row of pos to that many columns. */
    public void changeLineIndent(FormatTokenPosition pos, int indent) {
        try {
            getFormatter().changeRowIndent(getDocument(), pos.getDocumentOffset(), indent);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
