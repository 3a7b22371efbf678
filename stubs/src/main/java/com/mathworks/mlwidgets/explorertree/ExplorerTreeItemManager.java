// Stand-in for the maker's explorer tree library: what gives a tree item its look and deletes or renames it.
package com.mathworks.mlwidgets.explorertree;

public interface ExplorerTreeItemManager {
    boolean canDelete(ExplorerTreeItemContext context, ExplorerTreeItem item);

    boolean delete(ExplorerTreeItemContext context, ExplorerTreeItem item);

    boolean isEditable(ExplorerTreeItemContext context, ExplorerTreeItem item);

    boolean edit(ExplorerTreeItemContext context, ExplorerTreeItem item, String newName);

    ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItem item, ExplorerTreeItemState state);
}
