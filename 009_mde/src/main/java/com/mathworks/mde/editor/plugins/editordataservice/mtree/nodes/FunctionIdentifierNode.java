package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a function name.
 */
public final class FunctionIdentifierNode extends IdentifierNode {
    public FunctionIdentifierNode(MTree.Node node) {
        super(node);
    }
}
