// Stand-in for the maker's comparison library: what a difference between two sources is.
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.util.Side;

public enum TwoSourceDifferenceState {
    SAME, DIFFERENT, LEFT_ONLY, RIGHT_ONLY;

    public static TwoSourceDifferenceState fromTwoDifference(TwoSourceDifference difference) {
        if (difference.isSame()) {
            return SAME;
        }
        if (difference.getSnippet(Side.RIGHT) == null) {
            return LEFT_ONLY;
        }
        return difference.getSnippet(Side.LEFT) == null ? RIGHT_ONLY : DIFFERENT;
    }
}
