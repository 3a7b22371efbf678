package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJLabel;

/**
 * A Distribution Fitting label that gets its text from the
 * DistributionFitting string resources.
 */
class DFLabel extends MJLabel {

	DFLabel(String name) {
		// The component name is the resource key of the text.
		setName(name);
		setText(DistributionFitting.getString(name));
	}
}
