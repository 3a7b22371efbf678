package com.melralix.osx;

/** Takes an image given to the engine back. */
class RemoveImageTask extends ControlTask {

	protected Integer number;

	RemoveImageTask(NativeBrowserCanvas canvas, Integer number) {
		super(canvas);
		this.number = number;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.removeImage(canvas.a(), number.intValue());
		return false;
	}
}
