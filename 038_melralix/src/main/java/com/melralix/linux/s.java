package com.melralix.linux;

/** Asks for a true-or-false preference: 1 when true. */
class s extends ResultTask {

	protected String name;

	s(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getBoolPref(name)));
		return false;
	}
}
