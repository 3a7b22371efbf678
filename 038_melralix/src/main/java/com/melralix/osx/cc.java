package com.melralix.osx;

/** Saves the page to a file. */
class cc extends h {

	protected String fileName;

	cc(NativeBrowserCanvas a, String fileName) {
		super(a);
		this.fileName = fileName;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.saveToFile(a.a(), fileName);
		return false;
	}
}
