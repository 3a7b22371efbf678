package com.melralix.linux;

/** Asks whether the browser can go back. */
class CanGoBackTask extends ResultTask {

	CanGoBackTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext t) {
		setResult(canvas.getPointer() != 0 ? Boolean.valueOf(NativeMozillaLibrary.canGoBack(canvas.getPointer())) : Boolean.FALSE);
		return false;
	}
}
