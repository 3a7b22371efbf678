/*
 * Cuts the selection once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Cuts the selection. */
class CutTask extends ControlTask {

	CutTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.cut(canvas.a());
		return false;
	}
}
