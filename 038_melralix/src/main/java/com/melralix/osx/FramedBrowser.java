package com.melralix.osx;

import com.melralix.IBrowserCanvas;

import java.awt.Frame;

/** A browser in a frame of its own: the frame and the browser. */
final class FramedBrowser {

	Frame frame;

	IBrowserCanvas browser;

	FramedBrowser(Frame frame, IBrowserCanvas browser) {
		this.frame = frame;
		this.browser = browser;
	}

	static FramedBrowser of(FramedBrowser owner) {
		return owner;
	}
}
