package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a methods block.
 */
public final class MethodsNode extends Node {
    public MethodsNode(MTree.Node node) {
        super(node);
    }
}
