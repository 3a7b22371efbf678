package com.melralix.osx;

/** Loads an address, with post data and headers when given. */
class LoadUrlTask extends ControlTask {

	protected String url;

	protected byte[] postData;

	protected String headers;

	protected String extra;

	LoadUrlTask(NativeBrowserCanvas a, String url, byte[] postData, String headers, String extra) {
		super(a);
		this.url = url;
		this.postData = postData;
		this.headers = headers;
		this.extra = extra;
	}

	LoadUrlTask(NativeBrowserCanvas a, String url) {
		this(a, url, null, null, null);
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.loadURL(a.a(), url, postData, headers, extra);
		return false;
	}
}
