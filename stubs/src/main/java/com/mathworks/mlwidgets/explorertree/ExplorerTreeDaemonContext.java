// Stand-in for the maker's explorer tree library: what a tree hands its daemons.
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeDaemonContext {
    private final ExplorerTree fTree;

    ExplorerTreeDaemonContext(ExplorerTree tree) {
        fTree = tree;
    }

    public ExplorerTree getTree() {
        return fTree;
    }
}
