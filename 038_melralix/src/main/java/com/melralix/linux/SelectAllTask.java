/*
 * Asks the native browser to select the whole page, returning true without the call while the
 * canvas handle is 0.
 */
package com.melralix.linux;

/** Selects the whole page. */
class SelectAllTask extends ControlTask {

	SelectAllTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.selectAll(canvas.getPointer());
			return false;
		}
		return true;
	}
}
