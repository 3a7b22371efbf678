/*
 * Passes a changed page title to the canvas's title listeners in a BrowserEvent built at delivery.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/** The page's title changed. */
class OnTitleChange extends CanvasEvent {

	protected String title;

	OnTitleChange(MozillaBrowserCanvas canvas, String title) {
		super(canvas);
		this.title = title;
	}

	public void propogate() {
		BrowserEvent event = new BrowserEvent(canvas);
		event.setTitle(title);
		canvas.fireTitleChange(event);
	}
}
