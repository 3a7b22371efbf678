/*
 * Blocks loads of the canvas's listed addresses by answering load intercepts; every other browser
 * callback is empty.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

/** Keeps the canvas's blocked addresses from loading. */
class BlockedUrlListener implements BrowserListener {

	protected MozillaBrowserCanvasOSX canvas;

	BlockedUrlListener(MozillaBrowserCanvasOSX canvas) {
		this.canvas = canvas;
	}

	public void onLoadIntercept(BrowserEvent event) {
		// A load is blocked only when the canvas's blockedURLs contains the event's address as
		// given, so matching follows that collection's contains, and any address it does not hold
		// keeps loading.
		if (canvas.blockedURLs.contains(event.getURL())) {
			event.blockLoad();
		}
	}

	public void onURLChange(BrowserEvent event) {
	}

	public void onTitleChange(BrowserEvent event) {
	}

	public void onLinkChange(BrowserEvent event) {
	}

	public void onBeforeNavigate(BrowserEvent event) {
	}

	public void onNavigationCancelled(BrowserEvent event) {
	}

	public void onContextMenu(BrowserEvent event) {
	}
}
