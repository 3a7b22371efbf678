package com.melralix.osx;

/** Pastes the clipboard. */
class PasteTask extends ControlTask {

	PasteTask(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.paste(a.a());
		return false;
	}
}
