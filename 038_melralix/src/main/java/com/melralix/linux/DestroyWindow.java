/*
 * Canvas event that wraps its canvas in a window event and fires it as a window destroy on that
 * canvas.
 */
package com.melralix.linux;

import com.melralix.event.WindowEvent;

public class DestroyWindow extends CanvasEvent {
	public DestroyWindow(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public void propogate() {
		WindowEvent event = new WindowEvent(canvas);
		canvas.fireWindowDestroy(event);
	}
}
