package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a method prototype.
 */
public final class ProtoNode extends Node {
    public ProtoNode(MTree.Node node) {
        super(node);
    }
}
