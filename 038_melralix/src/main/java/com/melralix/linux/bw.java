package com.melralix.linux;

/** Deletes all cookies. */
class bw extends ControlTask {

	bw(MozillaBrowserCanvas owner, MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.deleteAllCookies();
		return false;
	}
}
