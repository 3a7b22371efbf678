package com.melralix.osx;

/** Cuts the selection. */
class CutTask extends ControlTask {

	CutTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.cut(a.a());
		return false;
	}
}
