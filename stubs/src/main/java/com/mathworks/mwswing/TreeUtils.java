// Stand-in for the maker's Swing extension: tree helpers.
package com.mathworks.mwswing;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils {
    /** The path from the root to the node. */
    public static TreePath nodeToPath(TreeNode node) {
        java.util.LinkedList<Object> nodes = new java.util.LinkedList<Object>();
        for (TreeNode n = node; n != null; n = n.getParent()) {
            nodes.addFirst(n);
        }
        return new TreePath(nodes.toArray());
    }

    /** Whether each node of the path is a child of the one before, from the model's root. */
    public static boolean pathExists(TreeModel model, TreePath path) {
        Object[] nodes = path.getPath();
        if (nodes.length == 0 || nodes[0] != model.getRoot()) {
            return false;
        }
        for (int i = 1; i < nodes.length; i++) {
            if (model.getIndexOfChild(nodes[i - 1], nodes[i]) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Expands every row of the tree, including the rows that expanding shows. */
    public static void expandAllNodes(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /** Collapses every expanded row, the deepest first. */
    public static void collapseAllNodes(JTree tree) {
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            tree.collapseRow(row);
        }
    }
}
