package com.melralix.osx;

/** Prints the page. */
class PrintTask extends ControlTask {

	PrintTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.print(a.a());
		return false;
	}
}
