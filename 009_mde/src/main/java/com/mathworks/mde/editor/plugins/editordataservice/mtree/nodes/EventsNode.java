package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of an events block.
 */
public final class EventsNode extends Node {
    public EventsNode(MTree.Node node) {
        super(node);
    }
}
