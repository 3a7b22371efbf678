/*
 * Shows the shortcut categories as a two-level Swing tree and turns the selection into the pair
 * {name, category} that the other methods work from. The tree is rebuilt from ShortcutUtils on
 * construction and on each favorites event. After a rebuild, or after a change is sent to
 * ShortcutUtils, select walks the rows to find the same name and category again. The selection
 * listener keeps the organizer's edit, delete and move buttons in step with what is chosen.
 */
package com.mathworks.mde.shortcuts;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The Shortcuts Organizer's tree: one node per category holding its shortcuts, and the shortcuts of
 * no category at the top level. It acts on the selected node through ShortcutUtils and follows the
 * shortcut file's changes.
 */
class ShortcutTreePanel extends MJPanel
{
    /**
     * The root's title never shows because the root is hidden. Its direct children are the
     * category nodes plus the shortcuts of the top-level category.
     */
    private final DefaultMutableTreeNode fRoot = new DefaultMutableTreeNode(ShortcutUtils.getTitle());
    private final DefaultTreeModel fModel = new DefaultTreeModel(fRoot);
    private final MJTree fTree = new MJTree(fModel);

    ShortcutTreePanel()
    {
        super(new BorderLayout());
        fTree.setName("ShortcutTree");
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        add(new MJScrollPane(fTree), BorderLayout.CENTER);
        // Field initializers have already built fTree, so this first rebuild can read its empty
        // selection. It runs before the listener is added.
        refreshTree();
        // The organizer's buttons follow the selection: Edit, Move and the arrows act on a shortcut, Delete on
        // a shortcut or a category.
        fTree.addTreeSelectionListener(e -> {
            String[] s = getSelection();
            boolean shortcut = s != null && s[0] != null;
            // node stays null when nothing is selected. It is never dereferenced below in that
            // case, because shortcut is then false and the && stops first.
            DefaultMutableTreeNode node = s == null ? null : (DefaultMutableTreeNode) fTree.getSelectionPath().getLastPathComponent();
            ShortcutsOrganizer.enableDisableEditButtons(shortcut);
            ShortcutsOrganizer.enableDisableDeleteButton(s != null, s != null && !shortcut);
            // A shortcut with no earlier sibling, such as the first in its category, disables Move
            // Up; in the same way, the last one disables Move Down.
            ShortcutsOrganizer.enableDisableMoveUpButton(shortcut && node.getPreviousSibling() != null);
            ShortcutsOrganizer.enableDisableMoveDownButton(shortcut && node.getNextSibling() != null);
        });
        ShortcutUtils.addFavoritesListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshTree();
            }
        });
    }

    JTree getTree()
    {
        return fTree;
    }

    /** Rebuilds the tree from the shortcut file, keeping the selected shortcut selected. */
    void refreshTree()
    {
        String[] selected = getSelection();
        // Clearing the children loses the selection, which is why the selection is read first and
        // restored by name at the end.
        fRoot.removeAllChildren();
        String top = ShortcutUtils.getTopLevelNodeName();
        String[] categories = ShortcutUtils.getShortcutCategories();
        for (int i = 0; i < categories.length; i++)
        {
            if (categories[i].equals(top))
            {
                addShortcuts(fRoot, top);
            }
            else
            {
                DefaultMutableTreeNode category = new DefaultMutableTreeNode(categories[i]);
                fRoot.add(category);
                addShortcuts(category, categories[i]);
            }
        }
        fModel.reload();
        // getRowCount grows as rows expand. With categories A and B holding two shortcuts each,
        // expanding row 0 pushes B from row 1 to row 3, and the loop still reaches it, so every
        // category ends up open.
        for (int i = 0; i < fTree.getRowCount(); i++)
        {
            fTree.expandRow(i);
        }
        if (selected != null)
        {
            select(selected[0], selected[1]);
        }
    }

    private static void addShortcuts(DefaultMutableTreeNode parent, String category)
    {
        for (Enumeration e = ShortcutUtils.getShortcutsByCategory(category).elements(); e.hasMoreElements();)
        {
            // The false argument lets a shortcut node have no children. toString shows the label,
            // which is also what getSelection reports as the name.
            parent.add(new DefaultMutableTreeNode(e.nextElement(), false)
            {
                public String toString()
                {
                    return ((Shortcut) getUserObject()).getLabel();
                }
            });
        }
    }

    /** The selected shortcut's {name, category}, a selected category's {null, name}, or null. */
    private String[] getSelection()
    {
        TreePath path = fTree.getSelectionPath();
        if (path == null)
        {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node.getUserObject() instanceof Shortcut)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            // Shortcuts on the root report the top-level category's name, so the pair can go
            // straight to ShortcutUtils and to select.
            String category = parent == fRoot ? ShortcutUtils.getTopLevelNodeName() : (String) parent.getUserObject();
            return new String[] {((Shortcut) node.getUserObject()).getLabel(), category};
        }
        return new String[] {null, (String) node.getUserObject()};
    }

    private void select(String name, String category)
    {
        for (int i = 0; i < fTree.getRowCount(); i++)
        {
            // Matching by selecting each row in turn fires the selection listener once per row.
            // The buttons therefore end on the matched row's state, or on none after
            // clearSelection when nothing matches. A null name matches only a category node.
            fTree.setSelectionRow(i);
            String[] s = getSelection();
            if (s != null && category.equals(s[1]) && (name == null ? s[0] == null : name.equals(s[0])))
            {
                return;
            }
        }
        fTree.clearSelection();
    }

    /** Deletes the selected shortcut, or the selected category with its shortcuts. */
    void removeFavorite()
    {
        String[] s = getSelection();
        if (s == null)
        {
            return;
        }
        if (s[0] != null)
        {
            // removeShortcut takes the category first, the reverse of the pair's order.
            ShortcutUtils.removeShortcut(s[1], s[0]);
        }
        else
        {
            ShortcutUtils.removeShortcutCategory(s[1]);
        }
    }

    /** Opens the selected shortcut in the Shortcut Editor. */
    void editSelectedFavorite()
    {
        String[] s = getSelection();
        if (s == null || s[0] == null)
        {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) fTree.getSelectionPath().getLastPathComponent();
        Shortcut shortcut = (Shortcut) node.getUserObject();
        ShortcutEditor.invoke(shortcut.getLabel(), shortcut.getCallback(), shortcut.getIconPath(), s[1], false);
    }

    /** Moves the selected shortcut into another category. */
    void moveSelectedFavorite(String newCategory)
    {
        String[] s = getSelection();
        if (s == null || s[0] == null)
        {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) fTree.getSelectionPath().getLastPathComponent();
        Shortcut shortcut = (Shortcut) node.getUserObject();
        // The current name is passed as both the old and the new name, so only the category
        // changes. Editability goes over as the string "true" or "false".
        ShortcutUtils.editShortcut(s[0], s[1], s[0], newCategory, shortcut.getCallback(), shortcut.getIconPath(),
                                   String.valueOf(shortcut.isEditable()));
        // Reselecting uses newCategory because the old pair no longer names this shortcut.
        select(s[0], newCategory);
    }

    void moveUp()
    {
        String[] s = getSelection();
        if (s != null && s[0] != null)
        {
            // Here ShortcutUtils takes the name before the category, unlike removeShortcut. select
            // then looks the same pair up again among the rows.
            ShortcutUtils.moveUp(s[0], s[1]);
            select(s[0], s[1]);
        }
    }

    void moveDown()
    {
        String[] s = getSelection();
        if (s != null && s[0] != null)
        {
            ShortcutUtils.moveDown(s[0], s[1]);
            select(s[0], s[1]);
        }
    }
}
