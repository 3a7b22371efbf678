package com.melralix.osx;

/** Goes back in the history. */
class GoBackTask extends ControlTask {

	GoBackTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.goBack(a.a());
		return false;
	}
}
