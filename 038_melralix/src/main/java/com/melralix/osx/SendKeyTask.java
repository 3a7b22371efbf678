package com.melralix.osx;

/** Sends a key to the focused element of the page. */
class SendKeyTask extends ControlTask {

	protected int keyCode;

	protected int modifiers;

	SendKeyTask(NativeBrowserCanvas a, int keyCode, int modifiers) {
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
