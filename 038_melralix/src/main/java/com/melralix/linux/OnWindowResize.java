package com.melralix.linux;

import com.melralix.event.WindowEvent;

/** The page asked for a new size of its window. */
class OnWindowResize extends CanvasEvent {

	protected int width;

	protected int height;

	OnWindowResize(MozillaBrowserCanvas canvas, int width, int height) {
		super(canvas);
		this.width = width;
		this.height = height;
	}

	public void propogate() {
		WindowEvent event = new WindowEvent(canvas);
		event.setWidth(width);
		event.setHeight(height);
		canvas.fireWindowResize(event);
	}
}
