package com.melralix.osx;

/** Turns JavaScript on or off. */
class SetJavascriptEnabledTask extends ControlTask {

	protected boolean enabled;

	SetJavascriptEnabledTask(NativeBrowserCanvas a, boolean enabled) {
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
