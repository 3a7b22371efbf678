package com.melralix.osx;

/** Sets how cookies are accepted. */
class ch extends h {

	protected int mode;

	ch(NativeBrowserCanvas a, int mode) {
		super(a);
		this.mode = mode;
	}

	public boolean task() {
		NativeMozillaLibrary.setCookieMode(mode);
		return false;
	}
}
