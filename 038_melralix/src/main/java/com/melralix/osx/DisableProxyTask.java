package com.melralix.osx;

/** Turns the proxy off. */
class DisableProxyTask extends ControlTask {

	DisableProxyTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(false);
		return false;
	}
}
