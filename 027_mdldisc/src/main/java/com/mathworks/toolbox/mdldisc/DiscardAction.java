package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
class DiscardAction extends DiscAction {
	MdlDiscWindow fMdlDiscWindow = null;

	public DiscardAction() {
		super("Discard");
	}

	@Override
	public void init(MdlDiscWindow mdlDiscWindow){
		fMdlDiscWindow = mdlDiscWindow;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Nothing happens until the tree has loaded, nor while no node is selected, since the
		// selected node is used directly.
		if (!fMdlDiscWindow.fDiscTree.isLoaded) {
			return;
		} else {
			DynamicDiscNode node = (DynamicDiscNode) fMdlDiscWindow.fDiscTree
			.getLastSelectedPathComponent();
			if (node == null)
				return;

			node.getDiscItem().isPreset = false;
			fMdlDiscWindow.discardButton.setEnabled(false);
			// Repaint so the node is drawn without its preset state.
			fMdlDiscWindow.fDiscTree.repaint();
		}
	}
}
