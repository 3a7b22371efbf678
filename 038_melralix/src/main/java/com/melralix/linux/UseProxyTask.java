package com.melralix.linux;

/** Turns the proxy on (1) or off (3). */
class UseProxyTask extends ControlTask {

	protected int mode;

	UseProxyTask(MozillaBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.useProxy(mode);
		return false;
	}
}
