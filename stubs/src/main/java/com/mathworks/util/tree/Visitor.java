// Stand-in for the maker's utility library: what is done with each node of a tree as it is gone through.
package com.mathworks.util.tree;

public interface Visitor<T> {
    void visit(T node);
}
