/*
 * Walks the formatted lines from the start position one at a time, and gives each non-blank line
 * the indentation of the last non-blank line before it. The indentation is read again after each
 * change, so the first non-blank line's indentation is carried down through the following ones.
 * Blank lines keep their indentation and do not break this chain.
 */
package com.mathworks.widgets.text;

import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Block indenting: each line that is not blank gets the indentation of the line above it, as far as the
 * lines formatted go.
 */
public class BlockFormatLayer extends AbstractFormatLayer {

    public BlockFormatLayer() {
        super("block-indent-layer"); //NOI18N
    }

    protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
        return new FormatSupport(formatWriter);
    }

    public void format(FormatWriter formatWriter) {
        FormatSupport fs = createFormatSupport(formatWriter);
        FormatTokenPosition pos = fs.getFormatStartPosition();
        // -1 means that no non-blank line has been seen yet, so the first one keeps its own
        // indentation.
        int indent = -1;
        while (pos != null && pos.getToken() != null) {
            if (fs.findLineFirstNonWhitespace(pos) != null) {
                if (indent >= 0) {
                    fs.changeLineIndent(pos, indent);
                }
                indent = fs.getLineIndent(pos);
            }
            FormatTokenPosition eol = fs.findLineEnd(pos);
            // The loop stops at the last line, where there is no line end with a token after it.
            if (eol == null || eol.getToken() == null) {
                break;
            }
            pos = fs.getNextPosition(eol);
        }
    }
}
