package com.melralix.linux;

/** Sets up the native browser's paths once the library is loaded. */
class bq extends ControlTask {

	bq() {
		super(null);
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.initPaths();
		return false;
	}
}
