/*
 * Copies the selection once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Copies the selection. */
class CopyTask extends ControlTask {

	CopyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.copy(canvas.a());
		return false;
	}
}
