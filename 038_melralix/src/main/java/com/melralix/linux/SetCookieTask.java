/*
 * Sets a cookie value for an address in the native library; the call is made without checking the
 * canvas handle, and the task returns false.
 */
package com.melralix.linux;

/** Sets a cookie for an address. */
class SetCookieTask extends ControlTask {

	protected String url;

	protected String value;

	SetCookieTask(MozillaBrowserCanvas canvas, String url, String value) {
		super(canvas);
		this.url = url;
		this.value = value;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setCookie(url, value);
		return false;
	}
}
