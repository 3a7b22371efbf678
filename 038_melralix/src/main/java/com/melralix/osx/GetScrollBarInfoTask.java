/*
 * Keeps the library's scroll bar info as the result, or null while canvas.b() is 0; the task never
 * retries.
 */
package com.melralix.osx;

/** Asks for the page's scroll bars. */
class GetScrollBarInfoTask extends ResultTask {

	GetScrollBarInfoTask(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		setResult(canvas.b() != 0 ? NativeMozillaLibrary.getScrollBarInfo(canvas.a()) : null);
		return false;
	}
}
