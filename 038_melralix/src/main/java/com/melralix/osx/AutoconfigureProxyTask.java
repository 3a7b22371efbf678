package com.melralix.osx;

/** Configures the proxy from an autoconfiguration address. */
class AutoconfigureProxyTask extends ControlTask {

	protected String url;

	AutoconfigureProxyTask(NativeBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task() {
		NativeMozillaLibrary.autoconfigureProxy(url);
		return false;
	}
}
