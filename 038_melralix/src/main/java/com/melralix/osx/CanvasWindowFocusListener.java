package com.melralix.osx;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/** Gives the native browser the focus with its window, and takes it away when the window loses it. */
class CanvasWindowFocusListener implements WindowFocusListener {

	protected NativeBrowserCanvas canvas;

	CanvasWindowFocusListener(NativeBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void windowGainedFocus(WindowEvent event) {
		canvas.controls.schedule(new SetFocusTask(canvas, 1));
	}

	public void windowLostFocus(WindowEvent event) {
		canvas.controls.schedule(new SetFocusTask(canvas, 0));
	}
}
