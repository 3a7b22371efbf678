// Stand-in for the maker's widget library IncSearchData: the outcome of one incremental search step.
package com.mathworks.widgets.incSearch;

public class IncSearchData {
    private final String fSearchString;

    /** The search string, whether it was found, where and how long the match is, and the direction. */
    public IncSearchData(String searchString, boolean found, int start, int length, boolean reverse) {
        fSearchString = searchString;
    }

    public String getSearchString() {
        return fSearchString;
    }
}
