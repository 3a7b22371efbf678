// Stand-in for the maker's widget library FindEvent: a find request, its text and its options
// (the flags of FindDialog: 1 match case, 2 whole word, 4 wrap around, 8 backward).
package com.mathworks.widgets.find;

public class FindEvent extends java.util.EventObject {
    private final String fFindString;
    private final int fOptions;

    public FindEvent(Object source, String findString, int options) {
        super(source);
        fFindString = findString;
        fOptions = options;
    }

    public String getFindString() {
        return fFindString;
    }

    public int getOptions() {
        return fOptions;
    }
}
