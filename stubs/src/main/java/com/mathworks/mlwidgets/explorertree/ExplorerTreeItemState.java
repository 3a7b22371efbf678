// Stand-in for the maker's explorer tree library: the state a tree item is drawn in.
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeItemState {
    private final boolean fExpanded;
    private final boolean fSelected;

    public ExplorerTreeItemState(boolean expanded, boolean selected) {
        fExpanded = expanded;
        fSelected = selected;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public boolean isSelected() {
        return fSelected;
    }
}
