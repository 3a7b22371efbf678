/*
 * Stores the page title, or an empty string at once when the canvas pointer is zero.
 */
package com.melralix.linux;

/** Asks for the page's title. */
class GetTitleTask extends ResultTask {

	GetTitleTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(canvas.getPointer() != 0 ? NativeMozillaLibrary.getTitle(canvas.getPointer()) : "");
		return false;
	}
}
