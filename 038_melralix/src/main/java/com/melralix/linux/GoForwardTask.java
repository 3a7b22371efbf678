/*
 * Goes forward one history step. While the canvas pointer is zero it returns true, so the queue
 * retries next turn.
 */
package com.melralix.linux;

/** Goes forward in the browser's history. */
class GoForwardTask extends ControlTask {

	GoForwardTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.goForward(canvas.getPointer());
			return false;
		}
		return true;
	}
}
