// Stand-in for the maker's explorer tree library: a tree item that shows a file or folder.
package com.mathworks.mlwidgets.explorertree;

import java.io.File;

public class FileTreeItem extends ExplorerTreeItem {
    private final File fFile;

    public FileTreeItem(ExplorerTreeItem parent, File file) {
        this(parent, new DefaultFileTreeItemManager(DefaultFileTreeItemManager.LabelMode.NAME), file);
    }

    public FileTreeItem(ExplorerTreeItem parent, ExplorerTreeItemManager manager, File file) {
        super(parent, manager);
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }

    public boolean isDirectory() {
        return fFile.isDirectory();
    }
}
