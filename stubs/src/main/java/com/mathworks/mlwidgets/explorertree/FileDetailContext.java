// Stand-in for the maker's explorer tree library: one file item that a detail provider is asked about.
package com.mathworks.mlwidgets.explorertree;

import java.io.File;

public class FileDetailContext {
    private final FileTreeItem fItem;
    private final ExplorerTreeExtensions fExtensions;

    FileDetailContext(FileTreeItem item, ExplorerTreeExtensions extensions) {
        fItem = item;
        fExtensions = extensions;
    }

    public File getFile() {
        return fItem.getFile();
    }

    public FileTreeItem getFileItem() {
        return fItem;
    }

    public ExplorerTreeExtensions getExtensions() {
        return fExtensions;
    }

    /** Adds the item below the file item. */
    public void addDetailNode(ExplorerTreeItem item) {
        fItem.addChild(item);
    }
}
