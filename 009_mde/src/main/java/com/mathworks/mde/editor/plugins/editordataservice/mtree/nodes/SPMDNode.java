package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of an spmd block.
 */
public final class SPMDNode extends Node {
    public SPMDNode(MTree.Node node) {
        super(node);
    }
}
