package com.melralix.osx;

/** Copies the selection. */
class w extends h {

	w(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.copy(a.a());
		return false;
	}
}
