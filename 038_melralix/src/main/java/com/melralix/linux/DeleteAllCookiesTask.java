/*
 * Deletes every cookie through the native library. It does not need the canvas's browser, so it
 * always finishes in one run and never retries.
 */
package com.melralix.linux;

/** Deletes all cookies. */
class DeleteAllCookiesTask extends ControlTask {

	DeleteAllCookiesTask(MozillaBrowserCanvas owner, MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.deleteAllCookies();
		return false;
	}
}
