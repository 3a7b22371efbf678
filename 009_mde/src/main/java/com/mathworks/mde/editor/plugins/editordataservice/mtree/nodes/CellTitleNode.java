package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a cell title.
 */
public final class CellTitleNode extends Node {
    public CellTitleNode(MTree.Node node) {
        super(node);
    }
}
