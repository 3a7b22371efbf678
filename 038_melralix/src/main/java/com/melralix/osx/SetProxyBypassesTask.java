package com.melralix.osx;

/** Sets the addresses that bypass the proxy. */
class SetProxyBypassesTask extends ControlTask {

	protected String bypasses;

	SetProxyBypassesTask(NativeBrowserCanvas a, String bypasses) {
		super(a);
		this.bypasses = bypasses;
	}

	public boolean task() {
		NativeMozillaLibrary.setProxyBypasses(bypasses);
		return false;
	}
}
