// Stand-in for the maker's preference framework: the tree of a preference dialog, its given nodes under a
// root node.
package com.mathworks.widgets.prefs;

import java.util.List;

public class PrefsModel {
    private final PrefsNode fRoot = new PrefsNode("", null);

    public PrefsModel(List nodes) {
        for (Object node : nodes) {
            fRoot.addChild((PrefsNode) node);
        }
    }

    public PrefsNode getRoot() {
        return fRoot;
    }
}
