package com.melralix.linux;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/** Holds the canvas while a lightweight dialog is over it, showing a picture of the page when there is one. */
class LightweightHolder extends Panel {

	protected MozillaBrowserCanvas canvas;

	protected Image buffered;

	LightweightHolder(MozillaBrowserCanvas canvas, Image buffered) {
		this.canvas = canvas;
		this.buffered = buffered;
	}

	void setBuffered(Image image) {
		buffered = image;
		repaint();
	}

	public void paint(Graphics g) {
		if (buffered != null) {
			g.drawImage(buffered, 0, 0, this);
		}
	}
}
