package com.melralix.osx;

/** Turns the engine's preference number 1 on. */
class SetPreference1OnTask extends ControlTask {

	SetPreference1OnTask(NativeBrowserCanvas a, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(a.a(), 1, true);
		return false;
	}
}
