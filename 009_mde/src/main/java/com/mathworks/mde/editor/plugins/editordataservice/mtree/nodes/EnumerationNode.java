package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of an enumeration block.
 */
public final class EnumerationNode extends Node {
    public EnumerationNode(MTree.Node node) {
        super(node);
    }
}
