/*
 * Pastes the clipboard once canvas.b() is nonzero; until then it retries every queue turn.
 */
package com.melralix.osx;

/** Pastes the clipboard. */
class PasteTask extends ControlTask {

	PasteTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.paste(canvas.a());
		return false;
	}
}
