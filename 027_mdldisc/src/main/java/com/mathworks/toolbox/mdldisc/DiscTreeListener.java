package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Corresponds to selecting / deselecting a node in the Tree.
 * Updates the window accordingly
 *
 */
class DiscTreeListener implements TreeSelectionListener, CompletionObserver {
	private DynamicDiscNode previousItemA = null;
	private DynamicDiscNode parentA = null;
	private DiscTree owner = null;
	public static Object[] mdata = null;

	public DiscTreeListener(DiscTree owner) {
		super();
		this.owner = owner;
	}

	public void reset() {
		previousItemA = null;
		parentA = null;
	}

	/**
	 * Update components of the GUI with fresh data
	 * 
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Selection events are ignored until the tree has finished loading, and when there is no
		// owner.
		if (owner == null || owner.isLoaded == false) {
			return;
		} else {
			// Get the node and path user has just clicked on
			// or most recently declicked.
			TreePath newSelection = e.getNewLeadSelectionPath();
			DynamicDiscNode discItem = null;

			// The new lead path is null when the last selected node has been deselected.
			if(newSelection != null){
				discItem = (DynamicDiscNode)e.getNewLeadSelectionPath()
						.getLastPathComponent();
			}

			// update highlighting
			if (e.isAddedPath() == true) {
				hiliteNode(discItem);
			} else {
				if (discItem != null) {
					hiliteNode(discItem);
				} else {
					// Nothing is selected any more, so the old highlight is removed and no current
					// item is kept.
					deSelectItem(previousItemA);
					previousItemA = null;
				}
			}

		}
	}

	public void updatetotalRootTrans(DynamicDiscNode discItem){
		// Takes this node's discretized leaf count off the owner's running total.
		owner.totalRootTrans = owner.totalRootTrans - discItem.getNumberOfDiscretizedBlocks();
	}

	public void updateLocationConfigSubsystemComboBoxItems(DynamicDiscNode discItem){

		MdlDiscWindow mwindow = owner.getParentWindow();

		// fill in Location, Config subsys combox drop down
		DefaultComboBoxModel comboBoxModel2 = (DefaultComboBoxModel) mwindow.blockChoiceCmbx
		.getModel();
		// Clearing first keeps entries from the previously selected node out of the list.
		comboBoxModel2.removeAllElements();
		String[] tempData = discItem.getMemberBlocks();

		// add default choice, "New Configurable subsystem".
		comboBoxModel2.addElement(MdlDisc.getString("newConfigString"));

		if (tempData != null) {
			// Index 0 of the member list is skipped. Entries from index 1 on follow the default
			// choice.
			for (int i = 1; i < tempData.length; ++i) {
				comboBoxModel2.addElement(tempData[i]);
			}
		}

		// update displayed sample times
		if (discItem.getDiscItem().isPreset
				|| discItem.isDiscretized()) {
			mwindow.setDiscControlParams
			(discItem.getDiscControlParams());
		}

		// update undo button
		if (discItem.isUndoable()) {
			mwindow.tm.undoButton
			.setEnabled(true);
		} else {
			mwindow.tm.undoButton
			.setEnabled(false);
		}

	}

	/**
	 * Runs the update on the Swing event thread, so it can be called from threads that must not
	 * touch Swing components.
	 */
	public void safeUpdateLocationConfigSubsystemComboBoxItems(final DynamicDiscNode srcNode){
		final DiscTreeListener thisObj = this;

		Runnable doUpdate = new Runnable() {
			public void run() {
				thisObj.updateLocationConfigSubsystemComboBoxItems(srcNode);
			}
		};

		SwingUtilities.invokeLater(doUpdate);
	}

	public void hiliteNode(DynamicDiscNode discItem) {

		MdlDiscWindow mwindow = owner.getParentWindow();

		// Update Undo button
		if (discItem.isUndoable()) {
			mwindow.tm.undoButton.setEnabled(true);
		} else {
			mwindow.tm.undoButton.setEnabled(false);
		}

		// Order matters: the old item is unhighlighted before previousItemA and parentA are
		// replaced, and selectItem reads both fields.
		deSelectItem(previousItemA);
		previousItemA = discItem;
		parentA = (DynamicDiscNode)discItem.getParent();

		selectItem();

		// update Discard enable button
		if (discItem.getDiscItem().isPreset) {
			mwindow.discardButton.setEnabled(true);
		} else {
			mwindow.discardButton.setEnabled(false);
		}

		mwindow.paramStringValue1.setText(discItem.getName());


		// fill in Location, Config subsys combox drop down
		DefaultComboBoxModel comboBoxModel2 = (DefaultComboBoxModel) mwindow.blockChoiceCmbx
		.getModel();
		comboBoxModel2.removeAllElements();
		String[] tempData = discItem.getMemberBlocks();

		// add default choice, "New Configurable subsystem".
		comboBoxModel2.addElement(MdlDisc.getString("newConfigString"));

		// Same skip of index 0 as in updateLocationConfigSubsystemComboBoxItems.
		if (tempData != null) {
			for (int i = 1; i < tempData.length; ++i) {
				comboBoxModel2.addElement(tempData[i]);
			}
		}

		// update displayed sample times
		if (discItem.getDiscItem().isPreset
				|| discItem.isDiscretized()) {
			// An out-of-range index while showing the sample times is ignored, so the rest of the
			// selection update still counts as done.
			try {
				mwindow.setDiscControlParams
				(discItem.getDiscControlParams());
			} catch (ArrayIndexOutOfBoundsException err) {
				;
			}
		}

	}

