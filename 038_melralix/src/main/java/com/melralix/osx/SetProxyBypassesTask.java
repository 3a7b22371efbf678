package com.melralix.osx;

/** Sets the addresses that bypass the proxy. */
class SetProxyBypassesTask extends ControlTask {

	protected String bypasses;

	SetProxyBypassesTask(NativeBrowserCanvas canvas, String bypasses) {
		super(canvas);
		this.bypasses = bypasses;
	}

	public boolean task() {
		NativeMozillaLibrary.setProxyBypasses(bypasses);
		return false;
	}
}
