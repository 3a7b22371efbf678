package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeDndHandler;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.view.ProjectFileDropPanel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.FileHierarchy;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handle drag and drop for the project explorer.
 */
class ProjectExplorerDndHandler implements ExplorerTreeDndHandler {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");

    /**
     * Only file tree items can be dragged; other selected items are dropped, and the result may be
     * empty.
     */
    public ExplorerTreeItem[] getDraggableItems(ExplorerTree explorerTree, ExplorerTreeItem[] selectedItems) {
        // Must be one in the hierarchy
        List<ExplorerTreeItem> draggableItems = new LinkedList<ExplorerTreeItem>();
        for (ExplorerTreeItem item : selectedItems) {
            if (item instanceof FileTreeItem) {
                draggableItems.add(item);
            }
        }
        return draggableItems.toArray(new ExplorerTreeItem[draggableItems.size()]);
    }

    public Transferable createDragTransferable(ExplorerTree explorerTree, ExplorerTreeItem[] items) {
        return MJDataFlavor.encodeJavaFileListFlavor(ExplorerTreeUtils.getFiles(items));
    }

    public boolean canDropOnBackground(ExplorerTree explorerTree, Transferable transferable) {
        // Can only drop folders not included in the hierarchy
        return dataContainsFolderNotInProject(transferable);
    }

