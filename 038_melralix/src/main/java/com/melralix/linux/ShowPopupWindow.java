package com.melralix.linux;

/** Shows the window of a pop-up that the page opened. */
class ShowPopupWindow implements Runnable {

	protected MozillaPopupLinux popup;

	ShowPopupWindow(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.showWindow();
	}
}
