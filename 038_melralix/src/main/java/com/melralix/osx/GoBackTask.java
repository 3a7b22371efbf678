/*
 * Steps back in the history once canvas.b() is nonzero; until then it retries every turn.
 */
package com.melralix.osx;

/** Goes back in the history. */
class GoBackTask extends ControlTask {

	GoBackTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.goBack(canvas.a());
		return false;
	}
}
