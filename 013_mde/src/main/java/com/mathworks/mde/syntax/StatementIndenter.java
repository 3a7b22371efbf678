package com.mathworks.mde.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Derives the indent of a range of lines from earlier code lines by counting braces and
 * semicolons. Text marked as comment is skipped.
 */
class StatementIndenter extends Indenter {
    /**
       Method to indent the lines from startLine to endLine.
       @param startLine first line to indent
       @param endLine last line to indent
     */
    public void indent(int startLine, int endLine) {
        // A document must be attached before indenting.
        if (fDocument == null) {
            throw new IllegalStateException();
        }
        if (startLine > endLine) {
            throw new IllegalArgumentException();
        }
        boolean beginningOfStatement = false; // use to help indent statements
        int indentLine = -1; // line at which to indent
        int firstCodeLine = -1; // first line, scanning backwards, that has code
        int lastCodeLine = 0; // most recent line, scanning backwards, that has code
        int braceCount = 0; // number of braces determines indent
        boolean isPrevLineComment = false;
        // MAX_VALUE forces a lookup of the first element reached.
        int lastCommentStart = Integer.MAX_VALUE;
        // Scan backwards to find the indent line, the line that gives the indent to the current line.
        for (int line = startLine - 1; line >= 0 && indentLine == -1; line--) {
            // status used to determine if a line has code on it (or just whitespace/comment)
            boolean lineHasCode = false;
            // Each earlier line is scanned right to left until an indent line is found.
            int lineStart = fDocument.getLineStart(line);
            // current location within line
            int linePosition = fDocument.getLineEnd(line);
            while (linePosition >= lineStart && indentLine == -1) {
                // If we have passed the start of the last examined element, get the next one
                if (linePosition < lastCommentStart) {
                    // An element is looked up only after the scan passes the start of the last one
                    // fetched, so each element is fetched once.
                    Element el = fDocument.getCharacterElement(linePosition);
                    lastCommentStart = el.getStartOffset();
                    isPrevLineComment = SyntaxHighlighter.isCommentMarking(el.getAttributes());
                }
                if (isPrevLineComment) {
                    // Skip to the start of the comment (or to lineStart)
                    if (lastCommentStart < lineStart) {
                        // A comment that began on an earlier line skips the scan to just before
                        // this line's start, which moves on to the previous line.
                        linePosition = lineStart - 1;
                    }
                    else {
                        linePosition = lastCommentStart - 1;
                    }
                    continue;
                }
                // Grab the next character
                try {
                    fDocument.getText(linePosition, 1, fSegment);
                }
                catch (BadLocationException ble) {
                    return;
                }
                char prevCh = fSegment.array[fSegment.offset];
                linePosition--;
                // Handle semicolon
                if (prevCh == ';') {
                    // Only the rightmost ';' on a line counts. A later statement end at brace
                    // depth zero or more makes the code line after it the indent line.
                    if (!lineHasCode) {
                        lineHasCode = true;
                        if (braceCount >= 0) {
                            if (firstCodeLine == -1) {
                                firstCodeLine = line;
                                beginningOfStatement = true;
                                continue;
                            }
                            indentLine = lastCodeLine;
                        }
                    }
                    continue;
                }
                // Handle open brace.
                if (prevCh == '{') {
                    lineHasCode = true;
                    // '}' lowers the count and '{' raises it. A count back at zero means the line
                    // holding the matching '{' gives the indent.
                    if (++braceCount == 0) {
                        indentLine = line;
                        continue;
                    }
                    if (firstCodeLine == -1) {
                        firstCodeLine = line;
                        continue;
                    }
                    // The indent line is an elevated brace
                    if (braceCount > 0) {
                        // For an unmatched '{' on an earlier line, the code line following it
                        // gives the indent. Otherwise the brace line itself does.
                        if (line < firstCodeLine) {
                            indentLine = lastCodeLine;
                            continue;
                        }
                        indentLine = line;
                    }
                    continue;
                }
                // Handle close brace.
                if (prevCh == '}') {
                    lineHasCode = true;
                    braceCount--;
                    if (firstCodeLine == -1) {
                        firstCodeLine = line;
                        beginningOfStatement = true;
                    }
                    continue;
                }
                if (!Character.isWhitespace(prevCh)) {
                    lineHasCode = true;
                    if (firstCodeLine == -1) {
                        firstCodeLine = line;
                    }
                }
            }
            if (lineHasCode) {
                lastCodeLine = line;
            }
        }
        if (indentLine == -1) {
            // When nothing was found, the first line of the document gives the indent.
            indentLine = 0;
        }
        // If the indentline comes back to the current line then we are within a single unfinished statement
        if (firstCodeLine == -1 || indentLine == startLine) {
            beginningOfStatement = true;
        }
        // Set the indent for the line where the statement begins
        int indentLineOffset = fDocument.getLineStart(indentLine);
        int offsetOfIndentLineText = findEndOfWhitespace(indentLine);
        // The base indent is taken from the leading whitespace of the indent line.
        int indent = expandedWidthInChars(indentLineOffset, offsetOfIndentLineText);
        // Special case for open brace
        if (indentLine != startLine && fOptions.fIndentOpenBrace) {
            // Grab the next character
            try {
                fDocument.getText(offsetOfIndentLineText, 1, fSegment);
            }
            catch (BadLocationException ble) {
                return;
            }
            // When open braces are indented, a brace line is already one level in, so the base
            // moves back one level.
            if (fSegment.array[fSegment.offset] == '{') {
                // Shift the indent over by one level.
                indent -= fOptions.fSpacesPerIndent;
            }
        }
        for (int line = startLine; line <= endLine; line++) {
            // Reset the indent to the statement level.
            int changeInIndent = indent;
            // Get the location of the start of the current line.
            int currentLineStart = fDocument.getLineStart(line);
            int startOfTextOffset = findEndOfWhitespace(line);
            int startOfTextIndex = startOfTextOffset - currentLineStart;
            // For a continuation line, an open brace above adds one level per brace, and only on
            // startLine. Any other continuation gets one level.
            if (!beginningOfStatement) {
                // Only indent any further if we are opening brace.
                if (braceCount > 0) {
                    if (line == startLine) {
                        changeInIndent += (fOptions.fSpacesPerIndent * braceCount);
                    }
                }
                else {
                    changeInIndent += fOptions.fSpacesPerIndent;
                }
            }
            braceCount = 0;
            // If this is the beginning of a comment, then we already know to indent to the previous
            // line code.
            int offsetOfNextChar = currentLineStart + startOfTextIndex;
            Element el = fDocument.getCharacterElement(offsetOfNextChar);
            // A line that starts inside a comment keeps the computed indent.
            if (!SyntaxHighlighter.isCommentMarking(el.getAttributes())) {
                // Grab the next character
                try {
                    fDocument.getText(offsetOfNextChar, 1, fSegment);
                }
                catch (BadLocationException ble) {
                    return;
                }
                char nextChar = fSegment.array[fSegment.offset];
                // Special case for open brace
                if (nextChar == '{' && !fOptions.fIndentOpenBrace) {
                    // Don't increase the indent level if it's a brace
                    changeInIndent = indent;
                    braceCount = 1;
                }
                else if (nextChar == '}' && !fOptions.fIndentCloseBrace) {
                    // Don't increase the indent level if it's a brace
                    changeInIndent = indent - fOptions.fSpacesPerIndent;
                }
            }
            // Reindent the line
            reindent(currentLineStart, startOfTextIndex, changeInIndent);
            // Stop if we hit endLine
            if (line == endLine) {
                break;
            }
            // Set up the state for subsequent lines.
            beginningOfStatement = true;
            char endCh = 0; // Last non-whitespace character on the line
            for (int linePosition2 = fDocument.getLineEnd(line); linePosition2 >= currentLineStart; linePosition2--) {
                Element el2 = fDocument.getCharacterElement(linePosition2);
                int offset = el2.getStartOffset();
                if (SyntaxHighlighter.isCommentMarking(el2.getAttributes())) {
                    // Skip to the beginning of this comment
                    linePosition2 = offset; // for-loop decrements linePosition2
                    continue;
                }
                try {
                    fDocument.getText(linePosition2, 1, fSegment);
                }
                catch (BadLocationException ble) {
                    return;
                }
                char currentChar = fSegment.array[fSegment.offset];
                // Because the scan runs right to left, the first non-whitespace character seen is
                // the line's last code character.
                if (endCh == 0 && !Character.isWhitespace(currentChar)) {
                    endCh = currentChar;
                }
                // Count the braces on the line
                if (currentChar == '{') {
                    braceCount++;
                }
                else if (currentChar == '}') {
                    braceCount--;
                }
                // If the previous line doesn't end in brace or semicolon then this is not the
                // beginning of a statement
                if (endCh != 0) {
                    // A line that ends in anything other than ';', '}' or '{' leaves the next line
                    // continuing a statement.
                    if (endCh != ';' && endCh != '}' && endCh != '{') {
                        beginningOfStatement = false;
                    }
                }
            }
            if (braceCount < 0) {
                indent += braceCount * fOptions.fSpacesPerIndent;
                // The indent is clamped so it never goes negative.
                if (indent < 0) {
                    indent = 0;
                }
            }
            else if (braceCount > 0) {
                // If this is the beginning of the statement, then ignore the ending brace
                if (beginningOfStatement) {
                    // On a line that began a statement, one '{' is not counted toward the next
                    // line's indent.
                    beginningOfStatement = false;
                    braceCount--;
                }
                indent += braceCount * fOptions.fSpacesPerIndent;
            }
        } // for lines
    } //indent
    /**
       Method to determine contribution of a given line to indentation of the following line.

       @param line line for which contribution is to be returned.

       @return contribution of line to indentation of the following line
       (-1 or 0).
    */
    public int contributionToCurr(int line) {
        int startOfTextOffset = findEndOfWhitespace(line);
        // A -1 from findEndOfWhitespace makes the line contribute nothing.
        if (startOfTextOffset == -1) {
            return 0;
        }
        // If this is the beginning of a comment, then it won't contribute to indent
        Element el = fDocument.getCharacterElement(startOfTextOffset);
        // A line whose text starts in a comment contributes 0. Only a leading unindented brace
        // gives -1.
        if (!SyntaxHighlighter.isCommentMarking(el.getAttributes())) {
            // Grab the next character
            try {
                fDocument.getText(startOfTextOffset, 1, fSegment);
            }
            catch (BadLocationException ble) {
                return 0;
            }
            char nextChar = fSegment.array[fSegment.offset];
            // Special case for open brace
            if (nextChar == '{' && !fOptions.fIndentOpenBrace) {
                // Don't increase the indent level if it's a brace
                return -1;
            }
            else if (nextChar == '}' && !fOptions.fIndentCloseBrace) {
                // Don't increase the indent level if it's a brace
                return -1;
            }
        }
        return 0;
    }
} // StatementIndenter
