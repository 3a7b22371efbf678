package com.melralix.osx;

/** Gives the engine the focus (1) or takes it away (0). */
class SetFocusTask extends ControlTask {

	protected int focus;

	SetFocusTask(NativeBrowserCanvas a, int focus) {
		super(a);
		this.focus = focus;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setFocus(a.a(), focus);
		return false;
	}
}
