package com.melralix.osx;

import com.melralix.IBrowserCanvas;

import java.awt.Frame;

/** A browser in a frame of its own: the frame (a) and the browser (b). */
final class ct {

	Frame a;

	IBrowserCanvas b;

	ct(Frame frame, IBrowserCanvas browser) {
		a = frame;
		b = browser;
	}

	static ct a(ct owner) {
		return owner;
	}
}
