package com.melralix.linux;

/** Hands an image to the native browser under a number, for image addresses. */
class bv extends ControlTask {

	protected Integer number;

	protected java.awt.image.BufferedImage image;

	bv(MozillaBrowserCanvas canvas, Integer number, java.awt.image.BufferedImage image) {
		super(canvas);
		this.number = number;
		this.image = image;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.makeImageUrl(canvas.getPointer(), number.intValue(), image);
			return false;
		}
		return true;
	}
}
