/*
 * Passes the stored HTML to the native browser for insertion at the caret, but only once the
 * canvas has a nonzero handle; until then the task returns true.
 */
package com.melralix.linux;

/** Inserts HTML at the caret. */
class InsertHtmlTask extends ControlTask {

	protected String html;

	InsertHtmlTask(MozillaBrowserCanvas canvas, String html) {
		super(canvas);
		this.html = html;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.insertHTML(canvas.getPointer(), html);
			return false;
		}
		return true;
	}
}
