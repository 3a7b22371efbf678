package com.melralix.linux;

/** Hands an image to the native browser under a number, for image addresses. */
class MakeImageUrlTask extends ControlTask {

	protected Integer number;

	protected java.awt.image.BufferedImage image;

	MakeImageUrlTask(MozillaBrowserCanvas canvas, Integer number, java.awt.image.BufferedImage image) {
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
