/*
 * Prints the page once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Prints the page. */
class PrintTask extends ControlTask {

	PrintTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.print(canvas.a());
		return false;
	}
}
