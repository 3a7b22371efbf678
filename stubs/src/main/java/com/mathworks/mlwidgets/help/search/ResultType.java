// Stand-in for the maker's help search: the kinds of search results, in the order they are listed.
package com.mathworks.mlwidgets.help.search;

public enum ResultType {
    FUNCTION("Functions"), USER_GUIDE("User Guide"), DEMO("Demos");

    private final String fDisplayName;

    ResultType(String displayName) {
        fDisplayName = displayName;
    }

    public String getDisplayName() {
        return fDisplayName;
    }
}
