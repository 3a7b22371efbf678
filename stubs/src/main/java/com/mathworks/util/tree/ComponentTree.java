// Stand-in for the maker's utility library: the component hierarchy below a component as a tree.
package com.mathworks.util.tree;

import java.awt.Component;
import java.awt.Container;

public final class ComponentTree implements Tree<Component> {
    private final Component fRoot;

    private ComponentTree(Component root) {
        fRoot = root;
    }

    public static ComponentTree getInstance(Component root) {
        return new ComponentTree(root);
    }

    public Component getRoot() {
        return fRoot;
    }

    public int getChildCount(Component node) {
        return node instanceof Container ? ((Container) node).getComponentCount() : 0;
    }

    public Component getChild(Component node, int index) {
        return ((Container) node).getComponent(index);
    }
}
