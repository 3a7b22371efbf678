package com.melralix.osx;

import com.melralix.linux.IPopup;

/** A Mozilla browser that a page opens in a window of its own. */
public class MozillaPopupOSX extends MozillaBrowserCanvasOSX implements IPopup {

	MozillaPopupOSX(ControlQueue queue) {
		super(queue);
	}
}
