/*
 * Saves the page through the native browser to the named file; the call's other two arguments are
 * fixed here, and nothing is called while the handle is 0.
 */
package com.melralix.linux;

/** Saves the page to a file. */
class SaveToFileTask extends ControlTask {

	protected String fileName;

	SaveToFileTask(MozillaBrowserCanvas canvas, String fileName) {
		super(canvas);
		this.fileName = fileName;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.saveToFile(canvas.getPointer(), fileName, null, true);
			return false;
		}
		return true;
	}
}
