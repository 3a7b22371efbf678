/*
 * Renders the given address offscreen into the named image file through the native library. It
 * needs no canvas pointer, so it always finishes in one run.
 */
package com.melralix.linux;

/** Renders a page offscreen into an image file. */
class GenerateWebPageImageTask extends ControlTask {

	protected String url;

	protected String fileName;

	GenerateWebPageImageTask(MozillaBrowserCanvas canvas, String url, String fileName) {
		super(canvas);
		this.url = url;
		this.fileName = fileName;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.generateWebPageImageOffscreen(url, fileName);
		return false;
	}
}
