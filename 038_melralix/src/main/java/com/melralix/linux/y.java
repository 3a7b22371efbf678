package com.melralix.linux;

/** Asks for a text preference. */
class y extends ResultTask {

	protected String name;

	y(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(NativeMozillaLibrary.getStringPref(name));
		return false;
	}
}
