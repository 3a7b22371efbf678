// Stand-in for the maker's comparison library: the differences of a comparison, in the order of the sources.
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;

import java.util.Iterator;
import java.util.List;

public class DifferenceSet implements Iterable<TwoSourceDifference> {
    private final List<TwoSourceDifference> fDifferences;

    public DifferenceSet(List<TwoSourceDifference> differences) {
        fDifferences = differences;
    }

    public Iterator<TwoSourceDifference> iterator() {
        return fDifferences.iterator();
    }
}
