// Stand-in for the maker's utility library: searches of the component tree.
package com.mathworks.util.tree;

import java.awt.Component;
import java.awt.Container;

public final class TreeUtils {
    private TreeUtils() {
    }

    /** The component itself or the first component inside it, depth first, of the given type; null if none. */
    public static <T> T findComponent(Component root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                final T found = findComponent(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest container above the component that is of the given type; null if none. */
    public static <T> T findAncestorComponent(Component component, Class<T> type) {
        for (Container parent = component.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /** A test that holds for the instances of the type. */
    public static com.mathworks.util.Predicate<Object> instanceOf(final Class<?> type) {
        return new com.mathworks.util.Predicate<Object>() {
            public boolean accept(Object value) {
                return type.isInstance(value);
            }
        };
    }

    /** The part of the tree below (and with) the node. */
    public static <T> Tree<T> subtree(final Tree<T> tree, final T node) {
        return new Tree<T>() {
            public T getRoot() {
                return node;
            }

            public int getChildCount(T parent) {
                return tree.getChildCount(parent);
            }

            public T getChild(T parent, int index) {
                return tree.getChild(parent, index);
            }
        };
    }

    /**
     * Adds to the collection each node the strategy visits and accepts, from the root down, and
     * returns the collection; a node the strategy does not visit is left out with all below it.
     */
    @SuppressWarnings("unchecked")
    public static <T, C, R extends java.util.Collection<C>> R find(Tree<T> tree, VisitStrategy strategy, R result) {
        java.util.Deque<T> pending = new java.util.ArrayDeque<T>();
        pending.push(tree.getRoot());
        while (!pending.isEmpty()) {
            T node = pending.pop();
            if (strategy.visit(node)) {
                if (strategy.accept(node)) {
                    result.add((C) node);
                }
                for (int i = tree.getChildCount(node) - 1; i >= 0; i--) {
                    pending.push(tree.getChild(node, i));
                }
            }
        }
        return result;
    }
}
