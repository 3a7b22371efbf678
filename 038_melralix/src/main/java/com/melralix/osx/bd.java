package com.melralix.osx;

/** Runs a script in the page. */
class bd extends h {

	protected String script;

	bd(NativeBrowserCanvas a, String script) {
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
