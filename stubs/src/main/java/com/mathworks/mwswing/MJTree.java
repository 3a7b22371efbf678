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
}
