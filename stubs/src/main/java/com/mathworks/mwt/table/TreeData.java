// Stand-in for the maker's older toolkit tree data: items by id (-1 is the invisible root), each a leaf or a
// branch that is expanded or collapsed.
package com.mathworks.mwt.table;

public interface TreeData {
    int[] getChildren(int parentId);

    Object getItem(int id);

    int getParent(int id);

    boolean isBranch(int id);

    boolean hasChildren(int id);

    boolean isExpanded(int id);

    void expandItem(int id);

    void collapseItem(int id);
}
