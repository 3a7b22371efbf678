/*
 * Searches the page with the given text and the case, wrap, direction and highlight flags, and
 * stores the native call's number as an Integer result.
 */
package com.melralix.linux;

/** Finds a text in the page: 1 when found. */
class FindInPageTask extends ResultTask {

	protected String text;

	protected boolean matchCase;

	protected boolean wrap;

	protected boolean backwards;

	protected boolean highlight;

	FindInPageTask(MozillaBrowserCanvas canvas, String text, boolean matchCase, boolean wrap, boolean backwards, boolean highlight) {
		super(canvas);
		this.text = text;
		this.matchCase = matchCase;
		this.wrap = wrap;
		this.backwards = backwards;
		this.highlight = highlight;
	}

	/**
	 * Unlike the control tasks, this never retries: with a zero pointer the result is 0 at once,
	 * the same value as text not found.
	 */
	public boolean task(TaskContext t) {
		setResult(canvas.getPointer() != 0 ? Integer.valueOf(NativeMozillaLibrary.findInPage(canvas.getPointer(), text, matchCase, backwards, wrap, highlight)) : Integer.valueOf(0));
		return false;
	}
}
