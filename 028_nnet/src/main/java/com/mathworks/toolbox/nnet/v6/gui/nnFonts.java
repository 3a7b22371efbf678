/*
 * Label fonts taken from a new JLabel at class load; the wizard title is bold and four points
 * larger, so 12 becomes 16.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import java.awt.Font;

import javax.swing.JLabel;

public final class nnFonts {

	public final static Font DEFAULT_LABEL_FONT = new JLabel().getFont();
	public final static Font BOLD_LABEL_FONT = DEFAULT_LABEL_FONT.deriveFont(Font.BOLD);
	public static Font WIZARD_TITLE_FONT = BOLD_LABEL_FONT.deriveFont((float) (DEFAULT_LABEL_FONT.getSize() + 4));
	public static Font WIZARD_SUBTITLE_FONT = DEFAULT_LABEL_FONT;
}
