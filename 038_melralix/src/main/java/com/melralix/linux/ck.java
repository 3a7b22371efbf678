package com.melralix.linux;

/** Sets how cookies are accepted. */
class ck extends ControlTask {

	protected int mode;

	ck(MozillaBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setCookieMode(mode);
		return false;
	}
}
