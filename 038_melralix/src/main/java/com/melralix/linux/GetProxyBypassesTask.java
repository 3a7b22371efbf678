package com.melralix.linux;

/** Asks for the addresses that bypass the proxy. */
class GetProxyBypassesTask extends ResultTask {

	GetProxyBypassesTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(NativeMozillaLibrary.getProxyBypasses());
		return false;
	}
}
