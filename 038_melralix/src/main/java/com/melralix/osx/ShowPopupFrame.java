package com.melralix.osx;

import java.awt.BorderLayout;

/** Shows the pop-up in its frame, at the size the page asked for. */
class ShowPopupFrame implements Runnable {

	protected SafariPopup popup;

	protected int width;

	protected int height;

	ShowPopupFrame(SafariPopup popup, int width, int height) {
		this.popup = popup;
		this.width = width;
		this.height = height;
	}

	public void run() {
		popup.frame.add(popup, BorderLayout.CENTER);
		popup.frame.setSize(width, height);
		popup.frame.setVisible(true);
	}
}
