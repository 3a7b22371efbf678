package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a function call.
 */
public final class FunctionCallNode extends Node {
    public FunctionCallNode(MTree.Node node) {
        super(node);
    }
}
