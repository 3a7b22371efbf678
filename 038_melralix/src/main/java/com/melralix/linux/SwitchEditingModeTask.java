package com.melralix.linux;

/** Turns the page's HTML editing mode on or off. */
class SwitchEditingModeTask extends ControlTask {

	protected boolean editing;

	SwitchEditingModeTask(MozillaBrowserCanvas canvas, boolean editing) {
		super(canvas);
		this.editing = editing;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.switchEditingMode(canvas.getPointer(), editing);
			return false;
		}
		return true;
	}
}
