/*
 * Shared colors: mid-gray for titles, light red for error text.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import java.awt.Color;

public final class nnColors {

	public final static Color TITLE_COLOR = new Color(96,96,96);
	public final static Color TEXT_ERROR_COLOR = new Color(255,128,128);
}
