package com.melralix.osx;

/** Turns the engine's preference number 2 on. */
class SetPreference2OnTask extends ControlTask {

	SetPreference2OnTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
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
