// Stand-in for the maker's widget library MCommentWrapper: wraps the comments of M code to a width. A comment
// runs from its % to the end of the line; a line that is only a comment ("  % text") may take words from the
// comment line after it.
package com.mathworks.widgets;

import javax.swing.text.BadLocationException;

public class MCommentWrapper {
    private MCommentWrapper() {
    }

    /** The width of the line in columns, without its trailing blanks. */
    public static int getLineWidthTrimWhitespace(int line, SyntaxTextPane pane) throws BadLocationException {
        int start = pane.getLineStart(line);
        String text = pane.getLineTextNoEOL(line);
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return pane.getTotalWidthInChars(start, start + end);
    }

    /** Where the comment text of a line that is only a comment starts (after "% "); -1 for another line. */
    private static int commentTextStart(String text) {
        int i = 0;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
            i++;
        }
        if (i >= text.length() || text.charAt(i) != '%' || text.startsWith("%%", i)) {
            return -1;
        }
        i++;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    /**
     * Breaks a line whose comment is wider than maxWidth at the last blank that leaves the line within the
     * width, and goes on with the rest on a new comment line of the same indentation. True where it broke.
     */
    public static boolean fixLongLine(int line, boolean lastLine, int maxWidth, SyntaxTextPane pane) throws BadLocationException {
        String text = pane.getLineTextNoEOL(line);
        int percent = text.indexOf('%');
        if (percent < 0) {
            return false;
        }
        int lineStart = pane.getLineStart(line);
        int breakAt = -1;
        for (int i = text.length() - 1; i > percent + 1; i--) {
            if (text.charAt(i) == ' ' && pane.getTotalWidthInChars(lineStart, lineStart + i) <= maxWidth
                && text.substring(percent + 1, i).trim().length() > 0) {
                breakAt = i;
                break;
            }
        }
        if (breakAt < 0 || text.substring(breakAt).trim().isEmpty()) {
            return false;
        }
        int indentEnd = 0;
        while (indentEnd < text.length() && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) {
            indentEnd++;
        }
        String prefix = (commentTextStart(text) >= 0 ? text.substring(0, indentEnd) : "") + "% ";
        int restStart = breakAt;
        while (restStart < text.length() && text.charAt(restStart) == ' ') {
            restStart++;
        }
        pane.replace(lineStart + breakAt, lineStart + restStart, pane.getTerminator() + prefix);
        return true;
    }

    /**
     * Fills a comment line narrower than maxWidth with the words of the comment line after it. True where
     * all of the next line came up, so that the next line is gone.
     */
    public static boolean fixShortLine(int line, int width, int maxWidth, SyntaxTextPane pane) throws BadLocationException {
        if (line + 1 >= pane.getNumLines()) {
            return false;
        }
        String text = pane.getLineTextNoEOL(line);
        String next = pane.getLineTextNoEOL(line + 1);
        int nextText = commentTextStart(next);
        if (commentTextStart(text) < 0 || nextText < 0 || next.substring(nextText).trim().isEmpty()) {
            return false;
        }
        String[] words = next.substring(nextText).trim().split(" +");
        int taken = 0;
        int newWidth = width;
        while (taken < words.length && newWidth + 1 + words[taken].length() <= maxWidth) {
            newWidth += 1 + words[taken].length();
            taken++;
        }
        if (taken == 0) {
            return false;
        }
        StringBuilder moved = new StringBuilder();
        for (int i = 0; i < taken; i++) {
            moved.append(' ').append(words[i]);
        }
        int end = pane.getLineStart(line) + text.replaceAll("\\s+$", "").length();
        int nextStart = pane.getLineStart(line + 1);
        if (taken == words.length) {
            pane.replace(end, pane.getLineEndNoEOL(line + 1), moved.toString());
            return true;
        }
        StringBuilder rest = new StringBuilder(next.substring(0, nextText));
        for (int i = taken; i < words.length; i++) {
            rest.append(i > taken ? " " : "").append(words[i]);
        }
        pane.replace(nextStart, pane.getLineEndNoEOL(line + 1), rest.toString());
        pane.replace(end, pane.getLineEndNoEOL(line), moved.toString());
        return false;
    }
}
