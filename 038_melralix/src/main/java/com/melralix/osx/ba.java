package com.melralix.osx;

/** Turns the proxy off. */
class ba extends h {

	ba(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(false);
		return false;
	}
}
