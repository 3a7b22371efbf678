package com.melralix.osx;

/** Shows the engine's about box. */
class cm extends h {

	cm(NativeBrowserCanvas a) {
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
