/*
 * Copies each new page title to the pop-up's frame and ignores every other browser event.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

/** Shows the pop-up's page title on its frame. */
class PopupTitleListener implements BrowserListener {

	protected SafariPopup popup;

	PopupTitleListener(SafariPopup popup) {
		this.popup = popup;
	}

	public void onTitleChange(BrowserEvent event) {
		// Frame.setTitle treats a null title as an empty string.
		popup.frame.setTitle(event.getTitle());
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
