package com.melralix.linux;

/** Asks for a number preference. */
class x extends ResultTask {

	protected String name;

	x(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getIntPref(name)));
		return false;
	}
}
