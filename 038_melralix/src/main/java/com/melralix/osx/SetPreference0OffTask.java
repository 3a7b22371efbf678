/*
 * Sets NativeMozillaLibrary preference 0 to false for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 0 off. */
class SetPreference0OffTask extends ControlTask {

	SetPreference0OffTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 0, false);
		return false;
	}
}
