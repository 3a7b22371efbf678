package com.melralix.osx;

/** Gives the proxy the user name and password. */
class ProxyAuth extends ControlTask {

	protected String user;

	protected String password;

	ProxyAuth(NativeBrowserCanvas a, String user, String password) {
		super(a);
		this.user = user;
		this.password = password;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setProxyAuth(a.a(), user, password);
		return false;
	}
}
