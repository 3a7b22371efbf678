package com.melralix.osx;

/** Hands an image to the engine under a number, for image addresses. */
class MakeImageUrlTask extends ControlTask {

	protected java.awt.image.BufferedImage image;

	protected Integer number;

	MakeImageUrlTask(NativeBrowserCanvas canvas, java.awt.image.BufferedImage image, Integer number) {
		super(canvas);
		this.image = image;
		this.number = number;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.makeImageUrl(canvas.a(), image, number.intValue());
		return false;
	}
}
