/*
 * Opens the print preview once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Shows the print preview. */
class PrintPreviewTask extends ControlTask {

	PrintPreviewTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.printPreview(canvas.a());
		return false;
	}
}
