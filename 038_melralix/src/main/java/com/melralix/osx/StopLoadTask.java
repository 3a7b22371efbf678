package com.melralix.osx;

/** Stops the loading of the page. */
class StopLoadTask extends ControlTask {

	StopLoadTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.stopLoad(canvas.a());
		return false;
	}
}
