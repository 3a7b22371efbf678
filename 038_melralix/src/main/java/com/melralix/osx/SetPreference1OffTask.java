/*
 * Sets NativeMozillaLibrary preference 1 to false for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 1 off. */
class SetPreference1OffTask extends ControlTask {

	SetPreference1OffTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 1, false);
		return false;
	}
}