	/**
	 * completed
	 * 
	 * @param prohibitstatus
	 *            int
	 * @param obj
	 *            Object
	 */
	public void completed(int prohibitstatus, Object obj) {
		// Called when the dehighlight command in MATLAB finishes. Focus goes back to the tree and
		// the pending command is marked done.
		owner.requestFocus();
		MdlDisc.setCompleted(true);
	}

	/**
	 * Method to highlight a block in the Model by communicating with MATLAB.
	 */
	private void selectItem() {
		// Which hilite type should we use?
	    // update ROOT color
	    int hiliteType;
		
		// The colour is taken from the current item, else from its parent, else 0 when neither is
		// known.
		if (previousItemA == null) {
			if (parentA == null) {
				hiliteType = 0;
			} else {
				hiliteType = getNodeHiliteType(parentA);
			}
		} else {
			hiliteType = getNodeHiliteType(previousItemA);
		}

		// Update the root/parent hiliting to show blocks that changed:
		String rootHandle = null;
		String [] ssHandles = null;
		Integer [] ssColor = null;

		// Is a multi-root being used? Only want to highlight the CHILDREN of the selected root, but
		// parent needs to be updated to be recalculated:
		if(previousItemA != null && owner.getSelectionCount() > 1 && 
		        !previousItemA.getType().equalsIgnoreCase("subsystem") &&
			    !previousItemA.getType().equalsIgnoreCase("block_diagram")){
			// Set highlighting of multi-root to parent
		    previousItemA = parentA;
		    // Moves both fields one level up, so later calls treat the parent as the current item.
		    // This branch runs only when more than one node is selected.
		    parentA = (DynamicDiscNode) parentA.getParent();
			rootHandle = previousItemA.getFullName();
			hiliteType = getNodeHiliteType(previousItemA);
			ssHandles = getChildrenSelected(previousItemA);
			ssColor = getChildrenHiliteTypeSelected(previousItemA);
		} else {
			// If only watching one block, set the root to that block
			// or, if that isn't available, to the previous item's parent (handles deselection case)
			rootHandle = previousItemA == null ? parentA == null ? null 
					: parentA.getFullName() : previousItemA.getFullName();
					// Set subsystem's child highlighting
					ssHandles = previousItemA == null ? null : getChildrenWithContinuous(previousItemA);
					// Handles and colours come from matching filters in the same child order, so
					// index i of each array refers to the same block.
					ssColor = previousItemA == null ? null : getChildrenHiliteTypeWithContinuous(previousItemA);
		}

		Object[] runCommInput = new Object[]{
				rootHandle,
				new Integer(hiliteType),
				ssHandles,
				ssColor,
				new Integer(1) // turns on synchronization / scope
				// coloring mode
		};

		CompletionObserver obs = new CompletionObserver() {
			public void completed(int prohibitstatus, Object obj) {		    
				// Marked done whatever the result; the GUI is updated only when MATLAB reports
				// status 0.
				MdlDisc.setCompleted(true);
				if (Matlab.getExecutionStatus(prohibitstatus) == 0) {
					Object[] data = (Object[])obj;
					// Result layout: block types, sample time, method name, discretization status
					// and total count, read from element 0 of each array.
					double[] blockTypes = (double[])data[0];
					double[] sampleTime = (double[])data[1];
					String method = (String)data[2];
					double[] status = (double[])data[3];
					double[] aData = (double[])data[4];

					// Uses the node selected when the reply arrives, which may differ from the one
					// that sent the command.
					DynamicDiscNode discItem = (DynamicDiscNode) owner.getLastSelectedPathComponent();

					owner.totalRootTrans = (int)aData[0];

					int dis = (int)status[0];
					// calls delayed updateDiscStatus2 to update GUI.
					// plus, mark block as discretized!
					if (discItem != null) {
						DiscStatusTreeListener.safeUpdateDiscStatus2(discItem, dis, owner.totalRootTrans);
						discItem.getDiscItem().setSampleTime(sampleTime[0]);
						// "unknown" leaves the stored method as it was.
						if (!method.equalsIgnoreCase("unknown")) {
							discItem.getDiscItem().setMethod(method);
						}
					}

					owner.requestFocus();
				}
			}
		};

		MdlDisc.runMatlabCommand("hilitediscblock", runCommInput, 5, obs);

	}

