package com.melralix.linux;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Gives the canvas the size of its holder when the holder is resized. */
class HolderResizeListener extends ComponentAdapter {

	protected MozillaBrowserCanvas canvas;

	HolderResizeListener(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void componentResized(ComponentEvent e) {
		canvas.setSize(e.getComponent().getWidth(), e.getComponent().getHeight());
	}
}
