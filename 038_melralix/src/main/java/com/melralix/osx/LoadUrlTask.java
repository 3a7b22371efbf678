/*
 * Passes the address, post data, headers and extra text to the library unchanged, retrying every
 * turn while canvas.b() is 0.
 */
package com.melralix.osx;

/** Loads an address, with post data and headers when given. */
class LoadUrlTask extends ControlTask {

	protected String url;

	protected byte[] postData;

	protected String headers;

	protected String extra;

	LoadUrlTask(NativeBrowserCanvas canvas, String url, byte[] postData, String headers, String extra) {
		super(canvas);
		this.url = url;
		this.postData = postData;
		this.headers = headers;
		this.extra = extra;
	}

	LoadUrlTask(NativeBrowserCanvas canvas, String url) {
		// The short form passes null post data, headers and extra, so the load is a plain one.
		this(canvas, url, null, null, null);
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.loadURL(canvas.a(), url, postData, headers, extra);
		return false;
	}
}
