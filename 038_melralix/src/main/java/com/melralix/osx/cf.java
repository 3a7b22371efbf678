package com.melralix.osx;

/** Sends a key to the focused element of the page. */
class cf extends h {

	protected int keyCode;

	protected int modifiers;

	cf(NativeBrowserCanvas a, int keyCode, int modifiers) {
		super(a);
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.sendKey(a.a(), keyCode, modifiers);
		return false;
	}
}
