/*
 * Result task that runs a script in the canvas's native browser and stores the returned value as
 * its result.
 */
package com.melralix.linux;

public class ExecuteScriptWithRet extends ResultTask {
	String script;

	public ExecuteScriptWithRet(MozillaBrowserCanvas canvas, String script) {
		super(canvas);
		this.script = script;
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {	
			Object result = NativeMozillaLibrary.executeScriptWithResult(canvas.getPointer(), script);
			setResult(result);
			return false;
		}
		// Without a native pointer the result is null, so every run still sets a result.
		setResult(null);
		return false;
	}
}
