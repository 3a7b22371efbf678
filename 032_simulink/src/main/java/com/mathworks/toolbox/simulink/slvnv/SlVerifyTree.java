package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.mwswing.MJTree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of SlVerifyNode items with the checkbox-aware renderer and editor. The panel is null when
 * built with the one-argument constructors.
 */
public class SlVerifyTree extends MJTree {
	SlVerifyPanel verifyPanel;

	public SlVerifyTree(TreeNode root) {
		this(new DefaultTreeModel(root), null);
	}

	public SlVerifyTree(TreeNode root, SlVerifyPanel panel) {
		this(new DefaultTreeModel(root), panel);
	}


	public SlVerifyTree(TreeModel model) {
		this(model, null);
	}

    /**
     * Recursively expand (open) all folders in a jTree starting from
     * a specified rootNode (TreePath).
     * @param rootNode TreePath to begin from (e.g. one folder or tree root).
     */
    public void expandRecursively(TreePath  rootNode){
      DefaultMutableTreeNode   dmtNode  = (DefaultMutableTreeNode)(rootNode.getLastPathComponent());
      // On an SlVerifyNode with a filter list, only the visible children are enumerated and
      // expanded. Recursion depth equals the tree depth.
      Enumeration enumeration = dmtNode.children();      
      expandPath(rootNode); //expand this node before iterating through children...
      //now, iterate through children
      while (enumeration.hasMoreElements()){
        expandRecursively(rootNode.pathByAddingChild(enumeration.nextElement()));
      }
    }

	public SlVerifyTree(TreeModel model, SlVerifyPanel panel) {
		super(model);
		verifyPanel = panel;
		setCellRenderer(new SlVerifyTreeRenderer(this));
		setCellEditor(new SlVerifyTreeEditor(this));
		// Without this the cell editor installed above is never used.
		setEditable(true);
		setRightSelectionEnabled(true);
	}

	public SlVerifyPanel getVerifyPanel() {
		return verifyPanel;
	}
}
