package com.melralix.linux;

/** Turns JavaScript on or off. */
class co extends ControlTask {

	protected boolean enabled;

	co(MozillaBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setJavascriptEnabled(enabled);
		return false;
	}
}
