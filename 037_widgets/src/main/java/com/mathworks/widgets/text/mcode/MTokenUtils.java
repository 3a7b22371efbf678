package com.mathworks.widgets.text.mcode;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenItem;

/**
 * Helpers over the M tokens of a document: the logical line of M code, which a continuation (...) carries
 * over several lines of text.
 */
public class MTokenUtils {
    private MTokenUtils() {
    }

    private static boolean endsWithContinuation(BaseDocument doc, Element line) {
        TokenItem item = doc.getTokenItem(Math.max(line.getStartOffset(), line.getEndOffset() - 2));
        while (item != null && item.getOffset() >= line.getStartOffset()) {
            if (item.getTokenID() == MTokenContext.CONTINUATION) {
                return true;
            }
            if (item.getOffset() == 0) {
                break;
            }
            item = doc.getTokenItem(item.getOffset() - 1);
        }
        return false;
    }

    /** The start of the logical M line that holds pos. */
    public static int getMLineStart(BaseDocument doc, int pos) throws BadLocationException {
        Element root = doc.getDefaultRootElement();
        int line = root.getElementIndex(pos);
        while (line > 0 && endsWithContinuation(doc, root.getElement(line - 1))) {
            line--;
        }
        return root.getElement(line).getStartOffset();
    }

    /** The end (before its line terminator) of the logical M line that holds pos. */
    public static int getMLineEnd(BaseDocument doc, int pos) throws BadLocationException {
        Element root = doc.getDefaultRootElement();
        int line = root.getElementIndex(pos);
        while (line < root.getElementCount() - 1 && endsWithContinuation(doc, root.getElement(line))) {
            line++;
        }
        return Math.min(root.getElement(line).getEndOffset() - 1, doc.getLength());
    }
}
