package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Action that selects the nearest discretizable node above the current selection and scrolls it
 * into view.
 */
class PreviousAction extends DiscAction  {
	MdlDiscWindow fMdlDiscWindow = null;

	public PreviousAction() {
		super("Previous");
	}

	public void init(MdlDiscWindow mainWin) {
		this.fMdlDiscWindow = mainWin;
	}

	public void actionPerformed(ActionEvent evt) {

		// if the Tree hasn't been loaded
		if (!fMdlDiscWindow.fDiscTree.isLoaded)
			return;

		int max_row_index = fMdlDiscWindow.fDiscTree.getMaxSelectionRow();
		// With nothing selected there is no row to go up from.
		if (max_row_index < 0)
			return;
		// Starts one row above the lowest selected row. The loop stops before end_row, so row 0 is
		// never examined.
		int start_row = max_row_index - 1; // start row
		int end_row = 0;
		DynamicDiscNode ddn = null, next_disc = null;

		DynamicDiscNode topdisc = null;

		// the parent node of the last selected node
		DynamicDiscNode parent_ddn = (DynamicDiscNode) ((DynamicDiscNode) fMdlDiscWindow.fDiscTree
				.getLastSelectedPathComponent()).getParent();

		// go backwards from the upper rows of the last selected row
		for (int i = start_row; i > end_row; i--) {

			ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getPathForRow(i)
					.getLastPathComponent();

			// A row that is the parent of the previous node is skipped unless it is discretizable
			// itself. Its subtree holds the rows already passed, so searching it again would find
			// them.
			if (ddn != parent_ddn || ddn.isDiscretizable()) {
				parent_ddn = (DynamicDiscNode) ddn.getParent();
				next_disc = getPrevDiscNode(ddn);
				if (next_disc != null)
					break;
			} else {
				parent_ddn = (DynamicDiscNode) ddn.getParent();
			}
		}

		// if a previous discretize-able node has been found
		if (next_disc != null) {
			fMdlDiscWindow.fDiscTree.setSelectionPath(new TreePath(next_disc
					.getPath()));
			fMdlDiscWindow.fDiscTree.scrollPathToVisible(new TreePath(next_disc
					.getPath()));
		}
	}

	/**
	 * To get the previous discretizable node in the tree, searching children last to first.
     * @param endnode the node to start searching from
     * @return Returns the node found, null if not found.
	 */
	public DynamicDiscNode getPrevDiscNode(DynamicDiscNode endnode) {
		if (endnode.hasContinuous()) {
			if (endnode.isDiscretizable()) {
				return endnode;
			} else {
				DynamicDiscNode pre_disc = null;
				// Children are searched last to first, so the match is the one nearest above in
				// display order.
				for (int i = endnode.getChildCount() - 1; i >= 0; i--) {
					pre_disc = getPrevDiscNode((DynamicDiscNode) endnode.getChildAt(i));
					if (pre_disc != null)
						return pre_disc;
				}
				return null;
			}
		} else {
			return null;
		}
	}
}
