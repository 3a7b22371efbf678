package com.melralix.osx;

/** Sets the addresses that bypass the proxy. */
class cg extends h {

	protected String bypasses;

	cg(NativeBrowserCanvas a, String bypasses) {
		super(a);
		this.bypasses = bypasses;
	}

	public boolean task() {
		NativeMozillaLibrary.setProxyBypasses(bypasses);
		return false;
	}
}
