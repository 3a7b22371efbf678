package com.melralix.osx;

/** Turns the engine's preference number 0 on. */
class bw extends h {

	bw(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 0, true);
		return false;
	}
}
