package com.melralix.linux;

/** Reloads the page. */
class cc extends ControlTask {

	protected int flags;

	cc(MozillaBrowserCanvas canvas, int flags) {
		super(canvas);
		this.flags = flags;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.reload(canvas.getPointer(), flags);
			return false;
		}
		return true;
	}
}
