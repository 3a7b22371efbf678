package com.melralix.osx;

/** Selects the whole page. */
class SelectAllTask extends ControlTask {

	SelectAllTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.selectAll(a.a());
		return false;
	}
}
