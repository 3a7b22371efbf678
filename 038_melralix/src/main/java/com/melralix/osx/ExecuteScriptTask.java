/*
 * Runs the stored script in the page once canvas.b() is nonzero, retrying each turn until then; no
 * value comes back.
 */
package com.melralix.osx;

/** Runs a script in the page. */
class ExecuteScriptTask extends ControlTask {

	protected String script;

	ExecuteScriptTask(NativeBrowserCanvas canvas, String script) {
		super(canvas);
		this.script = script;
	}

	public boolean task() {
		if (canvas.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.executeScript(canvas.a(), script);
		return false;
	}
}
