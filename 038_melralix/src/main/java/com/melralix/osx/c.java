package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes the pop-up when its frame is closed. */
class c extends WindowAdapter {

	protected SafariPopup popup;

	c(SafariPopup popup) {
		this.popup = popup;
	}

	public void windowClosing(WindowEvent event) {
		popup.close();
	}
}
