/*
 * Gives the library this browser's proxy user name and password, retrying every turn while
 * canvas.b() is 0.
 */
package com.melralix.osx;

/** Gives the proxy the user name and password. */
class ProxyAuth extends ControlTask {

	protected String user;

	protected String password;

	ProxyAuth(NativeBrowserCanvas canvas, String user, String password) {
		super(canvas);
		this.user = user;
		this.password = password;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setProxyAuth(canvas.a(), user, password);
		return false;
	}
}
