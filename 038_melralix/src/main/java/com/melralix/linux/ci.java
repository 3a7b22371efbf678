package com.melralix.linux;

/** Sets the addresses that bypass the proxy. */
class ci extends ControlTask {

	protected String bypasses;

	ci(MozillaBrowserCanvas canvas, String bypasses) {
		super(canvas);
		this.bypasses = bypasses;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setProxyBypasses(bypasses);
		return false;
	}
}
