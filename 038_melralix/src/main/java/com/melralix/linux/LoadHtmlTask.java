/*
 * Loads the stored HTML text into the native browser with the given path; with a handle of 0
 * nothing is called and the task answers true.
 */
package com.melralix.linux;

/** Loads a page from its HTML text. */
class LoadHtmlTask extends ControlTask {

	protected String html;

	protected String path;

	LoadHtmlTask(MozillaBrowserCanvas canvas, String html, String path) {
		super(canvas);
		this.html = html;
		this.path = path;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.loadHTML(canvas.getPointer(), html, path, null);
			return false;
		}
		return true;
	}
}
