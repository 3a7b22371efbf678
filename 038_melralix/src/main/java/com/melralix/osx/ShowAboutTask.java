/*
 * Asks NativeMozillaLibrary to show the about box for canvas.a(), but returns true at once when
 * canvas.b() is 0.
 */
package com.melralix.osx;

/** Shows the engine's about box. */
class ShowAboutTask extends ControlTask {

	ShowAboutTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.showAbout(canvas.a());
		return false;
	}
}
