package com.melralix.linux;

/** Asks for the cookies of an address. */
class GetCookieTask extends ResultTask {

	protected String url;

	GetCookieTask(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task(TaskContext t) {
		setResult(NativeMozillaLibrary.getCookie(url));
		return false;
	}
}
