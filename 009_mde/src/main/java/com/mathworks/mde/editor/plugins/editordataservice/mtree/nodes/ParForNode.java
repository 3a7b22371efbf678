package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a parfor loop.
 */
public final class ParForNode extends Node {
    public ParForNode(MTree.Node node) {
        super(node);
    }
}
