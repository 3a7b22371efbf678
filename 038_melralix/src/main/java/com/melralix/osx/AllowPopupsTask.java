package com.melralix.osx;

/** Allows or blocks pop-up windows. */
class AllowPopupsTask extends ControlTask {

	protected boolean allow;

	AllowPopupsTask(NativeBrowserCanvas a, boolean allow) {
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
