package com.melralix.linux;

/** Configures the proxy from an autoconfiguration address. */
class AutoconfigureProxyTask extends ControlTask {

	protected String url;

	AutoconfigureProxyTask(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.autoconfigureProxy(url);
		return false;
	}
}
