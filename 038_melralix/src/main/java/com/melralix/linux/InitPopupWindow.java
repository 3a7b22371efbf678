package com.melralix.linux;

/** Builds the window of a new pop-up. */
class InitPopupWindow implements Runnable {

	protected MozillaPopupLinux popup;

	InitPopupWindow(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.initWindow();
	}
}
