/*
 * Control task that switches image loading on or off in the native browser of a canvas.
 */
package com.melralix.linux;

public class EnableLoadImages extends ControlTask {
	boolean enabled;

	public EnableLoadImages(MozillaBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {
			try {
				NativeMozillaLibrary.enableLoadImages(canvas.getPointer(), enabled);
			} catch (UnsatisfiedLinkError e) {
				// the native library lacks this call; skip it
			}
		} else {
			// True keeps the task queued until the canvas has a native pointer, unlike the
			// certificate tasks, which drop themselves.
			return true;
		}
		return false;
	}
}
