/*
 * Stops the page's loading through the native browser; with a handle of 0 it returns true instead
 * of calling.
 */
package com.melralix.linux;

/** Stops the loading of the page. */
class StopLoadTask extends ControlTask {

	StopLoadTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.stopLoad(canvas.getPointer());
			return false;
		}
		return true;
	}
}
