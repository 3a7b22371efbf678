package com.melralix.osx;

/** Configures the proxy from an autoconfiguration address. */
class i extends h {

	protected String url;

	i(NativeBrowserCanvas a, String url) {
		super(a);
		this.url = url;
	}

	public boolean task() {
		NativeMozillaLibrary.autoconfigureProxy(url);
		return false;
	}
}
