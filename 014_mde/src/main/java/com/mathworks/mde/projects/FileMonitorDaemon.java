package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeDaemon;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeDaemonContext;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.util.Cache;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Daemon made to refresh cached files whenever the file system shows
 * any changes to said files.
 * 
 * Will monitor files on a specified interval.
 *
 */
class FileMonitorDaemon implements ExplorerTreeDaemon
{
    /**
     * Each dirty file is reloaded in every one of these caches.
     */
    private final Cache<File, ?>[] fCaches;
    
    public FileMonitorDaemon(Cache<File, ?>... caches)
    {
        fCaches = caches;
    }

    public long getIntervalInMilliseconds()
    {
        // Also serves as the recency window in getDirtyFiles: a file modified within the last 4000
        // ms counts as dirty.
        return 4000;
    }

    /**
     * Given a list of file items, collect the folders they belong to: folder items themselves
     * and the parent item of each file item.
     * @param items 
     * @return only the folder items
     */
    private FileTreeItem[] getFolderItems(FileTreeItem[] items)
    {
        // Keyed by File so several files in one folder yield that folder once; a later put for the
        // same folder replaces the item.
        Map<File, FileTreeItem> folders = new HashMap<File, FileTreeItem>();
        for (FileTreeItem item : items) {
            if (item.getFile() != null) {
                if (item.isDirectory()) {
                    folders.put(item.getFile(), item);
                } else {
                    folders.put(item.getFile().getParentFile(), (FileTreeItem)item.getParent());
                }
            }
        }
        return folders.values().toArray(new FileTreeItem[folders.size()]);
    }
    
    private ExplorerTreeItem[] getVisibleItems(final ExplorerTree tree)
    {
        // One-element array so the Runnable can hand its result back to this thread.
        final ExplorerTreeItem[][] result = new ExplorerTreeItem[1][];
        
        try {
            // The tree is read on the event thread while this daemon thread blocks; on any failure
            // the pass sees no items and does nothing.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run()
                {
                    result[0] = tree.getVisibleItems();
                }
            });
        } catch (Exception exception) {
            return new ExplorerTreeItem[0];
        }
        
        return result[0];
    }

    public void run(ExplorerTreeDaemonContext context)
    {
        if (ProjectController.getCurrentProject() == null) {
            return;
        }

        FileTreeItem[] explorerFolders = getFolderItems(ExplorerTreeUtils.getFileItems(getVisibleItems(context.getTree())));
        
        boolean metadataNeedsRefresh = false;
        for (FileTreeItem folder : explorerFolders) {
            File[] dirtyFiles = getDirtyFiles(folder);
            // The explorer is refreshed at most once per pass, however many files changed.
            if (dirtyFiles.length > 0) {
                metadataNeedsRefresh = true;
                
                for (File dirtyFile : dirtyFiles) {        
                    for (Cache<File, ?> alternativeCache : fCaches) {
                        try {
                            alternativeCache.reloadIfPresent(dirtyFile);
                        } catch (IOException failed) {
                            // The stale entry goes, so the next read loads the file again.
                            alternativeCache.flush(dirtyFile);
                        };
                    }
                }
            }
        }
        
        if (metadataNeedsRefresh) {
            ProjectExplorer.getInstance().refresh();
        }
    }

    /**
     * Returns files that changed since the last refresh. Functions by getting a list of
     * child file items for the specified parent, and then compares that to what's actually on the file
     * system. Any items which are in the file system but not in the Explorer are considered dirty.
     * 
     * If an item exists in both, it will be considered dirty if it was modified within
     * {@link #getIntervalInMilliseconds()}. 
     * 
     * Any items which are in the Explorer but not the file system are considered dirty as well.
     * 
     * @param parentItem A Folder item
     * @return File objects representing the dirty files.
     */
    private File[] getDirtyFiles(FileTreeItem parentItem)
    {
        Set<File> dirtyFiles = new HashSet<File>();
        
        Set<File> explorerFiles = new HashSet<File>();
        // Tree and disk files are matched with File.equals, which compares path strings, so both
        // sides must use the same path form.
        for (int childIndex = 0; childIndex < parentItem.getChildCount(); ++childIndex) {
            ExplorerTreeItem childItem = parentItem.getChild(childIndex);
            if (childItem instanceof FileTreeItem) {
                explorerFiles.add(((FileTreeItem)childItem).getFile());
            }
        }
        
        Set<File> diskFiles = new HashSet<File>();
        FileFilter fileOnlyFilter = new FileFilter() {
            public boolean accept(File pathname)
            {
                // Subfolders are never reported dirty; only plain files are compared.
                return !pathname.isDirectory();
            }
        };
        File[] files = parentItem.getFile().listFiles(fileOnlyFilter);
        
        // listFiles returns null when the folder no longer exists or cannot be read
        if (files != null) {
            for (File file : files) {
                diskFiles.add(file);
            }
        }
        
        for (File diskFile : diskFiles) {
            if (!explorerFiles.contains(diskFile)) {
                dirtyFiles.add(diskFile);
            } else if (System.currentTimeMillis() - diskFile.lastModified() < getIntervalInMilliseconds()) {
                dirtyFiles.add(diskFile);
            }
        }
        
        // Files shown in the tree but gone from disk are dirty too, so the caches are asked to
        // reload deleted files.
        for (File explorerFile : explorerFiles) {
            if (!diskFiles.contains(explorerFile) && !explorerFile.isDirectory()) {
                dirtyFiles.add(explorerFile);
            }
        }
        
        return dirtyFiles.toArray(new File[dirtyFiles.size()]);
    }
}
