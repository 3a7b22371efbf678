// Stand-in for the maker's comparison library: two texts compared line by line with the builder's matching
// algorithm; runs of equal lines are differences whose state is SAME. The served java-diff-utils does the matching.
package com.mathworks.comparisons.difference.text;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import com.github.difflib.patch.DeltaType;
import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextDifferenceGenerator {
    private final List<String> fLeft;
    private final List<String> fRight;
    private final GreedyMyersMatcher fMatcher;

    private TextDifferenceGenerator(String left, String right, GreedyMyersMatcher matcher) {
        fLeft = Arrays.asList(left.split("\r?\n", -1));
        fRight = Arrays.asList(right.split("\r?\n", -1));
        fMatcher = matcher;
    }

    public DifferenceSet generateDifferences() {
        List<TwoSourceDifference> differences = new ArrayList<TwoSourceDifference>();
        for (AbstractDelta<String> delta : DiffUtils.diff(fLeft, fRight, fMatcher.algorithm(), null, true).getDeltas()) {
            differences.add(new TwoSourceDifference(snippet(delta.getSource()), snippet(delta.getTarget()),
                                                    delta.getType() == DeltaType.EQUAL));
        }
        return new DifferenceSet(differences);
    }

    private static TextSnippet snippet(Chunk<String> chunk) {
        return chunk.size() == 0 ? null : new TextSnippet(chunk.getPosition(), chunk.size());
    }

    /** Builds the comparison of a left and a right text. */
    public static class DocumentDifferenceBuilder {
        private final String fLeft;
        private final String fRight;
        private GreedyMyersMatcher fMatcher = new GreedyMyersMatcher();

        public DocumentDifferenceBuilder(String left, String right) {
            fLeft = left;
            fRight = right;
        }

        public DocumentDifferenceBuilder matchingAlgorithm(GreedyMyersMatcher matcher) {
            fMatcher = matcher;
            return this;
        }

        public TextDifferenceGenerator build() {
            return new TextDifferenceGenerator(fLeft, fRight, fMatcher);
        }
    }
}
