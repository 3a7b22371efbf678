package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJCheckBox;

/**
 * A Distribution Fitting check box that gets its text from the
 * DistributionFitting string resources.
 */
class DFCheckBox extends MJCheckBox {

	private DistributionFitting df;

	DFCheckBox(String name) {
		this(name, false);
	}

	DFCheckBox(String name, boolean state) {
		// The component name includes the "checkbox." prefix, so it equals the resource key used
		// for the text.
		setName("checkbox." + name);
		setText(df.getString("checkbox." + name));
		setSelected(state);
	}

}
