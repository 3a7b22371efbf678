package com.melralix.linux;

import com.melralix.event.ProtocolEvent;

/** A request for an address of a registered protocol, answered by its listener on a thread of its own. */
class ProtocolOpenThread extends Thread {

	protected MozillaBrowserCanvas canvas;

	protected ProtocolEvent event;

	ProtocolOpenThread(MozillaBrowserCanvas canvas, String url, int request, int flags, int type) {
		this.canvas = canvas;
		event = new ProtocolEvent(canvas, type, url, request, flags);
	}

	ProtocolOpenThread(MozillaBrowserCanvas canvas, String url, int request, int flags, int type, String postData) {
		this.canvas = canvas;
		event = new ProtocolEvent(canvas, type, url, request, flags, postData);
	}

	public void run() {
		canvas.dispatchProtocolEvent(event);
	}
}
