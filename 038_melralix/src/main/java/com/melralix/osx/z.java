package com.melralix.osx;

/** Allows or blocks pop-up windows. */
class z extends h {

	protected boolean allow;

	z(NativeBrowserCanvas a, boolean allow) {
		super(a);
		this.allow = allow;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.allowPopups(a.a(), allow);
		return false;
	}
}
