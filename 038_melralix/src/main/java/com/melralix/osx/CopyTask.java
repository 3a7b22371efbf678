package com.melralix.osx;

/** Copies the selection. */
class CopyTask extends ControlTask {

	CopyTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.copy(a.a());
		return false;
	}
}
