/*
 * Prints a document range by pulling lines from the document page by page. The first print call
 * tells the document the range, and each new page index fetches the next batch of line iterators.
 * Batches are cached, so a page asked for again is drawn from the same lines. Each line is laid
 * out with TextLayout at a fixed 12-unit step.
 */
package com.mathworks.widgets.text.print;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.Document;

/**
 * TextPrintable: prints a PrintableTextDocument's range, page by page, one iterator a line.
 */
public class TextPrintable implements Printable {
    private final PrintableTextDocument fDocument;
    private final int fStart;
    private final int fEnd;
    private final List<AttributedCharacterIterator[]> fPages = new ArrayList<AttributedCharacterIterator[]>();
    private boolean fStarted;

    public TextPrintable(Document document, int start, int end, Frame parent) {
        // A document that does not implement PrintableTextDocument fails here with
        // ClassCastException.
        fDocument = (PrintableTextDocument) document;
        fStart = start;
        fEnd = end;
    }

    public TextPrintable(Document document, int start, int end, Frame parent, Object job) {
        this(document, start, end, parent);
    }

    public int print(Graphics g, PageFormat format, int pageIndex) {
        int lineHeight = 12;
        // For example, an imageable height of 720 gives 60 lines a page; a very short page still
        // gets 1.
        int linesPerPage = Math.max(1, (int) (format.getImageableHeight() / lineHeight));
        if (!fStarted) {
            fStarted = true;
            fDocument.startingPrinting(fStart, fEnd);
        }
        // Pages are fetched in order up to pageIndex, so asking for page 2 first fetches pages 0
        // and 1. An empty batch means the document has no more lines, and NO_SUCH_PAGE ends the
        // job.
        while (fPages.size() <= pageIndex) {
            AttributedCharacterIterator[] lines = fDocument.createPrintIterators(linesPerPage);
            if (lines == null || lines.length == 0) {
                return NO_SUCH_PAGE;
            }
            fPages.add(lines);
        }
        Graphics2D g2 = (Graphics2D) g;
        // y is a baseline, so the first line sits one line height below the top of the imageable
        // area.
        float y = (float) format.getImageableY() + lineHeight;
        for (AttributedCharacterIterator line : fPages.get(pageIndex)) {
            new TextLayout(line, g2.getFontRenderContext()).draw(g2, (float) format.getImageableX(), y);
            y += lineHeight;
        }
        return PAGE_EXISTS;
    }
}
