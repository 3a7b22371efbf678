/*
 * Shows a single FitManager window holding a FitManagerPanel, created lazily, then reused and
 * brought to the front. Dispose clears the static reference so the next showFitManager call builds
 * a fresh window and panel.
 */
package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;

public class FitManager extends DFFrame {

	private static FitManager sFitManager = null;
	private DistributionFitting df;

	public static void showFitManager() {
		if (sFitManager == null) {
			sFitManager = new FitManager();
		}
		sFitManager.show();
		sFitManager.toFront();
	}

	public static FitManager getFitManager() {
		return sFitManager;
	}

	private FitManager() {
		// Only the content pane keeps this panel; no static accessor exposes it.
		FitManagerPanel fitManagerPanel = new FitManagerPanel();
		df = DistributionFitting.getDistributionFitting();
		setTitle(df.getString("title.fitManager"));
		setName("FitManager");
		getContentPane().add(fitManagerPanel, BorderLayout.CENTER);
		pack();
		center();
	}


	public void dispose () {
		super.dispose();
		sFitManager = null;
	}


}
