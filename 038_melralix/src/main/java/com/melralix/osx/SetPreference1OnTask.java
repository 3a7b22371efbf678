/*
 * Sets NativeMozillaLibrary preference 1 to true for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 1 on. */
class SetPreference1OnTask extends ControlTask {

	SetPreference1OnTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 1, true);
		return false;
	}
}
