/*
 * Reports a change in connection status to the canvas's network status listeners; the status
 * number and transaction id are passed on as given.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** The connection's status changed. */
class OnNetworkStatus extends CanvasEvent {

	protected int status;

	protected int transactionId;

	OnNetworkStatus(MozillaBrowserCanvas canvas, int status, int transactionId) {
		super(canvas);
		this.status = status;
		this.transactionId = transactionId;
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		event.setStatus(status);
		event.setTransactionId(transactionId);
		canvas.fireNetworkStatus(event);
	}
}
