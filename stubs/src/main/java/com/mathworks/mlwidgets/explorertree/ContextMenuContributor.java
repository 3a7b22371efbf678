// Stand-in for the maker's explorer tree library: adds entries to a tree's context menu as it opens.
package com.mathworks.mlwidgets.explorertree;

public interface ContextMenuContributor {
    void contribute(ExplorerTreeMenuContext context);
}
