package com.melralix.linux;

/** Shows the window of a pop-up that the page opened. */
class dd implements Runnable {

	protected MozillaPopupLinux popup;

	dd(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.showWindow();
	}
}
