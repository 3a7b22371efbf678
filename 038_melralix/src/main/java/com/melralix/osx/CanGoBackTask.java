package com.melralix.osx;

/** Asks whether the browser can go back: 1 when it can. */
class CanGoBackTask extends ResultTask {

	CanGoBackTask(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		setResult(canvas.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.canGoBack(canvas.a()) ? 1 : 0) : Integer.valueOf(0));
		return false;
	}
}
