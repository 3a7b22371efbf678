package com.melralix.osx;

/** Asks whether the browser can go forward: 1 when it can. */
class CanGoForwardTask extends ResultTask {

	CanGoForwardTask(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		setResult(canvas.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.canGoForward(canvas.a()) ? 1 : 0) : Integer.valueOf(0));
		return false;
	}
}
