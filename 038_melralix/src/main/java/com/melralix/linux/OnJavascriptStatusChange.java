/*
 * Delivers a status text set by the page's script to the canvas's status listeners, building the
 * JavascriptEvent only at delivery.
 */
package com.melralix.linux;

import com.melralix.event.JavascriptEvent;

/** The page's script set a status text. */
class OnJavascriptStatusChange extends CanvasEvent {

	protected String status;

	OnJavascriptStatusChange(MozillaBrowserCanvas canvas, String status) {
		super(canvas);
		this.status = status;
	}

	public void propogate() {
		JavascriptEvent event = new JavascriptEvent(canvas);
		event.setJavascriptStatus(status);
		canvas.fireStatusChange(event);
	}
}
