package com.melralix.osx;

/** Prints the page. */
class br extends h {

	br(NativeBrowserCanvas a) {
		super(a);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.print(a.a());
		return false;
	}
}
