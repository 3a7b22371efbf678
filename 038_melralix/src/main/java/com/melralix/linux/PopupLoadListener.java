/*
 * Listens to a pop-up's network events and acts only when a document completes, showing the
 * pop-up's window then; the other callbacks are empty.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

/** Shows the pop-up's window once its page has loaded, if it is not showing yet. */
class PopupLoadListener implements NetworkListener {

	protected MozillaPopupLinux popup;

	PopupLoadListener(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void onDocumentComplete(NetworkEvent event) {
		// All three checks guard showWindow: no window yet, an already visible window, or a pop-up
		// being closed each skip it, so a second page finishing in a visible pop-up does nothing
		// and a closing pop-up is not shown again.
		if (popup.window != null && !popup.window.isShowing() && !popup.closing) {
			popup.showWindow();
		}
	}

	public void onProgressChange(NetworkEvent event) {
	}

	public void onDocumentLoad(NetworkEvent event) {
	}

	public void onNetworkStatus(NetworkEvent event) {
	}

	public void onNetworkError(NetworkEvent event) {
	}

	public void onHTTPResponse(NetworkEvent event) {
	}

	public void onHTTPInterceptHeaders(NetworkEvent event) {
	}
}
