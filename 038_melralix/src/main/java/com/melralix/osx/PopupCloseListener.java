package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes the pop-up when its frame is closed. */
class PopupCloseListener extends WindowAdapter {

	protected SafariPopup popup;

	PopupCloseListener(SafariPopup popup) {
		this.popup = popup;
	}

	public void windowClosing(WindowEvent event) {
		popup.close();
	}
}
