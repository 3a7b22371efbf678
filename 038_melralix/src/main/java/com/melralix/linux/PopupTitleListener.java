/*
 * Listens to a pop-up's browser events and acts only on title changes, the other callbacks being
 * empty.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

/** Shows the pop-up's page title on its window. */
class PopupTitleListener implements BrowserListener {

	protected MozillaPopupLinux popup;

	PopupTitleListener(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	/**
	 * The new title is handed to MozillaPopupLinux.setTitle for this pop-up and is also set on its
	 * window, so both follow the page's current title.
	 */
	public void onTitleChange(BrowserEvent event) {
		MozillaPopupLinux.setTitle(popup, event.getTitle());
		popup.window.setTitle(event.getTitle());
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
