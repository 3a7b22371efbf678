/*
 * Queues a load of an address together with post data, headers, content type and flags, all kept
 * from construction and handed unchanged to the native call.
 */
package com.melralix.linux;

/** Loads an address with post data and headers. */
class LoadUrlWithPostTask extends ControlTask {

	protected int flags;

	protected String url;

	protected byte[] postData;

	protected String headers;

	protected String contentType;

	LoadUrlWithPostTask(MozillaBrowserCanvas canvas, int flags, String url, byte[] postData, String headers, String contentType) {
		super(canvas);
		this.flags = flags;
		this.url = url;
		this.postData = postData;
		this.headers = headers;
		this.contentType = contentType;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			// False after the call and true while the handle is 0 is the same answer the other
			// handle-checking tasks here give.
			NativeMozillaLibrary.loadURLWithPost(canvas.getPointer(), flags, url, postData, headers, contentType);
			return false;
		}
		return true;
	}
}
