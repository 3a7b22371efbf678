package com.melralix.osx;

/** Asks whether the browser can go forward: 1 when it can. */
class CanGoForwardTask extends ResultTask {

	CanGoForwardTask(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		setResult(a.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.canGoForward(a.a()) ? 1 : 0) : Integer.valueOf(0));
		return false;
	}
}
