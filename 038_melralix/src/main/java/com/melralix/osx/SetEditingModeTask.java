/*
 * Switches HTML editing on or off for this browser once canvas.b() is nonzero, retrying every turn
 * until then.
 */
package com.melralix.osx;

/** Turns HTML editing on or off. */
class SetEditingModeTask extends ControlTask {

	protected boolean editing;

	SetEditingModeTask(NativeBrowserCanvas canvas, boolean editing) {
		super(canvas);
		this.editing = editing;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setEditingMode(canvas.a(), editing);
		return false;
	}
}
