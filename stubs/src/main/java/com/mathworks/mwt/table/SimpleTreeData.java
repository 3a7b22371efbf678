// Stand-in for the maker's older toolkit tree data kept in memory. Ids are given in the order items are added
// (a removed item's id is not given again until all are removed). The visible rows are the items whose
// ancestors are all expanded, in tree order.
package com.mathworks.mwt.table;

import java.util.ArrayList;
import java.util.List;

public class SimpleTreeData implements TreeData {
    private final List<Object> fItems = new ArrayList<Object>();
    private final List<Integer> fParents = new ArrayList<Integer>();
    private final List<Boolean> fBranches = new ArrayList<Boolean>();
    private final List<Boolean> fExpanded = new ArrayList<Boolean>();
    private final List<Runnable> fListeners = new ArrayList<Runnable>();
    private static final int REMOVED = -3;

    public SimpleTreeData() {
    }

    /** Tree data for a tree view (which listens to it when it is handed the data). */
    public SimpleTreeData(com.mathworks.mwt.MWTreeView view) {
    }

    /** Told whenever the visible rows may have changed. */
    public void addChangeListener(Runnable listener) {
        fListeners.add(listener);
    }

    private void changed() {
        for (Runnable r : fListeners) {
            r.run();
        }
    }

    public int addItem(int parentId, Object item, boolean isBranch) {
        fItems.add(item);
        fParents.add(parentId);
        fBranches.add(isBranch);
        fExpanded.add(false);
        changed();
        return fItems.size() - 1;
    }

    public int[] getChildren(int parentId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < fParents.size(); i++) {
            if (fParents.get(i) == parentId && parentId != REMOVED) {
                ids.add(i);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public Object getItem(int id) {
        return fItems.get(id);
    }

    public int getParent(int id) {
        return fParents.get(id);
    }

    public boolean isBranch(int id) {
        return fBranches.get(id);
    }

    public boolean hasChildren(int id) {
        return getChildren(id).length > 0;
    }

    public boolean isExpanded(int id) {
        return fExpanded.get(id);
    }

    /** Expands the item; the root (-1) is always expanded. */
    public void expandItem(int id) {
        if (id < 0) {
            return;
        }
        fExpanded.set(id, true);
        changed();
    }

    public void collapseItem(int id) {
        fExpanded.set(id, false);
        changed();
    }

    public boolean isItemVisible(int id) {
        for (int p = getParent(id); p != -1; p = getParent(p)) {
            if (!isExpanded(p)) {
                return false;
            }
        }
        return true;
    }

    /** The visible ids, in row order. */
    public int[] getVisibleItems() {
        List<Integer> rows = new ArrayList<Integer>();
        addVisible(-1, rows);
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i);
        }
        return result;
    }

    private void addVisible(int parentId, List<Integer> rows) {
        for (int id : getChildren(parentId)) {
            rows.add(id);
            if (isExpanded(id)) {
                addVisible(id, rows);
            }
        }
    }

    /** The row of a visible item, or -2. */
    public int getItemIndex(int id) {
        int[] rows = getVisibleItems();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == id) {
                return i;
            }
        }
        return -2;
    }

    public int getItemId(int row) {
        int[] rows = getVisibleItems();
        return row >= 0 && row < rows.length ? rows[row] : -1;
    }

    public Object getItem(int id, int column) {
        if (id < 0 || id >= fItems.size()) {
            return null;
        }
        Object item = fItems.get(id);
        if (item instanceof Object[]) {
            Object[] row = (Object[]) item;
            return column < row.length ? row[column] : null;
        }
        return column == 0 ? item : null;
    }

    public void setItem(int id, int column, Object value) {
        Object item = fItems.get(id);
        if (item instanceof Object[]) {
            ((Object[]) item)[column] = value;
        } else if (column == 0) {
            fItems.set(id, value);
        }
        changed();
    }

    public void setBranch(int id, boolean isBranch) {
        fBranches.set(id, isBranch);
        changed();
    }

    /** Removes an item and the items under it. */
    public void removeItem(int id) {
        for (int child : getChildren(id)) {
            removeItem(child);
        }
        fParents.set(id, REMOVED);
        fItems.set(id, null);
        changed();
    }

    public void removeAllItems() {
        fItems.clear();
        fParents.clear();
        fBranches.clear();
        fExpanded.clear();
        changed();
    }
}
