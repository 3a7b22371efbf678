// Stand-in for the maker's utility library: how a tree search goes: which nodes it visits (a node
// it does not visit is skipped with all below it) and which of those it collects.
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

public class VisitStrategy<T> {
    private final Predicate<? super T> fVisit;
    private final Predicate<? super T> fAccept;

    public VisitStrategy(Predicate<? super T> visit, Predicate<? super T> accept) {
        fVisit = visit;
        fAccept = accept;
    }

    boolean visit(T node) {
        return fVisit.accept(node);
    }

    boolean accept(T node) {
        return fAccept.accept(node);
    }
}
