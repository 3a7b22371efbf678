package com.melralix.osx;

/** Turns HTML editing on or off. */
class SetEditingModeTask extends ControlTask {

	protected boolean editing;

	SetEditingModeTask(NativeBrowserCanvas a, boolean editing) {
		super(a);
		this.editing = editing;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setEditingMode(a.a(), editing);
		return false;
	}
}
