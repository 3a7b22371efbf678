package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a try statement.
 */
public final class TryNode extends Node {
    public TryNode(MTree.Node node) {
        super(node);
    }
}
