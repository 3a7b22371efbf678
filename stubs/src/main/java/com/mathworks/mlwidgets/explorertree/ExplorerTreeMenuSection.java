// Stand-in for the maker's explorer tree library: a named section of a tree's context menu.
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeMenuSection {
    private final String fName;

    public ExplorerTreeMenuSection(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }
}
