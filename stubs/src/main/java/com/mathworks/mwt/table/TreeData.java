// Stand-in for the maker's older toolkit tree data: items by id (-1 is the invisible root), each a leaf or a
// branch that is expanded or collapsed. An item that is an Object[] holds one value a column; the rows are
// the visible items.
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

    /** The id of the item in a visible row, or -1. */
    int getItemId(int row);

    /** The value of an item in a column (the item itself in column 0 when it is no Object[]); null for -1. */
    Object getItem(int id, int column);

    void setItem(int id, int column, Object value);

    void setBranch(int id, boolean isBranch);
}
