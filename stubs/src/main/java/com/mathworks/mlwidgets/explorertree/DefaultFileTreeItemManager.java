// Stand-in for the maker's explorer tree library: the manager of file items. The label is the file's name
// (with its folder in parentheses in that mode), the tool tip its path; deleting and renaming go through the
// tree's file manager.
package com.mathworks.mlwidgets.explorertree;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class DefaultFileTreeItemManager implements ExplorerTreeItemManager {
    public enum LabelMode { NAME, PARENTHESIZE_PARENT_FOLDER }

    private final LabelMode fMode;

    public DefaultFileTreeItemManager(LabelMode mode) {
        fMode = mode;
    }

    private static File fileOf(ExplorerTreeItem item) {
        return ((FileTreeItem) item).getFile();
    }

    public ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItem item, ExplorerTreeItemState state) {
        File file = fileOf(item);
        String label = file.getName();
        if (fMode == LabelMode.PARENTHESIZE_PARENT_FOLDER && file.getParent() != null) {
            label += " (" + file.getParent() + ")";
        }
        Icon icon = UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
        return new ExplorerTreeItemAppearance(label, file.getAbsolutePath(),
                icon != null ? icon : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
    }

    public boolean canDelete(ExplorerTreeItemContext context, ExplorerTreeItem item) {
        return context.getFileManager().canDelete(fileOf(item));
    }

    public boolean delete(ExplorerTreeItemContext context, ExplorerTreeItem item) {
        return context.getFileManager().delete(fileOf(item));
    }

    public boolean isEditable(ExplorerTreeItemContext context, ExplorerTreeItem item) {
        return context.getFileManager().canRename(fileOf(item));
    }

    public boolean edit(ExplorerTreeItemContext context, ExplorerTreeItem item, String newName) {
        File file = fileOf(item);
        return context.getFileManager().rename(file, new File(file.getParentFile(), newName));
    }
}
