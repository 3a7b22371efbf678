/*
 * Shows a single Exclude window holding an ExcludePanel, created on first request and afterwards
 * reused and brought to the front. Dispose clears the window reference so the next request builds
 * a new one, while the static panel reference keeps the last panel.
 */
package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;

public class Exclude extends DFFrame {

	private static Exclude sExclude = null;
	private static ExcludePanel sExcludePanel = null;
	private DistributionFitting df;

	public static void showExclude() {
		// Creates the window only when none exists; later calls just show it and bring it to the
		// front.
		if (sExclude == null) {
			sExclude = new Exclude();
		}
		sExclude.show();
		sExclude.toFront();
	}

	public static Exclude getExclude() {
		return sExclude;
	}

	public static ExcludePanel getExcludePanel() {
		return sExcludePanel;
	}

	private Exclude() {
		sExcludePanel = new ExcludePanel();
		df = DistributionFitting.getDistributionFitting();
		setTitle(df.getString("title.exclude"));
		setName("Exclude");
		getContentPane().add(sExcludePanel, BorderLayout.CENTER);
		pack();
		center();
	}


	public void dispose () {
		super.dispose();
		sExclude = null;
	}

}
