// Stand-in for the maker's widget library IncSearchData: the outcome of one incremental search step.
package com.mathworks.widgets.incSearch;

public class IncSearchData {
    private final String fSearchString;
    private final boolean fFound;
    private final int fStart;
    private final int fLength;
    private final boolean fReverse;

    public IncSearchData(String searchString, boolean found, int start, int length, boolean reverse) {
        fSearchString = searchString;
        fFound = found;
        fStart = start;
        fLength = length;
        fReverse = reverse;
    }

    public String getSearchString() {
        return fSearchString;
    }

    public boolean isFound() {
        return fFound;
    }

    public int getStart() {
        return fStart;
    }

    public int getLength() {
        return fLength;
    }

    public boolean isReverse() {
        return fReverse;
    }
}
