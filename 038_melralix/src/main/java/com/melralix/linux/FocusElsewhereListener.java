package com.melralix.linux;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;

/** Takes the native browser's focus away when another component of the program gets the focus. */
class FocusElsewhereListener implements AWTEventListener {

	protected MozillaBrowserCanvas canvas;

	protected ControlQueue controls;

	FocusElsewhereListener(MozillaBrowserCanvas canvas, ControlQueue controls) {
		this.canvas = canvas;
		this.controls = controls;
	}

	public void eventDispatched(AWTEvent event) {
		if (event.getID() == FocusEvent.FOCUS_GAINED && event.getSource() != canvas && canvas.hasFocus) {
			canvas.focusLost((FocusEvent) event);
		}
	}
}
