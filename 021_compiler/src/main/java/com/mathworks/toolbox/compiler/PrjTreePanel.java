/*
 * Shows a compiler project as a three-level Swing tree and turns edits on the tree into changes to
 * the Project. Each edit method changes the project first, then updates the tree model either node
 * by node or by rebuilding it through setProject, and finally calls changed() to set the dirty
 * flags and revalidate the actions. Because setProject clears the dirty flag, a caller that
 * rebuilds after a change must call changed() afterwards. Selection changes reach valueChanged,
 * which enables the project manager's actions to match what the edit methods accept.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The project tree of the project manager. The root shows the output name, its children are the
 * project's categories (user object: the Category) and their children the files (user object:
 * the path). Changes go to the project at once and mark it modified; drops go through PrjTreeDnD.
 */
public class PrjTreePanel extends MJPanel implements TreeSelectionListener
{
    private Project m_prj;
    private final OutputWindow m_outputWindow;
    private final ProjectMgrActions m_actions;
    private final DefaultTreeModel m_model;
    private final MJTree m_tree;
    /**
     * True from a change made here until the next setProject or setDirtyFlag(false).
     */
    private boolean m_dirtyFlag = false;

    public PrjTreePanel(Project prj, OutputWindow outputWindow, ProjectMgrActions actions)
    {
        super(new BorderLayout());
        m_outputWindow = outputWindow;
        m_actions = actions;
        // The default would replace the node's user object (a Category for class nodes) with the
        // typed string; the trimmed text goes to rename() instead, which checks it and updates the
        // project.
        m_model = new DefaultTreeModel(new DefaultMutableTreeNode("")) {
            public void valueForPathChanged(TreePath path, Object newValue) {
                rename((DefaultMutableTreeNode) path.getLastPathComponent(), newValue.toString().trim());
            }
        };
        m_tree = new MJTreeDnD() {
            // Only the output name (root) and class categories can be renamed in place.
            public boolean isPathEditable(TreePath path) {
                return isRenamable(path);
            }
        };
        m_tree.setModel(m_model);
        m_tree.setName("autopilot.tree.prj.project_manager.project_tree");
        m_tree.setEditable(true);
        m_tree.addTreeSelectionListener(this);
        m_tree.addMouseListener(new PrjTreeMouseAdaptor(m_tree, new MJPopupMenu()));
        // Drags go through PrjTreeDnD alone; Swing's own tree drag would start a second one.
        m_tree.setTransferHandler(null);
        // The panel and the tree are handed to PrjTreeDnD; no reference to it is kept here.
        new PrjTreeDnD(this, m_tree, DnDConstants.ACTION_COPY_OR_MOVE);
        add(new MJScrollPane(m_tree), BorderLayout.CENTER);
        // Runs last, after the model and tree exist, since it fills the model and expands the
        // tree's rows.
        setProject(prj);
    }

    public Project getProject()
    {
        return m_prj;
    }

    public void setProject(Project prj)
    {
        m_prj = prj;
        // The whole tree is rebuilt from the project; with no project it is a lone empty root, and
        // the methods that check m_prj do nothing.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(prj == null ? "" : prj.getFlags().get_outputName());
        if (prj != null) {
            for (Category cat : prj.getCategories()) {
                DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(cat);
                // File nodes are made unable to take children.
                for (String file : cat.getChildren())
                    catNode.add(new DefaultMutableTreeNode(file, false));
                root.add(catNode);
            }
        }
        m_model.setRoot(root);
        // getRowCount() is read on each pass, so rows that appear as a category expands are
        // reached too and every category ends up open.
        for (int i = 0; i < m_tree.getRowCount(); i++)
            m_tree.expandRow(i);
        // Rebuilding counts as a clean state, which is why edit methods call changed() only after
        // setProject.
        m_dirtyFlag = false;
    }

    public MJTree getProjectTree()
    {
        return m_tree;
    }

    public boolean getDirtyFlag()
    {
        return m_dirtyFlag;
    }

    public void setDirtyFlag(boolean flag)
    {
        m_dirtyFlag = flag;
    }

