package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The text of a code pane by lines: line numbers count from 0, positions are offsets in its document.
 */
public interface STPModelInterface {
    Document getDocument();

    int getNumLines();

    int getLineFromPos(int pos) throws BadLocationException;

    int getLineStart(int line) throws BadLocationException;

    int getLineEnd(int line) throws BadLocationException;

    int getLineEndNoEOL(int line) throws BadLocationException;

    String getLineText(int line) throws BadLocationException;

    String getTextStartEnd(int start, int end) throws BadLocationException;
}
