package com.melralix.osx;

/** Turns the engine's preference number 0 on. */
class SetPreference0OnTask extends ControlTask {

	SetPreference0OnTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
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
