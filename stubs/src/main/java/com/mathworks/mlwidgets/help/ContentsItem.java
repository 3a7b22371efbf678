// Stand-in for the maker's help widgets: an entry of a product's contents (helptoc.xml): a label and the
// page it shows, a path under the product's documentation folder.
package com.mathworks.mlwidgets.help;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class ContentsItem extends HelpTreeItem {
    private final String fProduct;
    private final String fFilename;

    ContentsItem(String label, String iconLoc, String product, String filename) {
        super(label, iconLoc);
        fProduct = product;
        fFilename = filename;
    }

    /** A placeholder entry (e.g. "Loading...") that shows no page, under the parent. */
    public static ContentsItem getDummyItem(TreeNode parent, String label, String iconLoc) {
        ContentsItem item = new ContentsItem(label, iconLoc, null, null);
        item.setParent((MutableTreeNode) parent);
        return item;
    }

    /** The name of the product whose documentation this is. */
    public String getProduct() {
        return fProduct;
    }

    public String getFilename() {
        return fFilename;
    }

    @Override
    public void accept(HelpTreeItemVisitor visitor) {
        visitor.visit(this);
    }
}
