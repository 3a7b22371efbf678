package com.mathworks.toolbox.mdldisc;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DynamicDiscNode extends DefaultMutableTreeNode {

	/**
	 * Creates a node holding the given item as its user object.
	 * 
	 * @param discItem
	 */
	public DynamicDiscNode(DiscItem discItem) {
		super(discItem);
		setUserObject(discItem);
	}

	void updateNodesDiscretizeData(){
		// Copies the root's parameters only into direct children of type subsystem, not into
		// deeper levels.
		if (!isRoot()){ // only the root should be updated
			return;
		}

		for(int child = 0; child < getChildCount(); ++child){
			DynamicDiscNode term = (DynamicDiscNode)getChildAt(child);
			if(term.getType().equalsIgnoreCase("subsystem")){
				term.getDiscItem().setDiscControlParams(getDiscControlParams());
			}

		}

	}

	// ////////////////////////////////////////////////
	// accessor functions
	// ////////////////////////////////////////////////
	public DiscItem getDiscItem() {
		return (DiscItem) getUserObject();
	}

	public String getName() {
		// Newlines in block names become spaces so the name shows on one line.
		return ((DiscItem) getUserObject()).blockName.replace('\n', ' ');
	}

	public String getFullName() {
		return ((DiscItem) getUserObject()).blockFullName;
	}

	public void setFullName(String newFullName) {
		((DiscItem) getUserObject()).blockFullName = newFullName;
	}

	public void setSrcName(String newSrcName) {
		((DiscItem) getUserObject()).srcBlock = newSrcName;
	}

	public String getType(){
		return ((DiscItem) getUserObject()).blockType;
	}

	void setDiscretizedStatus(boolean in){
		((DiscItem) getUserObject()).isDiscretized = in;
	}

	public boolean hasContinuous() {
		return ((DiscItem) getUserObject()).hasContinuous;
	}

	public boolean isDiscretizable(){
		return ((DiscItem) getUserObject()).isDiscretizable;
	}

	public boolean isDiscretized() {
		// configurable nodes and nodes inside them count as discretized
		if (isConfigurable() || isInConfigurable()) {
			return true;
		} else {
			if (getDiscItem().isDiscretized) {
				return true;
			} else if (getType().equalsIgnoreCase("subsystem")) {
				getDiscItem().isDiscretized = true;
				for (int a = 0; a < getChildCount(); ++a) {
					if (((DynamicDiscNode) getChildAt(a)).hasContinuous()
							&& (((DynamicDiscNode) getChildAt(a))
									.isDiscretized() == false)) {
						getDiscItem().isDiscretized = false;
						break;
					}
				}
				// A childless node that the model does not report as a subsystem is retyped as a
				// plain block and marked not discretized. This changes the stored item and asks
				// MATLAB for the type.
				if(getChildCount() == 0 && !MdlDisc.getBlockType(getFullName()).equalsIgnoreCase("subsystem")){
					getDiscItem().blockType = "block";
					getDiscItem().isDiscretized = false;
				}
			}

			return getDiscItem().isDiscretized;
		}
	}

	public boolean isUndoable() {
		// A configurable node is always undoable. A discretized node is undoable unless it sits
		// inside a configurable one. Otherwise a subsystem or diagram is undoable when any child
		// is.
		if (isConfigurable()) {
			return true;
		} else {
			if (!getDiscItem().isDiscretized) {
				// If block is subsystem and not discretized
				if (getType().equalsIgnoreCase("subsystem") || getType().equalsIgnoreCase("block_diagram")) {
					for (int i = 0; i < getChildCount(); ++i) {
						// return true if any child is undoable
						if (((DynamicDiscNode) getChildAt(i)).isUndoable()) {
							return true;
						}
					}
					// none of its children nodes were undoable
					return false;
				} else {
					return false;
				}

			} else {
				// is it a child of an isConfigurable-d block?
				return !(isInConfigurable());
			}
		}
	}

	public void markDiscretized(){
		// Only nodes with continuous content are marked, but the recursion always reaches every
		// child.
		if (getDiscItem().hasContinuous) {
			getDiscItem().isDiscretized = true;
		}
		for (int i = 0; i < getChildCount(); ++i) {
			((DynamicDiscNode) getChildAt(i)).markDiscretized();
		}
	}

	public void resetAfterUndo() {
		if (hasContinuous()) {
			getDiscItem().isDiscretized = false;
		}
		
		if (isConfigurable()) {
			getDiscItem().isConfigurable = false;
			getDiscItem().isDiscretized = false;
			getDiscItem().memberBlocks = null;
		}
		if (getDiscItem().isInConfigurable) {
			getDiscItem().isConfigurable = false;
			getDiscItem().isDiscretized = false;
			getDiscItem().isInConfigurable = false;

			// drop the second to last path element
			String currentName = getFullName();
			// Example: "mdl/A/B/C" becomes "mdl/A/C". Names with fewer than three elements are
			// left unchanged.
			String[] fields = Util.tokenize(currentName, "/");
			String shorterFullName = fields[0];
			if (fields.length >= 3) {
				for (int a = 1; a < fields.length; ++a) {
					if (a == (fields.length - 2)) {
						// skip...
					} else {
						shorterFullName = shorterFullName.concat("/").concat(
								fields[a]);
					}
				}
				getDiscItem().blockFullName = shorterFullName;
			}
		}
		for (int i = 0; i < getChildCount(); ++i) {
			((DynamicDiscNode) getChildAt(i)).resetAfterUndo();
		}
	}

	/**
	 * Counts the discretizable blocks at or below this node.
	 * 
	 * @return
	 */
	public int getNumberOfContinuousBlocks() {
		int count = 0;

		// A discretizable node counts as one block and its children are not counted.
		if (isDiscretizable()) {
			return 1;
		}

		// recursively count continuous blocks
		for (int i = 0; i < getChildCount(); ++i) {
			count += ((DynamicDiscNode) getChildAt(i))
					.getNumberOfContinuousBlocks();
		}
		return count;
	}
	
	public int getNumberOfDiscretizedBlocks() {
		int count = 0;

		// don't have kids, so have to be a leaf
		if (getChildCount() == 0) {
			// am I already Discretized-ed?
			if (isDiscretized() && isDiscretizable()) {
				return 1;
			} else {
				return 0;
			}
		}

		// recursively count Discretized blocks
		for (int i = 0; i < getChildCount(); ++i) {
			count += ((DynamicDiscNode) getChildAt(i))
					.getNumberOfDiscretizedBlocks();
		}
		return count;
	}

	public DynamicDiscNode[] getPresetNodes() {
		Vector list = new Vector();

		// Subtrees without continuous content are left out. An empty result is null, not an empty
		// array.
		if (!hasContinuous()) {
			return null;
		}

		if (getDiscItem().isPreset) {
			list.addElement(this);
		}

		for (int i = 0; i < getChildCount(); ++i) {
			DynamicDiscNode[] elist = ((DynamicDiscNode) getChildAt(i))
					.getPresetNodes();
			if (elist != null) {
				for (int j = 0; j < elist.length; ++j) {
					list.addElement(elist[j]);
				}
			}
		}

		if (list.size() < 1) {
			return null;
		}

		DynamicDiscNode[] nodelist = new DynamicDiscNode[list.size()];
		list.copyInto(nodelist);
		return nodelist;

	}

	public String getDispMessage() {
		return getDiscItem().getDispMessage();
	}

	// /////////////////////////////////////////////////
	// configurability-related functions
	// /////////////////////////////////////////////////
	/**
	 * Is the node a configurable subsystem?
	 */
	public boolean isConfigurable() {
			return getDiscItem().isConfigurable;
	}

	/**
	 * Checks if node or any of its children are configurable
	 */
	public boolean hasConfigurable() {
		// base case
		if (isConfigurable()) {
			return true;
		}

		// recusion case
		else {
			boolean flag = false;
			// Stops at the first configurable descendant.
			for (int i = 0; i < getChildCount() && !flag; ++i) {
				// recursively go through children to see if any of them are
				// configurable.
				// Once first one says true, break out.
				flag = ((DynamicDiscNode) getChildAt(i)).hasConfigurable();
			}
			return flag;
		}
	}

	/**
	 * Is the node within a configurable subsystem?
	 */
	public boolean isInConfigurable() {
		if(!getDiscItem().isInConfigurable){
			return false;
		} else {
			boolean inUCA = false;
			TreeNode pnt = getParent();
			// The stored flag is kept only while some ancestor is configurable. Otherwise it is
			// cleared, so the stored flag is updated on every call.
			while (pnt != null) {
				if(((DynamicDiscNode)pnt).isConfigurable()){
					inUCA = true;
					break;
				}
				pnt = pnt.getParent();
			}
	
			if(inUCA){
				getDiscItem().isInConfigurable = true;
				return true;
			} else {
				getDiscItem().isInConfigurable = false;
				return false;
			}
		}
	}

	public String getSrcBlock() {
		return getDiscItem().srcBlock;
	}
	public String[] getMemberBlocks() {
		return getDiscItem().memberBlocks;
	}

	public void setConfData(String configName, String memberList, boolean isMember) {
		int indent = 3;

		String configStringName = null;
		// if "none" specified as configuration name, then clear the
		// path of the original configuration
		if(configName.equalsIgnoreCase("none")){
			configStringName = new String("");
		} else {
			configStringName = "/" + configName;
		}

		String[] fields = null;
		String itemName = null;

		// Make sure that children and below update parameters so that full name
		// isn't affected when returning to root as a regular subsystem,
		// this is accomplished through calling setConfData() with "none".
		// Loop to update all the parameters
		// ASSUMES CONFIGURATION NAME SPACES ARE ONE WORD LONG
		for (int a = 0; a < getChildCount(); ++a) {
			// Each child name needs at least two elements. Example with config "cfg" on a plain
			// node: "m/sub/x" becomes "m/sub/cfg/x". On a configurable node the third element is
			// dropped: with "none", "m/sub/old/x" becomes "m/sub/x".
			fields = Util.tokenize(((DynamicDiscNode) getChildAt(a)).getFullName(),
					"/");
			itemName = fields[0] + "/" + fields[1];
			itemName += configStringName;
			// Checked before the flags are changed below, so the indent reflects the node's state
			// before this call.
			if (isConfigurable()) {
				indent = 3;
			} else {
				indent = 2;
			}
			for (int i = indent; i < fields.length; ++i) {
				itemName += "/" + fields[i];
			}
			((DynamicDiscNode) getChildAt(a)).setFullName(itemName);
			((DynamicDiscNode) getChildAt(a)).setConfData("none", memberList, true);
		}

		if(configName.equalsIgnoreCase("none")){
			// removing configuration
			getDiscItem().isConfigurable = false;
			getDiscItem().memberBlocks = null;
		} else if(!isInConfigurable()){
			// adding configuration
			getDiscItem().memberBlocks = Util.tokenize(memberList, ",");
			getDiscItem().isConfigurable = true;
		}
		getDiscItem().isInConfigurable = isMember;

	}

	public DiscControlParams getDiscControlParams(){
		// Masked parameters go through the string-only constructor. replaceWith must be non-null.
		if (!getDiscItem().replaceWith.equalsIgnoreCase("parammask")) {
			return new DiscControlParams(getDiscItem().method,
					getDiscItem().sampleTime, getDiscItem().offset,
					getDiscItem().criticalFrequency,
					getDiscItem().strSampleTime, getDiscItem().strOffset,
					getDiscItem().strCf, getDiscItem().cfUnit, getDiscItem().replaceWith,
					getDiscItem().putInto, getDiscItem().whichChoice);
		} else {
			return new DiscControlParams(getDiscItem().method,
					getDiscItem().strSampleTime, getDiscItem().strOffset,
					getDiscItem().strCf, getDiscItem().cfUnit, getDiscItem().replaceWith,
					getDiscItem().putInto, getDiscItem().whichChoice);
		}
	}

	public String getPutInto(){
		return getDiscItem().putInto;
	}

	public DynamicDiscNode[] getDiscretizableChildren() {
		Vector list = null;

		// Returns null for nodes without continuous content, for configurable nodes and for nodes
		// inside them. Discretizable children are taken whole; other children are searched
		// further.
		if (!hasContinuous()){
			return null;
		} else if(isConfigurable() || isInConfigurable()){
			return null;
		}

		list = new Vector();
		DynamicDiscNode [] temp = null;

		for (int i = 0; i < getChildCount(); ++i) {
			DynamicDiscNode node = (DynamicDiscNode)getChildAt(i);
			if (node.hasContinuous()) {
				if (node.isDiscretizable()) {
					list.addElement(node);
				} else {
					temp = node.getDiscretizableChildren();
					if(temp != null){
						for(int j = 0; j < temp.length; ++j){
							list.addElement(temp[j]);
						}
					}
				}
			}
		}
		if(list.size() == 0){
			return null;
		} else {
			DynamicDiscNode [] termArray = new DynamicDiscNode[list.size()];
			list.copyInto(termArray);
			return termArray;
		}
	}

}
