/*
 * Turns JavaScript on or off in the native library as a setting not tied to the canvas handle; the
 * task always returns false.
 */
package com.melralix.linux;

/** Turns JavaScript on or off. */
class SetJavascriptEnabledTask extends ControlTask {

	protected boolean enabled;

	SetJavascriptEnabledTask(MozillaBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setJavascriptEnabled(enabled);
		return false;
	}
}
