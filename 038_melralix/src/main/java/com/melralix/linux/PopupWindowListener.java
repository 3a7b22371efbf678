package com.melralix.linux;

import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

/** Resizes the pop-up's window as its page asks, and closes it when the page closes it. */
class PopupWindowListener implements WindowListener {

	protected MozillaPopupLinux popup;

	PopupWindowListener(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void onNewWindow(WindowEvent event) {
	}

	public void onWindowResize(WindowEvent event) {
		popup.setPopupSize(event.getWidth(), event.getHeight());
	}

	public void onWindowDestroy(WindowEvent event) {
		popup.close();
	}
}
