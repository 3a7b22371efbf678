package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a block comment.
 */
public final class BlockCommentNode extends Node {
    public BlockCommentNode(MTree.Node node) {
        super(node);
    }
}
