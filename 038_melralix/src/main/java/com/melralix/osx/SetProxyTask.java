/*
 * Passes the ProxySetting's host, port and protocol to the static NativeMozillaLibrary.setProxy,
 * which takes no canvas value, and then returns false.
 */
package com.melralix.osx;

/** Sets the proxy server of a protocol. */
class SetProxyTask extends ControlTask {

	protected com.melralix.ProxySetting proxy;

	SetProxyTask(NativeBrowserCanvas canvas, com.melralix.ProxySetting proxy) {
		super(canvas);
		this.proxy = proxy;
	}

	public boolean task() {
		NativeMozillaLibrary.setProxy(proxy.getHost(), proxy.getPort(), proxy.getProtocol());
		return false;
	}
}
