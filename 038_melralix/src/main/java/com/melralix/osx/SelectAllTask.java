/*
 * Selects the whole page once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Selects the whole page. */
class SelectAllTask extends ControlTask {

	SelectAllTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.selectAll(canvas.a());
		return false;
	}
}
