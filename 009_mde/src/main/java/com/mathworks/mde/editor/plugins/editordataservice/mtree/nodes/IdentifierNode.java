/*
 * Base for identifier nodes. It adds the identifier text and its symbol-table index, and derives
 * the end position from the text because an identifier occupies a single line.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.List;
import java.util.Objects;

public abstract class IdentifierNode extends Node {

    public final String text;
    public final int symbolTableIndex;

    public IdentifierNode(MTree.Node node) {
        super(node);
        this.text = node.getText();
        this.symbolTableIndex = node.getSymbolTableIndex();

        // The end position is computed rather than copied from the MTree node. For example, "abc"
        // starting at column 5 ends on the same line at column 8.
        this.endLine = startLine;
        this.endColumn = startColumn + text.length();
    }

    /**
     * Equality adds text and symbol index to Node's position, type and child checks. hashCode
     * mixes the same fields, so equal nodes hash equally.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final IdentifierNode that = (IdentifierNode) o;
        return symbolTableIndex == that.symbolTableIndex && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), text, symbolTableIndex);
    }

    /**
     * Identifiers are leaves, so children stays null from the Node constructor. When assertions
     * are enabled, the assertion checks that an empty list was passed.
     */
    @Override
    public void setChildren(List<Node> children) {
        assert children.isEmpty();
    }
}
