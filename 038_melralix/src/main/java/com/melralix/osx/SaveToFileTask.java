package com.melralix.osx;

/** Saves the page to a file. */
class SaveToFileTask extends ControlTask {

	protected String fileName;

	SaveToFileTask(NativeBrowserCanvas a, String fileName) {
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
