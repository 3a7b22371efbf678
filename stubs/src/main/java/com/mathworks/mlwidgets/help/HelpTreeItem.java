// Stand-in for the maker's help widgets: a node of the help contents tree (a product, a page of its
// contents, a demo), with its label, icon and the page it shows.
package com.mathworks.mlwidgets.help;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class HelpTreeItem extends DefaultMutableTreeNode {
    private final String fLabel;
    private final String fIconLoc;

    HelpTreeItem(String label, String iconLoc) {
        super(label);
        fLabel = label;
        fIconLoc = iconLoc;
    }

    public TreeNode getTreeNode() {
        return this;
    }

    public String getLabel() {
        return fLabel;
    }

    /** The icon of its file, or none when it has no readable one. */
    public Icon getIcon() {
        String location = fIconLoc == null ? null : fIconLoc.replace("$toolbox", com.mathworks.jmi.Matlab.matlabRoot() + "/toolbox");
        return location != null && new java.io.File(location).isFile() ? new ImageIcon(location) : null;
    }

    public abstract void accept(HelpTreeItemVisitor visitor);
}
