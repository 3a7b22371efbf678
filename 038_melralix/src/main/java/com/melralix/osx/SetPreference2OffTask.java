package com.melralix.osx;

/** Turns the engine's preference number 2 off. */
class SetPreference2OffTask extends ControlTask {

	SetPreference2OffTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 2, false);
		return false;
	}
}
