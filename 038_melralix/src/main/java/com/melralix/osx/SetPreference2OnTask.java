/*
 * Sets NativeMozillaLibrary preference 2 to true for canvas.a(), but returns true without calling
 * it when canvas.b() is 0.
 */
package com.melralix.osx;

/** Turns the engine's preference number 2 on. */
class SetPreference2OnTask extends ControlTask {

	SetPreference2OnTask(NativeBrowserCanvas owner, NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setPreference(canvas.a(), 2, true);
		return false;
	}
}
