/*
 * Holds the same four label fonts as nnFonts, derived the same way from a new JLabel's font at
 * class load.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import java.awt.Font;

import javax.swing.JLabel;

public class nnStyle {

	public final static Font DEFAULT_LABEL_FONT = new JLabel().getFont();
	public final static Font BOLD_LABEL_FONT = DEFAULT_LABEL_FONT.deriveFont(Font.BOLD);
	public static Font WIZARD_TITLE_FONT = BOLD_LABEL_FONT.deriveFont((float) (DEFAULT_LABEL_FONT.getSize() + 4));
	public static Font WIZARD_SUBTITLE_FONT = DEFAULT_LABEL_FONT;
}
