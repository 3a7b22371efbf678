package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.Node;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a parse tree into editor data nodes. A parse node of a kind that the dispatching converter knows becomes
 * a node holding the converted nodes below it; the nodes below any other parse node go to the nearest converted
 * node above it (or to the top).
 */
public final class EditorMTreeConverter {

    private static final List<MTree.NodeType> CONVERTED = Arrays.asList(
            MTree.NodeType.ID, MTree.NodeType.CALL, MTree.NodeType.DCALL, MTree.NodeType.FUNCTION,
            MTree.NodeType.EQUALS, MTree.NodeType.IF, MTree.NodeType.SWITCH, MTree.NodeType.SPMD,
            MTree.NodeType.WHILE, MTree.NodeType.FOR, MTree.NodeType.PARFOR, MTree.NodeType.TRY,
            MTree.NodeType.BLOCK_COMMENT, MTree.NodeType.CELL_TITLE, MTree.NodeType.CLASSDEF,
            MTree.NodeType.PROPERTIES, MTree.NodeType.METHODS, MTree.NodeType.ENUMERATION,
            MTree.NodeType.EVENTS, MTree.NodeType.PROTO);

    private EditorMTreeConverter() {
    }

    /**
     * The editor data nodes of the tree's top nodes, in file order.
     */
    public static List<Node> convert(MTree tree) {
        MTree.NodeType[] allTypes = MTree.NodeType.values();
        com.mathworks.util.tree.Tree<Object> top = tree.findAsTree(allTypes);
        List<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < top.getChildCount(top.getRoot()); i++) {
            addConverted((MTree.Node) top.getChild(top.getRoot(), i), nodes, new EditorMTreeDispatchingConverter());
        }
        return nodes;
    }

    private static void addConverted(MTree.Node node, List<Node> into, EditorMTreeDispatchingConverter converter) {
        List<Node> below = new ArrayList<Node>();
        for (MTree.Node child = node.getLeft(); child != null; child = child.getNext()) {
            addConverted(child, below, converter);
        }
        for (MTree.Node child = node.getRight(); child != null; child = child.getNext()) {
            addConverted(child, below, converter);
        }
        Node converted = CONVERTED.contains(node.getType()) ? converter.convert(node) : null;
        if (converted == null) {
            into.addAll(below);
        } else {
            if (!below.isEmpty()) {
                converted.setChildren(below);
            }
            into.add(converted);
        }
    }
}
