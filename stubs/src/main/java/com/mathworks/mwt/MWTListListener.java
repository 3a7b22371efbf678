// Stand-in for the maker's older toolkit: told when the user expands or collapses an item of a tree list,
// or scrolls it.
package com.mathworks.mwt;

public interface MWTListListener {
    void expandItem(MWTListEvent e);

    void collapseItem(MWTListEvent e);

    void scrollList(MWTListEvent e);
}
