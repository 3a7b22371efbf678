/*
 * Saves the page to the named file once canvas.b() is nonzero, retrying every turn until then.
 */
package com.melralix.osx;

/** Saves the page to a file. */
class SaveToFileTask extends ControlTask {

	protected String fileName;

	SaveToFileTask(NativeBrowserCanvas canvas, String fileName) {
		super(canvas);
		this.fileName = fileName;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.saveToFile(canvas.a(), fileName);
		return false;
	}
}
