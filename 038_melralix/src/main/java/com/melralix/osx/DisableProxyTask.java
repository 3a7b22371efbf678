/*
 * Switches proxy use off in the library without checking canvas.b(), in one turn.
 */
package com.melralix.osx;

/** Turns the proxy off. */
class DisableProxyTask extends ControlTask {

	DisableProxyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		NativeMozillaLibrary.useProxy(false);
		return false;
	}
}
