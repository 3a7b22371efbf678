package com.mathworks.mde.help.search;

import java.util.Collections;
import java.util.List;

/**
 * A snippet of a search result's text with the extents of the search keywords in it.
 */
public class SearchHighlight {
    private final String fHighlightText;
    private final List<Extent> fExtents;

    public SearchHighlight(String highlightText, List<Extent> extents) {
        fHighlightText = highlightText;
        fExtents = extents;
    }

    public String getHighlightText() {
        return fHighlightText;
    }

    /** The keywords' extents, ascending and not overlapping. */
    public List<Extent> getExtents() {
        return Collections.unmodifiableList(fExtents);
    }

    public String toString() {
        return fHighlightText;
    }

    /** The start (inclusive) and end (exclusive) of a keyword in the snippet. */
    public static class Extent {
        private final int fStart;
        private final int fEnd;

        public Extent(int start, int end) {
            fStart = start;
            fEnd = end;
        }

        public int getStart() {
            return fStart;
        }

        public int getEnd() {
            return fEnd;
        }
    }
}
