package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Action that selects the next discretizable node below the current selection and scrolls it into
 * view. Does nothing until the tree is loaded.
 */
class NextAction extends DiscAction  {

	MdlDiscWindow fMdlDiscWindow = null;

	public NextAction() {
		super("Next");
	}

	public void init(MdlDiscWindow mainWin) {
		this.fMdlDiscWindow = mainWin;
	}

	public void actionPerformed(ActionEvent evt) {

		//if the Tree hasn't been loaded
		if (!fMdlDiscWindow.fDiscTree.isLoaded)
			return;

		// The search starts from the lowest selected row.
		int max_row_index = fMdlDiscWindow.fDiscTree.getMaxSelectionRow();
		int rcount = fMdlDiscWindow.fDiscTree.getRowCount();

		int start_row = max_row_index;
		DynamicDiscNode ddn = null, next_disc = null;
		if (max_row_index < 0) {
			// With nothing selected, the search starts from the first row.
			start_row = 0;
		} else {
			ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getPathForRow(
					max_row_index).getLastPathComponent();
			// If the selected row is already discretizable, skip it so the action moves on instead of
			// reselecting it.
			if (ddn.isDiscretizable())
				start_row++;
		}

		// start from the next row of the last selected row
		for (int i = start_row; i < rcount; i++) {
			ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getPathForRow(i)
					.getLastPathComponent();
			// Each row's subtree is searched depth-first, so the result can be a child that is not
			// shown as its own row.
			next_disc = getNextDiscNode(ddn);
			if (next_disc != null)
				break;
		}
		//if a next discretize-able node has been found
		if (next_disc != null) {
			fMdlDiscWindow.fDiscTree.setSelectionPath(new TreePath(next_disc
					.getPath()));
			fMdlDiscWindow.fDiscTree.scrollPathToVisible(new TreePath(next_disc
					.getPath()));
		}
	}
	
	/**
	 * To get the next discretizable node in the tree.
	 * @param startnode the node to start searching from
	 * @return Returns the node found, null if not found.
	 */
	public DynamicDiscNode getNextDiscNode(DynamicDiscNode startnode) {
		// Subtrees without continuous blocks are skipped. A discretizable node is returned without
		// searching its children.
		if (startnode.hasContinuous()) {
			if (startnode.isDiscretizable()) {
				return startnode;
			} else {
				DynamicDiscNode next_disc = null;
				for (int i = 0; i < startnode.getChildCount(); i++) {
					next_disc = getNextDiscNode((DynamicDiscNode) startnode
							.getChildAt(i));
					if (next_disc != null)
						return next_disc;
				}
				return null;
			}
		} else {
			return null;
		}
	}
}
