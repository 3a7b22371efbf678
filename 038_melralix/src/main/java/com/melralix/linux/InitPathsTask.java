package com.melralix.linux;

/** Sets up the native browser's paths once the library is loaded. */
class InitPathsTask extends ControlTask {

	InitPathsTask() {
		super(null);
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.initPaths();
		return false;
	}
}
