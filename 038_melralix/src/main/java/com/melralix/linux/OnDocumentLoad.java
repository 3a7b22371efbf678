/*
 * Tells the canvas's listeners that a page started to load, with its transaction id.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** A page started to load. */
class OnDocumentLoad extends CanvasEvent {

	protected int transactionId;

	OnDocumentLoad(MozillaBrowserCanvas canvas, int transactionId) {
		super(canvas);
		this.transactionId = transactionId;
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		event.setTransactionId(transactionId);
		// The address is read from the canvas when the event is delivered, not when the library
		// reported it, unlike OnDocumentStop, which captures it at construction.
		event.setURL(canvas.getURL());
		canvas.fireDocumentLoad(event);
	}
}
