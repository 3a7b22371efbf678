package com.melralix.linux;

import java.awt.event.FocusEvent;

/** Gives the canvas the focus again after a click in the page. */
class RegainFocus extends CanvasEvent {

	RegainFocus(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public void propogate() {
		canvas.focusGained(new FocusEvent(canvas, FocusEvent.FOCUS_GAINED));
	}
}
