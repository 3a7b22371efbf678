/*
 * BrowserListener that copies each new page title into the JInternalFrame given at construction.
 * Every other callback is empty, so only title changes affect the frame.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import javax.swing.JInternalFrame;

/** Shows the page's title in the internal frame that holds the canvas. */
class FrameTitleListener implements BrowserListener {

	/**
	 * The canvas is stored but not read by any method here.
	 */
	protected MozillaBrowserCanvas canvas;

	protected JInternalFrame frame;

	FrameTitleListener(MozillaBrowserCanvas canvas, JInternalFrame frame) {
		this.canvas = canvas;
		this.frame = frame;
	}

	public void onTitleChange(BrowserEvent event) {
		// Sets the title from the event every time, with no check for repeats or empty titles.
		frame.setTitle(event.getTitle());
	}

	public void onURLChange(BrowserEvent event) {
	}

	public void onLinkChange(BrowserEvent event) {
	}

	public void onBeforeNavigate(BrowserEvent event) {
	}

	public void onNavigationCancelled(BrowserEvent event) {
	}

	public void onLoadIntercept(BrowserEvent event) {
	}

	public void onContextMenu(BrowserEvent event) {
	}
}
