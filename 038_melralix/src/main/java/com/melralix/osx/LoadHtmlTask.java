/*
 * Loads the stored HTML with its path into the page, retrying every turn while canvas.b() is 0.
 */
package com.melralix.osx;

/** Loads a page from its HTML text. */
class LoadHtmlTask extends ControlTask {

	protected String html;

	protected String path;

	LoadHtmlTask(NativeBrowserCanvas canvas, String html, String path) {
		super(canvas);
		this.html = html;
		this.path = path;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.loadHTML(canvas.a(), html, path);
		return false;
	}
}
