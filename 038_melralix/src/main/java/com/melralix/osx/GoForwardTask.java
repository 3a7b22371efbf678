/*
 * Steps forward in the history once canvas.b() is nonzero; until then it retries every turn.
 */
package com.melralix.osx;

/** Goes forward in the history. */
class GoForwardTask extends ControlTask {

	GoForwardTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.goForward(canvas.a());
		return false;
	}
}
