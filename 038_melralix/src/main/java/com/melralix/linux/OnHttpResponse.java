/*
 * Packs the server's status, status text, address, transaction id and headers into a NetworkEvent
 * as soon as the answer arrives, and delivers it to the canvas's HTTP response listeners on
 * propogate.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** The server answered a request: its status and headers. */
class OnHttpResponse extends CanvasEvent {

	protected NetworkEvent event;

	OnHttpResponse(MozillaBrowserCanvas canvas, int status, String statusText, String url, int transactionId, String headers) {
		super(canvas);
		event = new NetworkEvent(canvas);
		event.setStatus(status);
		event.setStatusText(statusText);
		event.setURL(url);
		event.setTransactionId(transactionId);
		event.setHeaders(headers);
	}

	/**
	 * Delegates to the six-argument constructor, so the event it builds is the same.
	 */
	OnHttpResponse(MozillaBrowserCanvas canvas, int status, String statusText, String url, int transactionId, String headers, byte[] data) {
		this(canvas, status, statusText, url, transactionId, headers);
	}

	public void propogate() {
		canvas.fireNetworkHttpResponse(event);
	}
}
