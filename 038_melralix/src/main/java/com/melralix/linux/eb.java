package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/** The page's address changed. */
class eb extends CanvasEvent {

	protected String url;

	eb(MozillaBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public void propogate() {
		BrowserEvent event = new BrowserEvent(canvas);
		event.setURL(url);
		canvas.fireUrlChange(event);
	}
}
