/*
 * Hands the stored cookie mode number to the native library without checking the canvas, returning
 * false after the call.
 */
package com.melralix.linux;

/** Sets how cookies are accepted. */
class SetCookieModeTask extends ControlTask {

	protected int mode;

	SetCookieModeTask(MozillaBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setCookieMode(mode);
		return false;
	}
}
