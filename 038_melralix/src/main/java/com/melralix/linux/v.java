package com.melralix.linux;

/** Asks how cookies are accepted. */
class v extends ResultTask {

	v(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getCookieMode()));
		return false;
	}
}
