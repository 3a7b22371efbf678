// Stand-in for the maker's explorer tree library: what a tree hands its items' managers (the file manager
// that deletes and renames the files the items show).
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeItemContext {
    private final DefaultFileManager fFileManager;

    public ExplorerTreeItemContext(DefaultFileManager fileManager) {
        fFileManager = fileManager;
    }

    public DefaultFileManager getFileManager() {
        return fFileManager;
    }
}
