/*
 * Positions a window so that its centre is at the screen's centre or at the centre of another
 * window. The window's size must be set first, for example by pack(); otherwise a zero size puts
 * its corner at the centre.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Places windows on the screen.
 */
public final class nnWindows {

	public static void centerInScreen(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Example: on a 1920 by 1080 screen, an 800 by 600 window goes to (560, 240). A window
		// larger than the screen gets negative coordinates.
		window.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}

	public static void centerInWindow(Window window, Window parent) {
		Point parentLocation = parent.getLocation();
		Dimension parentSize = parent.getSize();
		Dimension size = window.getSize();
		// The offset is added to the parent's location, so a window larger than the parent extends
		// past it on both sides.
		window.setLocation(
				parentLocation.x + (parentSize.width - size.width) / 2,
				parentLocation.y + (parentSize.height - size.height) / 2);
	}
}
