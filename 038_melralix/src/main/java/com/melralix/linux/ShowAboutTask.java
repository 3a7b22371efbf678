/*
 * Asks the native browser to show its about box, returning true without the call while the canvas
 * handle is 0.
 */
package com.melralix.linux;

/** Shows the engine's about box. */
class ShowAboutTask extends ControlTask {

	ShowAboutTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.showAbout(canvas.getPointer());
			return false;
		}
		return true;
	}
}
