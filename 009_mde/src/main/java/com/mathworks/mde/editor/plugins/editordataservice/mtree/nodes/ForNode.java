package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a for loop.
 */
public final class ForNode extends Node {
    public ForNode(MTree.Node node) {
        super(node);
    }
}
