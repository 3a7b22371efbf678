package com.melralix.osx;

/** Takes an image given to the engine back. */
class RemoveImageTask extends ControlTask {

	protected Integer number;

	RemoveImageTask(NativeBrowserCanvas a, Integer number) {
		super(a);
		this.number = number;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.removeImage(a.a(), number.intValue());
		return false;
	}
}
