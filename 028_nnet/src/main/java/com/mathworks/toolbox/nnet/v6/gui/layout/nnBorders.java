/*
 * Factory for the shared panel borders; every call builds a new border object, so callers never
 * share instances.
 */
package com.mathworks.toolbox.nnet.v6.gui.layout;

import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public final class nnBorders {

	public static Border newLineBorder() {
		return new LineBorder(Color.lightGray);
	}
	
	public static Border newTitledBorder(String title) {
		TitledBorder border = new TitledBorder(newLineBorder(),title);
		border.setTitleFont(nnFonts.BOLD_LABEL_FONT);
		border.setTitleColor(nnColors.TITLE_COLOR);
		// The empty inner border pads the content 6 pixels on each side inside the titled line.
		return new CompoundBorder(border,new EmptyBorder(6,6,6,6));
	}
}
