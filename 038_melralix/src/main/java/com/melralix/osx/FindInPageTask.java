/*
 * Searches the page for the stored text and keeps the library's int answer as an Integer result;
 * the task always finishes in one turn.
 */
package com.melralix.osx;

/** Finds a text in the page: 1 when found. */
class FindInPageTask extends ResultTask {

	protected String text;

	protected boolean option1;

	protected boolean option2;

	protected boolean option3;

	protected boolean highlight;

	FindInPageTask(NativeBrowserCanvas canvas, boolean inEventQueue, String text, boolean option1, boolean option2, boolean option3) {
		// The six-argument form searches without highlighting.
		this(canvas, inEventQueue, text, option1, option2, option3, false);
	}

	FindInPageTask(NativeBrowserCanvas canvas, boolean inEventQueue, String text, boolean option1, boolean option2, boolean option3, boolean highlight) {
		super(canvas, inEventQueue);
		this.text = text;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.highlight = highlight;
	}

	public boolean task() {
		// While canvas.b() is 0 the result is 0, the same value as a search the library answers
		// with 0, so a caller sees no difference.
		setResult(Integer.valueOf(canvas.b() != 0 ? NativeMozillaLibrary.findInPage(canvas.a(), text, option1, option2, option3, highlight) : 0));
		return false;
	}
}
