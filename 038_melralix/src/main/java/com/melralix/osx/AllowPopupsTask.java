/*
 * Allows or blocks pop-ups in the native browser for this canvas.
 */
package com.melralix.osx;

/** Allows or blocks pop-up windows. */
class AllowPopupsTask extends ControlTask {

	protected boolean allow;

	AllowPopupsTask(NativeBrowserCanvas canvas, boolean allow) {
		super(canvas);
		this.allow = allow;
	}

	public boolean task() {
		// When canvas.b() is 0 the task returns true and skips the call; otherwise canvas.a() is
		// what the library receives.
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.allowPopups(canvas.a(), allow);
		return false;
	}
}
