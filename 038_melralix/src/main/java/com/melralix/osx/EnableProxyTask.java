/*
 * Switches proxy use on in the library without checking canvas.b(), in one turn.
 */
package com.melralix.osx;

/** Turns the proxy on. */
class EnableProxyTask extends ControlTask {

	EnableProxyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(true);
		return false;
	}
}
