package com.melralix.osx;

/** Runs a script in the page. */
class ExecuteScriptTask extends ControlTask {

	protected String script;

	ExecuteScriptTask(NativeBrowserCanvas a, String script) {
		super(a);
		this.script = script;
	}

	public boolean task() {
		if (a.b() == 0) {
			return true;
		}
		NativeMozillaLibrary.executeScript(a.a(), script);
		return false;
	}
}
