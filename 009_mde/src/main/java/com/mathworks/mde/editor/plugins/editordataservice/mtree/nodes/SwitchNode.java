package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a switch statement.
 */
public final class SwitchNode extends Node {
    public SwitchNode(MTree.Node node) {
        super(node);
    }
}
