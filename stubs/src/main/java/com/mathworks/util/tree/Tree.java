// Stand-in for the maker's utility library: a tree read through its root and each node's children.
package com.mathworks.util.tree;

public interface Tree<T> {
    T getRoot();

    int getChildCount(T node);

    T getChild(T node, int index);
}
