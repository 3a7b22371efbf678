// Stand-in for the maker's utility library: how a tree search goes: which nodes it descends into
// and which nodes it collects.
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

public class VisitStrategy<T> {
    private final Predicate<? super T> fDescend;
    private final Predicate<? super T> fAccept;

    public VisitStrategy(Predicate<? super T> descend, Predicate<? super T> accept) {
        fDescend = descend;
        fAccept = accept;
    }

    boolean descend(T node) {
        return fDescend.accept(node);
    }

    boolean accept(T node) {
        return fAccept.accept(node);
    }
}
