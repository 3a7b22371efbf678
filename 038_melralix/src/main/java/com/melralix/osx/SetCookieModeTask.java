/*
 * Sets the library-wide cookie mode with no canvas.b() check, so it finishes in one turn.
 */
package com.melralix.osx;

/** Sets how cookies are accepted. */
class SetCookieModeTask extends ControlTask {

	protected int mode;

	SetCookieModeTask(NativeBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task() {
		NativeMozillaLibrary.setCookieMode(mode);
		return false;
	}
}
