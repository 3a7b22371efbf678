package com.melralix.osx;

/** Turns the proxy on. */
class EnableProxyTask extends ControlTask {

	EnableProxyTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(true);
		return false;
	}
}