    /**
     * Relabels only the root node; the project's output name is not touched, unlike in rename().
     */
    public void updateProjectTreeName(String name)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_model.getRoot();
        root.setUserObject(name);
        m_model.nodeChanged(root);
    }

    private boolean isRenamable(TreePath path)
    {
        if (m_prj == null || path == null)
            return false;
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // One path component means the root, renamable whenever a project is loaded; a class node
        // also needs a modifiable Category, and file nodes never qualify because their user object
        // is a String.
        return path.getPathCount() == 1 || (o instanceof Category && ((Category) o).isModifiable());
    }

    /** Starts editing the name of the selected node when it is the output name or a class. */
    public void renameNode()
    {
        TreePath path = m_tree.getSelectionPath();
        if (isRenamable(path))
            m_tree.startEditingAtPath(path);
    }

    private void rename(DefaultMutableTreeNode node, String name)
    {
        // An unchanged name does nothing, so closing the editor without typing leaves the project
        // unmarked.
        if (name.equals(node.toString()))
            return;
        // With no target for the wrapper type, an empty target name is passed to the check.
        Target target = Target.getTarget(m_prj.getFlags().getWrapperType());
        if (!GeneralProperties.isComponentNameValid(target == null ? "" : target.getName(), name)) {
            // A rejected name is reported and the node keeps its old text, since neither project
            // nor model is changed.
            m_outputWindow.display(OutputWindow.ERR, name + ": " + Utils.sRes.getString("GeneralProp.invalidComponentName"));
            return;
        }
        if (node.isRoot()) {
            m_prj.getFlags().set_outputName(name);
            node.setUserObject(name);
        } else {
            ((Category) node.getUserObject()).setName(name);
        }
        // The tree redraws the new label before the project is marked modified.
        m_model.nodeChanged(node);
        changed();
    }

    /** Adds a new class, named Class1, Class2, ... after the classes already there. */
    public void addCategory()
    {
        if (m_prj == null)
            return;
        String name;
        int n = 1;
        // With Class1 and Class2 present the loop tries Class1, Class2 and stops at Class3; gaps
        // are filled, so if only Class2 exists the new class is Class1.
        do {
            name = "Class" + n++;
        } while (findCategoryNode(name) != null);
        m_prj.addCategory(Category.getModelCategory(name));
        // The tree is rebuilt so the new category gets a node, which is then found again by name
        // and selected; changed() follows because setProject cleared the dirty flag.
        setProject(m_prj);
        m_tree.setSelectionPath(new TreePath(findCategoryNode(name).getPath()));
        changed();
    }

    private DefaultMutableTreeNode findCategoryNode(String name)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_model.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            // Names are compared by Utils.StrcmpPerPlatform, and the first matching class wins.
            if (Utils.StrcmpPerPlatform(node.toString(), name) == 0)
                return node;
        }
        return null;
    }

    /**
     * Deletes the selected files, and the selected classes while another class remains; the
     * built-in categories stay.
     */
    public void deleteCurrentNode()
    {
        TreePath[] paths = m_tree.getSelectionPaths();
        if (m_prj == null || paths == null)
            return;
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            // Three components mean a file node: its path string is removed from the parent's
            // Category, then the node from the model.
            if (path.getPathCount() == 3) {
                ((Category) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).removeFile(node.getUserObject().toString());
                m_model.removeNodeFromParent(node);
            } else if (path.getPathCount() == 2 && ((Category) node.getUserObject()).isModifiable()
                       && m_prj.getNumberOfExportedCategories() > 1) {
                // A class is removed only when modifiable and more than one exported class
                // remains; the count is read again for each selected path, after earlier removals
                // in this loop.
                m_prj.getCategories().remove(node.getUserObject());
                m_model.removeNodeFromParent(node);
            }
        }
        // Called even when no selected node could be removed.
        changed();
    }

    /** Empties the selected categories, or every category when the root is selected. */
    public void deleteAllFilesFromCurrentNodes()
    {
        TreePath[] paths = m_tree.getSelectionPaths();
        if (m_prj == null || paths == null)
            return;
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            // The root empties every category; selected file paths are ignored.
            if (path.getPathCount() == 1) {
                for (Category cat : m_prj.getCategories())
                    cat.removeAllFiles();
            } else if (path.getPathCount() == 2) {
                ((Category) node.getUserObject()).removeAllFiles();
            }
        }
        // The tree is rebuilt rather than pruned node by node, and marked changed afterwards
        // because setProject clears the dirty flag.
        setProject(m_prj);
        changed();
    }

    /**
     * Adds files to the category of the given path (a file's path stands for its category); a
     * null path takes the selection, and the root lets each file find its category.
     */
    public void addFilesToNode(TreePath path, File[] files)
    {
        // The target path is resolved once, so all files go to the same place.
        if (path == null)
            path = m_tree.getSelectionPath();
        for (File file : files) {
            // No selection, or the root, sends each file to addFileToProjectNode to find its own
            // category.
            if (path == null || path.getPathCount() == 1)
                addFileToProjectNode(file);
            else
                addFileToNode(path, file);
        }
    }

    public void addFileToNode(TreePath path, File file)
    {
        // A file's path is moved up to its category.
        if (path.getPathCount() == 3)
            path = path.getParentPath();
        DefaultMutableTreeNode catNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        Category cat = (Category) catNode.getUserObject();
        String filePath = file.getAbsolutePath();
        // Read before addFile so that a file already in the category gets no second node and does
        // not mark the project changed.
        boolean known = cat.getChildren().contains(filePath);
        // When the category refuses the file, the error names the file and the category and
        // nothing is added.
        if (!cat.addFile(filePath)) {
            m_outputWindow.display(OutputWindow.ERR, filePath + ": " + Utils.sRes.getString("PrjTreePanel.fileNotAccepted") + " " + cat.getName());
            return;
        }
        if (!known) {
            m_model.insertNodeInto(new DefaultMutableTreeNode(filePath, false), catNode, catNode.getChildCount());
            m_tree.expandPath(path);
            changed();
        }
    }

    /**
     * Adds a file to the first category that accepts it, the categories with their own file types
     * first and "Other files" last.
     */
    public void addFileToProjectNode(File file)
    {
        if (m_prj == null)
            return;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_model.getRoot();
        DefaultMutableTreeNode other = null;
        // Categories are tried in tree order and the first that accepts the file wins; the
        // OTHERFILES category is only the fallback, and with no such category an unaccepted file
        // is dropped without a message.
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            Category cat = (Category) node.getUserObject();
            if (cat.getName().equals(Category.OTHERFILES))
                other = node;
            else if (cat.canAcceptFiles(new File[] { file })) {
                // addFileToNode can still refuse the file and report it.
                addFileToNode(new TreePath(node.getPath()), file);
                return;
            }
        }
        if (other != null)
            addFileToNode(new TreePath(other.getPath()), file);
    }

    /** Opens the selected file in the engine's editor. */
    public void editFile()
    {
        TreePath path = m_tree.getSelectionPath();
        // Only a single selected file node is opened; categories and the root are ignored.
        if (path != null && path.getPathCount() == 3) {
            String file = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject().toString();
            // Single quotes are doubled for the engine's quoted string, so /tmp/it's.m becomes
            // edit('/tmp/it''s.m').
            new Matlab().evalConsoleOutput("edit('" + file.replace("'", "''") + "')");
        }
    }

    private void changed()
    {
        // Sets both this panel's flag and the project manager's modified state, then lets the
        // actions re-check their enabled state.
        m_dirtyFlag = true;
        ProjectMgr.getInstance().setPrjModified(true);
        m_actions.validateActions();
    }

    /** Enables the actions that act on the selected nodes. */
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath[] paths = m_tree.getSelectionPaths();
        // The three flags start from whether anything is selected; the loop narrows deletable and
        // categories so that every selected path must qualify.
        boolean one = paths != null && paths.length == 1;
        boolean deletable = paths != null;
        boolean categories = paths != null && m_prj != null;
        if (paths != null) {
            for (TreePath path : paths) {
                // Same rule as deleteCurrentNode: a file, or a modifiable class while more than
                // one exported class remains; a selection of the root plus a file therefore
                // disables Delete.
                deletable &= path.getPathCount() == 3
                             || (path.getPathCount() == 2 && isRenamable(path) && m_prj.getNumberOfExportedCategories() > 1);
                // True only when every selected path is the root or a category, matching what
                // deleteAllFilesFromCurrentNodes acts on.
                categories &= path.getPathCount() < 3;
            }
        }
        m_actions.getDeleteAction().setEnabled(deletable);
        m_actions.getDeleteAllAction().setEnabled(categories);
        // paths[0] is read only when one is true, which implies paths is not null.
        m_actions.getEditFileAction().setEnabled(one && paths[0].getPathCount() == 3);
        m_actions.getRenameAction().setEnabled(one && paths[0].getPathCount() == 2 && isRenamable(paths[0]));
        m_actions.getRenameOutputAction().setEnabled(one && paths[0].getPathCount() == 1 && m_prj != null);
        m_actions.validateActions();
    }
}