    /**
     * True if any dropped folder is not a project root folder, or any dropped file's parent is not
     * one. Only root folders are compared, so a folder nested inside a root still counts as new.
     * Returns false when the transfer carries no file list.
     */
    private boolean dataContainsFolderNotInProject(Transferable transferable) {
        if (!ExplorerTreeUtils.hasFileList(transferable.getTransferDataFlavors())) return false;
        File[] files = ExplorerTreeUtils.getFileList(transferable);

        // Form a set of the absolute paths of files already in the project
        FileHierarchy fileHierarchy = ProjectController.getCurrentProject().getFiles();
        Set<String> presentPaths = new TreeSet<String>();
        File[] presentFolders = fileHierarchy.getRootFolders();
        for (File folder : presentFolders) {
            presentPaths.add(folder.getAbsolutePath());
        }

        // Only handle drops that contain folders not already present
        for (File file : files) {
            // See if we need to add a new folder
            if (file.isDirectory() && !presentPaths.contains(file.getAbsolutePath())) {
                return true;
            }
            // See if we need to add the parent folder for a new file
            if (!file.isDirectory() && !presentPaths.contains(file.getParentFile().getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    public void dropOnBackground(ExplorerTree explorerTree, Transferable data) {
        File[] files = ExplorerTreeUtils.getFileList(data);
        if (files != null) {
            drop(explorerTree, null, new FileHierarchy(files));
        }
    }

    /**
     * Onto the hierarchy root, the background rule applies. Onto a folder item, only a transfer
     * whose roots hold no folders is allowed. Every other target is refused.
     */
    public boolean canDrop(ExplorerTree explorerTree, ExplorerTreeItem targetItem, Transferable transferable) {
        ProjectTreeModel treeModel = (ProjectTreeModel)explorerTree.getModel();
        if (ExplorerTreeUtils.hasFileList(transferable.getTransferDataFlavors())) {
            if (targetItem == treeModel.getFileHierarchyRoot()) {
                // Drop directly onto the current project
                return dataContainsFolderNotInProject(transferable);
            } else {
                if ((targetItem instanceof FileTreeItem)
                        && ((FileTreeItem)targetItem).getFile().isDirectory()) {
                    // Can only drop a set of files onto a folder.
                    FileHierarchy transferFiles = new FileHierarchy(ExplorerTreeUtils.getFileList(transferable));
                    return transferFiles.getRootFolders().length == 0;
                }
            }
        }
        return false;
    }

    /**
     * A target outside the project hierarchy makes this a no-op.
     */
    public void drop(ExplorerTree explorerTree, ExplorerTreeItem targetItem, Transferable transferable) {
        ProjectTreeModel treeModel = (ProjectTreeModel)explorerTree.getModel();
        if (!ExplorerTreeUtils.isUnder(targetItem, treeModel.getFileHierarchyRoot())) {
            // Should only drop inside of the project structure.
            // Note, the target will never be the background, because this type of drag will never be allowed there.
        } else {
            File[] files = ExplorerTreeUtils.getFileList(transferable);

            if (files != null) {
                File dropFolder = ExplorerTreeUtils.getFolder(targetItem);
                FileHierarchy dropHierarchy = createTransferFileHierarchy(files, dropFolder);
                drop(explorerTree, targetItem, dropHierarchy);

                explorerTree.expandPath(ExplorerTreeUtils.getPath(treeModel.getFileHierarchyRoot()));
            }
        }
    }

    private FileHierarchy createTransferFileHierarchy(File[] files, File baseFolder) {
        // The base folder is currently not used
        return new FileHierarchy(files);
    }

    /**
     * A null target item means a drop on the background, which gives a null target folder. Files
     * are handled by calling this method again with a hierarchy built from folders.
     */
    private void drop(ExplorerTree explorerTree, ExplorerTreeItem targetItem, FileHierarchy dropHierarchy) {
        File targetFolder = ExplorerTreeUtils.getFolder(targetItem);

        File[] dropFolders = dropHierarchy.getRootFolders();
        File[] dropFiles = dropHierarchy.getRootFiles();

        if (dropFiles.length > 0) {
            boolean isCopy;
            if (targetFolder == null) {
                // Dropped on the background: add the containing folders instead of copying
                isCopy = false;
            } else {
                if (ProjectController.getCurrentProject().getFiles().containsParentFolder(dropFiles)) {
                    // Always copy files within the hierarchy
                    isCopy = true;
                } else {
                    // Determine whether to copy or move the files
                    ProjectFileDropPanel panel = new ProjectFileDropPanel(targetFolder, dropFiles);
                    // Cancel or closing the prompt abandons the whole drop, including the folder
                    // add and the refresh.
                    int selection = MJOptionPane.showConfirmDialog(explorerTree, panel, sRes.getString("filedrop.title"), JOptionPane.OK_CANCEL_OPTION);
                    if (selection == JOptionPane.OK_OPTION) {
                        isCopy = panel.getOption() == ProjectFileDropPanel.Option.COPY;
                    } else {
                        return;
                    }
                }
            }

            if (isCopy) {
                Map<File,Throwable> failMap = new HashMap<File,Throwable>();
                // Each failed file gets its own error dialog. The folders are still added after
                // failures.
                boolean didCopy = ExplorerTreeUtils.copy(failMap, true, targetFolder, dropFiles);
                if (!didCopy) {
                    // Inform user that a failure occurred.
                    for (File failedFile : failMap.keySet()) {
                        MJOptionPane.showMessageDialog(explorerTree,
                                MessageFormat.format(sRes.getString("filedrop.copyError"), failedFile.getName()),
                                sRes.getString("filedrop.copyErrorTitle"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }

                // Add only the folders; all of the files will get added as part of their parents
                drop(explorerTree, targetItem, new FileHierarchy(dropFolders));
            } else {
                // Add only the folders and any files that are not already contained in this project directly
                // Use the file hierarchy of only the folders from the drop hierarchy
                // This may not get any files, which is fine
                // Note: files may be contained in this project but not directly.
                //       the new FileHierarchy will contain their complete sub tree.
                FileHierarchy fileHierarchy = new FileHierarchy(dropHierarchy.convertToFolderLevel().getAll());
                drop(explorerTree, targetItem, fileHierarchy);
            }
        } else {
            // No files, only folders

            // Remove any illegal folders
            List<File> okList = new LinkedList<File>();
            // A folder the project filter rejects gets its own error; the other folders are still
            // added.
            for (File file : dropFolders) {
                if (ProjectController.getCurrentProject().getAllowedFolderFilter().accept(file)) {
                    okList.add(file);
                } else {
                    // Show error dialog But always attempt to add other selections
                    MJOptionPane.showMessageDialog(ProjectExplorer.getInstance(),
                            MessageFormat.format(sRes.getString("error.badFolder"), file.getName()),
                            sRes.getString("error.badFolderTitle"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }

            try {
                ProjectController.getCurrentProject().add(okList.toArray(new File[okList.size()]));
            } catch (FileNotFoundException e) {
            }

            // The addition of the new nodes from this drop is now complete.
            if (dropFolders.length == 1) {
                // Dropping exactly one folder
                // The corresponding node should be expanded.
                explorerTree.expandPath(ExplorerTreeUtils.findFilePath(explorerTree, dropFolders[0]));
                explorerTree.clearSelection();
            }
        }

        // Note: The above code may have added new folders only.
        // The current tree model may not include nodes for any new files.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ProjectExplorer.getInstance().refresh();
            }
        });
    }
}
