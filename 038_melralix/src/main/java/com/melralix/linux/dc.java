package com.melralix.linux;

/** Builds the window of a new pop-up. */
class dc implements Runnable {

	protected MozillaPopupLinux popup;

	dc(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.initWindow();
	}
}
