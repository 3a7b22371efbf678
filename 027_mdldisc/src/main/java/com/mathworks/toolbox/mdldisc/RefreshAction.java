package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

/**
 * Action that rebuilds the whole view from freshly loaded data for the same system.
 */
class RefreshAction extends DiscAction {
	MdlDiscWindow fMdlDiscWindow = null;

	public RefreshAction() {
		super("Refresh");
	}

	public void init(MdlDiscWindow mainWin) {
		fMdlDiscWindow = mainWin;
	}

	/**
	 * The tree is refilled from the engine's answer when it arrives (MdlDisc's DiscCompletionObsr), then laid
	 * out, and row 0 selected in place of the selection from before the reload.
	 */
	public void actionPerformed(ActionEvent evt) {
		//if the Tree hasn't been loaded
		if (!fMdlDiscWindow.fDiscTree.isLoaded)
			return;

		//reset GUI layout
		fMdlDiscWindow.resetDisplay();
		
		//reload discData, then the tree from it
		fMdlDiscWindow.fMdlDisc.loadDiscDataAndUpdateTreeView(fMdlDiscWindow.fDiscTree.getSysName());
	}

}
