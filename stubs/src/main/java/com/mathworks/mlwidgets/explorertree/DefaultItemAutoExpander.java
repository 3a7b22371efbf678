// Stand-in for the maker's explorer tree library: expands an item each time a tree is given a model that
// holds it.
package com.mathworks.mlwidgets.explorertree;

public class DefaultItemAutoExpander {
    private final ExplorerTreeItem fItem;
    private final boolean fExpand;

    public DefaultItemAutoExpander(ExplorerTreeItem item, boolean expand) {
        fItem = item;
        fExpand = expand;
    }

    /** Expands the item where the tree's model holds it. */
    void expand(ExplorerTree tree) {
        if (fExpand && tree.getModel() != null && ExplorerTreeUtils.isUnder(fItem, (ExplorerTreeItem) tree.getModel().getRoot())) {
            tree.expandPath(ExplorerTreeUtils.getPath(fItem));
        }
    }
}
