package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a class definition.
 */
public final class ClassdefNode extends Node {
    public ClassdefNode(MTree.Node node) {
        super(node);
    }
}
