package com.melralix.osx;

/** Runs a script in the page and gives back its value. */
class ExecuteScriptWithReturn extends ResultTask {

	protected String script;

	ExecuteScriptWithReturn(NativeBrowserCanvas a, String script, boolean inEventQueue) {
		super(a, inEventQueue);
		this.script = script;
	}

	public boolean task() {
		setResult(a.b() != 0 ? NativeMozillaLibrary.executeScriptWithReturn(a.a(), script) : null);
		return false;
	}
}
