/*
 * Sets the proxy host, port and protocol in the native library, without checking the canvas
 * handle.
 */
package com.melralix.linux;

/** Sets the proxy server of a protocol. */
class SetProxySettingsTask extends ControlTask {

	protected com.melralix.ProxySetting proxy;

	SetProxySettingsTask(MozillaBrowserCanvas canvas, com.melralix.ProxySetting proxy) {
		super(canvas);
		this.proxy = proxy;
	}

	public boolean task(TaskContext t) {
		// The three values are read from the ProxySetting when the task runs, so changes made to
		// that object after queuing but before the run are what gets applied.
		NativeMozillaLibrary.setProxySettings(proxy.getHost(), proxy.getPort(), proxy.getProtocol());
		return false;
	}
}
