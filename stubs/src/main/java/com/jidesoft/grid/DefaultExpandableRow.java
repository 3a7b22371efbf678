// Stand-in for JIDE Grids (a commercial library no registry serves): a row holding its child rows;
// a change to the children or to the expansion is passed up to the model, which lays the rows out
// again.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultExpandableRow implements ExpandableRow {
    protected List<Row> _children = new ArrayList<Row>();
    private ExpandableRow fParent;
    private boolean fExpanded;

    public List<?> getChildren() {
        return _children;
    }

    public boolean hasChildren() {
        return !_children.isEmpty();
    }

    public int getChildrenCount() {
        return _children.size();
    }

    private boolean fExpandable = true;

    /** Whether the row shows an expand control; a leaf row is not expandable. */
    public void setExpandable(boolean expandable) {
        fExpandable = expandable;
    }

    public boolean isExpandable() {
        return fExpandable;
    }

    public void addChild(Row child) {
        child.setParent(this);
        _children.add(child);
        treeChanged();
    }

    public void removeChild(Row child) {
        _children.remove(child);
        treeChanged();
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        fExpanded = expanded;
        treeChanged();
    }

    /** Changes the expansion without laying the model's rows out again (the caller does it once). */
    void setExpandedQuietly(boolean expanded) {
        fExpanded = expanded;
    }

    public ExpandableRow getParent() {
        return fParent;
    }

    public void setParent(ExpandableRow parent) {
        fParent = parent;
    }

    public int getLevel() {
        int level = -1;
        for (ExpandableRow row = fParent; row != null; row = row.getParent()) {
            level++;
        }
        return level;
    }

    public void setValueAt(Object value, int columnIndex) {
    }

    public boolean isCellEditable(int columnIndex) {
        return false;
    }

    /** Tells the model that owns the tree, if there is one, to lay out its rows again. */
    protected void treeChanged() {
        if (fParent instanceof DefaultExpandableRow) {
            ((DefaultExpandableRow) fParent).treeChanged();
        }
    }
}
