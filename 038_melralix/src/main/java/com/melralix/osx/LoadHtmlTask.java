package com.melralix.osx;

/** Loads a page from its HTML text. */
class LoadHtmlTask extends ControlTask {

	protected String html;

	protected String path;

	LoadHtmlTask(NativeBrowserCanvas a, String html, String path) {
		super(a);
		this.html = html;
		this.path = path;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.loadHTML(a.a(), html, path);
		return false;
	}
}
