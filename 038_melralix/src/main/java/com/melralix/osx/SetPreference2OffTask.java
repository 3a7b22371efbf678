/*
 * Sets NativeMozillaLibrary preference 2 to false for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 2 off. */
class SetPreference2OffTask extends ControlTask {

	SetPreference2OffTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 2, false);
		return false;
	}
}
