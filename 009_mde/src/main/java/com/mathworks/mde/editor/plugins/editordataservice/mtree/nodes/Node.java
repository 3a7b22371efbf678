/*
 * Common base of editor-data nodes. It copies a parser node's start and end positions and tags
 * itself with its concrete class's simple name. Children start as null and are filled in later
 * through setChildren. The end fields stay mutable so that subclasses such as IdentifierNode can
 * recompute them.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public abstract class Node {

    /**
     * Set from getClass() during construction, so it holds the subclass name, for example
     * "IfNode".
     */
    public final String type;
    public final int startLine;
    public final int startColumn;
    public int endLine;
    public int endColumn;
    public List<Node> children;

    public Node(final MTree.Node node) {
        children = null;
        type = getType();
        startLine = node.getStartLine();
        startColumn = node.getStartColumn();
        endLine = node.getEndLine();
        endColumn = node.getEndColumn();
    }

    /**
     * Requires an exact class match, so a VariableNode never equals a FunctionIdentifierNode at
     * the same position. Children are compared with list equality, which recurses through every
     * descendant.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Node node = (Node) o;
        return startLine == node.startLine &&
            startColumn == node.startColumn &&
            endLine == node.endLine &&
            endColumn == node.endColumn &&
            Objects.equals(type, node.type) &&
            Objects.equals(children, node.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, startLine, startColumn, endLine, endColumn, children);
    }

    /**
     * Anonymous subclasses have an empty simple name and are rejected here, so every concrete Node
     * subclass must be a named class.
     */
    private String getType() {
        final String simpleName = getClass().getSimpleName();
        if (simpleName.isEmpty()) {
            throw new IllegalArgumentException("Class is anonymous; cannot make identifier");
        }
        return simpleName;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }
}
