/*
 * Sets a named number preference in the native library; no canvas handle is checked and the task
 * returns false after the call.
 */
package com.melralix.linux;

/** Sets a number preference. */
class SetIntPrefTask extends ControlTask {

	protected String name;

	protected int value;

	SetIntPrefTask(MozillaBrowserCanvas canvas, String name, int value) {
		super(canvas);
		this.name = name;
		this.value = value;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setPrefProperty(name, value);
		return false;
	}
}
