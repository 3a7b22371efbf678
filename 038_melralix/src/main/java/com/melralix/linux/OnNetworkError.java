/*
 * Reports a failed load to the canvas's network error listeners, carrying the library's error
 * number as the event's failure along with the transaction id.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** A page failed to load. */
class OnNetworkError extends CanvasEvent {

	protected int error;

	protected int transactionId;

	OnNetworkError(MozillaBrowserCanvas canvas, int error, int transactionId) {
		super(canvas);
		this.error = error;
		this.transactionId = transactionId;
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		event.setFailure(error);
		event.setTransactionId(transactionId);
		canvas.fireNetworkError(event);
	}
}
