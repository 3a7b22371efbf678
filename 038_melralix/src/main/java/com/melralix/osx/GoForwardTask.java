package com.melralix.osx;

/** Goes forward in the history. */
class GoForwardTask extends ControlTask {

	GoForwardTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.goForward(a.a());
		return false;
	}
}
