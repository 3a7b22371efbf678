package com.melralix.osx;

/** Shows the engine's about box. */
class ShowAboutTask extends ControlTask {

	ShowAboutTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.showAbout(a.a());
		return false;
	}
}
