/*
 * Sets a named true-or-false preference in the native library; unlike the page tasks it never
 * looks at the canvas handle and always returns false.
 */
package com.melralix.linux;

/** Sets a true-or-false preference. */
class SetBoolPrefTask extends ControlTask {

	protected String name;

	protected boolean value;

	SetBoolPrefTask(MozillaBrowserCanvas canvas, String name, boolean value) {
		super(canvas);
		this.name = name;
		this.value = value;
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.setPrefProperty(0, name, value);
		return false;
	}
}
