/*
 * Tree model for one project's explorer view. The root is labelled with the project name, and the
 * top-level tree items of each plugin context are added under it. A separate file hierarchy item,
 * created with the root as its parent, gets one folder node per project folder, sorted by name
 * ignoring case. Each folder node in turn gets the folder's plain files, also sorted. The
 * fileAdded, fileRemoved, fileRenamed and newFileAdded handlers find nodes by searching from the
 * root with ExplorerTreeUtils.findFileNode, then add, detach or refresh them. A null project gives
 * a model with no root set and both root fields null.
 */
package com.mathworks.mde.projects;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mlwidgets.explorertree.DefaultFileTreeItemManager;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemContext;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeModel;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.mlwidgets.projects.ProjectEvent;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.model.Project;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ProjectTreeModel extends ExplorerTreeModel
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    private final Project fProject;
    private static final Icon sRootIcon = ProjectIcon.PROJECT.getIcon();
    private static final Icon sFileHierarchyRootIcon = ProjectIcon.FILES_NODE.getIcon();
    private static final String sFileHierarchyRootLabel = sRes.getString("tree.files");
    private static final String sFileHierarchyRootToolTip = sRes.getString("tree.files.tooltip");
    private final Root fRoot;
    private final FileHierarchyRoot fFileHierarchyRoot;

    public ProjectTreeModel(final Project aProject)
    {
        fProject = aProject;
        if (fProject != null)
        {
            // fRoot must be assigned before FileHierarchyRoot is built, because that constructor
            // uses fRoot as its parent.
            fRoot = new Root();
            fFileHierarchyRoot = new FileHierarchyRoot();
            setRoot(fRoot);

            // Only plugin items that have no parent yet are added under the root; items already
            // placed elsewhere are skipped.
            for (final Object pluginContext : fProject.getPluginContexts())
            {
                final ProjectPluginContext context = (ProjectPluginContext)pluginContext;
                for (final Object o : context.getTreeItems())
                {
                    final ExplorerTreeItem child = (ExplorerTreeItem)o;
                    if (child.getParent() == null)
                    {
                        fRoot.addChild(child);
                    }
                }
            }
        }
        else
        {
            // No root is set on the model, and getFileHierarchyRoot returns null.
            fRoot = null;
            fFileHierarchyRoot = null;
        }
    }

    /**
     * @return the root of the project's folder and file hierarchy
     */
    public ExplorerTreeItem getFileHierarchyRoot()
    {
        return fFileHierarchyRoot;
    }

    private class Root extends ExplorerTreeItem
    {
        public Root() {
            // The root has no parent; its tooltip is the absolute path of the project file.
            super(null,
                    new ExplorerTreeItemAppearance(fProject.getName(),
                            fProject.getProjectFile().getAbsolutePath(),
                            sRootIcon)
            );
        }
    }

    private class FileHierarchyRoot extends ExplorerTreeItem
    {
        public FileHierarchyRoot() {
            super(fRoot,
                    new ExplorerTreeItemAppearance(sFileHierarchyRootLabel,
                            sFileHierarchyRootToolTip,
                            sFileHierarchyRootIcon)
            );
            // Folders are sorted in place by name ignoring case; for example Src, docs, lib become
            // docs, lib, Src.
            final File[] allFolders = fProject.getFiles().getAllFolders();

            Arrays.sort(allFolders,
                    new Comparator<File>()
                    {
                        public int compare(File f, File f1)
                        {
                            final String child = f.getName() == null ? f.toString() : f.getName();
                            final String childCompareTo = f1.getName() == null ? f1.toString() : f1.getName();
                            return child.compareToIgnoreCase(childCompareTo);
                        }
                    }
            );

            for (final File allFolder : allFolders)
            {
                // The new folder node is not kept in a variable; it is reached only through the
                // parent passed to its constructor.
                new FolderRoot(this, allFolder);
            }
        }
    }

    private class FolderNodeFileTreeItemManager extends DefaultFileTreeItemManager
    {
        FolderNodeFileTreeItemManager()
        {
            super(LabelMode.PARENTHESIZE_PARENT_FOLDER);
        }

        @Override
        public ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItem item, ExplorerTreeItemState state)
        {
            final ExplorerTreeItemAppearance appearance = super.getAppearance(context, item, state);
            final ImageIcon newIcon;
            // Keeps the default label, tooltip and font, and swaps only the icon between open and
            // closed folder depending on whether the node is expanded.
            if (state.isExpanded())
            {
                newIcon = ProjectIcon.FOLDER_OPEN.getIcon();
            }
            else
            {
                newIcon = ProjectIcon.FOLDER_CLOSED.getIcon();
            }

            return new ExplorerTreeItemAppearance(appearance.getLabel(), appearance.getToolTip(), appearance.getFont(), newIcon);
        }
    }

    private class FolderRoot extends FileTreeItem
    {

        public FolderRoot(ExplorerTreeItem aParent, File aFile)
        {
            super(aParent, new FolderNodeFileTreeItemManager(), aFile);
            // Subdirectories are filtered out, so each folder node lists only its own plain files.
            final File[] files = aFile.listFiles(new FileFilter(){
                public boolean accept(final File pathname) {return !pathname.isDirectory();}
            });
            // the folder may no longer exist on disk
            if (files == null)
            {
                return;
            }
            // Files are ordered by name ignoring case, the same as the folders.
            Arrays.sort(files,
                    new Comparator<File>()
                    {
                        public int compare(File f, File f1)
                        {
                            return f.getName().compareToIgnoreCase(f1.getName());
                        }
                    }
            );
            for (final File child : files)
            {
                new FileTreeItem(this, child);
            }
        }
    }

    public void fileAdded(final ProjectEvent aEvent)
    {
        final File file = (File)aEvent.getChangedObject();
        // Looks for the node of the file's containing folder, searching from the project root.
        ExplorerTreeItem parent = (ExplorerTreeItem)ExplorerTreeUtils.findFileNode(fRoot, file.getParentFile());

        if (parent == null || file.isDirectory())
        {
            // directories and files without a known parent go under the file hierarchy root
            parent = fFileHierarchyRoot;
        }
        
        // The change event is fired on the path of the parent that received the new node.
        new FileTreeItem(parent, file);
        fireTreeNodesChanged(ExplorerTreeUtils.getPath(parent));
    }

    public void fileRemoved(final ProjectEvent aEvent)
    {
        final File file = (File)aEvent.getChangedObject();
        // The node found here is the removed file's own node, held in parent; it is detached from
        // its own parent.
        final FileTreeItem parent = (FileTreeItem)ExplorerTreeUtils.findFileNode(fRoot, file);

        // A file with no node in the tree is rejected rather than ignored.
        if (parent == null) throw new IllegalArgumentException(file + " is not in the tree");
        parent.getParent().removeChild(parent);
    }

    public void fileRenamed(final ProjectEvent aEvent)
    {
        // refresh the path of the renamed node's parent
        ExplorerTreeItem toRefresh = (ExplorerTreeItem)ExplorerTreeUtils.findFileNode(fRoot, (File)aEvent.getChangedObject());
        // The change event covers the parent of the renamed node, so that node's label is redrawn.
        fireTreeNodesChanged(ExplorerTreeUtils.getPath(toRefresh.getParent()));
    }

    public void newFileAdded(final ProjectEvent aEvent)
    {
        final File file = (File)aEvent.getChangedObject();
        // The parent folder must already have a file node; unlike fileAdded, there is no fallback
        // to the file hierarchy root.
        final FileTreeItem parent = (FileTreeItem)ExplorerTreeUtils.findFileNode(fRoot, file.getParentFile());
        if (parent == null)
        {
            throw new IllegalArgumentException("The parent of " + file + " is not in the tree");
        }
        new FileTreeItem(parent, file);
    }
}
