package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

/**
 * Action that stores the current discretization settings on the selected node and marks the node
 * as a preset.
 */
class StoreAction extends DiscAction {

	MdlDiscWindow fMdlDiscWindow = null;

	public StoreAction() {
		super("Store");
	}

	public void init(MdlDiscWindow mainWin) {
		fMdlDiscWindow = mainWin;
	}

	public void actionPerformed(ActionEvent evt) {
		//if the Tree hasn't been loaded
		if (!fMdlDiscWindow.fDiscTree.isLoaded)
			return;

		DynamicDiscNode ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree
				.getLastSelectedPathComponent();
		if (ddn == null)
			return;

		//retrieve the discretization settings
		DiscControlParams dcp = fMdlDiscWindow.getDiscControlParams();
		if (dcp == null) //discretization is illegal
			return;

		//nodes inside configurable subsystems or without continuous blocks cannot be stored
		if (ddn.isInConfigurable() || !ddn.hasContinuous()) {
			Util.showMsg(MdlDisc.getString("errnosetting"), MdlDisc
					.getString("error.Dialog.Title"));
			return;
		}

		// Presets cannot be under presets
		if (isParentPreset(ddn)) {
			Util.showMsg(MdlDisc.getString("errparentpreset"), MdlDisc
					.getString("error.Dialog.Title"));
			return;
		}

		// Settings are stored only after every check passes. Marking the node as a preset is what
		// enables the Discard button.
		ddn.getDiscItem().setDiscControlParams(dcp);
		ddn.getDiscItem().isPreset = true;
		fMdlDiscWindow.discardButton.setEnabled(true);

		//repaint the tree
		fMdlDiscWindow.fDiscTree.repaint();
	}

	/**
	 * To see if any of this node's parents are presets - if so, this node
	 * cannot be preset. IF this function returns true, then the preset action
	 * cannot be performed.
	 * @param currentNode the node to check
	 * @return true-parent is preset ; false-parent is not preset
	 */
	public boolean isParentPreset(DynamicDiscNode currentNode) {
		// assert currentNode != null
		DynamicDiscNode parent = (DynamicDiscNode) currentNode.getParent();
		// Walks every ancestor up to the root. The root has no parent, so the loop always ends.
		while (parent != null) {
			if (parent.getDiscItem().isPreset)
				return true;
			else
				parent = (DynamicDiscNode) parent.getParent();
		}
		return false;
	}
}
