package com.melralix.linux;

/** Asks for a true-or-false preference: 1 when true. */
class GetBoolPrefTask extends ResultTask {

	protected String name;

	GetBoolPrefTask(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getBoolPref(name)));
		return false;
	}
}
