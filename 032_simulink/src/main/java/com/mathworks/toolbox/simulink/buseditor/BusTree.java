package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJTree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of buses and their elements in the bus editor: one bus or element is selected at a time, the
 * root is hidden. Before a click changes the selection, an edit still open in the element table is handed
 * to the table's model, so that it reaches the bus it was made for.
 */
class BusTree extends MJTree {
    private final BusEditor fBusEditor;
    private BusElementTable fTable;

    BusTree(DefaultMutableTreeNode root, BusEditor busEditor) {
        super(new DefaultTreeModel(root, true));
        fBusEditor = busEditor;
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new BusTreeCellRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (fTable != null) {
                    fTable.updateCellEditing();
                }
            }
        });
    }

    void setBusElementTable(BusElementTable table) {
        fTable = table;
    }

    /** Shows the node's changed name and children again; null reloads the whole tree. */
    void reloadNode(DefaultMutableTreeNode node) {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        if (node == null) {
            model.reload();
        } else {
            model.nodeChanged(node);
            model.nodeStructureChanged(node);
        }
    }
}
