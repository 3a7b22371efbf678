package com.melralix.osx;

/** Turns the engine's preference number 2 on. */
class ca extends h {

	ca(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 2, true);
		return false;
	}
}
