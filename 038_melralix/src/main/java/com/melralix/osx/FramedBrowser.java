package com.melralix.osx;

import com.melralix.IBrowserCanvas;

import java.awt.Frame;

/** A browser in a frame of its own: the frame (a) and the browser (b). */
final class FramedBrowser {

	Frame a;

	IBrowserCanvas b;

	FramedBrowser(Frame frame, IBrowserCanvas browser) {
		a = frame;
		b = browser;
	}

	static FramedBrowser a(FramedBrowser owner) {
		return owner;
	}
}
