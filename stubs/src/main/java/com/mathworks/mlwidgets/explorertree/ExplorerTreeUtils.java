// Stand-in for the maker's explorer tree library: finding items and paths in a tree, the files of items, file
// lists in transfers, copying files and drawing an underline.
package com.mathworks.mlwidgets.explorertree;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public final class ExplorerTreeUtils {
    private ExplorerTreeUtils() {
    }

    public static Frame getFrame(ExplorerTree tree) {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tree);
    }

    /** The path from the root to the item. */
    public static TreePath getPath(ExplorerTreeItem item) {
        List<Object> items = new ArrayList<Object>();
        for (ExplorerTreeItem i = item; i != null; i = i.getParent()) {
            items.add(0, i);
        }
        return new TreePath(items.toArray());
    }

    /** The first item at or below start (breadth first) that shows the file; null for none. */
    public static Object findFileNode(ExplorerTreeItem start, File file) {
        List<ExplorerTreeItem> queue = new ArrayList<ExplorerTreeItem>();
        if (start != null && file != null) {
            queue.add(start);
        }
        while (!queue.isEmpty()) {
            ExplorerTreeItem item = queue.remove(0);
            if (item instanceof FileTreeItem && ((FileTreeItem) item).getFile().equals(file)) {
                return item;
            }
            for (int i = 0; i < item.getChildCount(); i++) {
                queue.add(item.getChild(i));
            }
        }
        return null;
    }

    /** The path of the item of the tree that shows the file; null for none. */
    public static TreePath findFilePath(ExplorerTree tree, File file) {
        Object root = tree.getModel() == null ? null : tree.getModel().getRoot();
        Object item = root instanceof ExplorerTreeItem ? findFileNode((ExplorerTreeItem) root, file) : null;
        return item == null ? null : getPath((ExplorerTreeItem) item);
    }

    public static boolean isUnder(ExplorerTreeItem item, ExplorerTreeItem ancestor) {
        for (ExplorerTreeItem i = item; i != null; i = i.getParent()) {
            if (i == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The file an item shows; null for an item that shows none. */
    public static File getFile(ExplorerTreeItem item) {
        return item instanceof FileTreeItem ? ((FileTreeItem) item).getFile() : null;
    }

    /** The folder an item stands for: its folder, or the folder of its file; null for none. */
    public static File getFolder(ExplorerTreeItem item) {
        File file = getFile(item);
        return file == null || file.isDirectory() ? file : file.getParentFile();
    }

    public static FileTreeItem[] getFileItems(ExplorerTreeItem[] items) {
        return (FileTreeItem[]) getItemsByType(items, FileTreeItem.class);
    }

    public static File[] getFiles(ExplorerTreeItem[] items) {
        List<File> files = new ArrayList<File>();
        for (FileTreeItem item : getFileItems(items)) {
            files.add(item.getFile());
        }
        return files.toArray(new File[0]);
    }

    /** The items of the types, in an array of the type (of ExplorerTreeItem where several types are given). */
    public static Object[] getItemsByType(ExplorerTreeItem[] items, Class<?>... types) {
        List<Object> found = new ArrayList<Object>();
        for (ExplorerTreeItem item : items) {
            for (Class<?> type : types) {
                if (type.isInstance(item)) {
                    found.add(item);
                    break;
                }
            }
        }
        return found.toArray((Object[]) Array.newInstance(types.length == 1 ? types[0] : ExplorerTreeItem.class, found.size()));
    }

    public static boolean hasFileList(DataFlavor[] flavors) {
        return Arrays.asList(flavors).contains(DataFlavor.javaFileListFlavor);
    }

    /** The files a transfer carries; null where it carries none. */
    public static File[] getFileList(Transferable transferable) {
        try {
            List<?> files = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            return files.toArray(new File[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the files (folders with what they hold) into the folder; where a name is taken there and
     * renameIfTaken holds, the copy is named "Copy of name" ("Copy 2 of name", ...). Each file that fails is
     * put in failures with its cause; true when none failed.
     */
    public static boolean copy(Map<File, Throwable> failures, boolean renameIfTaken, File folder, File[] files) {
        for (File file : files) {
            File target = new File(folder, file.getName());
            for (int n = 1; renameIfTaken && target.exists(); n++) {
                target = new File(folder, (n == 1 ? "Copy of " : "Copy " + n + " of ") + file.getName());
            }
            try {
                if (file.isDirectory()) {
                    org.apache.commons.io.FileUtils.copyDirectory(file, target);
                } else {
                    org.apache.commons.io.FileUtils.copyFile(file, target);
                }
            } catch (IOException e) {
                failures.put(file, e);
            }
        }
        return failures.isEmpty();
    }

    /** Draws a zigzag line in the colour along the bottom of the bounds. */
    public static void drawZigZag(Graphics2D g, Rectangle2D bounds, Color color) {
        Color old = g.getColor();
        g.setColor(color);
        int bottom = (int) bounds.getMaxY() - 1;
        boolean up = false;
        for (int x = (int) bounds.getMinX(); x + 2 <= bounds.getMaxX(); x += 2, up = !up) {
            g.drawLine(x, up ? bottom - 2 : bottom, x + 2, up ? bottom : bottom - 2);
        }
        g.setColor(old);
    }

    /** An item's place, the same in a tree rebuilt from the same files: the keys of its items from the root. */
    static String key(ExplorerTreeItem item) {
        StringBuilder key = new StringBuilder();
        for (ExplorerTreeItem i = item; i != null; i = i.getParent()) {
            File file = getFile(i);
            key.insert(0, "|" + (file != null ? file.getAbsolutePath() : i.getDefaultLabel()));
        }
        return key.toString();
    }
}
