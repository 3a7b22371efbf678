// Stand-in for the maker's explorer tree library: which items of a tree are expanded and selected, kept by
// their places (ExplorerTreeUtils.key) so that a rebuilt tree, or one restored from the saved text, gets them
// back. The text has a line an item: "+" expanded or "*" selected, then its key.
package com.mathworks.mlwidgets.explorertree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreePath;

public class ExplorerTreeState {
    private final ExplorerTree fTree;
    private final List<String> fLines = new ArrayList<String>();

    private ExplorerTreeState(ExplorerTree tree) {
        fTree = tree;
    }

    public static ExplorerTreeState save(ExplorerTree tree) {
        ExplorerTreeState state = new ExplorerTreeState(tree);
        Object root = tree.getModel() == null ? null : tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
            while (expanded != null && expanded.hasMoreElements()) {
                state.fLines.add("+" + ExplorerTreeUtils.key((ExplorerTreeItem) expanded.nextElement().getLastPathComponent()));
            }
            for (ExplorerTreeItem item : tree.getSelectedItems()) {
                state.fLines.add("*" + ExplorerTreeUtils.key(item));
            }
        }
        return state;
    }

    public static void restoreFromString(ExplorerTree tree, String text) {
        ExplorerTreeState state = new ExplorerTreeState(tree);
        for (String line : text.split("\n")) {
            if (line.startsWith("+") || line.startsWith("*")) {
                state.fLines.add(line);
            }
        }
        state.restore();
    }

    public String encodePersistentString() {
        return String.join("\n", fLines);
    }

    /** Expands and selects the items of the tree's present model that stand where the saved ones stood. */
    public void restore() {
        Object root = fTree.getModel() == null ? null : fTree.getModel().getRoot();
        if (root == null) {
            return;
        }
        List<TreePath> selected = new ArrayList<TreePath>();
        List<ExplorerTreeItem> queue = new ArrayList<ExplorerTreeItem>();
        queue.add((ExplorerTreeItem) root);
        while (!queue.isEmpty()) {
            ExplorerTreeItem item = queue.remove(0);
            String key = ExplorerTreeUtils.key(item);
            if (fLines.contains("+" + key)) {
                fTree.expandPath(ExplorerTreeUtils.getPath(item));
            }
            if (fLines.contains("*" + key)) {
                selected.add(ExplorerTreeUtils.getPath(item));
            }
            for (int i = 0; i < item.getChildCount(); i++) {
                queue.add(item.getChild(i));
            }
        }
        fTree.setSelectionPaths(selected.toArray(new TreePath[0]));
    }
}
