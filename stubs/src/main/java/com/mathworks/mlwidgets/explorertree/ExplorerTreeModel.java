// Stand-in for the maker's explorer tree library: the model of an explorer tree, its items from the root down.
// A label edited in the tree renames the item through its manager.
package com.mathworks.mlwidgets.explorertree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ExplorerTreeModel implements TreeModel {
    private ExplorerTreeItem fRoot;
    private final List<TreeModelListener> fListeners = new CopyOnWriteArrayList<TreeModelListener>();
    /** The context of the tree that shows this model, for renaming. */
    ExplorerTreeItemContext fContext;

    public ExplorerTreeItem getRoot() {
        return fRoot;
    }

    protected void setRoot(ExplorerTreeItem root) {
        fRoot = root;
        if (root != null) {
            root.fModel = this;
            fireTreeNodesChanged(new TreePath(root));
        }
    }

    public Object getChild(Object parent, int index) {
        return ((ExplorerTreeItem) parent).getChild(index);
    }

    public int getChildCount(Object parent) {
        return ((ExplorerTreeItem) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((ExplorerTreeItem) node).getChildCount() == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((ExplorerTreeItem) parent).indexOf((ExplorerTreeItem) child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        ExplorerTreeItem item = (ExplorerTreeItem) path.getLastPathComponent();
        if (fContext != null && item.edit(fContext, String.valueOf(newValue)) && path.getParentPath() != null) {
            fireTreeNodesChanged(path.getParentPath());
        }
    }

    /** Tells the tree that what lies below the path has changed. */
    public void fireTreeNodesChanged(TreePath path) {
        if (path == null) {
            return;
        }
        TreeModelEvent event = new TreeModelEvent(this, path);
        for (TreeModelListener listener : fListeners) {
            listener.treeStructureChanged(event);
        }
    }

    public void addTreeModelListener(TreeModelListener listener) {
        fListeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        fListeners.remove(listener);
    }
}
