package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;

/**
 * A panel of the Distribution Fitting tool.
 */
class DFPanel extends MJPanel {

	DFPanel() {
		super();
	}

	DFPanel(LayoutManager layout) {
		super(layout);
	}
}
