/*
 * Switches JavaScript on or off for this browser once canvas.b() is nonzero, retrying every turn
 * until then.
 */
package com.melralix.osx;

/** Turns JavaScript on or off. */
class SetJavascriptEnabledTask extends ControlTask {

	protected boolean enabled;

	SetJavascriptEnabledTask(NativeBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.setJavascriptEnabled(canvas.a(), enabled);
		return false;
	}
}
