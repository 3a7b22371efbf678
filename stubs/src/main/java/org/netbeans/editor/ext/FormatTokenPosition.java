// Stand-in for the old NetBeans editor library: a place in the text of a FormatWriter, in a token.
package org.netbeans.editor.ext;

import javax.swing.text.Position;

import org.netbeans.editor.TokenItem;

public class FormatTokenPosition {
    private final FormatWriter writer;
    private final int docOffset;
    private final Position.Bias bias;

    FormatTokenPosition(FormatWriter writer, int docOffset, Position.Bias bias) {
        this.writer = writer;
        this.docOffset = docOffset;
        this.bias = bias;
    }

    /** The token at this place; null at or past the end of the formatted text. */
    public TokenItem getToken() {
        return (docOffset < writer.getEndOffset()) ? writer.getDocument().getTokenItem(docOffset) : null;
    }

    /** The offset of this place in its token. */
    public int getOffset() {
        TokenItem token = getToken();
        return (token != null) ? docOffset - token.getOffset() : 0;
    }

    public Position.Bias getBias() {
        return bias;
    }

    int getDocumentOffset() {
        return docOffset;
    }

    public boolean equals(Object o) {
        return (o instanceof FormatTokenPosition) && ((FormatTokenPosition) o).docOffset == docOffset;
    }

    public int hashCode() {
        return docOffset;
    }
}
