// Stand-in for the maker's file-browser library: the registry of file-type extensions; none are
// registered here, so files get the look and feel's icons.
package com.mathworks.mlwidgets.explorer.model;

public final class ExplorerExtensionRegistry {
    private static final ExplorerExtensionRegistry INSTANCE = new ExplorerExtensionRegistry();

    private ExplorerExtensionRegistry() {
    }

    public static ExplorerExtensionRegistry getInstance() {
        return INSTANCE;
    }
}
