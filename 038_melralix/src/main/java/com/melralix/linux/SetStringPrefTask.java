/*
 * Sets a named text preference in the native library, without checking the canvas handle, and
 * returns false after the call.
 */
package com.melralix.linux;

/** Sets a text preference. */
class SetStringPrefTask extends ControlTask {

	protected String name;

	protected String value;

	SetStringPrefTask(MozillaBrowserCanvas canvas, String name, String value) {
		super(canvas);
		this.name = name;
		this.value = value;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setPrefProperty(name, value);
		return false;
	}
}
