/*
 * Calls the canvas's own setSize with its current width and height, so each AWT resize goes
 * through that method.
 */
package com.melralix.linux;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Gives the native browser the canvas's new size. */
class CanvasResizeListener extends ComponentAdapter {

	protected MozillaBrowserCanvas canvas;

	CanvasResizeListener(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void componentResized(ComponentEvent e) {
		canvas.setSize(canvas.getWidth(), canvas.getHeight());
	}
}
