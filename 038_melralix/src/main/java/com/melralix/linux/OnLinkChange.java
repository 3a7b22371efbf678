/*
 * Tells the canvas's listeners which link the pointer moved onto, wrapping the link text in a
 * BrowserEvent at delivery.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/** The pointer moved onto a link. */
class OnLinkChange extends CanvasEvent {

	protected String link;

	OnLinkChange(MozillaBrowserCanvas canvas, String link) {
		super(canvas);
		this.link = link;
	}

	public void propogate() {
		BrowserEvent event = new BrowserEvent(canvas);
		event.setLink(link);
		canvas.fireLinkChange(event);
	}
}
