/*
 * Stores the named number preference as an Integer. The call does not use the canvas pointer and
 * never retries.
 */
package com.melralix.linux;

/** Asks for a number preference. */
class GetIntPrefTask extends ResultTask {

	protected String name;

	GetIntPrefTask(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(Integer.valueOf(NativeMozillaLibrary.getIntPref(name)));
		return false;
	}
}
