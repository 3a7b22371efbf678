// Stand-in for the maker's explorer tree library: what a tree lets be dragged from it and dropped on it, and
// what a drop does (also used for copy and paste).
package com.mathworks.mlwidgets.explorertree;

import java.awt.datatransfer.Transferable;

public interface ExplorerTreeDndHandler {
    ExplorerTreeItem[] getDraggableItems(ExplorerTree tree, ExplorerTreeItem[] selectedItems);

    Transferable createDragTransferable(ExplorerTree tree, ExplorerTreeItem[] items);

    boolean canDropOnBackground(ExplorerTree tree, Transferable transferable);

    void dropOnBackground(ExplorerTree tree, Transferable transferable);

    boolean canDrop(ExplorerTree tree, ExplorerTreeItem target, Transferable transferable);

    void drop(ExplorerTree tree, ExplorerTreeItem target, Transferable transferable);
}
