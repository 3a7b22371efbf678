package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

/**
 * The editor data node of a function declaration.
 */
public final class FunctionDeclarationNode extends Node {
    public FunctionDeclarationNode(MTree.Node node) {
        super(node);
    }
}
