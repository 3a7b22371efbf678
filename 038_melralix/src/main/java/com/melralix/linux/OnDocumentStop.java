package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** A page finished loading. */
class OnDocumentStop extends CanvasEvent {

	protected int transactionId;
	protected String url;

	/** Made when the library tells of the stop, so the address is that of the page that finished. */
	OnDocumentStop(MozillaBrowserCanvas canvas, int transactionId) {
		super(canvas);
		this.transactionId = transactionId;
		this.url = canvas.getPointer() != 0 ? NativeMozillaLibrary.getURL(canvas.getPointer()) : "";
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		event.setTransactionId(transactionId);
		event.setURL(url);
		canvas.fireDocumentStop(event);
	}
}
