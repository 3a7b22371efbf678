package com.melralix.osx;

/** Turns the engine's preference number 1 off. */
class SetPreference1OffTask extends ControlTask {

	SetPreference1OffTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 1, false);
		return false;
	}
}
