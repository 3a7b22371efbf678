/*
 * Reloads the page through the native browser with the stored flags, passed unchanged; a handle of
 * 0 makes the task return true without the call.
 */
package com.melralix.linux;

/** Reloads the page. */
class ReloadTask extends ControlTask {

	protected int flags;

	ReloadTask(MozillaBrowserCanvas canvas, int flags) {
		super(canvas);
		this.flags = flags;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.reload(canvas.getPointer(), flags);
			return false;
		}
		return true;
	}
}
