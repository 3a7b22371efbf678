// Stand-in for the maker's help search: a search result with its title and score (the higher, the better);
// the better result orders first.
package com.mathworks.mlwidgets.help.search;

public abstract class RankedSearchResult implements Comparable<RankedSearchResult> {
    private final String fTitle;
    private final float fScore;

    RankedSearchResult(String title, float score) {
        fTitle = title;
        fScore = score;
    }

    public String getTitle() {
        return fTitle;
    }

    public float getScore() {
        return fScore;
    }

    public int compareTo(RankedSearchResult other) {
        return Float.compare(other.fScore, fScore);
    }
}
