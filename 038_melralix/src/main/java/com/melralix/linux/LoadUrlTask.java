/*
 * Sends the stored address to the native browser to load; until the canvas has a handle, the task
 * returns true without calling.
 */
package com.melralix.linux;

/** Loads an address. */
class LoadUrlTask extends ControlTask {

	protected String url;

	LoadUrlTask(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.loadURL(canvas.getPointer(), url);
			return false;
		}
		return true;
	}
}
