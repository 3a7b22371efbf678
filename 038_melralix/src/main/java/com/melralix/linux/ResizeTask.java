/*
 * Resizes the native browser to a width and height fixed when the task was made, so it applies the
 * size as it was at queuing time even if the canvas changed since.
 */
package com.melralix.linux;

/** Resizes the native browser to the canvas. */
class ResizeTask extends ControlTask {

	protected int width;

	protected int height;

	ResizeTask(MozillaBrowserCanvas canvas, int width, int height) {
		super(canvas);
		this.width = width;
		this.height = height;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.resize(canvas.getPointer(), width, height);
			return false;
		}
		return true;
	}
}
