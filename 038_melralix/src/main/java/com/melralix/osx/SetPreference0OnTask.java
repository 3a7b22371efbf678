/*
 * Sets NativeMozillaLibrary preference 0 to true for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 0 on. */
class SetPreference0OnTask extends ControlTask {

	SetPreference0OnTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 0, true);
		return false;
	}
}
