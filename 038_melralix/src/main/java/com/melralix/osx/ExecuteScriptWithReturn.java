package com.melralix.osx;

/** Runs a script in the page and gives back its value. */
class ExecuteScriptWithReturn extends ResultTask {

	protected String script;

	ExecuteScriptWithReturn(NativeBrowserCanvas canvas, String script, boolean inEventQueue) {
		super(canvas, inEventQueue);
		this.script = script;
	}

	public boolean task() {
		setResult(canvas.b() != 0 ? NativeMozillaLibrary.executeScriptWithReturn(canvas.a(), script) : null);
		return false;
	}
}
