package com.melralix.linux;

/** Sets the addresses that bypass the proxy. */
class SetProxyBypassesTask extends ControlTask {

	protected String bypasses;

	SetProxyBypassesTask(MozillaBrowserCanvas canvas, String bypasses) {
		super(canvas);
		this.bypasses = bypasses;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setProxyBypasses(bypasses);
		return false;
	}
}
