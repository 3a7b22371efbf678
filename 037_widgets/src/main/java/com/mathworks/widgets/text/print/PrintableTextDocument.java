package com.mathworks.widgets.text.print;

import java.text.AttributedCharacterIterator;

/**
 * PrintableTextDocument: a document that hands out its text, line by line with fonts and colours,
 * for printing.
 */
public interface PrintableTextDocument {
    void startingPrinting(int startOffset, int endOffset);

    /** The next lines to print, at most maxLines; none when all are printed. */
    AttributedCharacterIterator[] createPrintIterators(int maxLines);
}
