package com.melralix.osx;

/** Asks whether the browser can go back: 1 when it can. */
class CanGoBackTask extends ResultTask {

	CanGoBackTask(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		setResult(a.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.canGoBack(a.a()) ? 1 : 0) : Integer.valueOf(0));
		return false;
	}
}
