// Stand-in for the maker's Swing extension MJTree: a plain JTree.
package com.mathworks.mwswing;

public class MJTree extends javax.swing.JTree {
    /** An empty tree, without the sample nodes that a plain JTree shows. */
    public MJTree() {
        super(new javax.swing.tree.DefaultTreeModel(null));
    }

    public MJTree(java.lang.Object[] a0) {
        super(a0);
    }

    public MJTree(java.util.Vector<?> a0) {
        super(a0);
    }

    public MJTree(java.util.Hashtable<?, ?> a0) {
        super(a0);
    }

    public MJTree(javax.swing.tree.TreeNode a0) {
        super(a0);
    }

    public MJTree(javax.swing.tree.TreeNode a0, boolean a1) {
        super(a0, a1);
    }

    public MJTree(javax.swing.tree.TreeModel a0) {
        super(a0);
    }

    /** Expands the node of the path and every node below it. */
    public void expandRecursively(javax.swing.tree.TreePath path) {
        expandPath(path);
        Object node = path.getLastPathComponent();
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            expandRecursively(path.pathByAddingChild(getModel().getChild(node, i)));
        }
    }

    /** A right click selects the row under the mouse, when enabled. */
    public void setRightSelectionEnabled(boolean enabled) {
        if (enabled && getClientProperty("RightSelection") == null) {
            putClientProperty("RightSelection", Boolean.TRUE);
            addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
                        int row = getRowForLocation(e.getX(), e.getY());
                        if (row >= 0 && !isRowSelected(row)) {
                            setSelectionRow(row);
                        }
                    }
                }
            });
        }
    }

    /** Whether a viewer shows rows too narrow for their text: kept as a property; this plain tree has no viewer. */
    public void setCellViewerEnabled(boolean enabled) {
        putClientProperty("CellViewerEnabled", enabled);
    }

    /** Rows are at least this high. */
    public void setMinimumRowHeight(int height) {
        setRowHeight(Math.max(getRowHeight(), height));
    }
}
