package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a while loop.
 */
public final class WhileNode extends Node {
    public WhileNode(MTree.Node node) {
        super(node);
    }
}
