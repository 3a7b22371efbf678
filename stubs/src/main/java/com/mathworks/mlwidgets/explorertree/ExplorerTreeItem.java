// Stand-in for the maker's explorer tree library: one node of an explorer tree. It joins the children of the
// parent it is made with; its look is fixed, or given by its manager, which also deletes and renames it. Where its
// children are replaced, the model that shows it is told.
package com.mathworks.mlwidgets.explorertree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ExplorerTreeItem {
    private ExplorerTreeItem fParent;
    private final List<ExplorerTreeItem> fChildren = new ArrayList<ExplorerTreeItem>();
    private final ExplorerTreeItemAppearance fAppearance;
    private final ExplorerTreeItemManager fManager;
    /** The model whose root this item is. */
    ExplorerTreeModel fModel;

    public ExplorerTreeItem(ExplorerTreeItem parent, ExplorerTreeItemAppearance appearance) {
        this(parent, appearance, null);
    }

    public ExplorerTreeItem(ExplorerTreeItem parent, String label, Icon icon) {
        this(parent, new ExplorerTreeItemAppearance(label, null, icon), null);
    }

    public ExplorerTreeItem(ExplorerTreeItem parent, ExplorerTreeItemManager manager) {
        this(parent, null, manager);
    }

    private ExplorerTreeItem(ExplorerTreeItem parent, ExplorerTreeItemAppearance appearance, ExplorerTreeItemManager manager) {
        fAppearance = appearance;
        fManager = manager;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public ExplorerTreeItem getParent() {
        return fParent;
    }

    /** Moves the item here, as the last child. */
    public void addChild(ExplorerTreeItem child) {
        if (child.fParent != null) {
            child.fParent.removeChild(child);
        }
        child.fParent = this;
        fChildren.add(child);
    }

    public void removeChild(ExplorerTreeItem child) {
        int index = indexOf(child);
        if (index >= 0) {
            fChildren.remove(index);
            child.fParent = null;
        }
    }

    /** Puts the items in place of the children. */
    public void setChildren(ExplorerTreeItem[] children) {
        for (ExplorerTreeItem child : fChildren) {
            child.fParent = null;
        }
        fChildren.clear();
        for (ExplorerTreeItem child : children) {
            addChild(child);
        }
        ExplorerTreeItem root = this;
        while (root.fParent != null) {
            root = root.fParent;
        }
        if (root.fModel != null) {
            root.fModel.fireTreeNodesChanged(ExplorerTreeUtils.getPath(this));
        }
    }

    public void removeAllChildren() {
        setChildren(new ExplorerTreeItem[0]);
    }

    public int getChildCount() {
        return fChildren.size();
    }

    public ExplorerTreeItem getChild(int index) {
        return fChildren.get(index);
    }

    /** The child's place, found by identity (items may define equality of their own); -1 for none. */
    int indexOf(ExplorerTreeItem child) {
        for (int i = 0; i < fChildren.size(); i++) {
            if (fChildren.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItemState state) {
        return fManager != null ? fManager.getAppearance(context, this, state) : fAppearance;
    }

    /** The label of the item as it looks when neither expanded nor selected. */
    public String getDefaultLabel() {
        return getAppearance(null, new ExplorerTreeItemState(false, false)).getLabel();
    }

    public boolean canDelete(ExplorerTreeItemContext context) {
        return fManager != null && fManager.canDelete(context, this);
    }

    public boolean delete(ExplorerTreeItemContext context) {
        return fManager != null && fManager.delete(context, this);
    }

    public boolean isEditable(ExplorerTreeItemContext context) {
        return fManager != null && fManager.isEditable(context, this);
    }

    public boolean edit(ExplorerTreeItemContext context, String newName) {
        return fManager != null && fManager.edit(context, this, newName);
    }
}
