// Stand-in for the maker's help widgets: the help item of a contents tree node.
package com.mathworks.mlwidgets.help;

import javax.swing.tree.TreeNode;

public class HelpTreeUtils {
    public static HelpTreeItem getItemForTreeNode(TreeNode node) {
        return node instanceof HelpTreeItem ? (HelpTreeItem) node : null;
    }

    /** Whether the node is still part of the contents tree. */
    public static boolean isValidTreeNode(TreeNode node) {
        TreeNode root = node;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root == ContentsData.getRootNode();
    }
}
