/*
 * Runs the stored script in the canvas's browser. While the pointer is zero it returns true, so
 * the queue keeps the script until the browser exists.
 */
package com.melralix.linux;

/** Runs a script in the page. */
class ExecuteScriptTask extends ControlTask {

	protected String script;

	ExecuteScriptTask(MozillaBrowserCanvas canvas, String script) {
		super(canvas);
		this.script = script;
	}

	public boolean task(TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.executeScript(canvas.getPointer(), script);
			return false;
		}
		return true;
	}
}
