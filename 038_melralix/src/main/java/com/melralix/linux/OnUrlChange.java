/*
 * Passes a changed page address to the canvas's address listeners in a BrowserEvent built at
 * delivery.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/** The page's address changed. */
class OnUrlChange extends CanvasEvent {

	protected String url;

	OnUrlChange(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public void propogate() {
		BrowserEvent event = new BrowserEvent(canvas);
		event.setURL(url);
		canvas.fireUrlChange(event);
	}
}
