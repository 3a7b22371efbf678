package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a properties block.
 */
public final class PropertiesNode extends Node {
    public PropertiesNode(MTree.Node node) {
        super(node);
    }
}
