// Stand-in for the maker's widget library FindEvent: a find request, its text and its options
// (the flags of FindDialog: 1 match case, 2 whole word, 4 wrap around, 8 backward).
package com.mathworks.widgets.find;

public class FindEvent extends java.util.EventObject {
    private final String fFindString;
    private final int fOptions;
    private final String fReplaceString;

    public FindEvent(Object source, String findString, int options) {
        this(source, findString, options, null);
    }

    /** A replace request: the text to find, and what to put in its place. */
    public FindEvent(Object source, String findString, int options, String replaceString) {
        super(source);
        fFindString = findString;
        fOptions = options;
        fReplaceString = replaceString;
    }

    public String getReplaceString() {
        return fReplaceString;
    }

    public String getFindString() {
        return fFindString;
    }

    public int getOptions() {
        return fOptions;
    }
}
