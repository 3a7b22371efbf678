/*
 * Stores the native cookie-accept mode as an Integer. It does not depend on the canvas pointer and
 * never retries.
 */
package com.melralix.linux;

/** Asks how cookies are accepted. */
class GetCookieModeTask extends ResultTask {

	GetCookieModeTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getCookieMode()));
		return false;
	}
}
