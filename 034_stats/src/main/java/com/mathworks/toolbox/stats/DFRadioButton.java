package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJRadioButton;

/**
 * A Distribution Fitting radio button that gets its text from the
 * DistributionFitting string resources.
 */
class DFRadioButton extends MJRadioButton {

	private DistributionFitting df;

	DFRadioButton(String name) {
                this(name, false);
        }

        DFRadioButton(String name, boolean state) {
		// Text and name both use the "radiobutton."-prefixed key, so the component name matches
		// its resource key.
		setText(df.getString("radiobutton." + name));
        	setSelected(state);
		setName("radiobutton." + name);
	}

}
