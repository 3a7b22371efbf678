/*
 * Carries a scroll position change to the document that scrolled rather than to the canvas, so
 * listeners of that document, not of the browser, receive it.
 */
package com.melralix.linux;

import com.melralix.dom.linux.Document;
import com.melralix.event.ScrollEvent;

/** A document of the page was scrolled. */
class OnScrollChange extends CanvasEvent {

	protected Document document;

	protected long x;

	protected long y;

	OnScrollChange(MozillaBrowserCanvas canvas, Document document, long x, long y) {
		super(canvas);
		this.document = document;
		this.x = x;
		this.y = y;
	}

	public void propogate() {
		// The ScrollEvent's source is the document itself, with the x and y stored at
		// construction.
		document.scrollOnScrollPositionChangePropogator(new ScrollEvent(document, x, y));
	}
}
