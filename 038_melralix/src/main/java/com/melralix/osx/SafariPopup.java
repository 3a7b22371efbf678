/*
 * Shows a Safari canvas in its own Frame, using native handles created elsewhere instead of
 * spawning a view. The constructor sets needsInit false so the first-paint handshake is skipped,
 * and needsResize true so the first paint sizes the canvas to the frame. The frame is shown later
 * through invokeLater with the requested size, and listeners handle window closing and title
 * changes. close() removes the popup from BrowserFactory's registry, then hides and disposes the
 * frame.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;
import com.melralix.linux.IPopup;

import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

class SafariPopup extends SafariBrowserCanvas implements IPopup {

	Frame frame;

	SafariPopup self = this;

	/**
	 * The owning browser
	 */
	IBrowserCanvas owningBrowser;

	boolean needsResize;

	SafariPopup(ControlQueue q, int safari,int safari_browser, int w, int h, IBrowserCanvas parent) {
		super(q);
		owningBrowser = parent;
		// Must follow super(q), which sets needsInit to true.
		needsInit = false;
		needsResize = true;
		this.safari = safari;
		this.safari_browser = safari_browser;

		frame = new Frame();
		frame.addWindowListener(new PopupCloseListener(this));
		addBrowserListener(new PopupTitleListener(this));
		frame.setTitle(decrypt(""));
		SwingUtilities.invokeLater(new ShowPopupFrame(this, w, h));

	}

	public void paint(Graphics g) {
		super.paint(g);
		if (needsResize) {
			needsResize = false;
			// Runs once, after the frame has been laid out and shown, so the canvas takes the
			// frame's real size.
			setSize(frame.getSize());
			invalidate();
		}
	}

	/**
	 * Returns the existing native view handle.
	 */
	public int createNSView() {
		// Never spawns a view; returns the handle passed to the constructor.
		return safari;
	}

	/**
	 * Closes the popup and disposes its frame.
	 */
	public void close() {
		// Unregisters before disposing, so the factory no longer tracks a closed frame.
		BrowserFactory.removeSafariBrowser(self);
		frame.setVisible(false);
		frame.dispose();
	}

	
	
	/**
	 * Is this a popup? Yes!
	 */
	public boolean isPopup() {
		return true;
	}
	
	/**
	 * @return the owning browser
	 */
	public IBrowserCanvas getOwningBrowser() {
		return this.owningBrowser;
	}
	
	private static String decrypt(String encryptedString) {
		
		char[] chars = encryptedString.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x31;
				break;
			case 1:
				chars[i] ^= 0x10;
				break;
			case 2:
				chars[i] ^= 0x3e;
				break;
			case 3:
				chars[i] ^= 0x10;
				break;
			default:
				chars[i] ^= 0x59;
				break;
			}
		}
		return new String(chars);
	}
}
