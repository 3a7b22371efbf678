package com.melralix.osx;

/** Reloads the page. */
class ReloadTask extends ControlTask {

	protected int flags;

	ReloadTask(NativeBrowserCanvas a, int flags) {
		super(a);
		this.flags = flags;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.reload(a.a(), flags);
		return false;
	}
}
