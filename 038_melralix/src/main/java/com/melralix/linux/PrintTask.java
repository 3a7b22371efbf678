/*
 * Prints the page through the native browser with the flags given at construction, passed on
 * unchanged; with a handle of 0 the task returns true without printing.
 */
package com.melralix.linux;

/** Prints the page. */
class PrintTask extends ControlTask {

	protected int flags;

	PrintTask(MozillaBrowserCanvas canvas, int flags) {
		super(canvas);
		this.flags = flags;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.print(canvas.getPointer(), flags);
			return false;
		}
		return true;
	}
}
