/*
 * Saves a picture of the page to the named file and keeps the library's int answer as an Integer
 * result, in one turn.
 */
package com.melralix.osx;

/** Saves a picture of the page to a file. */
class SavePageBitmapTask extends ResultTask {

	protected String fileName;

	protected boolean useMimeHeader;

	SavePageBitmapTask(NativeBrowserCanvas canvas, String fileName, boolean useMimeHeader, boolean inEventQueue) {
		super(canvas, inEventQueue);
		this.fileName = fileName;
		this.useMimeHeader = useMimeHeader;
	}

	public boolean task() {
		// A result of 0 stands both for no browser yet and for a library answer of 0.
		setResult(canvas.b() != 0 ? Integer.valueOf(NativeMozillaLibrary.savePageToBitmapImage(canvas.a(), fileName, useMimeHeader)) : Integer.valueOf(0));
		return false;
	}
}
