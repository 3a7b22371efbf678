// Stand-in for the maker's library: MTreeUtils, walks of an M parse tree: each node of the tree, the nodes of
// one type in the order of the file, type after type.
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.tree.Visitor;

public class MTreeUtils {
    private MTreeUtils() {
    }

    public static void visit(MTree tree, Visitor<MTree.Node> visitor) {
        for (MTree.NodeType type : MTree.NodeType.values()) {
            for (MTree.Node node : tree.findAsList(type)) {
                visitor.visit(node);
            }
        }
    }
}
