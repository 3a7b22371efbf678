/*
 * Stores the named text preference as returned by the native library. It does not depend on the
 * canvas pointer and runs once.
 */
package com.melralix.linux;

/** Asks for a text preference. */
class GetStringPrefTask extends ResultTask {

	protected String name;

	GetStringPrefTask(MozillaBrowserCanvas canvas, String name) {
		super(canvas);
		this.name = name;
	}

	public boolean task(TaskContext t) {
		setResult(NativeMozillaLibrary.getStringPref(name));
		return false;
	}
}
