package com.melralix.linux;

import com.melralix.event.WindowEvent;

/**
 * A window that the page opens: either a pop-up's new size, or a new canvas handed to the
 * window listeners of the canvas that opened it.
 */
class OnNewWindow implements Runnable {

	protected MozillaBrowserCanvas canvas;

	protected MozillaBrowserCanvas newCanvas;

	protected int width;

	protected int height;

	OnNewWindow(MozillaPopupLinux popup, int width, int height) {
		this.canvas = popup;
		this.width = width;
		this.height = height;
	}

	OnNewWindow(MozillaBrowserCanvas canvas, int width, int height, MozillaBrowserCanvas newCanvas) {
		this.canvas = canvas;
		this.newCanvas = newCanvas;
		this.width = width;
		this.height = height;
	}

	public void run() {
		if (newCanvas == null) {
			((MozillaPopupLinux) canvas).setPopupSize(width, height);
			return;
		}
		WindowEvent event = new WindowEvent(canvas);
		event.setPopupBrowser(newCanvas);
		event.setWidth(width);
		event.setHeight(height);
		canvas.fireNewWindow(event, null);
	}
}
