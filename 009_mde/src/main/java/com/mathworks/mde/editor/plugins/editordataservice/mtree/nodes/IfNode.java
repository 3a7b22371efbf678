package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of an if statement.
 */
public final class IfNode extends Node {
    public IfNode(MTree.Node node) {
        super(node);
    }
}
