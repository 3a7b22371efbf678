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
	 * Data must be reloaded before the tree is refilled from discData, and layout runs after the
	 * new nodes are in place. Selecting row 0 at the end replaces the selection from before the
	 * reload.
	 */
	public void actionPerformed(ActionEvent evt) {
		//if the Tree hasn't been loaded
		if (!fMdlDiscWindow.fDiscTree.isLoaded)
			return;

		//reset GUI layout
		fMdlDiscWindow.resetDisplay();
		
		//reload discData
		fMdlDiscWindow.fMdlDisc.loadDiscData(fMdlDiscWindow.fDiscTree.getSysName());
        
		//reset Listener
        fMdlDiscWindow.fDiscTree.discListener.reset();

		//clear, refill and re-expand the tree
		fMdlDiscWindow.fDiscTree.reload(fMdlDiscWindow.fMdlDisc.discData);
		
		//LayOutManager first time layout
		fMdlDiscWindow.fLayoutManager.layoutModelWindow();

		//cheat deselect
		fMdlDiscWindow.fDiscTree.setSelectionRow(0);
	}

}
