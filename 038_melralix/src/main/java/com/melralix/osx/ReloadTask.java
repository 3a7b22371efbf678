/*
 * Reloads with the stored flags, passed unchanged to the library, retrying every turn while
 * canvas.b() is 0.
 */
package com.melralix.osx;

/** Reloads the page. */
class ReloadTask extends ControlTask {

	protected int flags;

	ReloadTask(NativeBrowserCanvas canvas, int flags) {
		super(canvas);
		this.flags = flags;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.reload(canvas.a(), flags);
		return false;
	}
}
