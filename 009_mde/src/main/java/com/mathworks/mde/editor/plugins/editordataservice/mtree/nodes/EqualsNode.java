package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of an assignment.
 */
public final class EqualsNode extends Node {
    public EqualsNode(MTree.Node node) {
        super(node);
    }
}
