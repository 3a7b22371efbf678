/*
 * Goes back one history step. While the canvas pointer is zero it returns true, so the queue
 * retries.
 */
package com.melralix.linux;

/** Goes back in the browser's history. */
class GoBackTask extends ControlTask {

	GoBackTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.goBack(canvas.getPointer());
			return false;
		}
		return true;
	}
}
