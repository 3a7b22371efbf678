package com.melralix.osx;

/** Stops the loading of the page. */
class StopLoadTask extends ControlTask {

	StopLoadTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.stopLoad(a.a());
		return false;
	}
}
