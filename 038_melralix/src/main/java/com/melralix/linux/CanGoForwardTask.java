package com.melralix.linux;

/** Asks whether the browser can go forward. */
class CanGoForwardTask extends ResultTask {

	CanGoForwardTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(canvas.getPointer() != 0 ? Boolean.valueOf(NativeMozillaLibrary.canGoForward(canvas.getPointer())) : Boolean.FALSE);
		return false;
	}
}