	/**
	 * Method to de-highlight a block in the Model by communicating with MATLAB.
	 */
	private void deSelectItem(DynamicDiscNode item) {
		String rootHandle = item == null ? null : item.getFullName();
		// Set the subsystem:
		String [] ssHandles = item == null ? null : getChildrenWithContinuous(item);
		// One colour per handle, all 0, so the colour array always matches the handles in length.
		Integer [] ssColor = ssHandles == null ? null : new Integer[ssHandles.length];
		if(ssColor != null){
			for(int si = 0; si < ssColor.length; si++)
				ssColor[si] = new Integer(0);
		}

		MdlDisc.runMatlabCommand("hilitediscblock", new Object[]{
				rootHandle,
				new Integer(0),
				ssHandles, // subsystem handle
				ssColor, // subsystem handle color, must match subsystem handle
				new Integer(1), // turns on synchronization
		}, 0, this);

	}

	/**
	 * getNodeHiliteType returns an integer representing the status of the
	 * node [1=continuous, not discretized 2=continuous, discretized
	 * 3=no continuous content]
	 */
	private int getNodeHiliteType(DynamicDiscNode node) {
		if (node.hasContinuous()) {
			if (node.isDiscretized()) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 3;
		}
	}

	private String[] getChildrenWithContinuous(TreeNode node){
		Vector children = new Vector();
		for(int i = 0; i < node.getChildCount(); ++i){
			DynamicDiscNode child = (DynamicDiscNode)node.getChildAt(i);
			if(child.hasContinuous()){
				children.addElement(child.getFullName());
			}
		}

		String [] handles = new String[children.size()];
		children.copyInto(handles);
		return handles;
	}

	private String [] getChildrenSelected(TreeNode node){
		// Called only when more than one node is selected, so the selection paths are non-null.
		TreePath [] selPaths = owner.getSelectionPaths();
		TreeNode [] selNodes = new TreeNode[selPaths.length];
		Vector children = new Vector();
		for(int si = 0; si < selPaths.length; ++si){
			selNodes[si] = (TreeNode)selPaths[si].getLastPathComponent();
		}
		for(int i = 0; i < node.getChildCount(); ++i){
			// Children are kept in tree order, matching getChildrenHiliteTypeSelected index for
			// index.
			int match = Util.getIndexInArray(node.getChildAt(i), selNodes);
			if(match != -1){
				children.addElement(((DynamicDiscNode)node.getChildAt(i)).getFullName());
			}
		}

		String [] handles = new String[children.size()];
		children.copyInto(handles);
		return handles;
	}

	private Integer[] getChildrenHiliteTypeSelected(TreeNode node){
		TreePath [] selPaths = owner.getSelectionPaths();
		TreeNode [] selNodes = new TreeNode[selPaths.length];
		Vector children = new Vector();
		for(int si = 0; si < selPaths.length; ++si){
			selNodes[si] = (TreeNode)selPaths[si].getLastPathComponent();
		}
		// Same filter and order as getChildrenSelected, so colours pair with the handles.
		for(int i = 0; i < node.getChildCount(); ++i){
			int match = Util.getIndexInArray(node.getChildAt(i), selNodes);
			if(match != -1){
				int type = getNodeHiliteType((DynamicDiscNode) node.getChildAt(i));
				Integer typeInt = new Integer(type);
				children.addElement(typeInt);
			}
		}

		Integer [] hiliteTypes = new Integer [children.size()];
		children.copyInto(hiliteTypes);
		return hiliteTypes;
	}

	private Integer[] getChildrenHiliteTypeWithContinuous(TreeNode node){
		Vector children = new Vector();
		for(int i = 0; i < node.getChildCount(); ++i){
			DynamicDiscNode child = (DynamicDiscNode)node.getChildAt(i);
			if(child.hasContinuous()){
				int type = getNodeHiliteType(child);
				Integer typeInt = new Integer(type);
				children.addElement(typeInt);
			}
		}

		Integer [] hiliteTypes = new Integer [children.size()];
		children.copyInto(hiliteTypes);
		return hiliteTypes;
	}


}
