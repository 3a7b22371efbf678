/*
 * Shrinks the page's text one step by passing -1 to the native zoom. While the canvas pointer is
 * zero it returns true, so the queue retries it each turn.
 */
package com.melralix.linux;

/** Makes the page's text smaller. */
class DecreaseTextZoomTask extends ControlTask {

	DecreaseTextZoomTask(MozillaBrowserCanvas owner, MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.textZoom(canvas.getPointer(), -1);
			return false;
		}
		return true;
	}
}
