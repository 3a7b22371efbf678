package com.melralix.osx;

/** Saves a picture of the page to a file. */
class SavePageBitmapTask extends ResultTask {

	protected String fileName;

	protected boolean useMimeHeader;

	SavePageBitmapTask(NativeBrowserCanvas a, String fileName, boolean useMimeHeader, boolean inEventQueue) {
		super(a, inEventQueue);
		this.fileName = fileName;
		this.useMimeHeader = useMimeHeader;
	}

	public boolean task() {
		setResult(a.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.savePageToBitmapImage(a.a(), fileName, useMimeHeader)) : Integer.valueOf(0));
		return false;
	}
}
