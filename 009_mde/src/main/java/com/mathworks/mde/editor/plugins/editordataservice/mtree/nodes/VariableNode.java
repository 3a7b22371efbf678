package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a variable name.
 */
public final class VariableNode extends IdentifierNode {
    public VariableNode(MTree.Node node) {
        super(node);
    }
}
