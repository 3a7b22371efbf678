// Stand-in for the maker's Swing extensions: shortens a title for a narrow place by cutting the
// middle of its text after a kept start.
package com.mathworks.mwswing;

public class SimpleStringTrimmer {
    private final int fKeepEnd;
    private final int fKeepStart;

    public SimpleStringTrimmer(int keepEnd, int keepStart) {
        fKeepEnd = keepEnd;
        fKeepStart = keepStart;
    }

    /** The text cut to at most the length, as start + "..." + end. */
    public String trim(String text, int length) {
        if (text.length() <= length || length <= fKeepStart + fKeepEnd + 3) {
            return text;
        }
        int end = length - fKeepStart - 3;
        return text.substring(0, fKeepStart) + "..." + text.substring(text.length() - end);
    }
}
