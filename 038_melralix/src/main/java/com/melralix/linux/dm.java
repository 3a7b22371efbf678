package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** A page finished loading. */
class dm extends CanvasEvent {

	protected int transactionId;

	dm(MozillaBrowserCanvas canvas, int transactionId) {
		super(canvas);
		this.transactionId = transactionId;
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		event.setTransactionId(transactionId);
		event.setURL(canvas.getURL());
		canvas.fireDocumentStop(event);
	}
}
