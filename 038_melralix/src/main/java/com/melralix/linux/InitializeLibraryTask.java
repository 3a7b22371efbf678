package com.melralix.linux;

/** Loads the native browser library on the control queue's thread, before the first browser. */
class InitializeLibraryTask extends ResultTask {

	InitializeLibraryTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		NativeMozillaLibrary.initialize();
		setResult(Boolean.valueOf(BrowserFactory.mozillaAvailable));
		return false;
	}
}
