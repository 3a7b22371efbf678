package com.melralix.linux;

/**
 * An event of the native browser, passed on to the canvas's listeners on the event thread.
 */
public abstract class CanvasEvent implements Runnable {

	protected MozillaBrowserCanvas canvas;

	public CanvasEvent(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		propogate();
	}

	public abstract void propogate();
}
