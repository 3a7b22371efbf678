package com.melralix.osx;

/** Turns the proxy on. */
class bc extends h {

	bc(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(true);
		return false;
	}
}
