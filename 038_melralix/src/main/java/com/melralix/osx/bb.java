package com.melralix.osx;

/** Turns JavaScript on or off. */
class bb extends h {

	protected boolean enabled;

	bb(NativeBrowserCanvas a, boolean enabled) {
		super(a);
		this.enabled = enabled;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setJavascriptEnabled(a.a(), enabled);
		return false;
	}
}
