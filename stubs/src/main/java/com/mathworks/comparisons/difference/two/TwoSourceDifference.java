// Stand-in for the maker's comparison library: one difference between two sources, with its snippet on each side
// (none on a side where it is absent).
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.util.Side;

public class TwoSourceDifference {
    private final TextSnippet fLeft;
    private final TextSnippet fRight;
    private final boolean fSame;

    public TwoSourceDifference(TextSnippet left, TextSnippet right, boolean same) {
        fLeft = left;
        fRight = right;
        fSame = same;
    }

    public TextSnippet getSnippet(Side side) {
        return side == Side.LEFT ? fLeft : fRight;
    }

    boolean isSame() {
        return fSame;
    }
}
