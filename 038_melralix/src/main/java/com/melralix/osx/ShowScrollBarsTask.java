/*
 * Passes the stored show flag and canvas.a() to NativeMozillaLibrary.showScrollBars; when
 * canvas.b() is 0 it returns true and calls nothing.
 */
package com.melralix.osx;

/** Shows or hides the scroll bars. */
class ShowScrollBarsTask extends ControlTask {

	/**
	 * Fixed at construction, so a task built with true shows the bars and one built with false
	 * hides them.
	 */
	protected boolean show;

	ShowScrollBarsTask(NativeBrowserCanvas canvas, boolean show) {
		super(canvas);
		this.show = show;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.showScrollBars(canvas.a(), show);
		return false;
	}
}
