package com.melralix.osx;

/** Turns the engine's preference number 0 off. */
class SetPreference0OffTask extends ControlTask {

	SetPreference0OffTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 0, false);
		return false;
	}
}
