// Stand-in for the maker's comparison library: the greedy Myers matching of two sequences, handed to the served
// java-diff-utils' Myers algorithm.
package com.mathworks.comparisons.algorithms;

import com.github.difflib.algorithm.DiffAlgorithmI;
import com.github.difflib.algorithm.myers.MeyersDiff;

public class GreedyMyersMatcher {
    public DiffAlgorithmI<String> algorithm() {
        return new MeyersDiff<String>();
    }
}
