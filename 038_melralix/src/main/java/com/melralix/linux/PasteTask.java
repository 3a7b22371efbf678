/*
 * Asks the native browser to paste the clipboard into the page, returning true without calling
 * while the canvas handle is 0.
 */
package com.melralix.linux;

/** Pastes the clipboard into the page. */
class PasteTask extends ControlTask {

	PasteTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.paste(canvas.getPointer());
			return false;
		}
		return true;
	}
}
