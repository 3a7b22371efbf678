/*
 * Carries an about-to-navigate notice from the native browser to the canvas's listeners; the event
 * is built as soon as the notice arrives.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/** The browser is about to go to an address. */
class OnBeforeNavigate extends CanvasEvent {

	protected BrowserEvent event;

	OnBeforeNavigate(MozillaBrowserCanvas canvas, String url, int transactionId) {
		super(canvas);
		event = new BrowserEvent(canvas);
		event.setURL(url);
	}

	/**
	 * The longer constructor delegates to the shorter one, so the event it builds carries the
	 * address alone.
	 */
	OnBeforeNavigate(MozillaBrowserCanvas canvas, String url, String frame, String headers, String data, int transactionId, boolean flag) {
		this(canvas, url, transactionId);
	}

	public void propogate() {
		canvas.fireBeforeNavigate(event);
	}
}
