package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

	/**
	 * Construct the WindowClose Listener
	 * 
	 * @param safaripanel
	 */
	WindowCloseListener(FramedBrowser safaripanel) {
		owner = safaripanel;
	}

	/**
	 * Destroys the browser and disposes its window.
	 * 
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		BrowserFactory.destroyBrowser(FramedBrowser.of(owner).browser);
		FramedBrowser.of(owner).frame.setVisible(false);
		FramedBrowser.of(owner).frame.dispose();
	}

	final FramedBrowser owner;
}
